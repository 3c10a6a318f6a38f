package com.example.roomchat;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
