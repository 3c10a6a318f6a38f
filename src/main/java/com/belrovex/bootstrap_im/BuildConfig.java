package com.belrovex.bootstrap_im;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
