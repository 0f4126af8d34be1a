package com.cytaza.chime.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.MainActivity;
import com.cytaza.chime.activities.UpdateActivity;
import com.cytaza.chime.utils.UpdateCheckUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Version news from sign-in or the socket open the update screen, optional or forced. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private StubServer server;
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
        server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
    }

    @After
    public void stopServer() throws Exception {
        host.endProcess();
        server.shutdown();
    }

    @Test
    public void newerVersionAtSignInOffersTheOptionalUpdateAndTheDrawerItem() throws Exception {
        server.clientVersion = "1.0.0-1.13.0";
        Activity update = host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        assertEquals(UpdateActivity.class, update.getClass());

        Activity main = host.tap(R.id.dismiss_update_button);
        assertEquals(MainActivity.class, main.getClass());
        // once dismissed, news of the version no longer opens the screen; a main screen made while
        // it is known offers it in the drawer
        Thread.sleep(5000);
        server.unsupportClient("1.0.0", "1.13.0");
        assertEquals(MainActivity.class, host.settle().getClass());
        host.endProcess();
        main = host.launch();
        assertEquals(MainActivity.class, main.getClass());
        NavigationView drawer = (NavigationView) main.findViewById(R.id.main_activity_nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.main_activity_action_update).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.main_activity_action_update, 0);
        assertEquals(UpdateActivity.class, host.settle().getClass());
    }

    @Test
    public void unsupportedClientForcesTheUpdateAndNewsWithinFiveSecondsIsIgnored() throws Exception {
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        // sign-in's version news was the last handled
        Thread.sleep(5000);
        server.unsupportClient("2.0.0", "2.0.0");
        server.unsupportClient("1.0.0", "1.13.0");
        Activity update = host.settle();
        assertEquals(UpdateActivity.class, update.getClass());
        assertEquals(View.GONE, update.findViewById(R.id.dismiss_update_button).getVisibility());
        assertTrue(UpdateCheckUtils.getInstance(update).isUpdateNecessary2());

        // Back and a restart: the server still refuses this version on the new connection
        update.onBackPressed();
        host.settle();
        host.endProcess();
        // the update receiver ignores version news within 5 s of the last it handled
        Thread.sleep(5000);
        assertEquals(UpdateActivity.class, host.launch().getClass());
    }
}
