/*
 * Runs the platform's account sign-in screen as a ViewPager of auth pages and, when done, hands
 * the account name and access token back to AccountManager. Dependencies are injected through a
 * lazily built Dagger component at the start of onCreate, before anything reads them. Nested
 * observers attached to the notifiers' shared instances (getInstance()) drive the flow: a login
 * result moves to authorization, a credential is stored and either fetches profile data or
 * finishes, and profile data picks between the confirmation page and finishing. Sync and
 * profile-save notifications also finish. Those observers are attached in onResume and detached in
 * onPause, while the ad-state observer lives from onCreate to onDestroy.
 */
package com.cytaza.chime.auth.activities;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.cytaza.chime.auth.AuthPage;
import com.cytaza.chime.auth.R;
import com.cytaza.chime.auth.di.AuthComponent;
import com.cytaza.chime.auth.pages.AuthPagerAdapter;
import com.cytaza.chime.auth.state.ConfirmationObservable;
import com.cytaza.chime.auth.state.AuthCredentialNotifier;
import com.cytaza.chime.auth.state.CredentialNotifier;
import com.cytaza.chime.auth.state.ErrorNotifier;
import com.cytaza.chime.auth.state.LoadingStateNotifier;
import com.cytaza.chime.auth.state.SyncStateNotifier;
import com.cytaza.chime.auth.task.LoginTask;
import com.cytaza.chime.auth.task.LogoutTask;
import com.cytaza.chime.auth.task.ProfileDataTask;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.common.ads.AdStateObservable;
import com.cytaza.chime.common.ActivityTrackingApplication;
import com.cytaza.chime.common.advertising.GetAdvertisingIdTask;
import com.cytaza.chime.common.injection.Provider;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.store.AppsFlyerTracker;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.common.sync.TrackingInitializationObserver;
import com.cytaza.chime.sdk.models.payloads.identity.LoginPayload;

import java.util.Observable;
import java.util.Observer;

/**
 * Extends the platform authenticator activity, so the bundle given to
 * setAccountAuthenticatorResult reaches the AccountManager caller when the activity finishes.
 * Implements Provider so that get() exposes the injection component.
 */
public class ChimeAuthActivity extends AccountAuthenticatorActivity implements Provider {

    /**
     * Component contract used in onCreate to fill this activity's injected fields.
     */
    public interface ChimeAuthComponent extends AuthComponent {

        public void injectMembers(ChimeAuthActivity chimeAuthActivity);
    }

    /**
     * Inner rather than static, so the no-argument constructor can pass the enclosing activity to
     * the common ActivityModule; getComponent creates it this way.
     */
    public class ActivityModule
        extends com.cytaza.chime.common.injection.module.ActivityModule {

        public ActivityModule() {
            super(ChimeAuthActivity.this);
        }
    }

    /**
     * These four fields are package-private because ChimeAuthActivity_MembersInjector assigns
     * sessionManager, logger and credentialObserver directly, and getComponent sets component.
     * They stay null until onCreate calls getComponent().injectMembers.
     */
    ChimeAuthActivity.CredentialObserver credentialObserver;
    MixpanelTracker sessionManager;
    Logger2 logger;
    ChimeAuthActivity.ChimeAuthComponent component;

    /**
     * Goes through getComponent, so a caller using the Provider interface gets the same cached
     * component, built on first use.
     */
    @Override
    public Object get() {
        return getComponent();
    }

    protected ActivityTrackingApplication app;
    protected ViewPager viewPager;
    protected AuthPagerAdapter pagerAdapter;
    protected ProgressBar progressBar;
    protected LoginObserver loginObserver;
    protected SignOutObserver reauthObserver;
    protected TrackingInitializationObserver syncObserver;
    protected ConfirmationObserver confirmationObserver;
    protected FinishObserver finishObserver;
    protected ProfileEditedObserver profileObserver;

