package com.cytaza.chime.conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.cytaza.chime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OlderMessagesTest extends ConversationsFixture {
    /**
     * A conversation opens with the newest 50 interactions; each pull at the top loads the
     * next 50 older ones from the server, until the first, when pulling ends. The subtitle tells
     * that the partner muted the room, and a public group's member count.
     */
    @Test
    public void pullLoadsOlderPagesAndSubtitleTellsTheRoom() throws Exception {
        String hall = server.createGroup(bob, "Town hall", true, ann);
        server.postMessage(bob, hall, "welcome");
        for (int i = 0; i < 120; i++) {
            server.postMessage(bob, direct, "m" + i);
        }
        server.setMuted(bob, direct, true); // the newest interaction
        Activity main = signIn();
        Activity conversation = openFirstRoom(main);
        assertTrue(host.texts(conversation).contains("Muted"));
        RecyclerView messages = (RecyclerView) conversation.findViewById(R.id.conversation_content_fragment_interactions);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) conversation.findViewById(R.id.conversation_content_fragment_swipe_refresh_layout);
        assertEquals(49, messages.getAdapter().getItemCount()); // m71..m119

        pullDown(messages, pull);
        assertEquals(99, messages.getAdapter().getItemCount());
        assertTrue(host.texts(conversation).contains("m21"));
        pullDown(messages, pull);
        assertEquals(120, messages.getAdapter().getItemCount());
        assertTrue(host.texts(conversation).contains("m0"));
        assertFalse(pull.isEnabled());

        conversation.onBackPressed();
        host.settle();
        assertTrue(host.texts(openRoom(main, "Town hall")).contains("2 members"));
    }

    /**
     * Scrolls to the top and pulls the list down with a finger. Robolectric's view animations don't
     * tell the spinner's view that its animation ended, so what the layout does then (its refresh
     * listener) is called here.
     */
    private void pullDown(RecyclerView messages, SwipeRefreshLayout pull) throws Exception {
        messages.scrollToPosition(0);
        host.settle();
        float x = pull.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
        for (int y = 100; y <= 900; y += 100) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + y / 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 900, 0));
        assertTrue(pull.isRefreshing());
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        host.settle();
    }
}
