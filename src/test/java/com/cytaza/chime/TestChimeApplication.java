package com.cytaza.chime;

import com.cytaza.chime.common.AppPackage;

import java.lang.reflect.Field;

/**
 * Robolectric creates this instead of ChimeApplication (its Test prefix) so that each test starts
 * the app as a new process does: the package name that ChimeApplication writes once per process is
 * cleared first, and so are the app's singletons and the file roots FileProvider caches.
 */
public class TestChimeApplication extends ChimeApplication {
    /** Process-wide singletons (their static "instance"), which a new process starts without. */
    private static final String[] SINGLETONS = {
            "com.cytaza.chime.auth.state.AuthCredentialNotifier",
            "com.cytaza.chime.auth.state.AuthExceptionNotifier",
            "com.cytaza.chime.auth.state.AuthTokenNotifier",
            "com.cytaza.chime.auth.state.ConfirmationObservable",
            "com.cytaza.chime.auth.state.CredentialNotifier",
            "com.cytaza.chime.auth.state.ErrorNotifier",
            "com.cytaza.chime.auth.state.GroupCredentialNotifier",
            "com.cytaza.chime.auth.state.LoadingStateNotifier",
            "com.cytaza.chime.auth.state.OAuthExceptionNotifier",
            "com.cytaza.chime.auth.state.SyncStateNotifier",
            "com.cytaza.chime.common.ads.AdStateObservable",
            "com.cytaza.chime.common.store.AppsFlyerTracker",
            "com.cytaza.chime.notifications.CurrentRoom",
            "com.cytaza.chime.persistence.database.ChimeDatabaseHelper",
            "com.cytaza.chime.persistence.util.SyncManager",
            "com.cytaza.chime.sdk.client.ChimeClient",
            "com.cytaza.chime.sdk.client.ChimeService",
            "com.cytaza.chime.sdk.rest.auth.AuthClient",
            "com.cytaza.chime.sdk.rest.auth.BasicAuthInterceptor",
            "com.cytaza.chime.sdk.rest.auth.RetrofitProvider",
            "com.cytaza.chime.sdk.rest.identity.ApiClient",
            "com.cytaza.chime.sdk.rest.identity.BasicAuthInterceptor",
            "com.cytaza.chime.sync.ReauthHelper",
            "com.cytaza.chime.utils.AppPreferences",
            "com.cytaza.chime.utils.UpdateCheckUtils",
            "com.google.android.gms.gcm.GcmPubSub",
            "com.google.android.gms.iid.InstanceID",
            "com.raldetra.NullConferenceController"
    };

    @Override
    public void onCreate() {
        try {
            Field name = AppPackage.class.getDeclaredField("appPackageName");
            name.setAccessible(true);
            name.set(null, null);
            for (String singleton : SINGLETONS) {
                Field instance = Class.forName(singleton).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // FileProvider keeps the roots it read (under the last process's files dir) per authority
            Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
