package com.cytaza.chime.conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.cytaza.chime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest extends ConversationsFixture {
    /**
     * Messages that arrive get a RECEIVED receipt; in the conversation, which opens at the
     * first unread message, scrolling to the bottom sends READ for the newest; Bob's READ of Ann's
     * message reaches her screen through the server.
     */
    @Test
    public void receiptsGoBothWays() throws Exception {
        String seen = server.postMessage(bob, direct, "m0");
        server.sendReceipt(ann, direct, seen, "read"); // on another device
        Activity main = signIn();
        String last = null;
        for (int i = 1; i <= 30; i++) {
            last = server.postMessage(bob, direct, "m" + i);
        }
        host.settle();
        assertEquals(last, receipt(direct, ann, "received").get("re").getAsString());

        Activity conversation = openFirstRoom(main);
        assertEquals(seen, receipt(direct, ann, "read").get("re").getAsString());
        RecyclerView messages = (RecyclerView) conversation.findViewById(R.id.conversation_content_fragment_interactions);
        messages.smoothScrollToPosition(messages.getAdapter().getItemCount() - 1);
        host.settle();
        assertEquals(last, receipt(direct, ann, "read").get("re").getAsString());

        host.type(R.id.conversation_content_fragment_new_message_input, "hi Bob");
        host.tap(R.id.conversation_content_fragment_new_message_button);
        List<com.google.gson.JsonObject> sent = server.messages(direct);
        server.sendReceipt(bob, direct, sent.get(sent.size() - 1).get("id").getAsString(), "read");
        host.settle();
        List<String> texts = host.texts(conversation);
        assertTrue(texts.toString(), texts.get(texts.indexOf("hi Bob") + 1).startsWith("Read "));
    }
}
