/*
 * Reads this app's own version name and code from the package manager, and switches a component of
 * this app on or off.
 */
package com.cytaza.chime.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cytaza.chime.common.log.Logger2;

public class PackageUtils {
  private static final Logger2 logger = new Logger2();

  public static AppVersion getAppVersion(Context context) {
    String packageName = context.getPackageName();
    PackageManager packageManager = context.getPackageManager();
    // Stays null when the package lookup fails, so callers receive null instead of an exception.
    AppVersion version = null;
    try {
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
      String appVersion = packageInfo.versionName;
      int appVersionCode = packageInfo.versionCode;
      version = new AppVersion(appVersion, appVersionCode);
    } catch (PackageManager.NameNotFoundException e) {
      logger.error("PackageUtils", "Could not retrieve the package: " + packageName);
    }
    return version;
  }

  public static void setComponentEnabled(Context context, boolean enabled, Class<?> clazz) {
    PackageManager pm = context.getPackageManager();
    // DONT_KILL_APP changes the component's enabled state without stopping the app's process.
    pm.setComponentEnabledSetting(new ComponentName(context, clazz),
        enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.DONT_KILL_APP);
  }
}
