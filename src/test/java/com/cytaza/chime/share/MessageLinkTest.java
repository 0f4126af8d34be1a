package com.cytaza.chime.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.ConversationActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/** A message link opens a new conversation with recipients, text and title filled in. */
@RunWith(RobolectricTestRunner.class)
public class MessageLinkTest {
    private StubServer server;
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() throws Exception {
        host.endProcess();
        server.shutdown();
    }

    private static Intent link(String query) {
        // The query is appended as given, so callers must percent-encode it themselves.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("jive-chime://message?" + query));
    }

    @Test
    public void linkFillsRecipientsTextAndTitle() throws Exception {
        String bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        String cid = server.createUser("cid.moss@cytaza.com", "Cid", "Moss");
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        // Recipients are separated by a semicolon in the to parameter; %20 and %3F decode to a
        // space and a question mark in the expected text.
        Activity conversation = host.open(link(
                "to=bob.ray@cytaza.com;cid.moss@cytaza.com&text=Lunch%20at%20noon%3F&title=Plans"));
        assertEquals(ConversationActivity.class, conversation.getClass());
        String recipients = ((TextView) conversation.findViewById(
                R.id.conversation_content_fragment_recipient_edit_text_view)).getText().toString();
        // The recipient field shows display names, which is why both users are created on the
        // server first.
        assertTrue(recipients, recipients.contains("Bob Ray") && recipients.contains("Cid Moss"));
        assertEquals("Lunch at noon?", ((TextView) conversation.findViewById(
                R.id.conversation_content_fragment_new_message_input)).getText().toString());

        // Sending creates the group on the server; it is then found among the signed-in user's
        // rooms by its subject.
        host.tap(R.id.conversation_content_fragment_new_message_button);
        String ann = server.userId("ann.lee@cytaza.com");
        // Rooms without a subject are skipped before reading it, since get on a missing member
        // returns null.
        String group = server.roomIds(ann).stream()
                .filter(id -> server.room(id).has("subject")
                        && "Plans".equals(server.room(id).get("subject").getAsString()))
                .findFirst().orElseThrow(() -> new AssertionError("no room titled Plans"));
        List<JsonObject> messages = server.messages(group);
        // The message sent is the last one in the room's list.
        assertEquals("Lunch at noon?", messages.get(messages.size() - 1)
                .getAsJsonObject("content").get("text").getAsString());
        // The room JSON is searched for the ids returned by createUser, not for names.
        assertTrue(server.room(group).toString(), server.room(group).toString().contains(bob)
                && server.room(group).toString().contains(cid));
    }

    @Test
    public void linkWithAnotherLaunchParameterIsRejected() throws Exception {
        String bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        // setClass targets the screen directly, and the USER_ID extra is a second way of naming
        // the recipient next to the link's to parameter.
        Intent both = link("to=bob.ray@cytaza.com").setClass(app, ConversationActivity.class)
                .putExtra("USER_ID", bob);
        assertThrows(IllegalArgumentException.class, () -> host.open(both));
    }
}
