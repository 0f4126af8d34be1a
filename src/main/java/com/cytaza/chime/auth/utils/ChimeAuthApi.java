/*
 * Talks to two identity backends and stores what they return. The chime identity endpoint, reached
 * through AuthClient, registers and unregisters the device. The jivew endpoint, reached through
 * ApiClient, handles the LG token login, the OAuth token grants and revocation. Each of the three
 * token methods requests an SSO credential, trades its refresh token for an LG credential via
 * exchangeJwt, then enforces any device encryption the LG credential demands before returning.
 * Saving is left to separate helpers that write the AccountManager user data, the "FULL ACCESS"
 * auth token and the "ChimePreferences" values read elsewhere. Every network call uses Retrofit's
 * synchronous execute, so it blocks the calling thread and must stay off Android's main thread.
 */
package com.cytaza.chime.auth.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.cytaza.chime.auth.R;
import com.cytaza.chime.common.log.LogSettings;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.common.models.identity.IdentityOAuthCredential;
import com.cytaza.chime.common.store.IntentFactory;
import com.cytaza.chime.sdk.exceptions.rest.chime.auth.ChimeAuthException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityAuthException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthEncryptionRequiredException;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthException;
import com.cytaza.chime.sdk.network.GsonProvider;
import com.cytaza.chime.sdk.models.payloads.RegistrationPayload;
import com.cytaza.chime.sdk.models.payloads.UnRegistrationPayload;
import com.cytaza.chime.sdk.models.payloads.identity.LoginPayload;
import com.cytaza.chime.sdk.models.payloads.identity.LoginResponsePayload;
import com.cytaza.chime.sdk.rest.auth.AuthApi;
import com.cytaza.chime.sdk.rest.auth.AuthClient;
import com.cytaza.chime.sdk.rest.identity.ApiClient;
import com.cytaza.chime.sdk.rest.identity.LoginService;
import com.cytaza.chime.sdk.rest.identity.OAuthService;
import com.cytaza.chime.sdk.util.ChimeUtils;

import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Response;

public class ChimeAuthApi {

    /**
     * Reads the HTTP log level from LogSettings and installs a logging interceptor at that level
     * on the identity client and on both Retrofit instances of the OAuth client. The clients come
     * from the same factory methods the request methods use.
     */
    public static void initSdk(final Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
        LogSettings logSettings = new LogSettings(preferences, context);
        HttpLoggingInterceptor.Level debugLoggingInterceptor = logSettings.getHttpLogLevel();
        ChimeUtils.installInterceptor(createIdentityEndpoint(context).getRetrofit(), debugLoggingInterceptor);
        ChimeUtils.installInterceptor(createOAuthEndpoint(context).getIdentityRetrofit(), debugLoggingInterceptor);
        ChimeUtils.installInterceptor(createOAuthEndpoint(context).getOAuthRetrofit(), debugLoggingInterceptor);
    }


    private static AuthApi getIdentityClient(final Context context) {
        return createIdentityEndpoint(context).getApi();
    }

    /**
     * Reads the log level afresh on every call and passes it to AuthClient.getInstance, together
     * with the endpoint and client secret from resources.
     */
    private static AuthClient createIdentityEndpoint(final Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
        LogSettings logSettings = new LogSettings(preferences, context);

        return AuthClient.getInstance(
                context.getString(R.string.chime_identity_endpoint),
                context.getString(R.string.chime_identity_client_secret),
                logSettings.getHttpLogLevel());
    }

    public static ChimeAuthCredential registerDevice(Context context, String accessToken) throws ChimeAuthException {
        RegistrationPayload payload = new RegistrationPayload();
        payload.setAccessToken(accessToken);
        // Adds the device id and push token. If the token fetch fails, the token is left null and
        // registration still goes ahead.
        new ChimeDeviceUtils(context).fillRegistrationPayload(payload);

        Response<ChimeAuthCredential> response = getIdentityClient(context)
                .register(payload)
                .execute();
        // Retrofit's body() is null for a non-successful HTTP response, so in that case the caller
        // gets null instead of a credential.
        return response.body();
    }

