package com.cytaza.chime.conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.cytaza.chime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HideAndMarkReadTest extends ConversationsFixture {
    /**
     * In the list's selection mode (a long press) a room is marked read, which sends Bob a
     * READ receipt, and hidden, which hides it at the server; Bob's next message brings it back.
     */
    @Test
    public void hideAndMarkReadFromTheList() throws Exception {
        String design = server.createGroup(bob, "Design", false, ann);
        server.postMessage(bob, design, "sketches are up");
        String hello = server.postMessage(bob, direct, "hello Ann");
        Activity main = signIn();
        ListView list = (ListView) main.findViewById(android.R.id.list);

        list.setItemChecked(0, true); // a long press on the row
        host.settle();
        host.tap(R.id.action_mark_conversations_read);
        assertEquals("", rows(main).get(0)[2]);
        assertEquals(hello, receipt(direct, ann, "read").get("re").getAsString());

        list.setItemChecked(0, true); // a long press on the row
        host.settle();
        host.tap(R.id.action_hide_conversations);
        assertEquals(1, rows(main).size());
        assertEquals("Design", rows(main).get(0)[0]);
        assertTrue(server.room(direct).get("hidden").toString().contains(ann));

        server.postMessage(bob, direct, "still there?");
        host.settle();
        assertEquals("still there?", rows(main).get(0)[1]);
    }
}
