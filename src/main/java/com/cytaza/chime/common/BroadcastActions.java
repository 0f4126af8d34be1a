/*
 * Builds broadcast action strings by prefixing the package name, so AppPackage.setAppPackageName
 * must run before any constant here is first read, or class initialization throws.
 */
package com.cytaza.chime.common;

public interface BroadcastActions {
    public static final String ACTION_VERSION_INFO_RECEIVED = AppPackage.getAppPackageName() + ".VERSION_INFO_RECEIVED";
    public static final String ACTION_AUTH_REFRESHED = AppPackage.getAppPackageName() + ".AUTH_REFRESHED";
    public static final String ACTION_AVATAR_UPLOAD_PROGRESS = AppPackage.getAppPackageName() + ".AVATAR_UPLOAD_PROGRESS";
    public static final String ACTION_SIGN_OUT = AppPackage.getAppPackageName() + ".SIGN_OUT";
}
