package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A goods entry of a store's all goods tab.
 */
public class ShopGoodsAllInfo implements Serializable {
}
