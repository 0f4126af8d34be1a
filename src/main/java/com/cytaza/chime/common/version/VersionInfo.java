/*
 * Supplies the two version strings that IntentFactory.createVersionIntent puts into its broadcast.
 */
package com.cytaza.chime.common.version;

public interface VersionInfo {
    public String getMinimumRequiredVersion();
    public String getCurrentPublishedVersion();
}
