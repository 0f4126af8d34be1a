/*
 * Handles version broadcasts by storing the minimum and latest versions and, when appropriate,
 * opening the update screen. onReceive limits handling to one broadcast per five seconds through a
 * static timestamp shared by all instances and requires a ChimeApplication context. It saves the
 * version range through UpdateCheckUtils and then calls maybeFireUpdateActivity2, which reads the
 * application and versionInfo fields set earlier in the same call. Every exit path drops the
 * injection component.
 */
package com.cytaza.chime.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.activities.UpdateActivity;
import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.injection.module.ContextModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.UpdateCheckUtils;

import java.util.Date;

public class UpdateCheckBroadcastReceiver extends BroadcastReceiver {

  // Time of the last handled broadcast; broadcasts within five seconds of it are ignored.
  private static long lastCheckTime = 0L;

  /**
   * Injected at the start of onReceive.
   */
  Logger2 logger;

  private UpdateCheckComponent component;
  /**
   * Both are set inside onReceive before maybeFireUpdateActivity2 reads them, so that method
   * depends on being called from there.
   */
  private ChimeApplication application;
  private UpdateCheckUtils versionInfo;

  private UpdateCheckComponent getComponent(Context context) {
    if (component == null) {
      component = UpdateCheckBroadcastReceiverComponent.builder()
          .component(ComponentUtils.getComponent(context.getApplicationContext(), ChimeApplication.AppComponent.class))
          .module(new UpdateCheckModule(context))
          .build();
    }
    return component;
  }

  @Override public void onReceive(Context context, Intent intent) {
    getComponent(context).inject(this);

    long currentTime = new Date().getTime();

    // For example, last handled at 10000 ms and now 14000 ms gives 4000, under 5000, so the
    // broadcast is dropped; at 15000 the difference is exactly 5000 and it is handled. The first
    // broadcast passes because lastCheckTime starts at 0.
    if (5000L > currentTime - lastCheckTime) {
      component = null;
      return;
    }

    Context applicationContext = context.getApplicationContext();
    if (applicationContext instanceof ChimeApplication) {
      application = (ChimeApplication) applicationContext;
    } else {
      logger.warning(
          "UpdateCheckBroadcastReceiver",
          "Unexpected application context " + applicationContext.getClass().getName());
      component = null;
      return;
    }

    // Updated only after the context check succeeds, so a rejected broadcast does not start a new
    // five-second window.
    lastCheckTime = currentTime;

    String minimumVersion = intent.getStringExtra("MINIMUM_REQUIRED_VERSIOn");
    String latestVersion = intent.getStringExtra("CURRENT_PUBLISHED_VERSION");
    logger.verbose("UpdateCheckBroadcastReceiver", "Got new versions: " +
        minimumVersion + " - " + latestVersion);
    versionInfo = UpdateCheckUtils.getInstance(context);
    // The range is saved before the activity check below, so it is stored even when no screen is
    // opened.
    versionInfo.saveVersionRange(minimumVersion, latestVersion);
    // When no credential is found, handling continues even without a current activity.
    if (AccountUtils.getCredential(context) != null && application.getCurrentActivity() == null) {
      // Signed in but no activity is showing: don't show the update screen now.
      component = null;
      return;
    }

    logger.verbose("UpdateCheckBroadcastReceiver", "Maybe firing update activity.");
    maybeFireUpdateActivity2();

    component = null;
  }

  /**
   * A required update takes precedence over an optional one; the update activity is started from
   * the application context unless one is already showing.
   */
  protected void maybeFireUpdateActivity2() {
    logger.verbose("UpdateCheckBroadcastReceiver", "maybeFireUpdateActivity()");
    Activity activity = application.getCurrentActivity();
    if (versionInfo.isUpdateNecessary2()) {
      logger.verbose("UpdateCheckBroadcastReceiver", "Update necessary");
      if (activity instanceof UpdateActivity) {
        logger.verbose("UpdateCheckBroadcastReceiver", "Update activity already displayed");
      } else {
        // The boolean passed to createUpdateIntent is false on this required path and true on the
        // optional path below.
        application.startActivity(IntentUtils.createUpdateIntent(application, false));
      }
    } else if (versionInfo.isOptionalUpdateAvailable()) {
      // An optional update is also held back while the auth activity is current or while
      // isRefreshRequired returns true.
      logger.verbose("UpdateCheckBroadcastReceiver", "Optional update available");
      if (application.getCurrentActivity() instanceof UpdateActivity) {
        logger.verbose("UpdateCheckBroadcastReceiver", "Update activity already displayed");
      } else if (application.getCurrentActivity() instanceof ChimeAuthActivity) {
        logger.verbose("UpdateCheckBroadcastReceiver",
            "Don't fire optional update activity during the login process.");
      } else if (!versionInfo.isRefreshRequired()) {
        application.startActivity(IntentUtils.createUpdateIntent(application, true));
      }
    }
  }

  public static class UpdateCheckModule extends ContextModule {
    public UpdateCheckModule(Context context) {
      super(context);
    }
  }

  public interface UpdateCheckComponent {
    void inject(UpdateCheckBroadcastReceiver receiver);
  }
}