    /**
     * The task is created with the activity instance and started once in onCreate.
     */
    protected GetAdvertisingIdTask startupTask = new GetAdvertisingIdTask(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come first: logger is used on the next line, and sessionManager and logger are
        // read by the observer constructors below; before injection both are null.
        getComponent().injectMembers(this);

        logger.debug("ChimeAuthActivity", "onCreate");
        setContentView(R.layout.activity_auth);

        app = (ActivityTrackingApplication) getApplication();
        pagerAdapter = new AuthPagerAdapter(this);
        viewPager = (ViewPager) findViewById(R.id.auth_activity_view_pager);
        viewPager.setAdapter(pagerAdapter);
        // With four AuthPage values the limit is 3, so from any position every other page is kept
        // alive and no page fragment is torn down while the user moves between pages.
        viewPager.setOffscreenPageLimit(AuthPage.values().length - 1);
        progressBar = (ProgressBar) findViewById(R.id.auth_activity_progress_bar);

        // ConfirmationObserver and ProfileEditedObserver copy logger and sessionManager from the
        // activity in their constructors, so they must be built after injection.
        loginObserver = new LoginObserver(this);
        reauthObserver = new SignOutObserver(this);
        syncObserver = new TrackingInitializationObserver(this, sessionManager);
        confirmationObserver = new ConfirmationObserver(this);
        finishObserver = new FinishObserver(this);
        profileObserver = new ProfileEditedObserver(this);

        // Unlike the other observers, this one stays attached while the activity is paused; it is
        // removed only in onDestroy.
        AdStateObservable.getInstance().addObserver(syncObserver);

        // Start fetching the advertising id in the background
        startupTask.execute();

        // Show initial screen
        chooseInitialPage();
    }

    /**
     * Builds the component on first call and caches it in component. The parent is the
     * application's AuthComponent, obtained through ComponentUtils.
     */
    public ChimeAuthComponent getComponent() {
        if (component == null) {
            component = DaggerChimeAuthActivityComponent.builder()
                    .setChimeAuthComponent(ComponentUtils.getComponent(getApplication(), AuthComponent.class))
                    .setModule(new ActivityModule())
                    .build();
        }
        return component;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent() calls see it, then re-runs page selection on
        // the existing pager and observers.
        setIntent(intent);
        chooseInitialPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("ChimeAuthActivity", "onResume");
        app.setCurrentActivity(this);

        AccountManager accountManager = AccountManager.get(getApplicationContext());
        Account chimeAccount = AccountUtils.findAccount(this, accountManager);

        // Sign-in counts as already complete only when the account has a credential and its roster
        // row is marked edited. In that case the token is returned as the authenticator result and
        // the activity finishes before any observer is attached.
        if (chimeAccount != null) {
            ChimeAuthCredential chimeCredential = AccountUtils.readCredential(accountManager, chimeAccount);
            boolean profileEdited = isProfileEdited(chimeCredential);

            if (chimeCredential != null && profileEdited) {
                logger.debug("ChimeAuthActivity", "Authentication already completed. Authentication callback should be waiting for result.");
                setAccountResult(chimeAccount.name, chimeCredential.getAccessToken());
                finish();
                return;
            }
        }

        // Attached here and detached in onPause, so these observers react only while the activity
        // is resumed.
        AuthCredentialNotifier.getInstance().addObserver(loginObserver);
        CredentialNotifier.getInstance().addObserver(credentialObserver);
        LoadingStateNotifier.getInstance().addObserver(reauthObserver);
        ConfirmationObservable.getInstance().addObserver(confirmationObserver);
        SyncStateNotifier.getInstance().addObserver(finishObserver);
        ErrorNotifier.getInstance().addObserver(profileObserver);

        android.content.SharedPreferences prefs = getPreferences();
        if (prefs.getBoolean("encryption_check_failed", false)) {
            // The flag is removed before the dialog is shown, so each recorded failure produces
            // the dialog on one resume only.
            prefs.edit().remove("encryption_check_failed").apply();
            ChimeAuthApi.showEncryptionRequiredDialog(this);
        }
    }

