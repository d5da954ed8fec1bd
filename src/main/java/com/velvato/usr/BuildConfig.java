package com.velvato.usr;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
