/*
 * Opens the direct room by tapping the first row and checks the header and message order. It then
 * checks that an Intent naming both a room and a user throws and leaves the open conversation on
 * top.
 */
package com.cytaza.chime.conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.cytaza.chime.activities.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenConversationTest extends ConversationsFixture {
    /**
     * Tapping a room opens its conversation with the messages in order; an
     * Intent naming both a room and a user is refused.
     */
    @Test
    public void openConversationShowsMessagesInOrder() throws Exception {
        // The two posts fix the order the screen must show.
        server.postMessage(bob, direct, "hello Ann");
        server.postMessage(bob, direct, "are you there");

        Activity conversation = openFirstRoom(signIn());

        assertEquals(ConversationActivity.class, conversation.getClass());
        List<String> texts = host.texts(conversation);
        // host.texts lists the screen's texts top down, so the title "Bob Ray" comes first.
        assertEquals("Bob Ray", texts.get(0));
        assertTrue(texts.toString(), texts.indexOf("hello Ann") >= 0
                && texts.indexOf("hello Ann") < texts.indexOf("are you there"));

        // Both ROOM_LOCAL_ID and USER_ID are set; only one of them is accepted.
        Intent both = new Intent(conversation, ConversationActivity.class)
                .putExtra("ROOM_LOCAL_ID", "1").putExtra("USER_ID", bob);
        try {
            host.open(both);
            fail("opened with a room and a user");
        } catch (IllegalArgumentException expected) {
            // The refused activity never reaches the top, so the open conversation is still there.
            assertEquals(conversation, host.topActivity());
        }
    }
}
