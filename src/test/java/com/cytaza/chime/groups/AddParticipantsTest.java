/*
 * Checks that the add-participant screen of an existing group changes the group's membership at a
 * StubServer. Each test first creates users and a group at the server and signs in as ann. It then
 * reaches the group through the My groups tab and its options drawer, and acts through Screens,
 * which settles the host after each tap or menu choice. The checks read the room's participants
 * JSON as text and search it for user ids, so they prove a member is present but not the order or
 * the count.
 */
package com.cytaza.chime.groups;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Participants added to an existing group. */
@RunWith(RobolectricTestRunner.class)
public class AddParticipantsTest {
    /**
     * A new server is made for each test, and each id below is the one the server returned.
     */
    private StubServer server;
    private final AppHost host = new AppHost();
    private final Screens screens = new Screens(host);
    private String ann;
    private String bob;
    private String cat;

    @Before
    public void startServer() throws Exception {
        // Every test binds the same default port, so the previous test's stopServer must already
        // have shut it down.
        server = new StubServer().start(StubServer.DEFAULT_PORT);
        ann = server.createUser("ann.lee@cytaza.com", "Ann", "Lee");
        bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        cat = server.createUser("cat.fox@cytaza.com", "Cat", "Fox");
    }

    @After
    public void stopServer() throws Exception {
        // The app process is ended while the server it talks to is still running.
        host.endProcess();
        server.shutdown();
    }

    /** A member picked in the add-participant screen and one typed by e-mail are invited to the group at the server. */
    @Test
    public void addsParticipantToGroup() throws Exception {
        String room = server.createGroup(ann, "Crew", false, bob);
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        // Tab 2 is the My groups tab, whose grid Screens.openGroup searches for the group's card.
        screens.tab(2);
        screens.openGroup("Crew");
        Activity add = host.tap(R.id.conversation_options_fragment_add_participant_button_view);
        screens.clickRow((ListView) add.findViewById(android.R.id.list), "Cat Fox");
        ((TextView) add.findViewById(R.id.add_participants_fragment_recipient_edit_text_view)).append("dan.roe@cytaza.com,");
        screens.menu(R.id.action_add_participant_fragment_menu);

        assertTrue(server.room(room).get("participants").toString().contains(cat));
        String dan = server.userId("dan.roe@cytaza.com");
        assertTrue(server.room(room).get("participants").toString().contains(dan));
    }

    /** Limits: a pick past the group's limit gets the dialog; the server's own limit error gets the alert. */
    @Test
    public void participantLimits() throws Exception {
        // With ann and bob already in the group, picking cat makes 3 people and picking dan would
        // make 4, so the second pick goes past a limit of 3.
        server.createUser("dan.roe@cytaza.com", "Dan", "Roe");
        String room = server.createGroup(ann, "Crew", false, bob);
        server.setGroupMaxParticipants(3);
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        screens.tab(2);
        screens.openGroup("Crew");
        Activity add = host.tap(R.id.conversation_options_fragment_add_participant_button_view);
        ListView list = add.findViewById(android.R.id.list);
        screens.clickRow(list, "Cat Fox");
        screens.clickRow(list, "Dan Roe");
        assertTrue(host.texts(add).contains(add.getString(R.string.participant_limit_add_title)));
        assertTrue(host.texts(add).contains("A group can have at most 3 people."));
        screens.press(DialogInterface.BUTTON_POSITIVE);

        // A limit of 2 is already filled by ann and bob, so the add below gets past the screen's
        // own check and fails at the server instead.
        server.setGroupMaxParticipants(2);
        screens.menu(R.id.action_add_participant_fragment_menu);
        // the alert goes to the app's current activity, the group screen beneath
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains(add.getString(R.string.participant_limit_add_text)));
        // The add that the server refused leaves cat out of the room.
        assertFalse(server.room(room).get("participants").toString().contains(cat));
    }
}
