/*
 * Holds the application package name in one static field that can be set once, and whose reader
 * throws until it has been set.
 */
package com.cytaza.chime.common;

public class AppPackage {
    private static String appPackageName = null;

    public static void setAppPackageName(String appPackageName) {
        // A second call throws even when it passes the same name.
        if (AppPackage.appPackageName != null) {
            throw new IllegalStateException("appPackageName already initialized.");
        }
        AppPackage.appPackageName = appPackageName;
    }

    public static String getAppPackageName() {
        if (appPackageName == null) {
            throw new IllegalStateException("appPackageName not initialized before use.");
        }
        return appPackageName;
    }
}
