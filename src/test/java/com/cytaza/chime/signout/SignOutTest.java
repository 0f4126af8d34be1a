/*
 * Checks sign-out through the profile button, the sign-out broadcast, a deactivated user
 * reconnecting and a companion single-logout broadcast. Setup signs in with a direct message and a
 * group so the local content providers hold rows. assertSignedOut then requires the auth screen on
 * top, no account of the app's type, and empty rooms, messages and users tables. Sign-out work
 * runs through services that start one another, so runningServices settles and runs started
 * services several times before the top activity is read.
 */
package com.cytaza.chime.signout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.Button;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.MainActivity;
import com.cytaza.chime.activities.ProfileActivity;
import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.common.BroadcastActions;
import com.cytaza.chime.utils.IntentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Signing out, by the user or forced, leaves the sign-in screen and no local data. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    private static final String ANN = "ann.lee@cytaza.com";
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private StubServer server;

    @Before
    public void signInWithRoomsAndMessages() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
        String ann = server.createUser(ANN, "Ann", "Lee");
        String bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        server.postMessage(bob, server.directRoomId(ann, bob), "Hello Ann");
        // Puts the signed-in user in a group created by the other user, adding rooms beyond the
        // direct one.
        server.createGroup(bob, "Team", false, ann);
        assertEquals(MainActivity.class, host.signIn(server, ANN, "Ann", "Lee").getClass());
        assertTrue(rows("com.cytaza.chime.conversation", "messages") > 0);
        assertTrue(rows("com.cytaza.chime.roster", "users") > 0);
    }

    @After
    public void stopServer() throws Exception {
        host.endProcess();
        server.shutdown();
    }

    @Test
    public void userSignsOutFromOwnProfile() throws Exception {
        ((DrawerLayout) host.topActivity().findViewById(R.id.main_activity_drawer_layout)).openDrawer(Gravity.START, false);
        // settle lets the drawer open before its user info is tapped.
        host.settle();
        assertEquals(ProfileActivity.class, host.tap(R.id.activity_main_drawer_user_info).getClass());

        // cancelling the confirmation signs nothing out
        host.tap(R.id.view_profile_sign_out_button);
        // Cancelling must leave the profile screen, the account and the messages in place.
        confirmationButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertEquals(ProfileActivity.class, runningServices().getClass());
        assertEquals(1, accounts(R.string.chime_account_type));
        assertTrue(rows("com.cytaza.chime.conversation", "messages") > 0);

        host.tap(R.id.view_profile_sign_out_button);
        // Confirming runs the full sign-out through the started services.
        confirmationButton(Dialog.BUTTON_POSITIVE).performClick();
        assertSignedOut(runningServices());
        assertEquals(0, accounts(R.string.jivew_account_type));
    }

    @Test
    public void signOutBroadcastSignsOut() throws Exception {
        app.sendBroadcast(new Intent(BroadcastActions.ACTION_SIGN_OUT));
        assertSignedOut(runningServices());
    }

    @Test
    public void deactivatedUserIsSignedOutOnReconnect() throws Exception {
        // The flag matters only when the client contacts the server again, which the connectivity
        // broadcast triggers.
        server.setDeactivated(server.userId(ANN), true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the reconnection takes real time on the client's threads
        Activity top = runningServices();
        // Up to three more rounds of services, stopping early once the auth screen is on top.
        for (int i = 0; i < 3 && !(top instanceof ChimeAuthActivity); i++) {
            top = runningServices();
        }
        assertSignedOut(top);
    }

    @Test
    public void companionSingleLogoutOnlyOnceItsAccountIsGoneAndForThisFlavor() throws Exception {
        Intent logout = IntentUtils.createSingleLogoutIntent(app);
        app.sendBroadcast(logout);
        // Sent while the account of jivew_account_type exists, the logout leaves the user signed
        // in.
        assertEquals(MainActivity.class, runningServices().getClass());
        assertEquals(1, accounts(R.string.chime_account_type));

        AccountManager manager = AccountManager.get(app);
        // Removes the first account of jivew_account_type; the array access needs at least one to
        // exist.
        manager.removeAccountExplicitly(manager.getAccountsByType(app.getString(R.string.jivew_account_type))[0]);
        // With that account gone, a logout carrying a FLAVOR of "another" is still ignored.
        app.sendBroadcast(new Intent(logout).putExtra("FLAVOR", "another"));
        assertEquals(MainActivity.class, runningServices().getClass());
        assertEquals(1, accounts(R.string.chime_account_type));

        app.sendBroadcast(logout);
        // The unchanged intent, now with the account gone, signs out.
        assertSignedOut(runningServices());
    }

    /**
     * Lets the app rest while Android runs each service it starts, one after the other (sign-out,
     * the app's sign-out, cleanup); returns the top activity.
     */
    private Activity runningServices() throws Exception {
        Activity top = host.settle();
        // Four rounds after the settle let each started service start the next; the top activity
        // after the last round is returned.
        for (int i = 0; i < 4; i++) {
            top = host.runStartedServices();
        }
        return top;
    }

    private Button confirmationButton(int which) {
        // Reads the latest dialog, so it finds the confirmation only while it is the newest dialog
        // shown.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    private int accounts(int typeResource) {
        // Counts accounts of the type named by the string resource.
        return AccountManager.get(app).getAccountsByType(app.getString(typeResource)).length;
    }

    private void assertSignedOut(Activity top) {
        assertEquals(ChimeAuthActivity.class, top.getClass());
        assertEquals(0, accounts(R.string.chime_account_type));
        assertEquals(0, rows("com.cytaza.chime.conversation", "rooms"));
        assertEquals(0, rows("com.cytaza.chime.conversation", "messages"));
        assertEquals(0, rows("com.cytaza.chime.roster", "users"));
    }

    private int rows(String authority, String path) {
        // A null projection and selection count every row; try-with-resources closes the cursor.
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + authority + "/" + path),
                null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
