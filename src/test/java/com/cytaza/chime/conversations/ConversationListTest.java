/*
 * Checks the conversations tab after the first sync, using the server, host, users and signIn that
 * ConversationsFixture supplies.
 */
package com.cytaza.chime.conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.cytaza.chime.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationListTest extends ConversationsFixture {
    /** After the first sync the conversations tab lists the rooms, newest first. */
    @Test
    public void conversationListShowsRoomsNewestFirst() throws Exception {
        String design = server.createGroup(bob, "Design", false, ann);
        server.postMessage(bob, design, "sketches are up");
        // The two later messages go to the direct room, so that room sorts ahead of Design, and
        // its row shows 2 in the third column.
        server.postMessage(bob, direct, "hello Ann");
        server.postMessage(bob, direct, "are you there");

        Activity main = signIn();

        assertEquals(MainActivity.class, main.getClass());
        assertFalse(host.texts(main).contains("Loading your conversations…"));
        // Each row is read as the title, then the last message, then a third column.
        List<String[]> rows = rows(main);
        assertEquals(2, rows.size());
        assertEquals("Bob Ray", rows.get(0)[0]);
        assertEquals("are you there", rows.get(0)[1]);
        assertEquals("2", rows.get(0)[2]);
        assertEquals("Design", rows.get(1)[0]);
        assertEquals("sketches are up", rows.get(1)[1]);
    }
}
