/*
 * Application entry point that lazily builds one dependency component, injects its own logging
 * fields, then runs startup configuration in onCreate: package name, log level, analytics debug
 * flag, user agent, crash reporting and an account listener. AppModule, an inner class bound to
 * this instance, supplies the application, context, handler and token providers that the factories
 * in this package call. CredentialAuthProvider reads a cached access token and falls back to the
 * account's stored credential, caching what it finds. AppComponent gathers the accessors the rest
 * of the app uses.
 */
package com.cytaza.chime;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import com.cytaza.chime.activities.ShareActivity;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.ActivityTrackingApplication;
import com.cytaza.chime.common.AppPackage;
import com.cytaza.chime.common.injection.Provider;
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.model.PresenceCache;
import com.cytaza.chime.notifications.InboxNotifier;
import com.cytaza.chime.persistence.injection.ContentResolverComponent;
import com.cytaza.chime.persistence.services.ChimeCleanupService;
import com.cytaza.chime.sdk.injection.ChimeServiceComponent;
import com.cytaza.chime.sdk.util.UploadHelper;
import com.cytaza.chime.sdk.network.RequestHeaders;
import com.cytaza.chime.sdk.interceptors.TokenProvider;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.OrientationDetector;
import com.cytaza.chime.utils.PackageUtils;
import com.squareup.leakcanary.LeakCanary;

public class ChimeApplication extends ActivityTrackingApplication implements Provider {
    /**
     * Filled by injection in onCreate and null before that, so setupCrashReporting must run after
     * inject.
     */
    Logger2 log;
    LogSettings store;

    private AppComponent component;

    /**
     * Lets code that only knows the Provider interface reach the same cached component that
     * getComponent returns.
     */
    @Override public Object get() { return getComponent(); }

    /**
     * Builds the component on the first call with a new AppModule bound to this instance, then
     * returns the cached one, so all callers share one component and one module.
     */
    public AppComponent getComponent() {
        if (component == null) {
            component = ChimeComponent.newBuilder()
                    .setModule(new AppModule())
                    .build();
        }
        return component;
    }

    @Override public void onCreate() {
        super.onCreate();
        // Must come first, because the steps below read store and log, which stay null until
        // injectMembers fills them.
        getComponent().inject(this);

        // Leak canary leak detection
        LeakCanary.install(this);

        // Set the app package name
        AppPackage.setAppPackageName("com.cytaza.chime");

        // Set the minimum log level from the stored log settings
        Logger2.minLevel = store.getLogLevel();

        // Mixpanel debug flag comes from the build resources
        com.mixpanel.android.mpmetrics.MPConfig.DEBUG = getResources().getBoolean(R.bool.mixpanel_debug);

        // Set the user agent for requests
        configureUserAgent();

        setupCrashReporting();

        registerAccountListener();
    }

    private void configureUserAgent() {
        RequestHeaders.userAgent = buildUserAgent();
    }

    private String buildUserAgent() {
        // Only the device part varies; for example, manufacturer "acme", model "x1" and release
        // "6.0" give "Chime/1.12.0 (android; 907) Acme X1/6.0".
        return "Chime/1.12.0 (android; 907) " + buildDeviceName() + "/" + Build.VERSION.RELEASE;
    }