    public static void unregisterDevice(Context context, String userId) throws ChimeAuthException {
        // The device is identified by Settings.Secure.ANDROID_ID, the same value ChimeDeviceUtils
        // puts into the registration payload.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        UnRegistrationPayload payload = new UnRegistrationPayload(userId, deviceId);

        // The response is discarded without its status being looked at.
        getIdentityClient(context).unregister(payload).execute();
    }


    private static LoginService getLoginApi(final Context context) {
        return createOAuthEndpoint(context).createIdentityService(LoginService.class);
    }

    /**
     * Like createIdentityEndpoint, this reads the log level on each call. The app identifier
     * passed here also goes into the login payload and into the clientId of the three grant
     * requests.
     */
    private static ApiClient createOAuthEndpoint(final Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
        LogSettings logSettings = new LogSettings(preferences, context);

        return ApiClient.getInstance(
                context.getString(R.string.jivew_identity_endpoint),
                context.getString(R.string.jivew_identity_client_app_identifier),
                context.getString(R.string.jivew_identity_client_app_secret),
                logSettings.getHttpLogLevel());
    }

    public static LoginResponsePayload login(Context context, String lgToken) throws IdentityAuthException {
        LoginService loginService = getLoginApi(context);

        String appId = context.getString(R.string.jivew_identity_client_app_identifier);
        String redirectUri = context.getString(R.string.jivew_identity_redirect_uri);
        // The LG token is sent with the app identifier and the redirect URI taken from resources.
        LoginPayload payload = new LoginPayload(lgToken, appId, redirectUri);
        return loginService.login(payload).execute().body();
    }

    private static OAuthService getOAuthApi(final Context context) {
        return createOAuthEndpoint(context).createOAuthService(OAuthService.class);
    }

    public static void revokeOAuthToken(final Context context, String refreshToken) throws IdentityOAuthException {
        getOAuthApi(context).revokeToken(refreshToken).execute();
    }

    public static OAuthCredentialPair loginWithVerificationCode(Context context, String email, String verificationCode)
            throws IdentityOAuthException {
        final OAuthService oAuthService = getOAuthApi(context);
        final String clientId = context.getString(R.string.jivew_identity_client_app_identifier);

        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Verification-code grant: of the nine positional arguments, only six are set. These are
        // the client id, device id, grant type, email, code and the "identity.sso" scope; the rest
        // are null.
        final Response<IdentityOAuthCredential> response = oAuthService.requestToken(
                clientId,
                deviceId,
                "verification_code",
                email,
                null,
                verificationCode,
                null,
                "identity.sso",
                null
        ).execute();

        final IdentityOAuthCredential ssoCredential = response.body();

        // The SSO refresh token, not its access token, is the input to the JWT exchange. The LG
        // credential is then checked for the encryption requirement before the pair is returned.
        // An unencrypted device therefore gets IdentityOAuthEncryptionRequiredException even
        // though both tokens were already issued.
        IdentityOAuthCredential lgCredential = exchangeJwt(oAuthService, ssoCredential.getRefreshToken());
        storeSsoCredentials(context, lgCredential);
        return new OAuthCredentialPair(ssoCredential, lgCredential);
    }

    public static OAuthCredentialPair loginWithAuthorizationCode(Context context, String oAuthToken, String redirectUri)
            throws IdentityOAuthException {
        final OAuthService oAuthService = getOAuthApi(context);
        final String clientId = context.getString(R.string.jivew_identity_client_app_identifier);

        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Authorization-code grant: the token and redirect URI fill the fifth and sixth arguments,
        // and the email is null.
        final Response<IdentityOAuthCredential> response = oAuthService.requestToken(
                clientId,
                deviceId,
                "authorization_code",
                null,
                oAuthToken,
                redirectUri,
                null,
                "identity.sso",
                null
        ).execute();

        final IdentityOAuthCredential ssoCredential = response.body();

        IdentityOAuthCredential lgCredential = exchangeJwt(oAuthService, ssoCredential.getRefreshToken());
        storeSsoCredentials(context, lgCredential);
        return new OAuthCredentialPair(ssoCredential, lgCredential);
    }

