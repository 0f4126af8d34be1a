package com.cytaza.chime.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.ConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** The Public groups tab, browsed, searched, refreshed and joined. */
@RunWith(RobolectricTestRunner.class)
public class PublicGroupsTest {
    private StubServer server;
    private final AppHost host = new AppHost();
    private final Screens screens = new Screens(host);
    private String ann;
    private String bob;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
        ann = server.createUser("ann.lee@cytaza.com", "Ann", "Lee");
        bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
    }

    @After
    public void stopServer() throws Exception {
        host.endProcess();
        server.shutdown();
    }

    /** A public group made meanwhile shows on pull-to-refresh; one the user isn't in is joined from its card, and its conversation opens. */
    @Test
    public void joinsPublicGroupFromItsCard() throws Exception {
        String room = server.createGroup(bob, "Book club", true);
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        RecyclerView grid = grid(screens.tab(3));
        server.createGroup(bob, "Chess club", true);
        pullToRefresh(tab(host.topActivity()).findViewById(R.id.groups_fragment_swipe_to_refresh));
        assertTrue(Screens.texts(grid).contains("Chess club"));
        Activity top = screens.tapRow(grid, "Book club");

        assertEquals(ConversationActivity.class, top.getClass());
        assertTrue(host.texts(top).contains("Book club"));
        assertTrue(server.room(room).get("participants").toString().contains(ann));
    }

    /** Rules: 20 groups a page, the next page at the bottom edge; search text over 100 characters refused. */
    @Test
    public void pagesAndRefusesLongSearch() throws Exception {
        // the app pages by Date.toString(), in whole seconds: the second page's groups are a second older
        for (int i = 1; i <= 25; i++) {
            server.createGroup(bob, "Group " + i, true);
            if (i == 5) {
                Thread.sleep(1100);
            }
        }
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        RecyclerView grid = grid(screens.tab(3));
        assertEquals(20, grid.getAdapter().getItemCount());
        grid.scrollBy(0, 100000);
        host.settle();
        assertEquals(25, grid.getAdapter().getItemCount());

        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 101; i++) {
            longText.append('g');
        }
        screens.search(longText.toString());
        assertEquals(host.topActivity().getString(R.string.search_input_limit_message_format, 100),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * A finger drags the list down from its top and lifts: the layout starts refreshing. Its
     * listener is then called as the end of the spinner's settling animation calls it on a device
     * (under the host that animation ends without calling it).
     */
    private void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        long now = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 10; y <= 1000; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        assertTrue(layout.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        host.settle();
    }

    private static RecyclerView grid(Activity main) {
        return tab(main).findViewById(R.id.groups_recycler_view);
    }

    /** The Public groups tab's view (the My groups tab has views of the same ids). */
    private static android.view.View tab(Activity main) {
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof com.cytaza.chime.fragments.PublicGroupsFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Public groups tab");
    }
}
