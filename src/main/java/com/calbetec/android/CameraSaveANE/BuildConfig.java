package com.calbetec.android.CameraSaveANE;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
