/*
 * Handles inbox notification actions: the dismiss action clears rooms through BroadcastSender, and
 * any other action is only logged as a warning.
 */
package com.cytaza.chime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytaza.chime.BroadcastActions;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.notifications.BroadcastSender;

public class InboxNotificationActionReceiver extends BroadcastReceiver {

  /**
   * Created directly instead of injected, so this receiver needs no component.
   */
  private Logger2 logger = new Logger2();

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (BroadcastActions.dismissNotificationAction.equals(action)) {
      BroadcastSender.clearRooms(context);
    } else {
      logger.warning("InboxNotificationActionReceiver", "Unknown action received: " + action);
    }
  }
}
