/*
 * Builds Intents: a broadcast carrying two version strings, and settings screens chosen by which
 * activities the device's package manager can resolve.
 */
package com.cytaza.chime.common.store;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;
import com.cytaza.chime.common.BroadcastActions;
import com.cytaza.chime.common.version.VersionInfo;

public class IntentFactory {

    public static Intent createVersionIntent(VersionInfo versionInfo) {
        Intent intent = new Intent(BroadcastActions.ACTION_VERSION_INFO_RECEIVED);
        // Receivers must use these extra keys exactly as spelled, including their case.
        intent.putExtra("MINIMUM_REQUIRED_VERSIOn", versionInfo.getMinimumRequiredVersion());
        intent.putExtra("CURRENT_PUBLISHED_VERSION", versionInfo.getCurrentPublishedVersion());
        return intent;
    }

    /**
     * Provides an intent for navigating to the device security settings: the encryption screen if available,
     * otherwise the security settings, otherwise the general settings.
     *
     * @return Intent object
     */
    public static Intent createSecurityIntent(Context context) {
        // Both candidates are resolved before or() chooses between them. The first present one
        // wins, and the plain settings intent is the final fallback, so get() always has a value.
        return resolveIntent(context, "android.app.action.START_ENCRYPTION")
            .or(resolveIntent(context, "android.settings.SECURITY_SETTINGS"))
            .or(Optional.of(createSettingsIntent()))
            .get();
    }

    public static Intent createSettingsIntent() {
        return new Intent("android.settings.SETTINGS");
    }

    private static Optional<Intent> resolveIntent(Context context, String action) {
        Intent i = new Intent(action);
        // A null result means no installed activity handles this action.
        if (i.resolveActivity(context.getPackageManager()) != null) {
            return Optional.of(i);
        } else {
            return Optional.absent();
        }
    }

}
