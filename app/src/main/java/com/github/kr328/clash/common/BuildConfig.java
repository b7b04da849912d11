/*
 * Build constants of the common module, as the Android build would generate them: whether this is a
 * debug build and the version name the app reports (logging, update checks, user agents).
 */
package com.github.kr328.clash.common;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.0.0";
}
