/*
 * Holds a minimum and a current version string and returns each one unchanged through the
 * VersionInfo getters, with no parsing or checks.
 */
package com.cytaza.chime.sdk.entity;

import com.cytaza.chime.common.version.VersionInfo;

public class AppVersionInfo implements VersionInfo {

    public String minimumVersion;
    public String currentVersion;

    @Override
    public String getMinimumRequiredVersion() {
        return minimumVersion;
    }

    @Override
    public String getCurrentPublishedVersion() {
        return currentVersion;
    }
}
