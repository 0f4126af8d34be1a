/*
 * Signs the user out on a background worker. Each intent triggers injection of the logger, an
 * attempt to revoke the stored refresh token, removal of the matching Android account, and a
 * logout broadcast. The injector is built once per service instance and reused. Revocation and
 * removal failures are logged rather than thrown, so the broadcast is still sent.
 */
package com.cytaza.chime.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.R;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.common.injection.module.ServiceModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthErrorException;
import com.cytaza.chime.utils.IntentUtils;

public class SignOutIntentService extends IntentService {

    private SignOutIntentServiceInjector injector;

    Logger2 logger;

    /**
     * The name passed to IntentService names its worker thread, on which onHandleIntent runs.
     */
    public SignOutIntentService() {
        super("SignOutIntentService");
    }

    private SignOutIntentServiceInjector getInjector() {
        if (injector == null) {
            injector = SignOutIntentServiceComponent2
                    .builder()
                    .setAppComponent(ComponentUtils.getComponent(getApplication(), ChimeApplication.AppComponent.class))
                    .setComponent(new SignOutIntentServiceModule())
                    .build();
        }
        return injector;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Must run before any logging below, since logger is set by this injection.
        getInjector().injectMembers(this);

        SharedPreferences sharedPreferences = getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
        // Null when no token was stored; that value is still passed to the revoke call.
        String refreshToken = sharedPreferences.getString("refresh_token", null);

        // attempt to revoke refresh token
        try {
            ChimeAuthApi.revokeOAuthToken(this, refreshToken);
        } catch (IdentityOAuthErrorException e) {
            // great, but we're going down anyway
            logger.error("SignOutIntentService", "Got a general identity failure trying to revoke the token.", e.getCause());
        } catch (Exception e) {
            logger.error("SignOutIntentService", "Otherwise unexpected exception trying to sign out", e);
        }

        AccountManager manager = AccountManager.get(getApplicationContext());
        Account account = AccountUtils.findAccountByType(getString(R.string.jivew_account_type),
                manager);
        // No account of that type means there is nothing to remove, and the method goes straight
        // to the broadcast.
        if (account != null) {
            AccountManagerFuture<Boolean> result = manager.removeAccount(account, null, null);
            try {
                // getResult blocks until removal finishes, which the IntentService worker thread
                // allows; a false result means the account was not removed.
                if (!result.getResult()) {
                    logger.error("SignOutIntentService", "Account has not been deleted");
                }
            } catch (Exception e) {
                logger.error("SignOutIntentService", "Something went wrong during account deletion", e);
            }
        }

        sendBroadcast(IntentUtils.createSingleLogoutIntent(this));
    }

    public interface SignOutIntentServiceInjector {
        void injectMembers(SignOutIntentService target);
    }

    /**
     * Inner class so its constructor can hand the enclosing service instance to ServiceModule; it
     * can only be created with a SignOutIntentService at hand.
     */
    public class SignOutIntentServiceModule extends ServiceModule {

        public SignOutIntentServiceModule() {
            super(SignOutIntentService.this);
        }
    }
}
