/*
 * Serves AccountManager requests for this app's account, and only adding an account and fetching
 * an auth token do real work. The other operations return null or a false result. addAccount
 * refuses a second account that already holds a credential unless the request is flagged as coming
 * from bootstrap. Otherwise it returns an intent for ChimeAuthActivity. getAuthToken first reads a
 * cached token. If there is none, it finds a refresh token from three sources in turn, refreshes
 * the OAuth credentials, stores them, registers the device and broadcasts the change. If no token
 * can be cached, it returns an intent that prompts for sign-in. Errors during refresh are logged
 * or turned into broadcasts instead of being thrown.
 */
package com.cytaza.chime.auth.services;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.cytaza.chime.auth.R;
import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.auth.utils.FileAttachmentConfigUpdater;
import com.cytaza.chime.common.BroadcastActions;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.common.models.identity.IdentityOAuthCredential;
import com.cytaza.chime.common.store.DownloadCleaner;
import com.cytaza.chime.common.store.IntentFactory;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthClientVersionInvalidException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthAccessDeniedException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthEncryptionRequiredException;
import com.cytaza.chime.sdk.network.GsonProvider;

public class ChimeAccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;
    /**
     * Holds the ToastHandler passed to the constructor. addAccount posts to it so the toast is
     * shown on that handler's looper thread, not on the binder thread that calls addAccount.
     */
    private final Handler handler;
    private final SharedPreferences preferences;
    private final FileAttachmentConfigUpdater authUtils;
    private final DownloadCleaner downloadStore;
    private final Logger2 logger;

    public ChimeAccountAuthenticator(Context context, ToastHandler toastHandler,
        SharedPreferences preferences, FileAttachmentConfigUpdater authUtils,
        DownloadCleaner downloadStore, Logger2 logger) {
        super(context);
        this.context = context;
        this.handler = toastHandler;
        this.preferences = preferences;
        this.authUtils = authUtils;
        this.downloadStore = downloadStore;
        this.logger = logger;
    }

    @Override
    public Bundle editProperties(final AccountAuthenticatorResponse r, final String s) {
        // Unsupported operations return null; hasFeatures is the only stub that returns a real
        // bundle.
        return null;
    }

    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType,
        final String authTokenType, final String[] features, Bundle options) throws NetworkErrorException {
        final Intent intent = new Intent(context, ChimeAuthActivity.class);
        final Bundle reply = new Bundle();

        // options must not be null here, because calling getBoolean on a null bundle would throw a
        // NullPointerException.
        final boolean fromBootstrap = options.getBoolean("FROM_BOOTSTRAP", false);

        final AccountManager accountManager = AccountManager.get(context);
        // The rejection check and the extra intent data below only apply when an account already
        // exists. With no account, the returned intent carries just the flags and the response.
        final Account account = AccountUtils.findAccount(context, accountManager);
        if (account != null) {
            // Example: an existing account with a stored credential and FROM_BOOTSTRAP false is
            // rejected. The same account with FROM_BOOTSTRAP true, or an account with no
            // credential, goes on to the sign-in intent.
            if (AccountUtils.readCredential(accountManager, account) != null && !fromBootstrap) {
                // Dang. Only one chime account allowed.
                // Show a toast, then show an error
                Message message = handler.obtainMessage();
                // arg1 = 1 is the only value ToastHandler.handleMessage acts on.
                message.arg1 = 1;
                handler.sendMessage(message);
                // The reply carries an error code and message but no KEY_INTENT, so no activity is
                // started.
                reply.putInt(AccountManager.KEY_ERROR_CODE, 1);
                reply.putString(AccountManager.KEY_ERROR_MESSAGE,
                    context.getString(R.string.chime_auth_activity_already_one_account));
                return reply;
            }

            String verifyCode = options.getString("VERIFY_CODE");
            if (verifyCode != null) {
                intent.putExtra("VERIFY_CODE", verifyCode);
            }

            String redirectUri = options.getString("REDIRECT_URI");
            if (redirectUri != null) {
                intent.setData(Uri.parse(redirectUri));
            }

            if (options.getBoolean("AUTH_ERROR", false)) {
                intent.putExtra("AUTH_ERROR", true);
            }
        }

        // Add flags to handle multiple scenarios
        int flags0 = fromBootstrap ? Intent.FLAG_ACTIVITY_CLEAR_TOP : Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Example: a bootstrap request gets CLEAR_TOP | NEW_TASK, and any other request gets
        // CLEAR_TASK | NEW_TASK.
        int flags = flags0 | Intent.FLAG_ACTIVITY_NEW_TASK;
        intent.addFlags(flags);
        // The response travels inside the intent so that the activity can report its result back
        // to the waiting AccountManager caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        reply.putParcelable(AccountManager.KEY_INTENT, intent);
        return reply;
    }

    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse r, final Account account,
                                     final Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType,
                               final Bundle options) throws NetworkErrorException {
        final AccountManager accountManager = AccountManager.get(context);
        // The peek only reads the token already cached by AccountManager. It makes no network
        // call, so a missing or expired token leads to the refresh path.
        Bundle bundle = peekAuthTokenBundle(accountManager, account, authTokenType);

        if (bundle == null) {
            logger.warning("ChimeAuthenticator", "No auth token found, attempting to refresh");

            // A second peek is needed because refreshing stores new credentials but does not
            // return a token. If no token ends up cached for authTokenType, bundle stays null and
            // the code falls through to the prompt.
            if (refreshAuthToken(accountManager, account)) {
                bundle = peekAuthTokenBundle(accountManager, account, authTokenType);

                // Refresh file attachment config
                authUtils.updateFileAttachmentConfig();

                // Clear the downloads in case of an encryption violation
                if (isEncryptionRequired()) {
                    // If clearing downloads fails, the failure is only logged, so the token result
                    // is still returned.
                    try {
                        downloadStore.removeDownloads();
                    } catch (Exception e) {
                        logger.warning("ChimeAuthenticator", "Failed to clear downloads.", e);
                    }
                }

            }
        }

        // Reached when there was no cached token and either the refresh failed or it left no token
        // for this type.
        if (bundle == null) {
            // If failed, prompt for credentials.
            bundle = new Bundle();
            final Intent intent = new Intent(context, ChimeAuthActivity.class);
            // REORDER_TO_FRONT brings an existing ChimeAuthActivity to the front instead of
            // stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            // account must not be null here, because its name is read for the prompt.
            intent.putExtra("ACCOUNT_NAME", account.name);
            intent.putExtra("PROMPT_EMAIL", false);
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        }

        return bundle;
    }

    private Bundle peekAuthTokenBundle(AccountManager accountManager, Account account, String authTokenType) {
        Bundle bundle = null;
        String authToken = accountManager.peekAuthToken(account, authTokenType);
        // TextUtils.isEmpty treats null and "" alike, so both give a null bundle and count as no
        // token.
        if (!TextUtils.isEmpty(authToken)) {
            bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        }
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(final String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(final AccountAuthenticatorResponse r, final Account account,
                                    final String s, final Bundle bundle) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(final AccountAuthenticatorResponse r, final Account account, final String[] strings)
            throws NetworkErrorException {
        Bundle result = new Bundle();
        // Always answers false, whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    private boolean refreshAuthToken(AccountManager accountManager, Account account) {
        // success becomes true in only one place: after registerDevice returns a credential and
        // that credential is stored. Every other path returns false.
        boolean success = false;

        String refreshToken = findRefreshToken(accountManager, account);

        // If we find a refresh token, attempt to reauthorize
        if (Strings.isNullOrEmpty(refreshToken)) {
            logger.error("ChimeAuthenticator", "No refresh token found");
        } else {
            try {
                ChimeAuthApi.OAuthCredentialPair pair =
                        ChimeAuthApi.refreshOAuthToken(context, refreshToken);
                IdentityOAuthCredential ssoCredential = pair.ssoCredential;
                IdentityOAuthCredential lgCredential = pair.lgCredential;

                // The second account must exist before the SSO and LG user data are written to it.
                // When missing, it is created with the chime account's name, no password and no
                // user data.
                Account jiveAccount = AccountUtils.findAccountByType(
                        context.getString(R.string.jivew_account_type), accountManager);
                if (jiveAccount == null) {
                    jiveAccount = new Account(account.name,
                            context.getString(R.string.jivew_account_type));
                    accountManager.addAccountExplicitly(jiveAccount, null, null);
                }

                // If either credential is null, nothing is stored and false is returned. A second
                // account created just above still stays.
                if (ssoCredential != null && lgCredential != null) {
                    ChimeAuthApi.storeSsoUserData(accountManager, jiveAccount, ssoCredential);
                    // Kept on the chime account too, as the fallback findRefreshToken reads.
                    accountManager.setUserData(account, "IDENTITY_OAUTH_CREDENTIAL",
                            GsonProvider.getInstance().getGson().toJson(ssoCredential));
                    ChimeAuthApi.storeLgUserData(accountManager, jiveAccount, lgCredential);
                    // The SSO refresh token saved here is one of the sources findRefreshToken
                    // tries on a later refresh.
                    ChimeAuthApi.savePreferences(context, ssoCredential.getRefreshToken(),
                        lgCredential.getDataExportMode(), lgCredential.getMetadata());

                    // Device registration uses the LG access token, not the SSO one.
                    ChimeAuthCredential credential =
                            ChimeAuthApi.registerDevice(context, lgCredential.getAccessToken());

                    // A null result leaves the OAuth data already stored but still reports
                    // failure, so getAuthToken goes on to prompt.
                    if (credential != null) {
                        ChimeAuthApi.storeCredential(
                                context, accountManager, account, credential, false);
                        logger.debug("ChimeAuthenticator", "Saving credential info");

                        // Notify the app that auth token has been updated
                        Intent authTokenUpdatedBroadcast = new Intent(BroadcastActions.ACTION_AUTH_REFRESHED);
                        // The local broadcast only reaches receivers in this process, while the
                        // broadcast below goes through the system.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(authTokenUpdatedBroadcast);

                        // Notify system that credential has been updated
                        Intent credentialIntent = IntentFactory.createVersionIntent(credential);
                        context.sendBroadcast(credentialIntent);

                        success = true;
                    }
                }
            } catch (IdentityOAuthAccessDeniedException e) {
                // User has been deactivated, start the logout process.
                Intent signOutIntent = new Intent(BroadcastActions.ACTION_SIGN_OUT);
                // An access-denied error leads to a sign-out broadcast, not a retry, and success
                // stays false.
                context.sendBroadcast(signOutIntent);
                logger.error("ChimeAuthenticator", "User has been deactivated. ");
            } catch (ChimeAuthClientVersionInvalidException e) {
                logger.error("ChimeAuthenticator", "Version on this client is invalid.");

                // This builds the version intent from the exception, whereas the success path
                // builds it from the new credential.
                Intent versionBroadcast = IntentFactory.createVersionIntent(e);

                context.sendBroadcast(versionBroadcast);
            } catch (IdentityOAuthEncryptionRequiredException e) {
                // Set the saved preference
                preferences.edit().putBoolean("encryption_check_failed", true).apply();

                // Encryption is required, start the logout process.
                Intent signOutIntent = new Intent(BroadcastActions.ACTION_SIGN_OUT);
                // The encryption_check_failed flag is written before the sign-out is sent; apply
                // updates the in-memory preferences at once and saves to disk in the background.
                context.sendBroadcast(signOutIntent);
                logger.error("ChimeAuthenticator", "Organization requires device encryption; logging out.");
            } catch (Exception e) {
                // Catch all exceptions in order to log them
                logger.warning("ChimeAuthenticator", "Error refreshing token", e);
            }
        }

        // The catch blocks above are ordered from specific to general, and none of them rethrows.
        // So any failure reaches here with success false.
        return success;
    }

    private String findRefreshToken(AccountManager accountManager, Account account) {
        String refreshToken;

        // First try to get an SSO refresh token from the Jive-W Account
        Account jiveAccount = AccountUtils.findAccountByType(
                context.getString(R.string.jivew_account_type), accountManager);
        // The lookup order is: the sso.refresh user data on the second account, then the JSON
        // credential on this account, then the refresh_token preference. Example: if the second
        // account is missing and the JSON holds a credential with a refresh token, that token is
        // returned and preferences are not read.
        refreshToken = jiveAccount != null
                ? accountManager.getUserData(jiveAccount, "sso.refresh")
                : null;
        if (Strings.isNullOrEmpty(refreshToken)) {
            // Fall back to the Identity OAuth Credential previously stored in the Chime Account
            logger.verbose("ChimeAuthenticator",
                "No SSO Refresh Token stored in the Jive-W Account, " +
                "trying to fall back on Identity OAuth Credential previously stored in the Chime Account");
            // getUserData may return null, and Gson returns null for null JSON, so the null check
            // below covers a missing entry.
            String json = accountManager.getUserData(account, "IDENTITY_OAUTH_CREDENTIAL");
            IdentityOAuthCredential identityOAuthCredential =
                    GsonProvider.getInstance().getGson().fromJson(json, IdentityOAuthCredential.class);
            if (identityOAuthCredential != null) {
                // The stored credential can exist while its refresh token is null or empty, so the
                // next check still falls through to preferences.
                refreshToken = identityOAuthCredential.getRefreshToken();
            }
            if (Strings.isNullOrEmpty(refreshToken)) {
                // Fall back to the Identity Refresh Token previously stored in Shared Preferences
                logger.verbose("ChimeAuthenticator",
                    "No Identity OAuth Credentials stored, " +
                    "trying to fall back on Identity Refresh Token previously stored in Shared Preferences");
                // This can still be null. refreshAuthToken treats null and empty the same, logs an
                // error and returns false.
                refreshToken = preferences.getString("refresh_token", null);
            }
        }

        return refreshToken;
    }

    private boolean isEncryptionRequired() {
        // Both conditions must hold. Example: with client_encryption_required true but
        // non-removable external storage, this returns false and downloads are kept.
        return preferences.getBoolean("client_encryption_required", false) &&
                Environment.isExternalStorageRemovable();
    }

    protected static class ToastHandler extends Handler {
        private Context context;

        public ToastHandler(Context context) {
            // Handler's no-argument constructor binds to the looper of the thread that creates it,
            // and it throws if that thread has no looper.
            super();
            this.context = context;
        }

        @Override public void handleMessage(Message message) {
            // Messages with any other arg1 value are ignored.
            if (message.arg1 == 1) {
                // Create a Toast with a string saying you can only have one account.
                Toast.makeText(context.getApplicationContext(),
                        context.getString(R.string.chime_auth_activity_already_one_account),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
