package com.dorridex.HollywoodTicker;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
