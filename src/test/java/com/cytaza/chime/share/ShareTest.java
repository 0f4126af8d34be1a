/*
 * Shares text, a PDF and a PNG from another app into a conversation and checks what the stub
 * server receives. Each test signs in and leaves the app, so the share starts from outside it.
 * share opens the share screen; shareWith moves on to ShareTargetActivity, clicks the visible list
 * row showing a name and confirms the dialog. The room field is set by signIn and read by
 * lastMessage, so signIn has to run first. Other tests pick several contacts through the selection
 * mode to form a group, and check that a blacklisted type and an empty file are refused without
 * any upload.
 */
package com.cytaza.chime.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.ConversationActivity;
import com.cytaza.chime.activities.ShareTargetActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Text, images and files shared from another app into a conversation. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private StubServer server;
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The direct room between the two users, set in signIn and read by lastMessage.
     */
    private String room;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() throws Exception {
        host.endProcess();
        server.shutdown();
    }

    /** Bob writes to Ann, who is signed in; she leaves the app. */
    private void signIn() throws Exception {
        String bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        room = server.directRoomId(server.userId("ann.lee@cytaza.com"), bob);
        server.postMessage(bob, room, "Hello Ann");
        // settle lets the posted message reach the app before it is left.
        host.settle();
        host.leave();
    }

    /** Another app shares: the chooser picks the app's share screen. */
    private Activity share(Intent send) throws Exception {
        // setPackage limits resolution to this app, so the share screen opens without a chooser.
        return host.open(send.setAction(Intent.ACTION_SEND).setPackage(app.getPackageName()));
    }

    private static void shownLists(View view, List<ListView> lists) {
        // A shown ListView is collected without descending into it; a hidden one fails this test
        // and falls to the ViewGroup branch, so its children are still walked.
        if (view instanceof ListView && view.isShown()) {
            lists.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /** On the target screen: taps the row showing the name and confirms. */
    private Activity shareWith(String name) throws Exception {
        // tap returns the activity on top after the tap, which must be the target screen.
        Activity targets = host.tap(R.id.share_activity_next);
        assertEquals(ShareTargetActivity.class, targets.getClass());
        List<ListView> lists = new ArrayList<>();
        shownLists(targets.getWindow().getDecorView(), lists);
        for (ListView list : lists) {
            // Only rows currently laid out are searched, and the child index i is used as the
            // adapter position, which matches only while the list is not scrolled.
            for (int i = 0; i < list.getChildCount(); i++) {
                // The screen-wide text check is repeated for each row; containsText then looks for
                // an exact match inside that row.
                if (host.texts(targets).contains(name) && containsText(list.getChildAt(i), name)) {
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                    host.settle();
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    // Returns the activity on top after confirming, expected to be the
                    // conversation.
                    return host.settle();
                }
            }
        }
        // The message lists every text on the screen so a failure shows which rows were present.
        throw new AssertionError("no row " + name + " in " + host.texts(targets));
    }

    private static boolean containsText(View view, String text) {
        // Whole-text match, so a name would not match a row whose text only contains it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (containsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject lastMessage() {
        List<JsonObject> messages = server.messages(room);
        // Takes the newest message; an empty list would throw IndexOutOfBoundsException, while
        // signIn posts one first.
        return messages.get(messages.size() - 1);
    }

    @Test
    public void sharedTextIsSentToTheChosenConversation() throws Exception {
        signIn();
        share(new Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Minutes of today"));
        Activity conversation = shareWith("Bob Ray");
        assertEquals(ConversationActivity.class, conversation.getClass());
        assertTrue(lastMessage().toString(), lastMessage().toString().contains("Minutes of today"));
    }

    @Test
    public void sharedFileArrivesWithItsBytes() throws Exception {
        signIn();
        byte[] bytes = "%PDF-1.4 budget".getBytes(StandardCharsets.UTF_8);
        shareFile("budget.pdf", "application/pdf", bytes);
        Activity conversation = shareWith("Bob Ray");
        assertEquals(ConversationActivity.class, conversation.getClass());
        JsonObject sent = lastMessage();
        assertEquals("chat-attach", sent.get("type").getAsString());
        assertEquals("budget.pdf", sent.getAsJsonObject("content").getAsJsonObject("attachments")
                .get("fileName").getAsString());
        // The file's bytes are compared byte for byte with the first upload the server recorded.
        assertArrayEquals(bytes, server.uploadedBytes(server.uploads().get(0)));
    }

    @Test
    public void sharedImageArrivesWithItsBytes() throws Exception {
        signIn();
        // A 40x30 solid blue bitmap compressed to PNG gives fixed bytes; the assert below holds
        // only if the upload stored at the attachment url has exactly those bytes.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        shareFile("blue.png", "image/png", png.toByteArray());
        Activity conversation = shareWith("Bob Ray");
        assertEquals(ConversationActivity.class, conversation.getClass());
        JsonObject attachment = lastMessage().getAsJsonObject("content").getAsJsonObject("attachments");
        assertEquals("image/png", attachment.get("contentType").getAsString());
        // The attachment url is the key under which the stub server keeps the uploaded bytes.
        assertArrayEquals(png.toByteArray(), server.uploadedBytes(attachment.get("url").getAsString()));
    }

    @Test
    public void sharingWithSeveralContactsMakesAGroup() throws Exception {
        // Created before signIn so the third user is known to the app by the time it signs in.
        String cid = server.createUser("cid.moss@cytaza.com", "Cid", "Moss");
        signIn();
        share(new Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Team lunch"));
        Activity targets = host.tap(R.id.share_activity_next);
        ((TabLayout) targets.findViewById(R.id.share_target_activity_tab_layout)).getTabAt(2).select();
        // After the tab at index 2 is selected and settled, the first shown list is taken as the
        // contacts.
        host.settle();
        List<ListView> lists = new ArrayList<>();
        shownLists(targets.getWindow().getDecorView(), lists);
        ListView contacts = lists.get(0);
        // the first checked row starts the selection mode, as a long press does
        for (int i = 0; i < contacts.getChildCount(); i++) {
            // Every laid-out row is checked.
            contacts.setItemChecked(i, true);
        }
        host.settle();
        // find returns the first shown action-menu item in depth order; the assert confirms it is
        // the send-multiple action.
        ActionMenuItemView send = find(targets.getWindow().getDecorView(), ActionMenuItemView.class);
        assertEquals(R.id.action_share_send_multiple, send.getItemData().getItemId());
        send.performClick();
        host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog leads to the conversation, returned as the top activity.
        Activity conversation = host.settle();

        assertEquals(ConversationActivity.class, conversation.getClass());
        String ann = server.userId("ann.lee@cytaza.com");
        String bob = server.userId("bob.ray@cytaza.com");
        // the new group and its message go up in a sync of their own
        host.settleUntil(() -> server.roomIds(ann).stream().anyMatch(id -> !id.equals(room)
                && server.messages(id).toString().contains("Team lunch")));
        // The group is the first of the user's rooms that is not the direct room.
        String group = server.roomIds(ann).stream().filter(id -> !id.equals(room)).findFirst()
                .orElseThrow(() -> new AssertionError("no group"));
        // participants holds the member ids, which must include both contacts.
        String members = server.room(group).get("participants").toString();
        assertTrue(members, members.contains(bob) && members.contains(cid));
        List<JsonObject> messages = server.messages(group);
        assertTrue(messages.toString(), messages.get(messages.size() - 1).toString().contains("Team lunch"));
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first search returning the first shown match; a matching view that is not shown is
        // still searched as a ViewGroup, and null comes back when nothing matches.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Another app shares the file; the share screen checks it. */
    private Activity shareFile(String name, String type, byte[] bytes) throws Exception {
        // The file goes to the external cache dir and is shared by file URI; granting the storage
        // permission lets the share screen read it.
        File file = new File(app.getExternalCacheDir(), name);
        Files.write(file.toPath(), bytes);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return share(new Intent().setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
    }

    @Test
    public void blacklistedOrEmptyFileIsRefused() throws Exception {
        signIn();
        // Ten zero bytes, so the file is not empty and the refusal comes from its type.
        Activity screen = shareFile("tool.apk", "application/vnd.android.package-archive", new byte[10]);
        assertTrue(host.texts(screen).contains(app.getString(R.string.file_upload_unable_content_type_black_listed)));
        // Dismissing the error dialog makes the share screen finish.
        ShadowDialog.getLatestDialog().dismiss();
        host.settle();
        assertTrue(screen.isFinishing());

        // An allowed type with zero length is refused for its size.
        screen = shareFile("empty.pdf", "application/pdf", new byte[0]);
        assertTrue(host.texts(screen).contains(app.getString(R.string.file_upload_unable_no_size)));
        ShadowDialog.getLatestDialog().dismiss();
        host.settle();
        assertTrue(screen.isFinishing());
        // Neither refused file reaches the server.
        assertTrue(server.uploads().isEmpty());
    }
}
