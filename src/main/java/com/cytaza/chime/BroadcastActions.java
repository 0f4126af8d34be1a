/*
 * Builds broadcast action strings once, when the interface is initialized, by appending a suffix
 * to AppPackage's name, which ChimeApplication.onCreate sets.
 */
package com.cytaza.chime;

import com.cytaza.chime.common.AppPackage;

public interface BroadcastActions {
  String dismissNotificationAction = AppPackage.getAppPackageName() + ".DISMISS_NOTIFICATION";
  String resumeNotificationsAction = AppPackage.getAppPackageName() + ".RESUME_NOTIFICATIONS";
  String asyncErrorAction = AppPackage.getAppPackageName() + ".ASYNC_ERROR";
}
