package com.xy.cwt.tool;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
