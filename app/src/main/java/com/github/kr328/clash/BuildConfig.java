/*
 * Build constants of the app module, as the Android build would generate them: the brand's web
 * page that the dashboard's brand link opens.
 */
package com.github.kr328.clash;

public final class BuildConfig {
    public static final String BRAND_APP_URL = "https://github.com/example-project";
}
