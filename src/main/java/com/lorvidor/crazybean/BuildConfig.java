package com.lorvidor.crazybean;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
