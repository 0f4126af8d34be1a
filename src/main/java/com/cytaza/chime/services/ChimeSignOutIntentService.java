/*
 * Signs the user out on the IntentService worker thread. For the account it finds, it cancels
 * syncs, unregisters the device on the server using the best access token it can find, and removes
 * the account. It then resets the injected tracker and relaunches the bootstrap screen if an
 * activity is showing. Failures while unregistering or removing the account are logged and do not
 * stop the later steps. Nothing happens when no account is found.
 */
package com.cytaza.chime.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.common.base.Strings;
import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.common.injection.module.ServiceModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthRequestFailureException;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthUserDeactivatedException;
import com.cytaza.chime.utils.IntentUtils;

import javax.inject.Inject;

public class ChimeSignOutIntentService extends IntentService {

    @Inject
    MixpanelTracker signOutHelper;

    @Inject
    Logger2 logger;

    private SignOutComponent component;

    public class SignOutModule extends ServiceModule {
        public SignOutModule() {
            super(ChimeSignOutIntentService.this);
        }
    }

    public interface SignOutComponent {
        void inject(ChimeSignOutIntentService service);
    }

    private SignOutComponent getComponent() {
        if (component == null) {
            component = SignOutIntentServiceComponent.builder()
                    .setComponent(ComponentUtils.getComponent(getApplication(), ChimeApplication.AppComponent.class))
                    .setModule(new SignOutModule())
                    .build();
        }
        return component;
    }

    public ChimeSignOutIntentService() {
        super("ChimeSignOutIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Injects on every intent. getComponent builds the component only once per service
        // instance.
        getComponent().inject(this);

        AccountManager accountManager = AccountManager.get(getApplicationContext());
        Account account =  AccountUtils.findAccount(this, accountManager);

        if (account != null) {
            // A null authority cancels the account's syncs for every authority.
            ContentResolver.cancelSync(account, null);

            SharedPreferences sp = getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
            // Uses the token stored in preferences first and falls back to the credential saved
            // with the account. If both are missing, unregisterDevice gets a null token.
            String oldToken = sp.getString("chime_access_token", null);
            if (Strings.isNullOrEmpty(oldToken)) {
                ChimeAuthCredential credential = AccountUtils.readCredential(accountManager, account);
                if (credential != null) {
                    oldToken = credential.getAccessToken();
                }
            }

            // Each failure type is logged at its own level. The final catch-all makes sure any
            // failure still moves on to account removal.
            try {
                ChimeAuthApi.unregisterDevice(this, oldToken);
            } catch (ChimeAuthUserDeactivatedException ce) {
                logger.warning("ChimeSignOutIntentService", "Tried revoking the token but the user has already been remotely deactivated.", ce);
            } catch (ChimeAuthRequestFailureException cre) {
                logger.warning("ChimeSignOutIntentService", "Got a general failure trying to revoke the token.", cre.getCause());
            } catch (Exception e) {
                logger.error("ChimeSignOutIntentService", "Otherwise unexpected exception trying to sign out", e);
            }
            // getResult blocks until the removal finishes, which is acceptable because
            // IntentService runs this off the main thread. A false result or an exception is only
            // logged.
            AccountManagerFuture<Boolean> future = accountManager.removeAccount(account, null, null);
            try {
                if (!future.getResult()) {
                    logger.error("ChimeSignOutIntentService", "Account has not been deleted");
                }
            } catch (Exception e)  {
                logger.error("ChimeSignOutIntentService", "Something went wrong during account deletion", e);
            }

            signOutHelper.reset();

            ChimeApplication chime = (ChimeApplication) getApplication();
            // The bootstrap activity opens only when the app is currently showing an activity.
            if (chime.getCurrentActivity() != null) {
                startActivity(IntentUtils.createBootstrapIntent(this));
            }
        }
    }
}