    /**
     * Queries the roster row for the credential's chime user id and reads its edited column. It
     * returns false for a null credential, a null cursor or an empty result. Any nonzero value
     * counts as edited: 1 gives true, 0 gives false.
     */
    private boolean isProfileEdited(ChimeAuthCredential chimeCredential) {
        boolean edited = false;
        if (chimeCredential != null) {
            final Uri userUri = new RosterUris(this).getUserUri(chimeCredential.getChimeUserId());
            Cursor c = getContentResolver().query(userUri, new String[]{"edited"}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    edited = CursorUtils.getInt(c, "edited") != 0;
                }
                c.close();
            }
        }
        return edited;
    }

    @Override
    public void onPause() {
        // Mirrors onResume by removing the same six observers and clearing the app's
        // current-activity pointer before super.onPause.
        logger.debug("ChimeAuthActivity", "onPause");
        AuthCredentialNotifier.getInstance().deleteObserver(loginObserver);
        CredentialNotifier.getInstance().deleteObserver(credentialObserver);
        LoadingStateNotifier.getInstance().deleteObserver(reauthObserver);
        ConfirmationObservable.getInstance().deleteObserver(confirmationObserver);
        SyncStateNotifier.getInstance().deleteObserver(finishObserver);
        ErrorNotifier.getInstance().deleteObserver(profileObserver);
        app.clearCurrentActivity(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        logger.debug("ChimeAuthActivity", "onDestroy");
        AdStateObservable.getInstance().deleteObserver(syncObserver);
        // Calls flush on the tracker before the activity is destroyed; the ad-state observer added
        // in onCreate is also detached here.
        sessionManager.flush();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the confirmation page.
        if (viewPager.getCurrentItem() != AuthPage.CONFIRMATION.ordinal()) {
            // The page check compares pager positions with ordinals, since the adapter places
            // pages in AuthPage order.
            super.onBackPressed();
        }
    }

    /**
     * Chooses the first page from stored state. With no account, the choice is email entry or
     * single sign-on. With an account but no credential, the choice is authorization. With both
     * present, no page is chosen: ProfileDataTask runs and the progress bar stays up until an
     * observer handling ProfileDataTask.ProfileData shows a page or finishes.
     */
    private void chooseInitialPage() {
        AuthPage nextPage = null;

        if (AccountUtils.getAccount(this) == null) {
            AccountManager accountManager = AccountManager.get(this);
            // The SSO refresh token is read from the account of the jivew type, not from the
            // account type used for the authenticator result.
            Account chimeAccount = AccountUtils.findAccountByType(getString(R.string.jivew_account_type), accountManager);
            String refreshToken = null;
            if (chimeAccount != null) {
                refreshToken = accountManager.getUserData(chimeAccount, "sso.refresh");
            }
            // Without a stored SSO refresh token, start with email entry
            if (Strings.isNullOrEmpty(refreshToken)) {
                nextPage = AuthPage.EMAIL_ENTRY;
            } else {
                nextPage = AuthPage.SINGLE_SIGN_ON;
            }
        } else if (AccountUtils.getCredential(this) == null) {
            nextPage = AuthPage.AUTHORIZATION;
        } else {
            new ProfileDataTask(this).execute();
        }

        if (nextPage != null) {
            showPage(nextPage);
        }
    }

    /**
     * Every page chosen through here also hides the progress bar and shows the pager, which ends
     * the loading state.
     */
    protected void showPage(AuthPage nextPage) {
        viewPager.setCurrentItem(nextPage.ordinal());
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * The access token arrives as the password argument and is stored as KEY_AUTHTOKEN. The
     * account type always comes from chime_account_type. The bundle takes effect when the activity
     * finishes.
     */
    void setAccountResult(String accountName, String password) {
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, getString(R.string.chime_account_type));
        bundle.putString(AccountManager.KEY_AUTHTOKEN, password);
        setAccountAuthenticatorResult(bundle);
    }

    /**
     * The final step, reached from several observers and always ending in finish(). When both the
     * account and its credential exist, it turns automatic sync off for roster and conversations
     * and on for attachments, then requests an immediate roster sync and sets the result.
     * Otherwise it logs and finishes with no result set.
     */
    protected void finishAuthentication() {
        AccountManager accountManager = AccountManager.get(this);
        Account chimeAccount = AccountUtils.findAccount(this, accountManager);
        ChimeAuthCredential chimeCredential = AccountUtils.readCredential(accountManager, chimeAccount);
        if (chimeAccount != null && chimeCredential != null) {
            String password = chimeCredential.getAccessToken();
            RosterUris rosterUris = new RosterUris(this);
            ConversationUris conversationUris = new ConversationUris(this);
            AttachmentUris attachmentUris = new AttachmentUris(this);
            ContentResolver.setSyncAutomatically(chimeAccount, rosterUris.getAuthority(), false);
            ContentResolver.setSyncAutomatically(chimeAccount, conversationUris.getAuthority(), false);
            ContentResolver.setSyncAutomatically(chimeAccount, attachmentUris.getAuthority(), true);
            Bundle extras = new Bundle();
            // MANUAL and EXPEDITED make the framework run this roster sync now, even though
            // automatic sync for that authority was just turned off.
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(chimeAccount, rosterUris.getAuthority(), extras);
            setAccountResult(chimeAccount.name, password);
        } else {
            logger.wtf("ChimeAuthActivity", "Chime credentials not found!");
        }
        finish();
    }

    /**
     * Handles a LoginTask.LoginResult. A valid result gets an account of the chime type and one of
     * the jivew type, records the redirect URI and field lock, and moves to the authorization
     * page. An invalid result is ignored.
     */
    protected static class LoginObserver implements Observer {

        private ChimeAuthActivity activity;

        public LoginObserver(ChimeAuthActivity activity) {
            this.activity = activity;
        }

        @Override
        public void update(Observable observable, Object data) {
            // The data must be a non-null LoginTask.LoginResult; any other type fails this cast.
            LoginTask.LoginResult result = (LoginTask.LoginResult) data;

            if (isValidLogin(result)) {
                String email = result.email;

                // Get appropriate Android Account
                AccountManager accountManager = AccountManager.get(activity.getApplicationContext());
                // The result is null when accounts of the chime type exist but none has this email
                // name, which leads to the toast below.
                Account account = findOrCreateAccount(accountManager, email);

                // Make sure a JiveW Android Account exists as well
                ensureJiveAccount(accountManager, email);

                // We have (found or created) an Android Account matching the input email. Continue with authentication.
                if (account != null) {
                    if (result.authType == LoginPayload.AuthType.AUTHENTICATION_CODE) {
                        // Only the authentication-code flow stores its redirect URI, under the
                        // AUTH_URI user-data key; a verification-code result stores nothing here.
                        accountManager.setUserData(account, "AUTH_URI", result.redirectUri.toString());
                    }
                    // Stores fieldLock as lock_profile_editing in ChimePreferences before
                    // switching pages. The pager is moved directly, not through showPage.
                    activity.getPreferences().edit().putBoolean("lock_profile_editing", result.fieldLock).apply();
                    activity.viewPager.setCurrentItem(AuthPage.AUTHORIZATION.ordinal());
                } else {
                    Toast.makeText(activity, activity.getString(R.string.chime_auth_activity_already_one_account),
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Returns the chime-type account whose name equals the email, or creates one only when no
         * account of that type exists at all. For example, if only a@x exists and the email is
         * b@x, it returns null and creates nothing. If names repeat, the last match wins.
         */
        private Account findOrCreateAccount(AccountManager accountManager, String email) {
            Account account = null;

            Account[] chimeAccounts = accountManager.getAccountsByType(
                    activity.getString(R.string.chime_account_type));
            if (chimeAccounts.length > 0) {
                for (Account chimeAccount : chimeAccounts) {
                    // AccountType can be ambiguous, but the name should be unique
                    if (chimeAccount.name.equals(email)) {
                        account = chimeAccount;
                    }
                }
            } else {
                // There are no Chime accounts yet so create a new one
                account = new Account(email, activity.getString(R.string.chime_account_type));
                // The account is added with no password and no user data.
                accountManager.addAccountExplicitly(account, null, null);
            }

            return account;
        }

        /**
         * Creates a jivew-type account named after the email only when none of that type exists;
         * an existing one is kept even if its name differs.
         */
        private void ensureJiveAccount(AccountManager accountManager, String email) {
            Account[] jiveAccounts = accountManager.getAccountsByType(activity.getString(R.string.jivew_account_type));
            if (jiveAccounts.length == 0) {
                accountManager.addAccountExplicitly(
                        new Account(email, activity.getString(R.string.jivew_account_type)), null, null);
            }
        }

        /**
         * Rejects the result when Strings.isNullOrEmpty(result.email) is true. The authType must be
         * VERIFICATION_CODE or AUTHENTICATION_CODE; any other value, including null, is rejected.
         */
        private boolean isValidLogin(LoginTask.LoginResult result) {
            boolean validLogin = true;

            if (Strings.isNullOrEmpty(result.email)) {
                validLogin = false;
            } else if (result.authType != LoginPayload.AuthType.VERIFICATION_CODE &&
                    result.authType != LoginPayload.AuthType.AUTHENTICATION_CODE) {
                validLogin = false;
            }

            return validLogin;
        }
    }

    /**
     * Attached to LoadingStateNotifier. On any notification it ignores the data, removes the
     * current account if there is one, and returns the pager to email entry.
     */
    protected static class SignOutObserver implements Observer {

        private ChimeAuthActivity activity;

        public SignOutObserver(ChimeAuthActivity activity) {
            this.activity = activity;
        }

        @Override
        public void update(Observable observable, Object data) {
            AccountManager accountManager = AccountManager.get(activity.getApplicationContext());
            Account account= AccountUtils.findAccount(activity, accountManager);
            if (account != null) {
                // No callback or handler is given and the returned future is not awaited, so
                // removal finishes in the background.
                accountManager.removeAccount(account, null, null);
                Intent intent = new Intent();
                // The activity's intent is replaced with one carrying the removed account's name
                // under ACCOUNT_NAME, for anything that later reads getIntent().
                intent.putExtra("ACCOUNT_NAME", account.name);
                activity.setIntent(intent);
            }
            activity.viewPager.setCurrentItem(AuthPage.EMAIL_ENTRY.ordinal());
        }
    }

    /**
     * Built by ChimeAuthActivity_Factory and injected into credentialObserver. When a usable
     * credential arrives it stores the credential, runs a LogoutTask and, for a new registration,
     * tracks the user and fetches profile data instead of finishing. Every other path, including a
     * null credential, an empty token or a missing account, ends in finishAuthentication.
     */
    protected static class CredentialObserver implements Observer {

        private final ChimeAuthActivity activity;
        /**
         * Held as a Provider and resolved only when a credential with a token arrives.
         */
        private final javax.inject.Provider<LogoutTask> logoutTask;
        private final MixpanelTracker tracker;
        private final Logger2 logger;

        public CredentialObserver(Activity activity,
                                  javax.inject.Provider<LogoutTask> logoutTask,
                                  Logger2 logger) {
            this.activity = (ChimeAuthActivity) activity;
            this.logoutTask = logoutTask;
            // When the provided activity is the instance being injected, sessionManager is already
            // set here, because the MembersInjector assigns it before credentialObserver.
            this.tracker = this.activity.sessionManager;
            this.logger = logger;
        }

        @Override
        public void update(Observable o, Object arg) {
            ChimeAuthCredential chimeAuthCredential = (ChimeAuthCredential) arg;
            if (chimeAuthCredential != null && !TextUtils.isEmpty(chimeAuthCredential.getAccessToken())) {
                AccountManager accountManager = AccountManager.get(activity.getApplicationContext());
                Account chimeAccount= AccountUtils.findAccount(activity, accountManager);

                if (chimeAccount != null) {
                    // Store the ChimeAuthCredential on the Chime Android Account.
                    ChimeAuthApi.storeCredential(activity, accountManager, chimeAccount, chimeAuthCredential, true);

                    logoutTask.get().execute();

                    if (chimeAuthCredential.isNewRegistration()) {
                        tracker.aliasUser(chimeAuthCredential.getChimeUserId());
                        tracker.track("New Registration");
                        new ProfileDataTask(activity).execute();
                        // Returning leaves the activity open; finishing is then left to the
                        // observers that react to the fetched profile data.
                        return;
                    }
                } else {
                    logger.wtf("ChimeAuthActivity", "No Chime account found!");
                }
            } else {
                logger.wtf("ChimeAuthActivity", "No chimeAuthCredential found!");
            }
            activity.finishAuthentication();
        }
    }

    /**
     * Decides from the user's edited flag whether to finish at once or show the confirmation page,
     * where back navigation is blocked.
     */
    protected static class ConfirmationObserver implements Observer {

        private final ChimeAuthActivity activity;
        private final Logger2 logger;

        public ConfirmationObserver(ChimeAuthActivity activity) {
            this.activity = activity;
            this.logger = activity.logger;
        }

        @Override
        public void update(Observable observable, Object data) {
            // The data must be a ProfileDataTask.ProfileData whose user is non-null.
            ProfileDataTask.ProfileData profileData = (ProfileDataTask.ProfileData) data;
            if (profileData.user.edited) {
                logger.debug("ChimeAuthActivity", "User profile is already edited. Finishing.");
                activity.finishAuthentication();
            } else {
                activity.showPage(AuthPage.CONFIRMATION);
            }
        }
    }

    /**
     * Attached to SyncStateNotifier; any notification, whatever its data, finishes authentication.
     */
    protected static class FinishObserver implements Observer {
        private ChimeAuthActivity activity;
        public FinishObserver(ChimeAuthActivity activity) {
            this.activity = activity;
        }
        @Override
        public void update(Observable observable, Object data) {
            activity.finishAuthentication();
        }
    }

    /**
     * Attached to ErrorNotifier. Null data means the profile save succeeded: the edit is tracked
     * and the profile is marked completed. Non-null data must be an Exception, which is shown as a
     * toast and logged. Both paths then finish authentication.
     */
    protected static class ProfileEditedObserver implements Observer {

        private final ChimeAuthActivity activity;
        private final MixpanelTracker tracker;
        private final Logger2 logger;

        public ProfileEditedObserver(ChimeAuthActivity activity) {
            this.activity = activity;
            this.tracker = activity.sessionManager;
            this.logger = activity.logger;
        }

        @Override
        public void update(Observable observable, Object data) {
            if (data == null) {
                tracker.track("Profile Edited");
                // The property value is the string "true", passed as Object, not a boolean.
                tracker.setPeopleProperty("Profile Completed", (Object) String.valueOf(true));
                AppsFlyerTracker.getInstance(activity).trackEvent("Profile Edited");
            } else {
                Toast.makeText(activity, activity.getString(R.string.chime_auth_activity_complete_profile_failure),
                        Toast.LENGTH_LONG).show();
                // Any non-null data that is not an Exception fails this cast with
                // ClassCastException.
                logger.error("ChimeAuthActivity", "Failed to update profile.", (Exception) data);
            }
            activity.finishAuthentication();
        }
    }

    /**
     * This is a no-argument overload, not Activity.getPreferences(int). It returns the shared
     * ChimePreferences file that holds the encryption_check_failed and lock_profile_editing flags,
     * and it is package-private so the nested observers can call it.
     */
    SharedPreferences getPreferences() {
        return getSharedPreferences("ChimePreferences", MODE_PRIVATE);
    }
}
