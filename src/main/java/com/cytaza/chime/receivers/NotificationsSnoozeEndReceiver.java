/*
 * Resumes inbox notifications when the snooze period ends. On each broadcast it injects a logger
 * through a component built lazily from the AppComponent and logs the intent. Only for the resume
 * action does it build an InboxNotifier to update notifications. The component is dropped before
 * returning.
 */
package com.cytaza.chime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytaza.chime.BroadcastActions;
import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.common.injection.module.ContextModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.notifications.InboxNotifier;

/**
 * Listen for the system to fire an intent which informs us that the snooze period is done and therefore we can resume
 * displaying notifications.
 */
public class NotificationsSnoozeEndReceiver extends BroadcastReceiver {

  Logger2 logger;
  private NotificationsSnoozeEndComponent component;

  /**
   * Reuses the cached component if one exists; onReceive clears it, so each broadcast normally
   * gets a fresh component.
   */
  private NotificationsSnoozeEndComponent getComponent(Context context) {
    if (component == null) {
      component = NotificationsSnoozeEndReceiverComponent.builder()
              .component(ComponentUtils.getComponent(context.getApplicationContext(), ChimeApplication.AppComponent.class))
              .module(new NotificationsSnoozeEndModule(context))
              .build();
    }
    return component;
  }

  @SuppressWarnings("UnusedParameters")
  @Override public void onReceive(Context context, Intent intent) {
    getComponent(context).inject(this);

    logger.debug("NotificationsSnoozeEndReceiver", "Received a broadcast with intent: " + intent);

    String action = intent.getAction();
    // Other actions are logged above but otherwise ignored.
    if (BroadcastActions.resumeNotificationsAction.equals(action)) {
      new InboxNotifier(context).updateNotifications();
    }

    component = null;
  }

  public static class NotificationsSnoozeEndModule extends ContextModule {
    public NotificationsSnoozeEndModule(Context context) {
      super(context);
    }
  }

  public interface NotificationsSnoozeEndComponent {
    void inject(NotificationsSnoozeEndReceiver receiver);
  }
}
