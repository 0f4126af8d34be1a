/*
 * Drives the app under Robolectric through AppHost against a StubServer and checks the live socket
 * connection as the server sees it: connection counts, the requests sent on the socket and the
 * reported presence. The tests cover going online on sign-in and offline on leaving, a retry
 * snackbar and back-off reconnect after the server stops, a retry scheduled again after the screen
 * is covered, reopening a socket the server closes, the network-required dialog and reconnect on a
 * connectivity broadcast, and a token refresh after an update. Each test starts a fresh server on
 * the default port, and teardown ends the app process before shutting the server down.
 */
package com.cytaza.chime.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.support.design.widget.NavigationView;

import com.cytaza.chime.AppHost;
import com.google.gson.JsonObject;
import com.cytaza.chime.R;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/**
 * The live connection with presence, from the app's start with a signed-in user; and the token
 * refresh after an app update, which the shared client service starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveConnectionTest {
    /**
     * Created per test in startServer; several tests stop and restart this same instance on the
     * default port to make the server go away and return.
     */
    private StubServer server;
    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();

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
    public void signedInAppGoesOnlineAndOfflineOnLeaving() throws Exception {
        server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        String ann = server.userId("ann.lee@cytaza.com");
        // settle lets the app's pending work run so the socket handshake is complete before the
        // server-side counts are read.
        host.settle();

        // Exactly one connection, so signing in and settling must not open a second socket.
        assertEquals(1, server.connections(ann));
        List<String> requests = server.socketRequests(ann);
        assertTrue(requests.toString(), requests.contains("ping"));
        assertTrue(requests.toString(), requests.contains("user-request"));
        // The handshake is checked through the requests the stub server records by name.
        assertTrue(requests.toString(), requests.contains("status 2/1"));

        assertTrue(server.presence(ann).toString(), isOnline(server.presence(ann)));

        // leaving the app ends the shared client service, which closes the socket
        host.leave();
        // The socket closes asynchronously after leaving, so the test waits on the condition
        // instead of relying on one settle.
        host.settleUntil(() -> server.connections(ann) == 0);
        assertEquals(0, server.connections(ann));
        assertFalse(server.presence(ann).toString(), isOnline(server.presence(ann)));
    }

    @Test
    public void lostServerShowsRetrySnackbarAndBackOffReconnects() throws Exception {
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        String ann = server.userId("ann.lee@cytaza.com");

        // Stopping the stub server while signed in makes the live connection fail and the screen
        // report it.
        server.shutdown();
        host.settle();
        List<String> texts = host.texts(host.topActivity());
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.chime_activity_with_connection_base_connection_lost)));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.chime_activity_with_connection_base_retry)));

        // Retry dismisses the snackbar; the retry fails as well and shows it again
        host.topActivity().findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The retry is run against the still-stopped server, so the snackbar must come back.
        host.settle();
        texts = host.texts(host.topActivity());
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.chime_activity_with_connection_base_connection_lost)));

        // the server comes back: a retry of the back-off reconnects and goes online again
        server.start(StubServer.DEFAULT_PORT);
        // settle is called twice so that work scheduled during the first pass, such as the
        // back-off retry, also runs before the screen is checked.
        host.settle();
        host.settle();
        texts = host.texts(host.topActivity());
        assertFalse(texts.toString(), texts.contains(app.getString(R.string.chime_activity_with_connection_base_connection_lost)));
        // One connection again means the reconnect replaced the failed one rather than adding a
        // second.
        assertEquals(1, server.connections(ann));
    }

    @Test
    public void aRetryCanceledByLeavingTheScreenIsScheduledAgainOnReturn() throws Exception {
        server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        Activity main = host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        String ann = server.userId("ann.lee@cytaza.com");
        // The server is stopped while the main screen is in front, so its retry is pending when
        // Settings covers it.
        server.shutdown();
        host.settle();

        // Settings covers the main screen while its retry waits, and back returns to it
        ((NavigationView) main.findViewById(R.id.main_activity_nav_view)).getMenu()
                .performIdentifierAction(R.id.main_activity_action_settings, 0);
        // settle returns the top activity, here Settings, whose back press returns to the main
        // screen.
        host.settle().onBackPressed();
        host.settle();
        assertEquals(main, host.topActivity());

        server.start(StubServer.DEFAULT_PORT);
        // The server was down for the original retry, so this connection depends on a retry
        // scheduled once the main screen is back.
        host.settleUntil(() -> server.connections(ann) == 1);
        assertEquals(1, server.connections(ann));
    }

    @Test
    public void aSocketClosedByTheServerIsOpenedAgain() throws Exception {
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        String ann = server.userId("ann.lee@cytaza.com");
        host.settle();

        // closeSockets drops the socket from the server side; a second "status 2/1" request shows
        // the client went through the handshake again.
        server.closeSockets(ann);
        host.settleUntil(() -> Collections.frequency(server.socketRequests(ann), "status 2/1") == 2);
        assertEquals(2, Collections.frequency(server.socketRequests(ann), "status 2/1"));
        // Still one connection, so the reopened socket replaces the closed one.
        assertEquals(1, server.connections(ann));
    }

    @Test
    public void withoutNetworkTheNetworkRequiredDialogShowsAndConnectivityChangeRetries() throws Exception {
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        String ann = server.userId("ann.lee@cytaza.com");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original NetworkInfo is kept so it can be restored later; setting a null active
        // network makes the app see no network.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.shutdown();
        host.settle();
        List<String> texts = host.texts(host.topActivity());
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.network_connection_required_title)));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.network_connection_required_settings_button)));
        // Without a network the dialog is shown instead of the connection-lost snackbar.
        assertFalse(texts.toString(), texts.contains(app.getString(R.string.chime_activity_with_connection_base_connection_lost)));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        server.start(StubServer.DEFAULT_PORT);
        host.settle();
        // With network and server back, the connection opens again, counted by a second "status
        // 2/1" request.
        host.settleUntil(() -> Collections.frequency(server.socketRequests(ann), "status 2/1") == 2);
        texts = host.texts(host.topActivity());
        assertFalse(texts.toString(), texts.contains(app.getString(R.string.network_connection_required_title)));
        assertEquals(2, Collections.frequency(server.socketRequests(ann), "status 2/1"));

        // a change of connectivity makes the connection start anew
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settleUntil(() -> Collections.frequency(server.socketRequests(ann), "status 2/1") == 3);
        assertEquals(3, Collections.frequency(server.socketRequests(ann), "status 2/1"));
        // A third handshake on a single connection shows the broadcast restarts the connection
        // rather than opening another socket.
        assertEquals(1, server.connections(ann));
    }

    @Test
    public void afterAnUpdateTheStartedServiceRefreshesTheToken() throws Exception {
        server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");

        // the app is updated from an older version and starts anew
        AppPreferences.getInstance(app).setLastSeenVersion("1.11.0");
        // Ending the process and launching again makes the app start with a last seen version
        // older than the current one.
        host.endProcess();
        host.launch();
        // Read before any started service runs, so this is the token from before the refresh.
        String token = AccountUtils.getCredential(app).getAccessToken();

        // runStartedServices runs the shared client service the launch started, which performs the
        // refresh.
        host.runStartedServices();
        String refreshed = AccountUtils.getCredential(app).getAccessToken();
        assertNotEquals(token, refreshed);
        // The server maps the new token back to the same user, so the refresh reissued a token for
        // the signed-in account.
        assertEquals(server.userId("ann.lee@cytaza.com"), server.userOfChatToken(refreshed));
    }

    /** True when one of the user's connections is ONLINE, as the server tells watchers. */
    private static boolean isOnline(JsonObject presence) {
        // Presence holds one entry per connection; the loop returns at the first online entry and
        // gives false for an empty object.
        for (String connection : presence.keySet()) {
            if (presence.getAsJsonObject(connection).get("connectivity").getAsInt() == 2) {
                return true;
            }
        }
        return false;
    }
}
