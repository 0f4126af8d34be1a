/*
 * Signs in a user with nobody else in the organisation and checks that the sign-in lands on a
 * ConversationActivity showing the canned invite text. Two comma-separated e-mails are entered and
 * the message is sent. The test then finds the server-side room holding both invitees, checks that
 * both are marked invited, and checks that the room's last message is the canned text. Finishing
 * the screen must leave MainActivity on top.
 */
package com.cytaza.chime.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cytaza.chime.R;
import com.cytaza.chime.activities.ConversationActivity;
import com.cytaza.chime.activities.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The organisation's first user gets the invite screen once, and the invitation reaches the e-mails entered. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends PeopleScreens {

    @Test
    public void aloneUserGetsTheInviteScreenOnceAndInvitesByEmail() throws Exception {
        // No other user exists at the server, so Ann is the organisation's first user.
        Activity invite = host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        assertEquals(ConversationActivity.class, invite.getClass());
        String canned = invite.getString(R.string.conversation_content_fragment_invite_canned_message);
        assertTrue(host.texts(invite).contains(canned));

        host.type(R.id.conversation_content_fragment_recipient_edit_text_view, "dan.kim@cytaza.com, eve.ng@cytaza.com,");
        host.tap(R.id.conversation_content_fragment_new_message_button);

        String ann = server.userId("ann.lee@cytaza.com");
        // These lookups succeed only because sending the invite created both users at the server.
        String dan = server.userId("dan.kim@cytaza.com");
        String eve = server.userId("eve.ng@cytaza.com");
        assertTrue(server.user(dan).get("invited").getAsBoolean());
        assertTrue(server.user(eve).get("invited").getAsBoolean());
        // The room id isn't known in advance, so the test looks for a room of Ann's whose JSON
        // mentions both invitees.
        String room = server.roomIds(ann).stream()
                .filter(id -> server.room(id).toString().contains(dan) && server.room(id).toString().contains(eve))
                .findFirst().orElseThrow(() -> new AssertionError("no room with the invitees"));
        List<JsonObject> messages = server.messages(room);
        assertEquals(canned, messages.get(messages.size() - 1).getAsJsonObject("content").get("text").getAsString());

        // back on the main screen, the invite screen doesn't open again
        invite.finish();
        // After finish, settle returns the activity now on top.
        assertEquals(MainActivity.class, host.settle().getClass());
    }
}
