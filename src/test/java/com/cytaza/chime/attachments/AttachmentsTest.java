/*
 * Drives attachments in a conversation with a second user. Sending covers a gallery picture
 * through the photo preview, a camera capture into the app's output URI, and picked files,
 * including an 8 MiB upload that is canceled and resent. Refusals cover a file over the server's
 * size limit and a blacklisted type. Receiving covers a file opened in a viewer app after download
 * and a PNG shown full screen and saved to Pictures. The fields bob and room are set by
 * openConversation and used by lastMessage, so every test calls it first; each check reads the
 * server's stored messages and uploads rather than the screen alone.
 */
package com.cytaza.chime.attachments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.HostDownloadManager;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.ConversationActivity;
import com.cytaza.chime.activities.ImageViewActivity;
import com.cytaza.chime.activities.PhotoPreviewActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import stubserver.StubServer;
import uk.co.senab.photoview.PhotoView;

/** Images and files sent from a conversation, and received ones opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDownloadManager.class)
public class AttachmentsTest {
    /**
     * A fresh server per test, so maxFileSize and stored messages never leak between tests.
     */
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
        // The room id comes from the server for the pair of user ids, so lastMessage reads the
        // same room the screen shows.
        room = server.directRoomId(server.userId("ann.lee@cytaza.com"), bob);
        // The message is posted before settling, so the settle gives the app its turn to receive
        // it before the conversation opens; it also means the room is never empty when lastMessage
        // runs.
        server.postMessage(bob, room, "Hello Ann");
        host.settle();
        // The conversation is opened by the other user's id in the USER_ID extra.
        return host.open(new Intent(app, ConversationActivity.class).putExtra("USER_ID", bob));
    }

    /** Taps the attach button and the item of the attach sheet. */
    private Activity attach(int itemId) throws Exception {
        host.tap(R.id.conversation_content_fragment_attachment_button);
        // Returns what the second tap returns, so a caller can answer the picker it opened.
        return host.tap(itemId);
    }

    /** A picture in the gallery (on external storage, which the user lets the app read). */
    private File galleryPicture(String name) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A 40 × 30 red bitmap saved as JPEG at quality 90. JPEG is lossy, so later checks use
        // ranges (red above 240, green below 16) rather than exact pixels.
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
        // Settling stops once the text shows, the way a snackbar is caught before it hides again.
        host.settleUntil(() -> host.texts(activity).contains(text));
        // The text is checked again, so a caller's assertTrue fails if it never showed.
        return host.texts(activity).contains(text);
    }

    private JsonObject lastMessage() {
        List<JsonObject> messages = server.messages(room);
        // Never empty after openConversation, whose posted message is always in the room.
        return messages.get(messages.size() - 1);
    }

    @Test
    public void imagePickedFromGalleryIsPreviewedAndSent() throws Exception {
        openConversation();
        attach(R.id.view_conversation_content_attach_image);
        // The picker's result is a file URI for the picture written to external cache.
        Activity preview = host.answer(Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(galleryPicture("red.jpg"))));
        assertEquals(PhotoPreviewActivity.class, preview.getClass());
        // The preview header names the recipient.
        assertTrue(host.texts(preview).contains("To Bob Ray"));
        host.tap(R.id.photo_selected_send);

        JsonObject sent = lastMessage();
        assertEquals("chat-attach", sent.get("type").getAsString());
        JsonObject attachment = sent.getAsJsonObject("content").getAsJsonObject("attachments");
        assertEquals("image/jpeg", attachment.get("contentType").getAsString());
        // The attachment's URL locates the bytes the server stored for it, which are decoded to
        // check size and color.
        byte[] stored = server.uploadedBytes(attachment.get("url").getAsString());
        Bitmap arrived = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(40, arrived.getWidth());
        assertEquals(30, arrived.getHeight());
        // (20, 15) is the center of the 40 × 30 image.
        assertTrue(Color.red(arrived.getPixel(20, 15)) > 240 && Color.green(arrived.getPixel(20, 15)) < 16);
    }

    @Test
    public void cameraPictureIsSentAndMissingCameraOrUnreadablePictureShowSnackbar() throws Exception {
        Activity conversation = openConversation();
        // The permission is granted but no camera app is registered, so the camera item must
        // report the missing camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // the user lets the app use the camera
        host.tap(R.id.conversation_content_fragment_attachment_button);
        assertTrue(tapAndSee(conversation, R.id.view_conversation_content_attach_from_camera,
                app.getString(R.string.error_camera_missing)));

        host.settle();
        attach(R.id.view_conversation_content_attach_image);
        // The file is never written, so the app cannot copy the picked picture.
        File gone = new File(app.getExternalCacheDir(), "gone.jpg");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity preview = host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        assertEquals(PhotoPreviewActivity.class, preview.getClass());
        assertTrue(tapAndSee(conversation, R.id.photo_selected_send, app.getString(R.string.copy_image_error)));
        // The last message is still the plain text one: nothing was sent after the failed copy.
        assertEquals("chat", lastMessage().get("type").getAsString());

        // a camera app takes the picture into the file the app gives it
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        attach(R.id.view_conversation_content_attach_from_camera);
        // The camera intent carries the output URI; the test writes the picture there as a camera
        // app would.
        Uri output = host.outsideIntents.get(host.outsideIntents.size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Files.copy(galleryPicture("taken.jpg").toPath(), out);
        }
        // A capture result carries no data, so the app must read its own output file.
        host.answer(Activity.RESULT_OK, null);
        // The upload runs in the background, so settling continues until an attachment message is
        // last.
        host.settleUntil(() -> "chat-attach".equals(lastMessage().get("type").getAsString()));
        JsonObject attachment = lastMessage().getAsJsonObject("content").getAsJsonObject("attachments");
        byte[] stored = server.uploadedBytes(attachment.get("url").getAsString());
        Bitmap arrived = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(40, arrived.getWidth());
        assertTrue(Color.red(arrived.getPixel(20, 15)) > 240 && Color.green(arrived.getPixel(20, 15)) < 16);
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
        // The first upload holds exactly the picked bytes.
        assertArrayEquals(bytes, server.uploadedBytes(server.uploads().get(0)));

        // a larger file, picked as above but watched as it uploads: the user taps the progress
        // ring, then sends it again from the restart dialog
        byte[] slides = new byte[8 << 20];
        // A fixed seed gives the same bytes every run.
        new Random(1).nextBytes(slides);
        attach(R.id.view_conversation_content_attach_file);
        File file = new File(app.getExternalCacheDir(), "slides.pdf");
        Files.write(file.toPath(), slides);
        // The picker result goes straight to the conversation activity from the last outside
        // intent, without host.answer, and the test then settles only until the running text
        // shows.
        shadowOf(conversation).receiveResult(host.outsideIntents.get(host.outsideIntents.size() - 1),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // formatFileSize gives the same human-readable size the app puts into its running and
        // canceled strings.
        String size = Formatter.formatFileSize(app, slides.length);
        host.settleUntil(() -> host.texts(conversation).contains(app.getString(R.string.file_upload_running_with_size, size)));
        tapRing(conversation);
        String canceled = app.getString(R.string.file_upload_canceled_with_size, size);
        host.settleUntil(() -> host.texts(conversation).contains(canceled));
        assertTrue(host.texts(conversation).contains(canceled));
        tapRow(conversation, "slides.pdf");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settleUntil(() -> lastMessage().toString().contains("slides.pdf"));
        JsonObject resent = lastMessage().getAsJsonObject("content").getAsJsonObject("attachments");
        // The resent attachment's filePath must hold all 8 MiB unchanged.
        assertArrayEquals(slides, server.uploadedBytes(resent.get("filePath").getAsString()));

        // a name with a percent sign that begins no escape is kept as it is
        pickFile("50% off.pdf", bytes);
        host.settleUntil(() -> lastMessage().toString().contains("off.pdf"));
        assertTrue(host.texts(conversation).contains("50% off.pdf"));
        // URLDecoder throws on "% " followed by non-hex characters, so decoding back to the name
        // shows the stored name was escaped, not raw.
        assertEquals("50% off.pdf", URLDecoder.decode(lastMessage().getAsJsonObject("content")
                .getAsJsonObject("attachments").get("fileName").getAsString(), "UTF-8"));
    }

    /** Taps the progress ring of the last row with a finger. */
    private void tapRing(Activity conversation) throws Exception {
        RecyclerView list = (RecyclerView) conversation.findViewById(R.id.conversation_content_fragment_interactions);
        View ring = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_row_file_progress);
        int[] at = new int[2];
        // Screen coordinates are used because the touch goes to the decor view. A ring at (100,
        // 200) sized 48 × 48 is tapped at (124, 224).
        ring.getLocationOnScreen(at);
        float x = at[0] + ring.getWidth() / 2f;
        float y = at[1] + ring.getHeight() / 2f;
        View screen = conversation.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart make a tap that goes through the real touch hit test, not
        // performClick on the ring.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void fileTooLargeOrOfBlacklistedTypeIsRefused() throws Exception {
        // The limit is 100 bytes and the file below is 101, one byte over.
        server.maxFileSize = 100;
        Activity conversation = openConversation();
        pickFile("big.pdf", new byte[101]);
        List<String> texts = host.texts(conversation);
        assertTrue(texts.contains(app.getString(R.string.file_upload_unable_title)));
        assertTrue(texts.contains(app.getString(R.string.file_upload_unable_too_big)));
        ShadowDialog.getLatestDialog().dismiss();

        // An .apk is refused for its type even though it is only 10 bytes, under the limit.
        pickFile("tool.apk", new byte[10]);
        assertTrue(host.texts(conversation).contains(app.getString(R.string.file_upload_unable_content_type_black_listed)));
        assertEquals("chat", lastMessage().get("type").getAsString());
        // Neither refusal left an upload on the server.
        assertTrue(server.uploads().isEmpty());
    }

    /** Taps the message row that shows the text (the last row for null), with a finger. */
    private Activity tapRow(Activity conversation, String text) throws Exception {
        RecyclerView list = (RecyclerView) conversation.findViewById(R.id.conversation_content_fragment_interactions);
        // Starts at the last row; with null text the loop does not run and that row is tapped.
        View row = list.getChildAt(list.getChildCount() - 1);
        for (int i = 0; text != null && i < list.getChildCount(); i++) {
            if (host.texts(list.getChildAt(i)).contains(text)) {
                // Later matches overwrite earlier ones, so the last row showing the text wins.
                row = list.getChildAt(i);
            }
        }
        // getX and getY are relative to the list, and the touch is sent to the list, so both use
        // the same coordinates.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Returns the activity on top after the tap settles, which may be a newly opened screen.
        return host.settle();
    }

    @Test
    public void receivedFileIsDownloadedAndOpenedInAViewer() throws Exception {
        Activity conversation = openConversation();
        byte[] bytes = "%PDF-1.4 minutes".getBytes(StandardCharsets.UTF_8);
        // "%PDF-1.4 minutes" is 16 bytes (8 for "%PDF-1.4", 1 space, 7 for "minutes"), matching
        // the "16 B" expected after download.
        server.postAttachment(bob, room, "minutes.pdf", bytes);
        host.settle();

        // no viewer app for the type: the dialog says so and offers the download all the same
        tapRow(conversation, "minutes.pdf");
        assertTrue(host.texts(conversation).contains(
                app.getString(R.string.conversation_content_fragment_attachment_type_not_supported)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String downloaded = app.getString(R.string.file_download_completed_with_size, "16 B");
        host.settleUntil(() -> host.texts(conversation).contains(downloaded));
        assertTrue(host.texts(conversation).contains(downloaded));
        // Tapped again after download with still no viewer, the row shows a different dialog,
        // naming the app.
        tapRow(conversation, "minutes.pdf");
        assertTrue(host.texts(conversation).contains(app.getString(
                R.string.conversation_content_fragment_no_attachment_handlers, app.getString(R.string.app_name))));
        ShadowDialog.getLatestDialog().dismiss();

        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        // Only application/pdf is registered, matching the type of the received file.
        pdf.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        tapRow(conversation, "minutes.pdf");
        Intent view = host.outsideIntents.get(host.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The view intent's data is a file path whose bytes equal the sent ones.
        assertArrayEquals(bytes, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
    }

    @Test
    public void receivedImageOpensFullScreenAndIsSavedToPictures() throws Exception {
        Activity conversation = openConversation();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the saved file can be compared byte for byte with what was posted.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.postAttachment(bob, room, "photo.png", png.toByteArray());
        host.settle();

        // The image is the last row, so no text is needed to find it.
        Activity image = tapRow(conversation, null);
        assertEquals(ImageViewActivity.class, image.getClass());
        PhotoView photo = (PhotoView) image.findViewById(R.id.fullscreen_image_view);
        // PhotoView can zoom only once it holds an image, so this waits for the picture to load.
        host.settleUntil(photo::canZoom);
        assertTrue(photo.canZoom());

        // Without write permission the save menu item cannot write to Pictures.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(image).clickMenuItem(R.id.action_download_image);
        host.settle();
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // The saved name is "Chime_" followed by digits and ".png".
        assertTrue(saved[0].getName().matches("Chime_\\d+\\.png"));
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(saved[0].toPath()));
        // the screen's size goes with the image's URL as two parameters
        Cursor download = app.getSystemService(DownloadManager.class).query(new DownloadManager.Query());
        download.moveToFirst();
        Uri fetched = Uri.parse(download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
        DisplayMetrics screen = new DisplayMetrics();
        image.getWindowManager().getDefaultDisplay().getMetrics(screen);
        // The h parameter of the fetched URL must equal the display's pixel height.
        assertEquals(String.valueOf(screen.heightPixels), fetched.getQueryParameter("h"));
    }
}
