package com.soldatix.sjb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
