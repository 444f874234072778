package com.fenlavio.tuopinbang.utils;

/**
 * Only declared as a field type; nothing constructs it.
 */
public class MyDialog2 {
}
