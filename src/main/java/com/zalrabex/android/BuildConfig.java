package com.zalrabex.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
