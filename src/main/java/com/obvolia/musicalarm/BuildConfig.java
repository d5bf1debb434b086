package com.obvolia.musicalarm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
