/*
 * Checks the send button and the text limit in the open direct room. Whitespace-only input keeps
 * Send disabled. A normal text reaches the server from Ann and shows on screen. 20 000 characters
 * open a dialog and add nothing to the server.
 */
package com.cytaza.chime.conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.cytaza.chime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendTextTest extends ConversationsFixture {
    /**
     * A typed text goes to Bob live over the socket; blank text keeps Send disabled, and
     * 20 000 characters bring the character-limit dialog instead of sending.
     */
    @Test
    public void sendTextReachesTheServer() throws Exception {
        server.postMessage(bob, direct, "hello Ann");
        openFirstRoom(signIn());

        // Three spaces are not empty, yet the button stays disabled, so blank means
        // whitespace-only too.
        host.type(R.id.conversation_content_fragment_new_message_input, "   ");
        assertFalse(host.topActivity().findViewById(R.id.conversation_content_fragment_new_message_button).isEnabled());

        host.type(R.id.conversation_content_fragment_new_message_input, "hi Bob");
        Activity conversation = host.tap(R.id.conversation_content_fragment_new_message_button);

        List<com.google.gson.JsonObject> messages = server.messages(direct);
        com.google.gson.JsonObject last = messages.get(messages.size() - 1);
        // The newest stored message must come from Ann, not only match the text.
        assertEquals(ann, last.get("actor").getAsString());
        assertEquals("hi Bob", last.getAsJsonObject("content").get("text").getAsString());
        assertTrue(host.texts(conversation).contains("hi Bob"));

        // new char[20000] is all '\0'; replace turns it into 20 000 'x' characters.
        host.type(R.id.conversation_content_fragment_new_message_input, new String(new char[20000]).replace('\0', 'x'));
        host.tap(R.id.conversation_content_fragment_new_message_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Compared with the count read after "hi Bob" was sent, so the long text added nothing.
        assertEquals(messages.size(), server.messages(direct).size());
    }
}
