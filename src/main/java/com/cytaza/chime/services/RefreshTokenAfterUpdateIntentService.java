/*
 * Refreshes the backend token after an app update, and ChimeSharedClientService starts it from
 * onCreate when a refresh is needed. It clears the optional-update prompted flag, then invalidates
 * the current account's token and requests a new credential. The flag is cleared even when no
 * account exists.
 */
package com.cytaza.chime.services;

import android.accounts.Account;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.injection.module.ServiceModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AppPreferences;

import javax.inject.Inject;

public class RefreshTokenAfterUpdateIntentService extends IntentService {

    /**
     * Log tag shared by this service's messages.
     */
    final String tag = "RefreshTokenAfterUpdateIntentService";

    @Inject
    AppPreferences updateFlagStore;

    @Inject
    Logger2 logger;

    private RefreshTokenComponent component;

    public class RefreshTokenModule extends ServiceModule {
        public RefreshTokenModule() {
            super(RefreshTokenAfterUpdateIntentService.this);
        }
    }

    public interface RefreshTokenComponent {
        void inject(RefreshTokenAfterUpdateIntentService service);
    }

    private RefreshTokenComponent getComponent() {
        if (component == null) {
            component = RefreshTokenAfterUpdateIntentServiceComponent.builder()
                    .setAppComponent(ComponentUtils.getComponent(getApplication(), ChimeApplication.AppComponent.class))
                    .setComponent(new RefreshTokenModule())
                    .build();
        }
        return component;
    }

    public RefreshTokenAfterUpdateIntentService() {
        super("RefreshTokenAfterUpdateIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        refreshToken(this);
    }

    /**
     * Injection happens here, on every intent, because this service has no onCreate override. Both
     * the injected preferences and logger are used below.
     */
    protected void refreshToken(Context context) {
        getComponent().inject(this);
        logger.verbose(tag, "Clearing optional update flag");
        updateFlagStore.setOptionalUpdatePrompted(false);

        Account account = getAccount(context);
        SyncUtils tokenManager = createTokenManager(context);
        if (account != null) {
            logger.verbose(tag, "Invalidating token.");
            // Invalidation comes before the new request, and the value returned by getCredential
            // is not used here.
            tokenManager.invalidateToken(account);
            logger.verbose(tag, "Requesting token.");
            tokenManager.getCredential(account);
        }
    }

    /**
     * Protected factories let a subclass supply its own token manager and account lookup.
     */
    protected SyncUtils createTokenManager(Context context) {
        return new SyncUtils(context);
    }

    protected Account getAccount(Context context) {
        return AccountUtils.getAccount(context);
    }
}
