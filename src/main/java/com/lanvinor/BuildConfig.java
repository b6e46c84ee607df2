package com.lanvinor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
