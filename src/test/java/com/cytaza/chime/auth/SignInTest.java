package com.cytaza.chime.auth;

import static org.junit.Assert.assertEquals;

import android.accounts.AccountManager;
import android.app.Activity;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Job 1: a new user signs in with e-mail and code through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StubServer server;
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void newUserSignsInWithEmailedCode() throws Exception {
        host.launch();
        host.type(R.id.submit_code_request_input, "ann.lee@cytaza.com");
        host.tap(R.id.submit_code_request_btn);
        host.type(R.id.submit_code_verification_input, server.lastVerificationCode("ann.lee@cytaza.com"));
        host.type(R.id.fragment_confirmation_first_name_input, "Ann");
        host.type(R.id.fragment_confirmation_last_name_input, "Lee");
        host.type(R.id.fragment_confirmation_title_input, "Engineer");
        Activity top = host.tap(R.id.fragment_confirmation_submit_button);

        assertEquals(MainActivity.class, top.getClass());
        String type = RuntimeEnvironment.getApplication().getString(R.string.chime_account_type);
        assertEquals(1, AccountManager.get(top).getAccountsByType(type).length);
        assertEquals("Ann", server.user(server.userId("ann.lee@cytaza.com")).getAsJsonObject("name").get("givenName").getAsString());
        assertEquals("Engineer", server.user(server.userId("ann.lee@cytaza.com")).get("title").getAsString());
    }
}
