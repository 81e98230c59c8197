package com.zalmetix.dna.console;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.zalmetix.dna.console.oem.avitice";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "avitice";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "2.20.0000";
}
