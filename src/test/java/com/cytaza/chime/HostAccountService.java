package com.cytaza.chime;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.FutureTask;

/**
 * The part of Android's account service that Robolectric leaves out: when no auth token is cached
 * for the account, blockingGetAuthToken asks the account type's authenticator for one (which may
 * refresh it at the server), and caches the token it returns. Registered for every test in
 * robolectric.properties.
 */
@Implements(AccountManager.class)
public class HostAccountService extends ShadowAccountManager {

    @Implementation
    protected String blockingGetAuthToken(Account account, String authTokenType, boolean notifyAuthFailure) {
        String cached = super.blockingGetAuthToken(account, authTokenType, notifyAuthFailure);
        if (cached != null) {
            return cached;
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        final Bundle[] result = {null};
        try {
            for (ResolveInfo info : app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA)) {
                if (account.type.equals(AppHost.authenticatorType(info))) {
                    // the service is made on the main thread; its binder is called on the caller's
                    FutureTask<IAccountAuthenticator> bound = new FutureTask<>(() -> AppHost.bindAuthenticator(info, account.type));
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        bound.run();
                    } else {
                        new Handler(Looper.getMainLooper()).post(bound);
                    }
                    bound.get().getAuthToken(new IAccountAuthenticatorResponse.Stub() {
                        @Override
                        public void onResult(Bundle bundle) {
                            result[0] = bundle;
                        }

                        @Override
                        public void onRequestContinued() {
                        }

                        @Override
                        public void onError(int code, String message) {
                        }
                    }, account, authTokenType, new Bundle());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String token = result[0] == null ? null : result[0].getString(AccountManager.KEY_AUTHTOKEN);
        if (token != null) {
            setAuthToken(account, authTokenType, token);
        }
        return token;
    }
}
