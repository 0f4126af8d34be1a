/*
 * Sends a text while the server is down and follows it through the bubble's alpha: 0.5 while
 * pending, 1 once sent. After the server restarts, the conversation sync must deliver the text
 * with a REST POST marked Version 2. The test then moves between the direct room and the "Design"
 * group with back presses and openRoom, checking that each room's input keeps its own draft.
 */
package com.cytaza.chime.conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cytaza.chime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QueuedSendTest extends ConversationsFixture {
    /**
     * A text sent while the server can't be reached shows pending and is sent by the
     * conversation sync over REST (Version 2) once it is back; each room keeps its own draft.
     */
    @Test
    public void queuedTextIsSentBySyncAndDraftsAreKept() throws Exception {
        // The group gives a second room for the draft checks at the end.
        server.createGroup(bob, "Design", false, ann);
        server.postMessage(bob, direct, "hello Ann");
        Activity main = signIn();
        Activity conversation = openFirstRoom(main);

        server.shutdown();
        host.settle();
        host.type(R.id.conversation_content_fragment_new_message_input, "are you there?");
        host.tap(R.id.conversation_content_fragment_new_message_button);
        // A delta of 0 makes the check exact: 0.5 is the pending look.
        assertEquals(0.5f, bubble(conversation, "are you there?").getAlpha(), 0f);

        server.start(StubServer.DEFAULT_PORT);
        // At most five settleUntil rounds, ending early once the server holds 2 messages.
        for (int i = 0; i < 5 && server.messages(direct).size() < 2; i++) {
            host.settleUntil(() -> server.messages(direct).size() == 2); // the failed sync runs again
        }
        List<com.google.gson.JsonObject> messages = server.messages(direct);
        // The server's id of the synced text is part of the REST request line checked next.
        String id = messages.get(1).get("id").getAsString();
        assertEquals("are you there?", messages.get(1).getAsJsonObject("content").get("text").getAsString());
        // The failure message prints every request Ann made over REST.
        assertTrue(server.restRequests(ann).toString(), server.restRequests(ann).contains("POST chat/chat/" + id + " Version 2"));
        // The bubble turns fully opaque only after the app learns the send succeeded, which can
        // come after the server has the message.
        host.settleUntil(() -> bubble(conversation, "are you there?").getAlpha() == 1f);
        assertEquals(1f, bubble(conversation, "are you there?").getAlpha(), 0f);

        // The draft is typed but not sent; the back press leaves with it still in the input.
        host.type(R.id.conversation_content_fragment_new_message_input, "see you at 5");
        conversation.onBackPressed();
        host.settle();
        openRoom(main, "Design");
        // The group opens empty, so the direct room's draft did not leak across.
        assertEquals("", input().getText().toString());
        host.type(R.id.conversation_content_fragment_new_message_input, "new sketches?");
        host.topActivity().onBackPressed();
        host.settle();
        // The direct room's row is titled with Bob's name.
        openRoom(main, "Bob Ray");
        assertEquals("see you at 5", input().getText().toString());
        host.topActivity().onBackPressed();
        host.settle();
        openRoom(main, "Design");
        assertEquals("new sketches?", input().getText().toString());
    }

    /**
     * Reads from the top activity because each openRoom starts a new conversation activity.
     */
    private TextView input() {
        return (TextView) host.topActivity().findViewById(R.id.conversation_content_fragment_new_message_input);
    }

    /** The bubble (message container) of the message row that shows the text. */
    private static View bubble(Activity conversation, String text) {
        android.view.ViewGroup list = (android.view.ViewGroup) conversation.findViewById(R.id.conversation_content_fragment_interactions);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView body = (TextView) list.getChildAt(i).findViewById(R.id.message_row_text_view);
            if (body != null && text.equals(body.getText().toString())) {
                // Returns the container rather than the text view, since the pending alpha is
                // checked on the container.
                return list.getChildAt(i).findViewById(R.id.message_row_message_container);
            }
        }
        throw new AssertionError("no message " + text);
    }
}
