package com.cytaza.chime.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import com.cytaza.chime.BroadcastActions;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.AddParticipantsActivity;
import com.cytaza.chime.activities.BootstrapActivity;
import com.cytaza.chime.activities.ConversationActivity;
import com.cytaza.chime.activities.ConversationOptionsActivity;
import com.cytaza.chime.activities.MainActivity;
import com.cytaza.chime.activities.ProfileActivity;
import com.cytaza.chime.activities.UpdateActivity;
import com.cytaza.chime.activities.VidyoActivity;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.receivers.AsyncErrorBroadcastReceiver;
import com.cytaza.chime.sdk.entity.KeyValue;
import com.cytaza.chime.services.ChimeSignOutIntentService;
import com.cytaza.chime.services.SignOutIntentService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the intents the app sends between its own components. Each factory writes the action and
 * extras its receiver reads, so the two sides stay in step.
 */
public final class IntentUtils {

  private IntentUtils() {
  }

  /**
   * Starts SignOutIntentService, which revokes the token, removes the account and then broadcasts
   * the single logout intent.
   */
  public static Intent createSignOutIntent(Context context) {
    return new Intent(context, SignOutIntentService.class);
  }

  /**
   * Starts ChimeSignOutIntentService, which removes the chime account after a single logout.
   */
  public static Intent createChimeSignOutIntent(Context context) {
    return new Intent(context, ChimeSignOutIntentService.class);
  }

  /**
   * The action and the FLAVOR extra are the ones SingleLogOutReceiver checks.
   */
  public static Intent createSingleLogoutIntent(Context context) {
    Intent intent = new Intent("com.cytaza.common.auth.SINGLE_LOGOUT");
    intent.putExtra("FLAVOR", context.getString(R.string.jivew_single_logout_intent_flavor_extra_value));
    return intent;
  }

