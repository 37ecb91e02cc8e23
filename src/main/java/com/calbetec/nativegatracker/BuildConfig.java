package com.calbetec.nativegatracker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
