package com.cytaza.chime.attachments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.ConversationActivity;
import com.cytaza.chime.activities.PhotoPreviewActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

/** Jobs 15-17: images and files sent from a conversation, and received ones opened. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {
    private StubServer server;
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private String bob;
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

    /** Bob writes to Ann; she signs in and opens their conversation. */
    private Activity openConversation() throws Exception {
        bob = server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        room = server.directRoomId(server.userId("ann.lee@cytaza.com"), bob);
        server.postMessage(bob, room, "Hello Ann");
        host.settle();
        return host.open(new Intent(app, ConversationActivity.class).putExtra("USER_ID", bob));
    }

    /** Taps the attach button and the item of the attach sheet. */
    private Activity attach(int itemId) throws Exception {
        host.tap(R.id.conversation_content_fragment_attachment_button);
        return host.tap(itemId);
    }

    /** A picture in the gallery (on external storage, which the user lets the app read). */
    private File galleryPicture(String name) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(app.getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the view and sees the text show up, as a user sees a snackbar before it goes. */
    private boolean tapAndSee(Activity activity, int viewId, String text) throws Exception {
        host.topActivity().findViewById(viewId).performClick();
        host.settleUntil(() -> host.texts(activity).contains(text));
        return host.texts(activity).contains(text);
    }

    private JsonObject lastMessage() {
        List<JsonObject> messages = server.messages(room);
        return messages.get(messages.size() - 1);
    }

    @Test
    public void imagePickedFromGalleryIsPreviewedAndSent() throws Exception {
        openConversation();
        attach(R.id.view_conversation_content_attach_image);
        Activity preview = host.answer(Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(galleryPicture("red.jpg"))));
        assertEquals(PhotoPreviewActivity.class, preview.getClass());
        assertTrue(host.texts(preview).contains("To Bob Ray"));
        host.tap(R.id.photo_selected_send);

        JsonObject sent = lastMessage();
        assertEquals("chat-attach", sent.get("type").getAsString());
        JsonObject attachment = sent.getAsJsonObject("content").getAsJsonObject("attachments");
        assertEquals("image/jpeg", attachment.get("contentType").getAsString());
        byte[] stored = server.uploadedBytes(attachment.get("url").getAsString());
        Bitmap arrived = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(40, arrived.getWidth());
        assertEquals(30, arrived.getHeight());
        assertTrue(Color.red(arrived.getPixel(20, 15)) > 240 && Color.green(arrived.getPixel(20, 15)) < 16);
    }

    @Test
    public void cameraMissingOrUnreadablePictureShowsSnackbar() throws Exception {
        Activity conversation = openConversation();
        host.tap(R.id.conversation_content_fragment_attachment_button);
        assertTrue(tapAndSee(conversation, R.id.view_conversation_content_attach_from_camera,
                app.getString(R.string.error_camera_missing)));

        host.settle();
        attach(R.id.view_conversation_content_attach_image);
        File gone = new File(app.getExternalCacheDir(), "gone.jpg");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity preview = host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        assertEquals(PhotoPreviewActivity.class, preview.getClass());
        assertTrue(tapAndSee(conversation, R.id.photo_selected_send, app.getString(R.string.copy_image_error)));
        assertEquals("chat", lastMessage().get("type").getAsString());
    }

    /** Picks the file with the picker of the attach sheet's file item. */
    private Activity pickFile(String name, byte[] bytes) throws Exception {
        attach(R.id.view_conversation_content_attach_file);
        File file = new File(app.getExternalCacheDir(), name);
        Files.write(file.toPath(), bytes);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void filePickedIsUploadedAndSent() throws Exception {
        openConversation();
        byte[] bytes = "%PDF-1.4 quarterly figures".getBytes(StandardCharsets.UTF_8);
        Activity conversation = pickFile("figures.pdf", bytes);
        assertTrue(host.texts(conversation).contains("figures.pdf"));

        JsonObject sent = lastMessage();
        assertEquals("chat-attach", sent.get("type").getAsString());
        JsonObject attachment = sent.getAsJsonObject("content").getAsJsonObject("attachments");
        assertEquals("application/pdf", attachment.get("fileContentType").getAsString());
        assertEquals("figures.pdf", attachment.get("fileName").getAsString());
        assertArrayEquals(bytes, server.uploadedBytes(server.uploads().get(0)));
    }

    @Test
    public void fileTooLargeOrOfBlacklistedTypeIsRefused() throws Exception {
        server.maxFileSize = 100;
        Activity conversation = openConversation();
        pickFile("big.pdf", new byte[101]);
        List<String> texts = host.texts(conversation);
        assertTrue(texts.contains(app.getString(R.string.file_upload_unable_title)));
        assertTrue(texts.contains(app.getString(R.string.file_upload_unable_too_big)));
        ShadowDialog.getLatestDialog().dismiss();

        pickFile("tool.apk", new byte[10]);
        assertTrue(host.texts(conversation).contains(app.getString(R.string.file_upload_unable_content_type_black_listed)));
        assertEquals("chat", lastMessage().get("type").getAsString());
        assertTrue(server.uploads().isEmpty());
    }
}
