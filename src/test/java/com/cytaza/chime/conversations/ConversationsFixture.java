package com.cytaza.chime.conversations;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The conversation jobs' fixture: Ann signs in through the app's screens, Bob is driven through
 * the stand-in server's own API. Each job's test is a class of its own, so that each runs in a JVM
 * of its own: the app keeps process-wide singletons that a second test in the same JVM would share.
 */
public abstract class ConversationsFixture {
    protected StubServer server;
    protected final AppHost host = new AppHost();
    protected String ann;
    protected String bob;
    protected String direct;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
        ann = server.createUser("ann.lee@cytaza.com", "Ann", "Lee");
        bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        direct = server.directRoomId(ann, bob);
    }

    @After
    public void stopServer() throws Exception {
        host.endProcess();
        server.shutdown();
    }

    protected Activity signIn() throws Exception {
        return host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
    }

    /** Title, last message and unread count of each row of the conversations tab, top down. */
    protected List<String[]> rows(Activity main) {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(new String[]{text(row, R.id.room_adapter_row_title), text(row, R.id.room_adapter_row_last_message),
                    text(row, R.id.room_adapter_row_unread_count)});
        }
        return rows;
    }

    protected static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.isShown() ? view.getText().toString() : "";
    }

    protected Activity openFirstRoom(Activity main) throws Exception {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        host.settleUntil(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        return host.settle();
    }

    /** The receipt of the type ("read" or "received") the server holds from the user in the room, or null. */
    protected com.google.gson.JsonObject receipt(String roomId, String userId, String type) {
        for (com.google.gson.JsonElement e : server.room(roomId).getAsJsonArray("receipts")) {
            com.google.gson.JsonObject r = e.getAsJsonObject();
            if (userId.equals(r.get("actor").getAsString()) && type.equals(r.get("type").getAsString())) {
                return r;
            }
        }
        return null;
    }

    /** Taps the row of the conversations tab with the title. */
    protected Activity openRoom(Activity main, String title) throws Exception {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(rows(main).get(i)[0])) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                return host.settle();
            }
        }
        throw new AssertionError("no room " + title);
    }
}
