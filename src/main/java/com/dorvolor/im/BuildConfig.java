package com.dorvolor.im;

/**
 * The build's constants that the code reads.
 */
public final class BuildConfig {
    /** The IM client connects to its development host when true. */
    public static final boolean IM_DEV = false;
}
