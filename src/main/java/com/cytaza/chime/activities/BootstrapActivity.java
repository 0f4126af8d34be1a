/*
 * Entry activity that routes each launch either to the main screen, when a stored credential
 * exists and the profile is locked or marked edited, or to the account manager's add-account flow.
 * onCreate injects, registers a tracking observer on the shared AdStateObservable, runs the
 * advertising id task and starts the GCM registration service. Each onResume rechecks
 * authentication; when it fails, an AccountReadyObserver waits for the observable's next
 * notification and then starts account creation, passing deep-link extras from the current intent.
 * onDestroy removes both observers from the singleton.
 */
package com.cytaza.chime.activities;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.R;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.ads.AdStateObservable;
import com.cytaza.chime.common.advertising.GetAdvertisingIdTask;
import com.cytaza.chime.common.injection.module.ActivityModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.common.sync.TrackingInitializationObserver;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.services.GcmRegisterIntentService;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.IntentUtils;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class BootstrapActivity extends AppCompatActivity {

    /**
     * These three fields are filled by getComponent().inject(this) in onCreate and are null before
     * that call.
     */
    AppPreferences sessionManager;

    Logger2 logger;

    MixpanelTracker eventBus;

    private static final String TAG = "BootstrapActivity";
    BootstrapActivityComponent component;
    private TrackingInitializationObserver observer;
    /**
     * Set while waiting for an account and cleared only in onDestroy; it stays non-null after it
     * removes itself in update, so waitForAccount does not register a second one.
     */
    private AccountReadyObserver accountReadyObserver;

    public BootstrapActivityComponent getComponent() {
        if (component == null) {
            // Built from the application-wide AppComponent plus a module bound to this activity
            // instance, then cached.
            component = DaggerBootstrapActivityComponent.builder()
                    .appComponent(ComponentUtils.getComponent(getApplication(), ChimeApplication.AppComponent.class))
                    .bootstrapActivityModule(new BootstrapActivityModule())
                    .build();
        }
        return component;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getComponent().inject(this);

        logger.debug(TAG, "onCreate");

        observer = new TrackingInitializationObserver(this, eventBus);
        AdStateObservable.getInstance().addObserver(observer);
        new GetAdvertisingIdTask(this).execute();

        startService(new Intent(this, GcmRegisterIntentService.class));

    }

    @Override
    public void onResume() {
        super.onResume();

        logger.debug(TAG, "onResume");

        waitForAccount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        logger.debug(TAG, "onNewIntent");

        // Replacing the stored intent makes a later addAccount read the deep link from the newest
        // launch rather than the one that first created the activity.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        logger.debug(TAG, "onDestroy");

        if (observer != null) {
            // AdStateObservable is a singleton, so observers left registered would keep
            // referencing this destroyed activity.
            AdStateObservable.getInstance().deleteObserver(observer);
            observer = null;
        }

        if (accountReadyObserver != null) {
            AdStateObservable.getInstance().deleteObserver(accountReadyObserver);
            accountReadyObserver = null;
        }

        super.onDestroy();
    }

    /**
     * At most one AccountReadyObserver is added while unauthenticated; it removes itself on its
     * first update.
     */
    protected void waitForAccount() {
        if (!isAuthenticated()) {
            if (accountReadyObserver == null) {
                accountReadyObserver = new AccountReadyObserver(this);
                AdStateObservable.getInstance().addObserver(accountReadyObserver);
            }
        } else {
            // Finishing after starting the main activity removes this activity from the back
            // stack.
            startMainActivity();
            finish();
        }
    }

    public boolean isAuthenticated() {
        boolean isAuthenticated = false;
        ChimeAuthCredential credential = AccountUtils.getCredential(this);
        if (credential != null) {
            String chimeUserId = credential.getChimeUserId();
            // The || short-circuits, so the roster query in isEdited runs only when profile
            // editing is not locked.
            isAuthenticated = sessionManager.isProfileEditingLocked() || isEdited(chimeUserId);
        }
        return isAuthenticated;
    }

    private boolean isEdited(String userId) {
        Uri userUri = new RosterUris(this).getUserUri(userId);
        // Only the "edited" column of the user's roster row is read; a null cursor or an empty
        // result counts as not edited, and any nonzero value counts as edited.
        Cursor cursor = getContentResolver().query(userUri, new String[] { "edited" }, null, null, null);
        boolean edited = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                edited = CursorUtils.getInt(cursor, "edited") != 0;
            }
            cursor.close();
        }
        return edited;
    }

    private void addAccount() {
        Bundle options = new Bundle();
        putIntentExtras(options);
        AccountManager accountManager = AccountManager.get(this);
        options.putBoolean("FROM_BOOTSTRAP", true);
        // The account type comes from resources with token type "FULL ACCESS". Passing this
        // activity lets the account manager launch the authenticator screen itself, and the null
        // handler makes the callback run on the main thread.
        accountManager.addAccount(getString(R.string.chime_account_type), "FULL ACCESS", null, options, this,
                new AccountCreationCallback(this), null);
        // Finishes without waiting for the result; the callback keeps only the application
        // context, so it still works after this activity is gone.
        finish();
    }

    private void putIntentExtras(Bundle options) {
        // For example, a data URI with host verify-code and the single path segment abc yields
        // VERIFY_CODE abc; with two segments nothing is added. auth-code and auth-error pass the
        // whole URI as REDIRECT_URI, and auth-error also sets AUTH_ERROR.
        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            String host = uri.getHost();
            if (host.equals("verify-code") && uri.getPathSegments().size() == 1) {
                options.putString("VERIFY_CODE", uri.getPathSegments().get(0));
            } else if (host.equals("auth-code")) {
                options.putString("REDIRECT_URI", uri.toString());
            } else if (host.equals("auth-error")) {
                options.putString("REDIRECT_URI", uri.toString());
                options.putBoolean("AUTH_ERROR", true);
            }
        }

    }

    private void startMainActivity() {
        startActivity(IntentUtils.createMainIntent(this));
    }

    public class BootstrapActivityModule extends ActivityModule {

        public BootstrapActivityModule() {
            super(BootstrapActivity.this);
        }
    }

    public interface BootstrapActivityComponent {
        void inject(BootstrapActivity bootstrapActivity);
    }

    static class AccountReadyObserver implements Observer {

        private final BootstrapActivity activity;

        public AccountReadyObserver(BootstrapActivity activity) {
            this.activity = activity;
        }

        @Override
        public void update(Observable observable, Object data) {
            // Unregistering before calling addAccount means a single notification starts account
            // creation only once.
            observable.deleteObserver(this);
            activity.addAccount();
        }

    }

    static class AccountCreationCallback implements AccountManagerCallback<Bundle> {

        private final Context context;
        private final Logger2 logger;

        /**
         * The application context and logger are captured now because the activity finishes right
         * after addAccount.
         */
        public AccountCreationCallback(BootstrapActivity activity) {
            this.context = activity.getApplicationContext();
            this.logger = activity.logger;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                // getResult throws when the flow was cancelled or failed, so the main screen is
                // started only after a successful account creation.
                future.getResult();
                Intent accountReadyIntent = IntentUtils.createMainIntent(context);
                // The flag is needed because the activity is started from an application context
                // rather than from an activity.
                accountReadyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(accountReadyIntent);
            } catch (OperationCanceledException ocex) {
                // A cancelled creation is only logged and starts no screen.
                logger.info(TAG, "New account creation cancelled.");
            } catch (AuthenticatorException | IOException e) {
                Toast.makeText(context, context.getString(R.string.main_activity_account_failure_dialog_message_text), Toast.LENGTH_LONG).show();
                logger.error(TAG, "Failed to create account with authenticator activity.", e);
            }
        }

    }

}
