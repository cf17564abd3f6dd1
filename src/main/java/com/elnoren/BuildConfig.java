package com.elnoren;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