    public static OAuthCredentialPair refreshOAuthToken(final Context context, final String refreshToken)
            throws IdentityOAuthException {
        final OAuthService oAuthService = getOAuthApi(context);
        final String clientId = context.getString(R.string.jivew_identity_client_app_identifier);

        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Refresh grant: the refresh token is the only grant-specific argument set. The new SSO
        // credential's refresh token, not the one passed in, is what goes to exchangeJwt.
        final Response<IdentityOAuthCredential> response = oAuthService.requestToken(
                clientId,
                deviceId,
                "refresh_token",
                null,
                null,
                null,
                refreshToken,
                "identity.sso",
                null
        ).execute();

        final IdentityOAuthCredential ssoCredential = response.body();

        IdentityOAuthCredential lgCredential = exchangeJwt(oAuthService, ssoCredential.getRefreshToken());
        storeSsoCredentials(context, lgCredential);
        return new OAuthCredentialPair(ssoCredential, lgCredential);
    }

    // Trades the SSO refresh token for an LG credential through the JWT bearer grant.
    private static IdentityOAuthCredential exchangeJwt(OAuthService oAuthService, String sRefreshToken)
            throws IdentityOAuthException {
        // No client id, device id or scope is sent; the grant type and the assertion in the last
        // argument are the only values.
        return oAuthService.requestToken(null,
                null,
                "urn:ietf:params:oauth:grant-type:jwt-bearer",
                null,
                null,
                null,
                null,
                null,
                sRefreshToken)
                .execute()
                .body();
    }

    public static void storeSsoCredentials(Context context, IdentityOAuthCredential lgCredential)
            throws IdentityOAuthEncryptionRequiredException {
        // A null LG credential skips the check, so nothing is thrown for it.
        if (lgCredential != null) {
            boolean sRequiresClientEncryption =
                    requiresClientEncryption(lgCredential.getMetadata());

            enforceDeviceEncryption(context, sRequiresClientEncryption);
        }
    }

    public static void enforceDeviceEncryption(Context context, boolean sRequiresClientEncryption)
            throws IdentityOAuthEncryptionRequiredException {
        if (sRequiresClientEncryption && !isDeviceEncrypted(context)) {
            throw new IdentityOAuthEncryptionRequiredException("Organization requires device encryption.");
        }
    }

    /**
     * Returns false for null metadata. A credential without metadata therefore never triggers the
     * encryption check and stores client_encryption_required as false.
     */
    public static boolean requiresClientEncryption(IdentityOAuthCredential.Metadata metadata) {
        return metadata != null && metadata.isClientEncryption();
    }

    private static boolean isDeviceEncrypted(Context context) {
        DevicePolicyManager keyguard =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Without a DevicePolicyManager the status is taken as unsupported. Only
        // ENCRYPTION_STATUS_ACTIVE and ENCRYPTION_STATUS_ACTIVE_PER_USER count as encrypted.
        int status = keyguard != null ? keyguard.getStorageEncryptionStatus() : DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
        return status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
                || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER;
    }

