package com.CyreVan.pattern;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
