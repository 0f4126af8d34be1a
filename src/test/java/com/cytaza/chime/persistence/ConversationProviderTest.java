package com.cytaza.chime.persistence;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.conversations.ConversationsFixture;
import com.cytaza.chime.persistence.util.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The conversation provider keeps what the conversation sync writes, and the inbox reads it back. */
@RunWith(RobolectricTestRunner.class)
public class ConversationProviderTest extends ConversationsFixture {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void conversationSyncStoresRoomsAndMessagesThatTheInboxReadsNewestFirst() throws Exception {
        server.postMessage(bob, direct, "hello Ann");
        server.postMessage(ann, direct, "hi Bob");
        server.postMessage(bob, direct, "lunch?");
        // a room without messages sorts by its own update time
        server.createGroup(bob, "Design", false, ann);

        signIn();
        host.leave();
        assertEquals(List.of("Design|null|null|0", "null|Bob|lunch?|2"), inbox());
        // the sync keeps each room's last message; the screen fetches the rest
        assertEquals(List.of("lunch?"), texts());

        server.postMessage(bob, direct, "are you there");
        SyncManager.getInstance(app).requestUpload("force");
        host.settle();
        // the room is updated in place: it moves up with its new last message and unread count
        assertEquals(List.of("null|Bob|are you there|3", "Design|null|null|0"), inbox());
        assertEquals(List.of("lunch?", "are you there"), texts());
    }

    /** The rooms as the conversations tab loads them: subject, last sender, last message, unread count. */
    private List<String> inbox() {
        String selection = "hidden=0 AND (_rlocal & " + ConversationUris.RoomUpdateFlag.HIDE_ROOM.getValue() + ")=0";
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(new ConversationUris(app).getRoomsUri(), null, selection, null,
                "CASE WHEN time_stamp <> 0 THEN time_stamp ELSE updated END DESC")) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndexOrThrow("subject")) + "|" + c.getString(c.getColumnIndexOrThrow("first_name"))
                        + "|" + c.getString(c.getColumnIndexOrThrow("text_content")) + "|"
                        + c.getInt(c.getColumnIndexOrThrow("room_unread_count")));
            }
        }
        return rows;
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(new ConversationUris(app).getRoomMessagesUri(direct),
                new String[]{"text_content"}, null, null, "time_stamp")) {
            while (c.moveToNext()) {
                texts.add(c.getString(0));
            }
        }
        return texts;
    }
}