    /**
     * API 23 and newer gets the longer message. The only button opens the intent from
     * IntentFactory.createSecurityIntent; no negative button is added, and cancelability stays at
     * the builder's default.
     */
    public static void showEncryptionRequiredDialog(final Activity activity) {
        final int message =
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        ? R.string.device_encryption_required_complicated_message
                        : R.string.device_encryption_required_easy_message;
        new AlertDialog.Builder(activity, R.style.ChimeAlertDialog)
                .setTitle(R.string.device_encryption_required_title)
                .setMessage(message)
                .setPositiveButton(
                        R.string.device_encryption_required_settings_button,
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                final Intent intent = IntentFactory.createSecurityIntent(activity);
                                activity.startActivity(intent);
                            }
                        })
                .show();
    }

    public static void storeSsoUserData(AccountManager accountManager,
                                        Account account,
                                        IdentityOAuthCredential credential) {
        // Writes five SSO entries on the account. The expiry is stored as the string form of
        // getExpiresIn, so readers must parse it back.
        accountManager.setUserData(account, "sso.master", credential.getAccessToken());
        accountManager.setUserData(account,
                "sso.refresh",
                credential.getRefreshToken());
        accountManager.setUserData(account,
                "sso.master.expire",
                String.valueOf(credential.getExpiresIn()));
        accountManager.setUserData(account, "sso.scope", credential.getScope());
        accountManager.setUserData(account,
                "sso.type",
                credential.getTokenType());
    }

    public static void storeLgUserData(AccountManager accountManager,
                                       Account account,
                                       IdentityOAuthCredential credential) {

        // "lg.master" is the key AccountUtils.readLgMasterToken reads; AccountUtils.removeLgMaster
        // clears it but leaves the expiry and type entries written here.
        accountManager.setUserData(account, "lg.master", credential.getAccessToken());
        accountManager.setUserData(account,
                "lg.master.expire",
                String.valueOf(credential.getExpiresIn()));
        accountManager.setUserData(account,
                "lg.type",
                credential.getTokenType());
    }

    public static void savePreferences(Context context,
                                       String refreshToken,
                                       IdentityOAuthCredential.DataExportMode dataExportMode,
                                       IdentityOAuthCredential.Metadata metadata) {

        SharedPreferences preferences =
                context.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString("refresh_token", refreshToken);
        // A null export mode leaves any earlier "data_export_mode" value in place, while the
        // refresh token and both flags are overwritten every time.
        if (dataExportMode != null) {
            prefsEditor.putString("data_export_mode", dataExportMode.value);
        }
        prefsEditor.putBoolean("lock_profile_editing", !isProfileEditable(metadata));
        prefsEditor.putBoolean("client_encryption_required", requiresClientEncryption(metadata));
        // apply writes to disk asynchronously, but the in-memory preferences see the change at
        // once.
        prefsEditor.apply();
    }

    private static boolean isProfileEditable(IdentityOAuthCredential.Metadata metadata) {
        // Returns editable unless the metadata lists profile fields containing an "all" entry
        // whose isEditable is false. For example, metadata with no profile fields stores
        // lock_profile_editing as false.
        return metadata == null ||
                metadata.getProfileFields() == null ||
                !metadata.getProfileFields().containsKey("all") ||
                metadata.getProfileFields().get("all").isEditable();
    }

    public static String storeCredential(Context context,
                                         AccountManager accountManager,
                                         Account account,
                                         ChimeAuthCredential credential,
                                         boolean addressBookReset) {
        // The whole credential is saved as JSON under "OAUTH_CREDENTIAL", the key
        // AccountUtils.readCredential parses back.
        String oAuthCredential = GsonProvider.getInstance().getGson().toJson(credential);
        String token = credential.getAccessToken();
        // The access token goes both to the "FULL ACCESS" auth token, which
        // AccountUtils.clearAuthToken resets, and to the "chime_access_token" preference below.
        accountManager.setAuthToken(account, "FULL ACCESS", token);
        accountManager.setUserData(account, "OAUTH_CREDENTIAL", oAuthCredential);

        SharedPreferences preferences =
                context.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString("chime_access_token", token);
        // An address book reset removes the three sync markers, so afterwards they read as absent.
        if (addressBookReset) {
            prefsEditor.remove("roster_last_sync")
                    .remove("roster_last_sync_verified")
                    .remove("conversations_last_sync");
        }
        // The participant limit is written only when the credential carries a client config;
        // otherwise the previous value stays.
        if (credential.getClientConfig() != null) {
            prefsEditor.putInt("group_max_participants",
                    credential.getClientConfig().getGroupMaxParticipants());
        }
        prefsEditor.apply();
        // Returns the same JSON string that was stored on the account.
        return oAuthCredential;
    }

    /**
     * Holds the SSO credential from the first grant together with the LG credential from the JWT
     * exchange, as returned by the three login and refresh methods.
     */
    public static class OAuthCredentialPair {
        public final IdentityOAuthCredential ssoCredential;
        public final IdentityOAuthCredential lgCredential;

        public OAuthCredentialPair(
                IdentityOAuthCredential ssoCredential,
                IdentityOAuthCredential lgCredential) {
            this.ssoCredential = ssoCredential;
            this.lgCredential = lgCredential;
        }
    }

    /**
     * Pairs a credential pair with an IdentityOAuthException in one value with final fields.
     */
    public static class OAuthFailure {
        public final OAuthCredentialPair credentials;
        public final IdentityOAuthException error;

        public OAuthFailure(final OAuthCredentialPair credentials, final IdentityOAuthException identityOAuthException) {
            this.credentials = credentials;
            error = identityOAuthException;
        }
    }

}