  /**
   * NEW_TASK lets a service or the application start it, not only an activity.
   */
  public static Intent createBootstrapIntent(Context context) {
    Intent intent = new Intent(context, BootstrapActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return intent;
  }

  /**
   * Opens UpdateActivity, which reads OPTIONAL_UPDATE and takes the download location from
   * CLIENT_URL. The location is the client URL of the stored credential, null without an account.
   * NEW_TASK lets the application and receivers start it.
   */
  public static Intent createUpdateIntent(Context context, boolean optional) {
    Intent intent = new Intent(context, UpdateActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("OPTIONAL_UPDATE", optional);
    ChimeAuthCredential credential = AccountUtils.getCredential(context);
    intent.putExtra("CLIENT_URL", credential != null ? credential.getChimeClientUrl() : null);
    return intent;
  }

  /**
   * Received by AsyncErrorBroadcastReceiver, which reads the error from the ASYNC_ERROR extra.
   */
  public static Intent createAsyncErrorIntent(AsyncErrorBroadcastReceiver.AsyncError error) {
    Intent intent = new Intent(BroadcastActions.asyncErrorAction);
    intent.putExtra("ASYNC_ERROR", error);
    return intent;
  }

  /**
   * Fires the resume action of NotificationsSnoozeEndReceiver. Every call builds an equal
   * PendingIntent, so AlarmManager.cancel with a new one removes the alarm set with an earlier one.
   */
  public static PendingIntent createBroadcastPendingIntent(Context context) {
    Intent intent = new Intent(BroadcastActions.resumeNotificationsAction);
    return PendingIntent.getBroadcast(context, 0, intent, 0);
  }

  /**
   * The key of the pair is the typing user and the value the room, as TypingMessageDtoProcessor
   * builds it. Sent through the local broadcast manager.
   */
  public static Intent createTypingUpdateIntent(KeyValue typing) {
    Intent intent = new Intent("TYPING_UPDATE");
    intent.putExtra("USER_ID", typing.key);
    intent.putExtra("ROOM_CHIME_ID", typing.value);
    return intent;
  }

  public static Intent createMainIntent(Context context) {
    return new Intent(context, MainActivity.class);
  }

  /**
   * Opens the current user's profile. ProfileActivity offers editing unless the organization has
   * locked profile editing.
   */
  public static Intent createProfileIntentForUser(Activity activity, AppPreferences preferences, String userId) {
    Intent intent = new Intent(activity, ProfileActivity.class);
    intent.putExtra("USER_ID", userId);
    intent.putExtra("EDITABLE_PROFILE", !preferences.isProfileEditingLocked());
    return intent;
  }

  /**
   * Opens another user's profile, read-only. ProfileFragment looks the user up by USER_ID.
   */
  public static Intent createProfileIntent(Activity activity, String userId) {
    Intent intent = new Intent(activity, ProfileActivity.class);
    intent.putExtra("USER_ID", userId);
    return intent;
  }

  /**
   * ConversationActivity opens empty, ready to invite people by address.
   */
  public static Intent createInviteOnlyConversationIntent(Activity activity) {
    Intent intent = new Intent(activity, ConversationActivity.class);
    intent.putExtra("INVITE_ONLY", true);
    return intent;
  }

  /**
   * Opens ConversationOptionsActivity in room creation mode. The origin is sent to analytics as the
   * "from" property, and publicGroup presets the privacy of the new group.
   */
  public static Intent createConversationOptionsIntent(Activity activity, String origin, boolean publicGroup) {
    Intent intent = new Intent(activity, ConversationOptionsActivity.class);
    intent.putExtra("ROOM_CREATION_MODE", true);
    intent.putExtra("MIXPANEL_FROM_PROPERTY", origin);
    intent.putExtra("PUBLIC_CREATION_MODE", publicGroup);
    return intent;
  }

  /**
   * The same creation screen as createConversationOptionsIntent.
   */
  public static Intent createNewGroupIntent(Activity activity, String origin, boolean publicGroup) {
    return createConversationOptionsIntent(activity, origin, publicGroup);
  }

  /**
   * In creation mode AddParticipantsFragment starts from the given ids and returns the chosen ones
   * as ROOM_PARTICIPANTS_IDS; otherwise it adds people to the room directly.
   */
  public static Intent createAddParticipantsIntent(Activity activity, String roomLocalId, boolean creationMode,
      ArrayList<String> participantIds) {
    Intent intent = new Intent(activity, AddParticipantsActivity.class);
    intent.putExtra("ROOM_LOCAL_ID", roomLocalId);
    intent.putExtra("ROOM_CREATION_MODE", creationMode);
    intent.putStringArrayListExtra("ROOM_PARTICIPANTS_IDS", participantIds);
    return intent;
  }

  /**
   * VidyoActivity asks the server for the video room of roomChimeId and joins it with the given
   * devices muted.
   */
  public static Intent createVidyoIntent(Activity activity, String roomChimeId, boolean muteMicrophone,
      boolean muteCamera) {
    Intent intent = new Intent(activity, VidyoActivity.class);
    intent.putExtra("ROOM_CHIME_ID", roomChimeId);
    intent.putExtra("VIDYO_MUTE_MICROPHONE", muteMicrophone);
    intent.putExtra("VIDYO_MUTE_CAMERA", muteCamera);
    return intent;
  }

  /**
   * The system screen with this app's details, where permissions can be granted.
   */
  public static Intent createAppSettingsIntent(Context context) {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
    return intent;
  }

  public static Intent createDialIntent(String number) {
    return new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
  }

  /**
   * Handled by e-mail apps only.
   */
  public static Intent createMailtoIntent(String to, String subject, String body) {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, body);
    return intent;
  }

  /**
   * An e-mail with the screenshot and the report attached. Both files are shared through the files
   * provider, with read access granted to the receiving app.
   */
  public static Intent createShareEmailIntent(Context context, File screenshot, File report, String to,
      String subject) {
    ArrayList<Uri> attachments = new ArrayList<>();
    attachments.add(UriUtils.getUriForFile(context, screenshot));
    attachments.add(UriUtils.getUriForFile(context, report));
    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    intent.setType("message/rfc822");
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    return intent;
  }

  /**
   * Starts the only app that handles the intent, or lets the user choose when several do. When
   * none does, the error text is shown instead.
   */
  public static void startChooserOrActivity(Activity activity, Intent intent, int errorResId) {
    List<ResolveInfo> handlers = activity.getPackageManager().queryIntentActivities(intent, 0);
    if (handlers.isEmpty()) {
      Toast.makeText(activity, errorResId, Toast.LENGTH_LONG).show();
    } else if (handlers.size() == 1) {
      activity.startActivity(intent);
    } else {
      activity.startActivity(Intent.createChooser(intent, null));
    }
  }

  public static boolean canHandle(Context context, Intent intent) {
    return intent.resolveActivity(context.getPackageManager()) != null;
  }

  /**
   * Picks an image from the gallery or any other content source.
   */
  public static Intent createDefaultPickIntent() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    return intent;
  }

  public static Intent createImagePickerIntent(Activity activity, String title) {
    return Intent.createChooser(createDefaultPickIntent(), title);
  }

  public static Intent createFilePickerIntent(Activity activity, String title) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("*/*");
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    return Intent.createChooser(intent, title);
  }

  /**
   * One capture intent per installed camera app, each writing the photo to outputUri. Empty when
   * the device has no camera app.
   */
  public static List<Intent> createCameraIntents(Context context, Uri outputUri) {
    List<Intent> cameraIntents = new ArrayList<>();
    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    for (ResolveInfo info : context.getPackageManager().queryIntentActivities(captureIntent, 0)) {
      Intent intent = new Intent(captureIntent);
      intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
      intent.setPackage(info.activityInfo.packageName);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      context.grantUriPermission(info.activityInfo.packageName, outputUri,
          Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      cameraIntents.add(intent);
    }
    return cameraIntents;
  }

  /**
   * The image picker, with the given intents (the cameras) offered beside it.
   */
  public static Intent createChooserWithInitialIntents(List<Intent> initialIntents, String title) {
    Intent chooser = Intent.createChooser(createDefaultPickIntent(), title);
    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents.toArray(new Parcelable[initialIntents.size()]));
    return chooser;
  }

  /**
   * A camera writes to the output uri it was given and returns no data uri; a picker returns the
   * picked content as the data uri.
   */
  public static boolean isResultFromCamera(int requestCode, int resultCode, Intent data) {
    return data == null || data.getData() == null
        || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());
  }

  public static boolean isCameraResult(int requestCode, int resultCode, Intent data) {
    return isResultFromCamera(requestCode, resultCode, data);
  }
}
