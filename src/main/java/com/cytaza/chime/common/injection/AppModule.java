/*
 * Builds app-wide dependencies from the Application: a private preferences file, the local
 * broadcast manager, four system services looked up by name, and an optional Mixpanel client. Each
 * factory class in this package wraps one of these methods, calls it on every get(), and throws if
 * it returns null.
 */
package com.cytaza.chime.common.injection;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Optional;
import com.cytaza.chime.common.store.ResourceUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class AppModule {
    SharedPreferences provideSharedPreferences(Application application) {
        // MODE_PRIVATE limits the file to this app. Calls with the same name are backed by the
        // same preferences file.
        return application.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
    }

    LocalBroadcastManager provideLocalBroadcastManager(Application application) {
        return LocalBroadcastManager.getInstance(application);
    }

    ConnectivityManager provideConnectivityManager(Application application) {
        // getSystemService returns Object, so each service method casts the result to the type
        // that the service name implies.
        return (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    AudioManager provideAudioManager(Application application) {
        return (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
    }

    DownloadManager provideDownloadManager(Application application) {
        return (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    SensorManager provideSensorManager(Application application) {
        return (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
    }

    Optional<MixpanelAPI> provideMixpanelApi(Application application) {
        // The token is found by resource name at run time rather than through a generated R field.
        // fromNullable turns a null client into Optional.absent() instead of failing.
        return Optional.fromNullable(MixpanelAPI.getInstance(application,
                application.getString(ResourceUtils.findResourceId(application.getPackageName(), "string", "mixpanel_token"))));
    }
}
