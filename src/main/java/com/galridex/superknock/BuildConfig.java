package com.galridex.superknock;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
