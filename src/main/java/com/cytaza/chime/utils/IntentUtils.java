package com.cytaza.chime.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cytaza.chime.BroadcastActions;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.BootstrapActivity;
import com.cytaza.chime.activities.UpdateActivity;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.receivers.AsyncErrorBroadcastReceiver;
import com.cytaza.chime.sdk.entity.KeyValue;
import com.cytaza.chime.services.ChimeSignOutIntentService;
import com.cytaza.chime.services.SignOutIntentService;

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
}
