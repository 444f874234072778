package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A store.
 */
public class StoreInfo implements Serializable {
}