    private String buildDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: model "acme X1" starts with "acme" and gives "Acme X1". The
        // prefix test is case-sensitive, so model "ACME X1" gives "Acme ACME X1".
        return model.startsWith(manufacturer) ? capitalize(model) : capitalize(manufacturer) + " " + capitalize(model);
    }

    /**
     * Uppercases only the first character and leaves the rest as is, so "abc def" becomes "Abc
     * def"; null or empty input yields "".
     */
    private String capitalize(String s) {
        String output;
        if (com.google.common.base.Strings.isNullOrEmpty(s)) {
            output = "";
        } else {
            char first = s.charAt(0);
            if (Character.isUpperCase(first)) {
                output = s;
            } else {
                output = Character.toUpperCase(first) + s.substring(1);
            }
        }
        return output;
    }

    /**
     * Starts the cleanup service whenever the accounts change. If none of the app's accounts
     * remain, the ShareActivity is disabled and the notifications are cleared.
     */
    private void registerAccountListener() {
        AccountManager accountManager = AccountManager.get(this);
        // The Handler is created during onCreate on the main thread, so callbacks arrive there.
        // The final true makes AccountManager call the listener once immediately with the current
        // accounts, so cleanup also runs at startup.
        accountManager.addOnAccountsUpdatedListener(new OnAccountsUpdateListener() {
            @Override public void onAccountsUpdated(Account[] accounts) {
                // Runs on every account change, whether accounts were added or removed.
                ChimeCleanupService.startCleanup(ChimeApplication.this);

                if (!AccountUtils.containsAccountType(ChimeApplication.this, accounts)) {
                    PackageUtils.setComponentEnabled(getApplicationContext(), false, ShareActivity.class);
                    new InboxNotifier(ChimeApplication.this).clearNotifications();
                }
            }
        }, new Handler(), true);
    }

    private void setupCrashReporting() {
        // A per-build resource flag; when it is false, only a log line is written.
        boolean reportToHockeyapp = getResources().getBoolean(R.bool.report_to_hockeyapp);
        if (reportToHockeyapp) {
            log.verbose("ChimeApplication", "Crash reporting enabled for this build.");

            // Returning true uploads stored crash reports without prompting the user.
            net.hockeyapp.android.CrashManager.register(this, getResources().getString(R.string.hockeyapp_app_id), new net.hockeyapp.android.CrashManagerListener() {
                @Override public boolean shouldAutoUploadCrashes() { return true; }
            });

        } else {
            log.verbose("ChimeApplication", "Crash reporting disabled for this build.");
        }
    }

    /**
     * Non-static, so each instance belongs to the ChimeApplication that created it. The
     * Application, ChimeApplication and Context it returns are all that same object.
     */
    public class AppModule {
        Application provideApplication() { return ChimeApplication.this; }

        ChimeApplication provideChimeApplication() { return ChimeApplication.this; }

        Context provideContext() { return ChimeApplication.this; }

        MimeTypeMap provideMimeTypeMap() {
            return MimeTypeMap.getSingleton();
        }

        /**
         * Called by CredentialAuthProviderFactory and returns a new provider on each call. Token
         * caching lives in the AppPreferences passed in, not in the provider.
         */
        TokenProvider provideAuthProvider(AppPreferences tokenStore, Application application, SyncUtils cachedToken) {
            return new CredentialAuthProvider(tokenStore, application, cachedToken);
        }

        /**
         * Called by AuthProviderFactory. The returned provider keeps no state of its own; getToken
         * and clear both go to AccountUtils with the captured application.
         */
        TokenProvider provideSessionAuthProvider(final Application application) {
            return new TokenProvider() {
                @Override public String getToken() {
                    return AccountUtils.getLgMasterToken(application);
                }

                @Override public void clear() {
                    AccountUtils.clearLgMaster(application);
                }
            };
        }

        PresenceCache provideService() {
            return new PresenceCache();
        }

        /**
         * new Handler() binds to the calling thread's Looper, so it must be called on a thread
         * that has one, or the constructor throws.
         */
        Handler provideHandler() {
            return new Handler();
        }
    }

    /**
     * Token provider that reads the stored access token and falls back to the credential
     * saved for the account.
     */
    protected static class CredentialAuthProvider implements TokenProvider {
        /**
         * Cached token. getToken reads it first and writes back any token found through the
         * fallback.
         */
        private final AppPreferences tokenStore;
        private final Application application;
        private final SyncUtils credentialStore;

        protected CredentialAuthProvider(AppPreferences tokenStore, Application application, SyncUtils credentialStore) {
            this.tokenStore = tokenStore;
            this.application = application;
            this.credentialStore = credentialStore;
        }

        /**
         * If the cached token is null or empty, looks up the app account and its stored
         * credential, and writes a non-empty credential token back so later calls skip the lookup.
         * With no account the original cached value, null or "", is returned; a credential without
         * a token returns that credential's null or empty value.
         */
        @Override public String getToken() {
            String token = tokenStore.getAccessToken();
            if (com.google.common.base.Strings.isNullOrEmpty(token)) {
                Account account = AccountUtils.getAccount(application);
                if (account != null) {
                    ChimeAuthCredential credential = credentialStore.getCredential(account);
                    if (credential != null) {
                        token = credential.getAccessToken();
                        if (!com.google.common.base.Strings.isNullOrEmpty(token)) {
                            tokenStore.setAccessToken(token);
                        }
                    }
                }
            }
            return token;
        }

        /**
         * Clears the cached token and the account's auth token, but leaves the credential that
         * getToken falls back on as it is.
         */
        @Override public void clear() {
            tokenStore.clearAccessToken();
            AccountUtils.clearAuthToken(application);
        }
    }

    /**
     * Merges the component interfaces of other modules, so the one object built in getComponent
     * serves all of them.
     */
    public interface AppComponent extends
            com.cytaza.chime.common.injection.AppComponent,
            com.cytaza.chime.auth.di.AuthComponent,
            ChimeServiceComponent,
            ContentResolverComponent {
        void inject(ChimeApplication application);

        ChimeApplication getChimeApplication();
        Application getApplication2();

        AppPreferences getTokenStore();
        OrientationDetector getPreferences();
        UploadHelper getRequestHelper();
        PresenceCache getServiceHelper();
        MimeTypeMap getMimeTypeMap();

        Handler getMainHandler();
    }
}
