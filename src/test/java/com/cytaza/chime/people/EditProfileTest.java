/*
 * Drives editing of the signed-in user's own profile from end to end. The drawer header opens the
 * profile, and its menu opens EditProfileActivity. Picking a file that doesn't exist makes the
 * cropper show its no-image message. Picking a 400×300 green PNG and cropping it sets the avatar.
 * The test then checks that the Done item is enabled only once the fields are valid. Finally it
 * polls the server until the edit arrives, checks the uploaded avatar, and backs out to the main
 * screen to read the drawer header. The server, host and their lifecycle come from PeopleScreens.
 */
package com.cytaza.chime.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TextView;

import com.cytaza.chime.R;
import com.cytaza.chime.activities.EditProfileActivity;
import com.cytaza.chime.activities.ImageCropActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The own profile edited from the drawer's header, with a picked avatar cropped; Done waits
 * for the required fields, and the cropper without a picture says so.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends PeopleScreens {
    /**
     * Used for the cache directory the picked files live in, for permissions and for string
     * resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MenuItem toolbarItem(Activity activity, int itemId) {
        // Reads the item from the activity's toolbar menu, so its enabled state can be checked.
        return ((Toolbar) activity.findViewById(R.id.chime_toolbar)).getMenu().findItem(itemId);
    }

    private Activity chooseItem(Activity activity, int itemId) throws Exception {
        ((Toolbar) activity.findViewById(R.id.chime_toolbar)).getMenu().performIdentifierAction(itemId, 0);
        return host.settle();
    }

    /** Taps the avatar button and picks the file in the picker. */
    private Activity pickAvatar(File file) throws Exception {
        host.tap(R.id.view_profile_update_avatar_button);
        // Answers the picker that the tap opened with RESULT_OK and a file URI, the way a gallery
        // picker returns its choice.
        return host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void editedProfileAndCroppedAvatarReachTheServerAndTheHeader() throws Exception {
        // A second user is created so Ann isn't the organisation's only user; InviteTest shows
        // that a sole user lands on the invite conversation instead of the main screen.
        server.createUser("bob.ray@cytaza.com", "Bob", "Ray");
        Activity main = host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        ((DrawerLayout) main.findViewById(R.id.main_activity_drawer_layout)).openDrawer(Gravity.START, false);
        host.settle();
        Activity profile = host.tap(R.id.activity_main_drawer_user_info);
        Activity edit = chooseItem(profile, R.id.profile_activity_menu_action_edit);
        assertEquals(EditProfileActivity.class, edit.getClass());

        // a picked picture that can't be read leaves the cropper with nothing to crop
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // gone.jpg is never written. The read permission was granted above, so the failure comes
        // from the missing file and not from a denied read.
        Activity crop = pickAvatar(new File(app.getExternalCacheDir(), "gone.jpg"));
        assertEquals(ImageCropActivity.class, crop.getClass());
        String noImage = app.getString(R.string.activity_crop_image_no_image);
        crop.findViewById(R.id.activity_crop_image_crop_button).performClick();
        // settleUntil waits for the message, and the assert that follows fails if it never
        // appeared.
        host.settleUntil(() -> host.texts(crop).contains(noImage));
        assertTrue(host.texts(crop).contains(noImage));
        // Backing out of the cropper returns to the edit screen for the second pick.
        crop.onBackPressed();
        host.settle();

        // The picture is not square, so a square upload proves the crop happened. The solid green
        // lets the centre pixel be checked exactly.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        File file = new File(app.getExternalCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the pixels stay exactly
            // Color.GREEN.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickAvatar(file);
        host.tap(R.id.activity_crop_image_crop_button);

        // A title of only a space still keeps Done disabled.
        host.type(R.id.edit_profile_fragment_title_input, " ");
        assertFalse(toolbarItem(edit, R.id.edit_profile_activity_menu_action_done).isEnabled());
        host.type(R.id.edit_profile_fragment_first_name_input, "Annie");
        host.type(R.id.edit_profile_fragment_title_input, "Team lead");
        // Done becomes enabled once a first name and a non-blank title are entered.
        assertTrue(toolbarItem(edit, R.id.edit_profile_activity_menu_action_done).isEnabled());
        chooseItem(edit, R.id.edit_profile_activity_menu_action_done);

        String ann = server.userId("ann.lee@cytaza.com");
        // The save reaches the server asynchronously, so the test settles until the new given name
        // is visible there.
        host.settleUntil(() -> server.user(ann).getAsJsonObject("name").get("givenName").getAsString().equals("Annie"));
        JsonObject me = server.user(ann);
        assertEquals("Annie", me.getAsJsonObject("name").get("givenName").getAsString());
        assertEquals("Team lead", me.get("title").getAsString());
        // The user's avatar field holds an id under which the server keeps the uploaded bytes.
        byte[] avatar = server.uploadedBytes(me.get("avatar").getAsString());
        Bitmap uploaded = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        // Equal sides show the cropper uploaded a square; with a 400×300 source its side is at
        // most 300.
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
        assertEquals(Color.GREEN, uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2));
        // back on the main screen, its drawer's header shows the new name
        for (int i = 0; i < 3 && host.topActivity() != main; i++) {
            host.topActivity().onBackPressed();
            host.settle();
        }
        // The header joins first and last name, so the edited given name shows as "Annie Lee".
        assertEquals("Annie Lee", ((TextView) main.findViewById(R.id.activity_main_nav_header_title)).getText().toString());
    }
}
