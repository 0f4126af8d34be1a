/*
 * Runs sign-in end to end through AppHost, which drives the app by view id and by intent, against
 * a fresh StubServer for each test. Results are checked in three places: the activity left on top,
 * the credential AccountUtils holds together with the account in AccountManager, and the user
 * record the server stores. Several tests create a coworker first because, as the comments here
 * note, the first user of an organisation is sent to an invite screen instead of the main screen.
 */
package com.cytaza.chime.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;
import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.activities.MainActivity;
import com.cytaza.chime.auth.ui.WelcomeDialog;
import com.cytaza.chime.auth.utils.AccountUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Signing in with an e-mailed code, the web login, single sign-on, the profile confirmation. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StubServer server;
    private final AppHost host = new AppHost();
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() throws Exception {
        host.endProcess();
        server.shutdown();
    }

    @Test
    public void newUserSignsInWithEmailedCode() throws Exception {
        // a coworker is there already (the first user of an organisation gets the invite screen)
        server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        host.launch();
        host.type(R.id.submit_code_request_input, "ann.lee@cytaza.com");
        host.tap(R.id.submit_code_request_btn);
        // Typing the code submits it with no tap, and the confirmation fields are filled next.
        host.type(R.id.submit_code_verification_input, server.lastVerificationCode("ann.lee@cytaza.com"));
        host.type(R.id.fragment_confirmation_first_name_input, "Ann");
        host.type(R.id.fragment_confirmation_last_name_input, "Lee");
        host.type(R.id.fragment_confirmation_title_input, "Engineer");
        Activity top = host.tap(R.id.fragment_confirmation_submit_button);

        assertEquals(MainActivity.class, top.getClass());
        String type = app.getString(R.string.chime_account_type);
        assertEquals(1, AccountManager.get(top).getAccountsByType(type).length);
        // The server record holds the names and title from the confirmation form, which shows that
        // submitting sent them to the server.
        assertEquals("Ann", server.user(server.userId("ann.lee@cytaza.com")).getAsJsonObject("name").get("givenName").getAsString());
        assertEquals("Engineer", server.user(server.userId("ann.lee@cytaza.com")).get("title").getAsString());
    }

    /** The link in the mail opens the app, which fills in the code and submits it. */
    @Test
    public void emailedCodeLinkSubmitsTheCode() throws Exception {
        host.launch();
        host.type(R.id.submit_code_request_input, "bo.kim@cytaza.com");
        host.tap(R.id.submit_code_request_btn);
        String code = server.lastVerificationCode("bo.kim@cytaza.com");

        Activity top = host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("jive-chime://verify-code/" + code)));

        assertNotNull(AccountUtils.getCredential(app));
        assertEquals(server.userId("bo.kim@cytaza.com"), AccountUtils.getCredential(app).getChimeUserId());
        assertTrue(top.findViewById(R.id.fragment_confirmation_first_name_input).isShown());
    }

    /**
     * Checks: the welcome dialog once, submit disabled for an invalid address, the warning
     * for the company's own domain, a wrong code refused with Retry.
     */
    @Test
    public void signInMistakes() throws Exception {
        host.launch();
        // Launching twice and counting every dialog shown so far checks that the welcome dialog
        // appears only once across both launches.
        host.launch();
        int welcomes = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            welcomes += dialog instanceof WelcomeDialog ? 1 : 0;
        }
        assertEquals(1, welcomes);

        // dev@company, with no dot after the @, counts as invalid, so the button stays disabled.
        host.type(R.id.submit_code_request_input, "dev@company");
        assertFalse(host.topActivity().findViewById(R.id.submit_code_request_btn).isEnabled());

        host.type(R.id.submit_code_request_input, "dev@company.example");
        // This domain brings up the e-mail warning instead of sending a code. The null check below
        // shows that no code exists until the negative button is pressed.
        Activity top = host.tap(R.id.submit_code_request_btn);
        assertTrue(host.texts(top).contains(app.getString(R.string.jiver_email_warning_title)));
        assertNull(server.lastVerificationCode("dev@company.example"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button goes ahead with the request, and settle lets the request reach the
        // server before the code is looked up.
        host.settle();
        assertNotNull(server.lastVerificationCode("dev@company.example"));

        TextView codeInput = top.findViewById(R.id.submit_code_verification_input);
        codeInput.setText("WRONG");
        // the snackbar shows for a few seconds only
        for (int i = 0; i < 100 && top.findViewById(android.support.design.R.id.snackbar_action) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(host.texts(top).contains(app.getString(R.string.chime_auth_activity_code_verification_failure)));
        TextView retry = top.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(app.getString(R.string.chime_auth_activity_retry), retry.getText().toString());
        retry.performClick();
        assertEquals("", codeInput.getText().toString());
        // Retry empties the code field, and the wrong code left no credential behind.
        assertNull(AccountUtils.getCredential(app));
    }

    /** The organisation's web login in the browser, back through the auth-code redirect. */
    @Test
    public void signsInThroughWebLogin() throws Exception {
        // Addresses in this domain are sent to web login instead of receiving an e-mailed code.
        server.webLoginDomains.add("weblogin.example");
        server.createUser("cy.ray@weblogin.example", "Cy", "Ray");
        // a coworker, or the org's first user gets the invite screen once the first sync completes
        server.createUser("di.ray@weblogin.example", "Di", "Ray");
        host.launch();
        host.type(R.id.submit_code_request_input, "cy.ray@weblogin.example");
        host.tap(R.id.submit_code_request_btn);

        // The last intent sent out of the app is the browser one. Its redirect_uri query parameter
        // must equal the app's jivew_identity_redirect_uri string.
        Intent browser = host.outsideIntents.get(host.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.getString(R.string.jivew_identity_redirect_uri), browser.getData().getQueryParameter("redirect_uri"));
        String code = server.authorizationCode("cy.ray@weblogin.example");
        Activity top = host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("jive-chime://auth-code?code=" + code)));

        assertEquals(MainActivity.class, top.getClass());
        assertEquals(server.userId("cy.ray@weblogin.example"), AccountUtils.getCredential(app).getChimeUserId());
    }

    /** Checks: the login page answering with an error, and no browser on the device. */
    @Test
    public void webLoginErrors() throws Exception {
        server.webLoginDomains.add("weblogin.example");
        host.launch();
        host.type(R.id.submit_code_request_input, "cy.ray@weblogin.example");
        host.tap(R.id.submit_code_request_btn);
        // error=access_denied in the auth-error link maps to the access-denied message.
        Activity top = host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("jive-chime://auth-error?error=access_denied")));
        assertTrue(host.texts(top).contains(app.getString(R.string.chime_auth_activity_access_denied_error)));
        assertNull(AccountUtils.getCredential(app));

        // OK leads back to the e-mail entry, where the next try finds no browser
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity resolves a started intent. This is how the test makes the device have no
        // browser.
        shadowOf(app).checkActivities(true);
        host.type(R.id.submit_code_request_input, "cy.ray@weblogin.example");
        top = host.tap(R.id.submit_code_request_btn);
        assertTrue(host.texts(top).contains(app.getString(R.string.web_auth_fragment_no_browser_title)));
    }

    /** The companion app's account on the device signs the user in without a code. */
    @Test
    public void singleSignOnWithCompanionAccount() throws Exception {
        server.createUser("di.fox@cytaza.com", "Di", "Fox");
        AccountManager accounts = AccountManager.get(app);
        Account companion = new Account("di.fox@cytaza.com", app.getString(R.string.jivew_account_type));
        // The companion account has no password. Its sso.refresh user data holds a refresh token
        // from the server, and that token is what lets launch sign in without a code.
        accounts.addAccountExplicitly(companion, null, null);
        accounts.setUserData(companion, "sso.refresh", server.refreshToken("di.fox@cytaza.com"));

        Activity top = host.launch();

        // signed in without a code: past the sign-in screen (to the main screen, or the invite screen it opens once)
        assertNotEquals(ChimeAuthActivity.class, top.getClass());
        assertEquals(server.userId("di.fox@cytaza.com"), AccountUtils.getCredential(app).getChimeUserId());
    }

    /**
     * Rules: submit stays disabled while a required field is blank; a locked profile shows
     * only Continue and leaves the profile as it is.
     */
    @Test
    public void profileConfirmationRules() throws Exception {
        host.launch();
        host.type(R.id.submit_code_request_input, "eve.orr@cytaza.com");
        host.tap(R.id.submit_code_request_btn);
        Activity top = host.type(R.id.submit_code_verification_input, server.lastVerificationCode("eve.orr@cytaza.com"));
        host.type(R.id.fragment_confirmation_title_input, "");
        assertFalse(top.findViewById(R.id.fragment_confirmation_submit_button).isEnabled());
        host.type(R.id.fragment_confirmation_title_input, "Engineer");
        assertTrue(top.findViewById(R.id.fragment_confirmation_submit_button).isEnabled());

        AccountManager accounts = AccountManager.get(app);
        // Removing every account of both types undoes the first sign-in, so the same host can
        // start a second one from the sign-in screen.
        for (String type : new String[] {app.getString(R.string.chime_account_type), app.getString(R.string.jivew_account_type)}) {
            for (Account account : accounts.getAccountsByType(type)) {
                accounts.removeAccountExplicitly(account);
            }
        }
        server.lockedProfileDomains.add("locked.example");
        // A coworker in the locked domain is created first, so fay.gil is not the organisation's
        // first user and reaches the main screen.
        server.createUser("gus.gil@locked.example", "Gus", "Gil");
        host.launch();
        host.type(R.id.submit_code_request_input, "fay.gil@locked.example");
        host.tap(R.id.submit_code_request_btn);
        top = host.type(R.id.submit_code_verification_input, server.lastVerificationCode("fay.gil@locked.example"));
        assertFalse(top.findViewById(R.id.fragment_confirmation_first_name_input).isShown());
        TextView submit = top.findViewById(R.id.fragment_confirmation_submit_button);
        assertEquals(app.getString(R.string.confirmation_fragment_profile_locked_button_text), submit.getText().toString());
        top = host.tap(R.id.fragment_confirmation_submit_button);
        assertEquals(MainActivity.class, top.getClass());
        // edited stays false, so tapping Continue sent no profile change to the server.
        assertFalse(server.user(server.userId("fay.gil@locked.example")).get("edited").getAsBoolean());
    }
}
