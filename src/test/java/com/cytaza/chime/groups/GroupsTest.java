/*
 * Tests making, renaming, muting, leaving and managing groups through the app's screens against a
 * StubServer. Each test creates users, and often groups, at the server before signing in as ann.
 * It navigates with Screens and the private helpers at the end of the class. Results are checked
 * in the server's room JSON (subject, public, owners, muted, participants) or in texts and toasts
 * on screen. Some steps change the server directly partway through a test, acting as another
 * device would, and the host is then settled so the app takes in the change.
 */
package com.cytaza.chime.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.ConversationActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** Groups made, renamed, muted, left and managed, and the two group tabs. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * A new server is started for each test on the same default port.
     */
    private StubServer server;
    private final AppHost host = new AppHost();
    private final Screens screens = new Screens(host);
    private String ann;
    private String bob;
    private String cat;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
        ann = server.createUser("ann.lee@cytaza.com", "Ann", "Lee");
        bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        cat = server.createUser("cat.fox@cytaza.com", "Cat", "Fox");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        // the app hears of the lost connection within this test, not in the next one's
        Thread.sleep(500);
        // Settling here lets the app finish what the lost connection set off, because this class
        // never ends the app process.
        host.settle();
    }

    /** A private group with a title and a member, made from the My groups tab. */
    @Test
    public void createsPrivateGroupWithTitleAndMember() throws Exception {
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        // Tab 2 is My groups, whose create button makes a private group.
        screens.tab(2);
        host.tap(R.id.main_activity_my_groups_create_group_button);
        setTitle("Road trip");
        Activity add = host.tap(R.id.conversation_options_fragment_add_participant_button_view);
        screens.clickRow((ListView) add.findViewById(android.R.id.list), "Bob Ray");
        // Confirming the pick returns to the options screen, where the done item then creates the
        // group.
        screens.menu(R.id.action_add_participant_fragment_menu);
        Activity top = screens.menu(R.id.action_conversation_options_fragment_menu_done);

        assertEquals(ConversationActivity.class, top.getClass());
        assertTrue(host.texts(top).contains("Road trip"));
        // Setup gave bob no other rooms, so his single room must be the new group.
        List<String> rooms = server.roomIds(bob);
        assertEquals(1, rooms.size());
        JsonObject room = server.room(rooms.get(0));
        assertEquals("Road trip", room.get("subject").getAsString());
        assertFalse(room.get("public").getAsBoolean());
        // The owners field, read as JSON text, holds the creator's id alone.
        assertEquals("[\"" + ann + "\"]", room.get("owners").toString());
    }

    /** A member typed by e-mail while making a group is looked up at the server without holding up the screen. */
    @Test
    public void memberTypedByEmailIsLookedUpWithoutHoldingTheScreen() throws Exception {
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        screens.tab(2);
        host.tap(R.id.main_activity_my_groups_create_group_button);
        setTitle("Road trip");
        Activity add = host.tap(R.id.conversation_options_fragment_add_participant_button_view);
        ((EditText) add.findViewById(R.id.add_participants_fragment_recipient_edit_text_view)).append("dan.roe@cytaza.com,");
        Toolbar bar = (Toolbar) add.findViewById(R.id.chime_toolbar);
        // The menu item is triggered directly rather than through screens.menu, because
        // screens.menu would settle the host and the next check must see the screen before the
        // server's answer.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_add_participant_fragment_menu, 0));
        // the tap returns before the server's answer; the screen closes once it has come
        assertFalse(add.isFinishing());
        // The host keeps settling until the screen finishes, which happens once the lookup has
        // answered.
        host.settleUntil(add::isFinishing);
        screens.menu(R.id.action_conversation_options_fragment_menu_done);
        ((android.support.v7.app.AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity top = host.settle();

        assertEquals(ConversationActivity.class, top.getClass());
        String dan = server.userId("dan.roe@cytaza.com");
        // Setup gave ann no rooms, so her first room is the group just made.
        assertTrue(server.room(server.roomIds(ann).get(0)).get("participants").toString().contains(dan));
    }

    /** Rules: a public group needs a title, a private group another member. */
    @Test
    public void groupCreationNeedsTitleOrMember() throws Exception {
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        // Tab 3 is Public groups, whose create button makes a public group.
        screens.tab(3);
        host.tap(R.id.main_activity_public_groups_create_group_button);
        // Choosing done with no title is refused with the public-title toast.
        screens.menu(R.id.action_conversation_options_fragment_menu_done);
        assertEquals(host.topActivity().getString(R.string.conversation_options_fragment_create_group_public_title_mandatory_text),
                ShadowToast.getTextOfLatestToast());
        setTitle("Book club");
        // Once it has a title, the same done creates the group and opens its conversation.
        Activity top = screens.menu(R.id.action_conversation_options_fragment_menu_done);
        assertEquals(ConversationActivity.class, top.getClass());
        JsonObject room = server.room(server.roomIds(ann).get(0));
        assertEquals("Book club", room.get("subject").getAsString());
        assertTrue(room.get("public").getAsBoolean());

        // Finishing the conversation brings back the main screen so the next group can be started
        // from its tabs.
        host.topActivity().finish();
        screens.tab(2);
        host.tap(R.id.main_activity_my_groups_create_group_button);
        setTitle("Secret");
        // A private group with a title but no other member is refused with its own toast.
        screens.menu(R.id.action_conversation_options_fragment_menu_done);
        assertEquals(host.topActivity().getString(R.string.conversation_options_fragment_create_group_private_participant_mandatory_text),
                ShadowToast.getTextOfLatestToast());
        // The refused private group adds no room, so ann still has only the public one.
        assertEquals(1, server.roomIds(ann).size());
    }

    /** The My groups tab lists the user's groups, narrowed by words that begin subject words. */
    @Test
    public void myGroupsFilteredBySubjectWords() throws Exception {
        // The third argument sets whether the group is public. Chess club leaves ann out, so only
        // the two groups she belongs to should show.
        server.createGroup(bob, "Design team", false, ann);
        server.createGroup(cat, "Lunch club", true, ann);
        server.createGroup(cat, "Chess club", false, bob);
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        screens.tab(2);
        RecyclerView grid = screens.myGroupsGrid();
        // The later-made group is listed first.
        assertEquals("[Lunch club, Design team]", subjects(grid));

        // "clu" begins the word "club", so Lunch club matches. Chess club is not ann's, and Design
        // team has no word starting that way.
        screens.search("clu");
        assertEquals("[Lunch club]", subjects(grid));
        // "lub" appears inside "club" but begins no word, so nothing matches.
        screens.search("lub");
        assertEquals("[]", subjects(grid));
        // Each typed word begins some word of the subject, in either order, so "team des" matches
        // Design team.
        screens.search("team des");
        assertEquals("[Design team]", subjects(grid));

        Activity top = screens.tapRow(grid, "Design team");
        assertEquals(ConversationActivity.class, top.getClass());
        assertTrue(host.texts(top).contains("Design team"));
    }

    /** An owner renames a public group; its title can't be made blank; the dialog's save button reads OK. */
    @Test
    public void renamesSubjectButNotToBlankPublicTitle() throws Exception {
        String room = server.createGroup(ann, "Lunch club", true, bob);
        // The private openGroup signs in first, because no test has shown the main screen yet.
        openGroup("Lunch club");
        setTitle("Lunch crew");
        assertEquals("Lunch crew", server.room(room).get("subject").getAsString());

        // A title of only spaces counts as blank for a public group.
        setTitle("  ");
        assertEquals(host.topActivity().getString(R.string.conversation_options_fragment_create_group_public_title_mandatory_text),
                ShadowToast.getTextOfLatestToast());
        // the dialog stays open; its save button doesn't read as leaving the group
        assertEquals("OK", ((android.support.v7.app.AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The refused rename leaves the subject the server holds unchanged.
        assertEquals("Lunch crew", server.room(room).get("subject").getAsString());
    }

    /** Notifications off mutes the group at the server, on again unmutes it; a 1:1 partner's mute shows as "has muted". */
    @Test
    public void mutesAndUnmutes() throws Exception {
        String room = server.createGroup(bob, "Design team", false, ann);
        // The message to the direct room makes the one-to-one conversation appear on tab 0 under
        // bob's name.
        String direct = server.directRoomId(ann, bob);
        server.postMessage(bob, direct, "hi Ann");
        openGroup("Design team");
        // The first tap turns notifications off and puts ann's id in the room's muted list; the
        // second tap takes it out again.
        host.tap(R.id.conversation_options_fragment_notifications_enabled_checkbox);
        assertEquals("[\"" + ann + "\"]", server.room(room).get("muted").toString());
        host.tap(R.id.conversation_options_fragment_notifications_enabled_checkbox);
        assertEquals("[]", server.room(room).get("muted").toString());

        host.topActivity().finish();
        screens.tab(0);
        Activity chat = screens.clickRow((ListView) host.topActivity().findViewById(android.R.id.list), "Bob Ray");
        String hasMuted = chat.getString(R.string.conversation_options_fragment_participants_has_muted_subtitle_text);
        assertFalse(host.texts(chat).contains(hasMuted));
        // bob mutes the direct room at the server, and settling lets the open chat show it.
        server.setMuted(bob, direct, true);
        host.settle();
        assertTrue(host.texts(chat).contains(hasMuted));
    }

    /** A member leaves a group; the last owner can't. */
    @Test
    public void leavesGroupUnlessLastOwner() throws Exception {
        // ann is a plain member of the first group and the sole owner of the second.
        String left = server.createGroup(bob, "Design team", false, ann, cat);
        String owned = server.createGroup(ann, "Road trip", false, bob);
        openGroup("Design team");
        leaveButton().performClick();
        // A plain member gets a confirmation, and pressing its positive button takes ann out at
        // the server.
        screens.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(server.room(left).get("participants").toString().contains(ann));

        host.topActivity().finish();
        openGroup("Road trip");
        leaveButton().performClick();
        // For the last owner, the same tap is settled without pressing any confirmation. The
        // last-owner text shows, and ann stays in the group.
        host.settle();
        assertTrue(host.texts(host.topActivity()).contains(host.topActivity().getString(R.string.last_owner_leave_dialog_text)));
        assertTrue(server.room(owned).get("participants").toString().contains(ann));
    }

    /** An owner promotes and removes members; an owner who stepped down elsewhere stays a member; a removal the server refuses shows the error; a member gets no such actions. */
    @Test
    public void ownerPromotesAndRemovesMembers() throws Exception {
        String dan = server.createUser("dan.kim@cytaza.com", "Dan", "Kim");
        String room = server.createGroup(ann, "Crew", false, bob, cat, dan);
        server.createGroup(bob, "Design team", false, ann, cat);
        openGroup("Crew");
        ListView members = host.topActivity().findViewById(R.id.conversation_options_fragment_participants_list_view);
        screens.clickRow(members, "Dan Kim");
        // ann promotes dan first, so the next step has an ownership for dan to give up.
        screens.choose(host.topActivity().getString(R.string.conversation_options_fragment_participants_user_promote_to_owner));
        // Acting at the server, dan removes himself from the owners, as another device would. The
        // checks below show he is no longer an owner.
        server.editOwners(dan, room, List.of(), List.of(dan));
        screens.clickRow(members, "Bob Ray");
        screens.choose(host.topActivity().getString(R.string.conversation_options_fragment_participants_user_promote_to_owner));
        assertTrue(server.room(room).get("owners").toString().contains(bob));
        assertFalse(server.room(room).get("owners").toString().contains(dan));
        screens.clickRow(members, "Cat Fox");
        // Kicking cat goes through at once, and she leaves the participants.
        screens.choose(host.topActivity().getString(R.string.conversation_options_fragment_participants_user_kick));
        assertFalse(server.room(room).get("participants").toString().contains(cat));

        // Bob, now an owner, takes Ann's ownership from another device while her dialog is open: the server refuses her removal
        screens.clickRow(members, "Bob Ray");
        // bob's action dialog is already open on ann's screen when he removes her ownership, so
        // her kick that follows is refused by the server.
        server.editOwners(bob, room, List.of(), List.of(ann));
        screens.choose(host.topActivity().getString(R.string.conversation_options_fragment_participants_user_kick));
        // The error text is filled in with the member's first name and the group's subject.
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains(
                host.topActivity().getString(R.string.conversation_content_fragment_error_could_not_kick_unauthorized, "Bob", "Crew")));
        assertTrue(server.room(room).get("participants").toString().contains(bob));

        host.topActivity().finish();
        // Design team is bob's group, and ann is only a member there.
        openGroup("Design team");
        members = host.topActivity().findViewById(R.id.conversation_options_fragment_participants_list_view);
        screens.clickRow(members, "Cat Fox");
        // The action dialog a plain member gets from a row has no kick entry.
        List<String> actions = Screens.texts(Screens.dialog().getWindow().getDecorView());
        assertFalse(actions.contains(host.topActivity().getString(R.string.conversation_options_fragment_participants_user_kick)));
    }

    private android.view.View leaveButton() {
        // Screens.row looks only at laid-out children, so ann's own row must be on screen for its
        // leave button to be found.
        ListView members = host.topActivity().findViewById(R.id.conversation_options_fragment_participants_list_view);
        return Screens.row(members, "Ann Lee").findViewById(R.id.user_adapter_row_leave_button);
    }

    /** Opens the group from its card in the My groups tab. */
    private Activity openGroup(String subject) throws Exception {
        // A test that has already signed in and returned to the main screen skips signing in
        // again.
        if (!(host.topActivity() instanceof com.cytaza.chime.activities.MainActivity)) {
            host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        }
        screens.tab(2);
        return screens.openGroup(subject);
    }

    /** The group names shown on the grid's cards. */
    private static String subjects(RecyclerView grid) {
        List<String> subjects = new java.util.ArrayList<>();
        for (String text : Screens.texts(grid)) {
            // A text is kept only if it has a lowercase letter and no clock time: "Design team" is
            // kept, while "10:30" and a bare "3" are dropped.
            if (text.matches(".*[a-z].*") && !text.matches(".*\\d:\\d\\d.*")) {
                subjects.add(text);
            }
        }
        // This gives the list's text form, such as "[Lunch club]", or "[]" when no card shows.
        return subjects.toString();
    }

    /**
     * The same dialog sets the title both while making a group and when renaming one.
     * Screens.dialog throws if the tap opened no dialog.
     */
    private void setTitle(String title) throws Exception {
        host.tap(R.id.conversation_options_fragment_room_title_container);
        ((EditText) Screens.dialog().findViewById(R.id.view_edit_group_title_dialog_input)).setText(title);
        screens.press(DialogInterface.BUTTON_POSITIVE);
    }
}
