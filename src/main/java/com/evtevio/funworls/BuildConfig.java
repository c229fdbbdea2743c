package com.evtevio.funworls;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
