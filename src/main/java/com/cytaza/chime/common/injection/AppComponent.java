/*
 * Declares accessors for application-wide objects: the project's logging and store types, the
 * app's SharedPreferences, the LocalBroadcastManager, and four Android system services.
 * Implementations create and supply the instances, so this interface does not decide their
 * lifetime or whether callers share them.
 */
package com.cytaza.chime.common.injection;

import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.DownloadCleaner;
import com.cytaza.chime.common.store.MixpanelTracker;

public interface AppComponent {
    LogSettings getSettingsStore();
    Logger2 getAccountStore();
    DownloadCleaner getNetworkClient();
    MixpanelTracker getImageLoader();
    SharedPreferences getSharedPreferences2();
    LocalBroadcastManager getLocalBroadcastManager();
    ConnectivityManager getConnectivityManager();
    AudioManager getAudioManager();
    DownloadManager getDownloadManager();
    SensorManager getSensorManager();
}
