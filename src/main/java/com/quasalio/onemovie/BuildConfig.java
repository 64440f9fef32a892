package com.quasalio.onemovie;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
