/*
 * Checks the app's account authenticator from the side Android's account service sees. After a
 * sign-in through AppHost against a StubServer, the test binds the authenticator service
 * in-process and drives its binder with getAuthToken and addAccount. Each call goes through
 * call(), which hands the binder a response object, lets host settle, and returns whatever bundle
 * the response captured. The test then compares that bundle with AccountManager's token cache,
 * checks that an invalidated token is replaced, and checks that both the app's authenticator and
 * the companion's authenticator refuse to add another account.
 */
package com.cytaza.chime.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;
import com.cytaza.chime.auth.services.ChimeAuthenticatorService;
import com.cytaza.common.auth.services.JiveAuthenticatorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The app's account in Android's account system, as the system and other apps call it. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {
    private StubServer server;
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() throws Exception {
        // A new StubServer is built for each test in startServer, so server state is not carried
        // from one test to the next.
        host.endProcess();
        server.shutdown();
    }

    @Test
    public void authTokenCachedThenRefreshedAndOneAccountOnly() throws Exception {
        host.signIn(server, "ida.moe@cytaza.com", "Ida", "Moe");
        String type = app.getString(R.string.chime_account_type);
        AccountManager accounts = AccountManager.get(app);
        // Indexing [0] assumes signIn left at least one account of the app's type; with none, it
        // throws ArrayIndexOutOfBoundsException.
        Account account = accounts.getAccountsByType(type)[0];
        IAccountAuthenticator authenticator = bind(ChimeAuthenticatorService.class);

        // peekAuthToken reads only AccountManager's cache. The token type must be the same "FULL
        // ACCESS" that call() sends, or the cached token and the authenticator's answer would not
        // be comparable.
        String cached = accounts.peekAuthToken(account, "FULL ACCESS");
        assertNotNull(cached);
        assertEquals(cached, call(authenticator, "getAuthToken", account).getString(AccountManager.KEY_AUTHTOKEN));

        // expired: a new token through the stand-in server, without asking the user
        accounts.invalidateAuthToken(type, cached);
        String refreshed = call(authenticator, "getAuthToken", account).getString(AccountManager.KEY_AUTHTOKEN);
        assertNotNull(refreshed);
        assertNotEquals(cached, refreshed);
        // The refreshed token is written back into the cache, so a later peek sees it rather than
        // the invalidated one.
        assertEquals(refreshed, accounts.peekAuthToken(account, "FULL ACCESS"));

        // An account of this type exists already, so addAccount answers with an error message
        // instead of starting a sign-in.
        Bundle second = call(authenticator, "addAccount", type);
        assertEquals(app.getString(R.string.chime_auth_activity_already_one_account),
                second.getString(AccountManager.KEY_ERROR_MESSAGE));

        Bundle companion = call(bind(JiveAuthenticatorService.class), "addAccount", app.getString(R.string.jivew_account_type));
        assertEquals(app.getString(R.string.common_auth_authenticator_addition_error_message),
                companion.getString(AccountManager.KEY_ERROR_MESSAGE));
    }

    /** Binds the authenticator service as Android's account service does. */
    private IAccountAuthenticator bind(Class<? extends Service> type) {
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setClass(app, type);
        // Granted to the test application so that calls made through the binder are not refused
        // for lacking ACCOUNT_MANAGER.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        return IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(type, bind).create().get().onBind(bind));
    }

    /** getAuthToken(account) or addAccount(accountType) as the account service calls them; returns the result. */
    private Bundle call(IAccountAuthenticator authenticator, String method, Object target) throws Exception {
        // A one-element array lets the anonymous response write the result. It stays null if the
        // authenticator answers only with onRequestContinued, or not at all, before settle.
        final Bundle[] result = new Bundle[1];
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
                // Errors are folded into a bundle, so callers read KEY_ERROR_MESSAGE the same way
                // whether the authenticator used onError or onResult.
                result[0] = new Bundle();
                result[0].putInt(AccountManager.KEY_ERROR_CODE, code);
                result[0].putString(AccountManager.KEY_ERROR_MESSAGE, message);
            }
        };
        // Any method name other than getAuthToken goes to addAccount. Then target must be a String
        // account type, or the cast throws ClassCastException.
        if (method.equals("getAuthToken")) {
            authenticator.getAuthToken(response, (Account) target, "FULL ACCESS", new Bundle());
        } else {
            authenticator.addAccount(response, (String) target, "FULL ACCESS", null, new Bundle());
        }
        // The result is read only after host settles, because the authenticator may answer through
        // the response after the call itself has returned.
        host.settle();
        return result[0];
    }
}
