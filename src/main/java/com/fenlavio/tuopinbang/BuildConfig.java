package com.fenlavio.tuopinbang;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
