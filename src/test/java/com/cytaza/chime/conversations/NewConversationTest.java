package com.cytaza.chime.conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import com.cytaza.chime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A new conversation from the composer's recipient chips; the first send makes the room. */
@RunWith(RobolectricTestRunner.class)
public class NewConversationTest extends ConversationsFixture {
    /** One recipient reuses the pair's room; two make a group, invited at the server. Send waits for a recipient. */
    @Test
    public void firstSendCreatesTheRoom() throws Exception {
        String cat = server.createUser("cat.fox@cytaza.com", "Cat", "Fox");
        Activity main = signIn();
        Activity composer = compose(main);
        host.type(R.id.conversation_content_fragment_new_message_input, "hi Bob");
        assertFalse(composer.findViewById(R.id.conversation_content_fragment_new_message_button).isEnabled());
        pick("Bob");
        host.tap(R.id.conversation_content_fragment_new_message_button);
        assertEquals("hi Bob", server.messages(direct).get(0).getAsJsonObject("content").get("text").getAsString());
        assertTrue(server.socketRequests(ann).contains("room-request"));

        host.topActivity().finish();
        compose(main);
        pick("Bob");
        pick("Cat");
        host.type(R.id.conversation_content_fragment_new_message_input, "hi both");
        host.tap(R.id.conversation_content_fragment_new_message_button);
        host.settleUntil(() -> server.roomIds(cat).size() == 1
                && server.room(server.roomIds(cat).get(0)).has("recent"));
        assertTrue(server.socketRequests(ann).contains("chat-invite"));
        String group = server.roomIds(cat).get(0);
        assertEquals("group", server.room(group).get("type").getAsString());
        assertTrue(server.room(group).get("participants").toString().contains(bob));
        assertEquals("hi both", server.room(group).getAsJsonObject("recent").getAsJsonObject("content").get("text").getAsString());
    }

    /** A recipient past the participant limit is refused with a dialog; an invited (unverified) one asks first. */
    @Test
    public void limitAndAlreadyInvitedDialogs() throws Exception {
        server.createUser("cat.fox@cytaza.com", "Cat", "Fox");
        server.setGroupMaxParticipants(2);
        Activity main = signIn();
        Activity composer = compose(main);
        pick("Bob");
        pick("Cat");
        assertTrue(host.texts(composer).contains(composer.getString(R.string.participant_limit_create_title)));
        MultiAutoCompleteTextView to = composer.findViewById(R.id.conversation_content_fragment_recipient_edit_text_view);
        assertEquals(1, ((com.android.ex.chips.RecipientEditTextView) to).getSelectedRecipients().size());

        composer.finish();
        compose(main);
        ((MultiAutoCompleteTextView) host.topActivity().findViewById(R.id.conversation_content_fragment_recipient_edit_text_view))
                .append("dan.roe@cytaza.com,");
        host.type(R.id.conversation_content_fragment_new_message_input, "hi Dan");
        host.tap(R.id.conversation_content_fragment_new_message_button);
        String dan = server.userId("dan.roe@cytaza.com");
        String danRoom = server.directRoomId(ann, dan);
        assertFalse(server.user(dan).get("verified").getAsBoolean());
        assertEquals(1, server.messages(danRoom).size());

        host.topActivity().finish();
        compose(main);
        pick("Dan");
        host.type(R.id.conversation_content_fragment_new_message_input, "hi again");
        Activity again = host.tap(R.id.conversation_content_fragment_new_message_button);
        assertTrue(host.texts(again).contains(again.getString(R.string.conversation_content_fragment_already_invited_dialog_title_text)));
        assertEquals(1, server.messages(danRoom).size());
    }

    /** The conversations tab's new-conversation button (the tab's button is handed over as the tab is chosen). */
    private Activity compose(Activity main) throws Exception {
        host.settle();
        TabLayout tabs = main.findViewById(R.id.main_activity_sliding_tab_layout);
        tabs.getTabAt(1).select();
        host.settle();
        tabs.getTabAt(0).select();
        host.settle();
        return host.tap(R.id.main_activity_create_button);
    }

    /**
     * Types the text into the recipients field and taps the first suggestion of its drop-down
     * (shown by the test: the host gives no window focus, without which the field keeps it closed).
     */
    private Activity pick(String text) throws Exception {
        MultiAutoCompleteTextView to = host.topActivity().findViewById(R.id.conversation_content_fragment_recipient_edit_text_view);
        to.requestFocus();
        to.append(text);
        host.settle();
        to.showDropDown();
        ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return host.settle();
    }
}
