/*
 * Decides whether the running app version needs a forced update, has an optional update, or needs
 * a token refresh. It compares that version with the minimum and current versions saved in
 * AppPreferences. saveVersionRange stores both backend versions and marks the running version as
 * last seen. The query methods parse the stored strings as semantic versions and compare them
 * against getAppVersion.
 */
package com.cytaza.chime.utils;

import android.content.Context;

import com.github.zafarkhaja.semver.Version;
import com.cytaza.chime.common.log.Logger2;

/**
 * Wraps the update check logic: compares the app version against the minimum required
 * and current versions reported by the backend.
 */
public class UpdateCheckUtils {
    private AppPreferences preferences;
    private Logger2 logger = new Logger2();
    private static UpdateCheckUtils instance;

    protected UpdateCheckUtils(AppPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The instance is created on the first call from the application context and reused
     * afterwards, so contexts passed later are ignored.
     */
    public static UpdateCheckUtils getInstance(Context context) {
        if (null == instance) {
            instance = new UpdateCheckUtils(AppPreferences.getInstance(context.getApplicationContext()));
        }
        return instance;
    }

    public void saveVersionRange(String minimumRequired, String optimal) {
        preferences.setMinimumVersionFromBackend(minimumRequired);
        preferences.setCurrentVersionFromBackend(optimal);
        preferences.setLastSeenVersion(getAppVersion());
        logger.verbose("UpdateCheckUtils", "Setting allowable and versions " + minimumRequired + " - " + optimal + " (" + getAppVersion() + ")");
    }

    /**
     * True only when no forced update is needed and the running version differs from the last one
     * saved. Example: minimum 1.10.0, last seen 1.11.0 and app 1.12.0 give true; after
     * saveVersionRange stores 1.12.0 as last seen, it gives false. A null last-seen version also
     * counts as different.
     */
    public boolean isTokenRefreshNecessary() {
        boolean updateNecessary = isUpdateNecessary2();
        boolean isLastSeenCurrentVersion = isLastSeenCurrentVersion();
        logger.verbose("UpdateCheckUtils", "isTokenRefreshNecessary: updateNecessary " + updateNecessary + " isLastSeenCurrentVersion " + isLastSeenCurrentVersion);
        return !updateNecessary && !isLastSeenCurrentVersion;
    }

    protected boolean isLastSeenCurrentVersion() {
        String lastSeenVersion = preferences.getLastSeenVersion();
        String currentVersion = getAppVersion();
        return currentVersion.equals(lastSeenVersion);
    }

    /**
     * False when no minimum was stored; otherwise true only if the minimum is strictly greater.
     * For example, 1.13.0 against 1.12.0 is true and 1.12.0 against 1.12.0 is false.
     */
    public boolean isUpdateNecessary2() {
        logger.verbose("UpdateCheckUtils", "isUpdateNecessary()");

        Version minimumRequiredVersion = getMinimumRequiredVersion();

        boolean isMinimumVersionAhead = false;

        if (null != minimumRequiredVersion) {
            logger.verbose("UpdateCheckUtils", "minimumRequiredVersion: " + minimumRequiredVersion);

            isMinimumVersionAhead = minimumRequiredVersion.greaterThan(getCurrentVersion());

        }

        return isMinimumVersionAhead;
    }

    /**
     * Returns the stored optional-update-prompted flag unchanged.
     */
    public boolean isRefreshRequired() {
        return preferences.isOptionalUpdatePrompted();
    }

    protected Version getMinimumRequiredVersion() {
        String minRequired = preferences.getMinimumVersionFromBackend();
        return parseVersion(minRequired);
    }

    protected Version getOptionalVersion() {
        String optimal = preferences.getCurrentVersionFromBackend();
        return parseVersion(optimal);
    }

    protected Version getCurrentVersion() {
        String current = getAppVersion();
        return parseVersion(current);
    }

    /**
     * A null string gives null, while a string that is not valid semantic version syntax makes
     * Version.valueOf throw.
     */
    protected Version parseVersion(String version) {
        Version appVersion = null;
        if (version != null) {
            appVersion = Version.valueOf(version);
        }
        return appVersion;
    }

    public boolean isOptionalUpdateAvailable() {
        Version currentVersion = getCurrentVersion();
        Version optionalVersion = getOptionalVersion();
        logger.verbose("UpdateCheckUtils", "isOptionalUpdateAvailable, checking against " + optionalVersion);

        return currentVersion != null && optionalVersion != null &&
                currentVersion.lessThan(optionalVersion);
    }

    protected String getAppVersion() {
        return AppVersion.getVersionName();
    }

    /**
     * Returns a fixed version string rather than reading package info, and every version
     * comparison above uses it.
     */
    protected static class AppVersion {
        public static String getVersionName() {
            return "1.12.0";
        }
    }


}
