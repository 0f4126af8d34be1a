/*
 * Wraps one private SharedPreferences file and exposes typed getters and setters for session,
 * sync, version, attachment and notification settings. Most keys are literals, but the settings
 * keys and their defaults come from string, bool and integer resources that the constructor
 * resolves once. Notification state is never stored as such: getNotificationStateAt derives it
 * from the enabled flag, a snooze deadline and the quiet-mode window, and computeScheduledState
 * places a time inside or outside that window. Simple writes use apply, while setNotificationState
 * and setQuietMode use commit and return its result. getInstance caches one instance taken from
 * the application component.
 */
package com.cytaza.chime.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.common.base.Strings;
import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.R;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.TimeUtils;

import java.util.Date;
import java.util.Set;

public class AppPreferences {
  /**
   * Backing store for every getter and setter below; the constructor opens it once with
   * MODE_PRIVATE.
   */
  private final SharedPreferences prefs;
  /**
   * Queried on every getImageScalingSize and isNetworkDisabled call, so their results follow the
   * network active at that moment.
   */
  private final ConnectivityManager connectivityManager;
  private final String defaultImageScalingSize;
  private final String wifiImageScalingSizesKey;
  private final String cellularImageScalingSizesKey;
  private boolean defaultNotificationSound;
  private final int defaultQuietStart;
  private final int defaultQuietEnd;
  private boolean defaultNotificationVibrate;
  private String shakeReportingEnabledKey;
  private String shakeSensitivityKey;
  private String shakeSensitivityLowValue;
  private String shakeSensitivityHighValue;
  private String notificationSoundKey;
  private String notificationVibrateKey;
  private String notificationsEnabledKey;
  private String quietModeEnabledKey;
  private String quietModeStartKey;
  private String quietModeEndKey;
  private String snoozeUntilKey;

  /**
   * getShakeSensitivity maps the stored string to one of these levels. Any value that matches
   * neither the low nor the high resource string becomes Medium.
   */
  public enum SensitivityLevel {
    Low(15),
    Medium(13),
    High(11);

    private final int value;

    SensitivityLevel(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  /**
   * Result type of getNotificationStateAt. notificationsEnabled tells whether notifications should
   * show now. resumesAutomatically is true for the states that end on their own: ScheduledOff and
   * Snoozed.
   */
  public enum NotificationState {
    On(true, false),
    Off(false, false),
    ScheduledOn(true, false),
    ScheduledOff(false, true),
    Snoozed(false, true);

    public final boolean notificationsEnabled;
    public final boolean resumesAutomatically;

    NotificationState(boolean notificationsEnabled, boolean resumesAutomatically) {
      this.notificationsEnabled = notificationsEnabled;
      this.resumesAutomatically = resumesAutomatically;
    }
  }

  /**
   * Every resource-backed key and default is resolved here, so later reads never touch resources.
   * Because the settings keys are resource strings, any code that writes under the same resource
   * key shares these values.
   */
  public AppPreferences(Application application) {
    prefs = application.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
    connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    defaultImageScalingSize =
      application.getString(R.string.settings_image_scaling_size_value_default);
    wifiImageScalingSizesKey =
      application.getString(R.string.settings_key_image_scaling_sizes_wifi);
    cellularImageScalingSizesKey =
      application.getString(R.string.settings_key_image_scaling_sizes_cellular);
    shakeReportingEnabledKey =
      application.getString(R.string.settings_key_error_reporting_shake_enabled);
    shakeSensitivityKey =
      application.getString(R.string.settings_key_error_reporting_shake_sensitivity);
    shakeSensitivityLowValue =
      application.getString(R.string.settings_error_reporting_shake_sensitivity_value_low);
    shakeSensitivityHighValue =
      application.getString(R.string.settings_error_reporting_shake_sensitivity_value_high);
    notificationSoundKey = application.getString(R.string.settings_key_notification_sound);
    notificationVibrateKey = application.getString(R.string.settings_key_notification_vibrate);
    notificationsEnabledKey = application.getString(R.string.settings_key_notifications_enabled);
    quietModeEnabledKey = application.getString(R.string.settings_key_notifications_quiet_mode_enabled);
    quietModeStartKey = application.getString(R.string.settings_key_notifications_quiet_mode_start);
    quietModeEndKey = application.getString(R.string.settings_key_notifications_quiet_mode_end);
    snoozeUntilKey = application.getString(R.string.settings_key_notifications_snooze_until);
    defaultNotificationSound = application.getResources().getBoolean(R.bool.notification_sound_default);
    defaultNotificationVibrate = application.getResources().getBoolean(R.bool.notification_vibrate_default);
    defaultQuietStart = application.getResources().getInteger(R.integer.notification_quiet_period_start_default);
    defaultQuietEnd = application.getResources().getInteger(R.integer.notification_quiet_period_end_default);
  }

  /**
   * @return true if the application has already been launched before
   */
  public boolean isAppAlreadyLaunched() {
    // A missing key reads as false through getBoolean, so a fresh install reports not launched.
    return getBoolean("app_already_launched");
  }

  public String getAccessToken() {
    return getString("chime_access_token");
  }

  public void clearAccessToken() {
    // Removes the key instead of storing null, so getAccessToken then returns null. apply updates
    // memory at once and writes to disk in the background.
    prefs.edit().remove("chime_access_token").apply();
  }

  public void setAccessToken(String accessToken) {
    prefs.edit().putString("chime_access_token", accessToken).apply();
  }

  public void setInviteBannerDismissed(boolean value) {
    this.saveBoolean(value, "invite_banner_dismissed");
  }

  public boolean isInviteBannerDismissed() {
    return getBoolean("invite_banner_dismissed");
  }

  public int getGroupMaxParticipants() {
    return prefs.getInt("group_max_participants", 100); // Default to 100 if not set
  }

  public boolean isProfileEditingLocked() {
    return getBoolean("lock_profile_editing");
  }

  public boolean isClientEncryptionRequired() {
    return getBoolean("client_encryption_required");
  }

  public void setEncryptionCheckFailed(boolean value) {
    this.saveBoolean(value, "encryption_check_failed");
  }

  public int getImageScalingSize() {
    // The resource default is kept when there is no active network, or when the network is neither
    // Wi-Fi nor mobile.
    String sizeString = defaultImageScalingSize;
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    if (activeNetwork != null) {
      if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
        sizeString = prefs.getString(wifiImageScalingSizesKey, defaultImageScalingSize);
      } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
        sizeString = prefs.getString(cellularImageScalingSizesKey, defaultImageScalingSize);
      }
    }
    // The size is stored as a string, and Integer.valueOf throws NumberFormatException if the
    // stored text does not parse as an int.
    return Integer.valueOf(sizeString);
  }

  /**
   * True when the device has no connected network, for example in airplane mode.
   */
  public boolean isNetworkDisabled() {
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    // A network that exists but is still connecting also counts as disabled.
    return activeNetwork == null || !activeNetwork.isConnected();
  }

  /**
   * Every roster and conversation sync timestamp goes through saveDate and loadDate, so null is
   * stored as -1 and read back as null.
   */
  public void setRosterLastSync(Date lastSync) {
    this.saveDate(lastSync, "roster_last_sync");
  }

  public Date getRosterLastSync() {
    return loadDate("roster_last_sync");
  }

  public void setRosterLastSyncVerified(Date lastSyncVerified) {
    this.saveDate(lastSyncVerified, "roster_last_sync_verified");
  }

  public Date getRosterLastSyncVerified() {
    return loadDate("roster_last_sync_verified");
  }

  public void setRosterSyncBefore(Date syncBefore) {
    this.saveDate(syncBefore, "roster_sync_before");
  }

  public Date getRosterSyncBefore() {
    return loadDate("roster_sync_before");
  }

  public void setRosterSyncSince(Date syncSince) {
    this.saveDate(syncSince, "roster_sync_since");
  }

  public Date getRosterSyncSince() {
    return loadDate("roster_sync_since");
  }

  public void setConversationsLastSync(Date lastSync) {
    this.saveDate(lastSync, "conversations_last_sync");
  }

  public Date getConversationsLastSync() {
    return loadDate("conversations_last_sync");
  }

  public void setConversationsSyncBefore(Date syncBefore) {
    this.saveDate(syncBefore, "conversations_sync_before");
  }

  public Date getConversationsSyncBefore() {
    return loadDate("conversations_sync_before");
  }

  public void setConversationsSyncSince(Date syncSince) {
    this.saveDate(syncSince, "conversations_sync_since");
  }

  public Date getConversationsSyncSince() {
    return loadDate("conversations_sync_since");
  }

  public String getOrganization() {
    return getString("organization");
  }

  /**
   * When the value is null or empty, the key is removed rather than stored, and getOrganization then
   * returns null.
   */
  public void setOrganization(String organization) {
    SharedPreferences.Editor editor = prefs.edit();
    if (Strings.isNullOrEmpty(organization)) {
      editor.remove("organization");
    } else {
      editor.putString("organization", organization);
    }
    editor.apply();
  }

  public String getOrganizationName() {
    return prefs.getString("organization_name", null);
  }

  public void setOrganizationName(String organizationName) {
    SharedPreferences.Editor editor = prefs.edit();
    if (Strings.isNullOrEmpty(organizationName)) {
      editor.remove("organization_name");
    } else {
      editor.putString("organization_name", organizationName);
    }
    editor.apply();
  }

  public int getUserCount() {
    // Returns -1 while no count has been stored.
    return prefs.getInt("user_count", -1);
  }

  public void setUserCount(int userCount) {
    prefs.edit().putInt("user_count", userCount).apply();
  }

  /**
   * Return whether the first-run invite CTA has been displayed.
   *
   * @return true if the invite CTA was already displayed
   */
  public boolean isFirstUserInviteCtaDisplayed() {
    return getBoolean("first_user_invite_cta_displayed");
  }

  /**
   * Set the value of whether the first-run invite CTA has been displayed.
   */
  public void setFirstUserInviteCtaDisplayed(boolean firstUserInviteCtaDisplayed) {
    this.saveBoolean(firstUserInviteCtaDisplayed, "first_user_invite_cta_displayed");
  }

  public int getInviteCallToActionState() {
    return prefs.getInt("invite_call_to_action_state", 0);
  }

  protected void saveDate(Date d, String key) {
    // Null becomes -1, the sentinel that loadDate treats as absent.
    long value = (d != null) ? d.getTime() : -1;
    prefs.edit().putLong(key, value).apply();
  }

  protected Date loadDate(String key) {
    long value = prefs.getLong(key, -1);
    // Any stored value of 0 or more becomes a Date, so 0 reads back as the epoch, while -1 or any
    // other negative value reads back as null. For example, saveDate(null, k) stores -1 and
    // loadDate(k) then returns null.
    return (value > -1) ? new Date(value) : null;
  }

  /**
   * Set whether the user has been prompted to download an optional update.
   *
   * @param prompted true if they were
   */
  public void setOptionalUpdatePrompted(boolean prompted) {
    this.saveBoolean(prompted, "optional_update_prompted");
  }

  /**
   * @return true if the user has been prompted to download an optional update
   */
  public boolean isOptionalUpdatePrompted() {
    return getBoolean("optional_update_prompted");
  }

  /**
   * Get the last version the user has seen.
   *
   * @return the most recently seen version
   */
  public String getLastSeenVersion() {
    return getString("last_seen_version");
  }

  /**
   * Set the last version the user has seen.
   *
   * @param version the most recently seen version
   */
  public void setLastSeenVersion(String version) {
    saveString(version, "last_seen_version");
  }

  /**
   * Get the minimum version from the backend.
   *
   * @return the minimum version from the backend
   */
  public String getMinimumVersionFromBackend() {
    return getString("minimum_version_from_backend");
  }

  /**
   * Set the minimum version from the backend.
   *
   * @param version the minimum version from the backend
   */
  public void setMinimumVersionFromBackend(String version) {
    saveString(version, "minimum_version_from_backend");
  }

  /**
   * Get the latest version available from the backend.
   *
   * @return the latest version from the backend
   */
  public String getCurrentVersionFromBackend() {
    return getString("current_version_from_backend");
  }

  /**
   * Set the latest version available from the backend.
   *
   * @param version the latest version from the backend
   */
  public void setCurrentVersionFromBackend(String version) {
    saveString(version, "current_version_from_backend");
  }

  protected void saveBoolean(boolean value, String key) {
    prefs.edit().putBoolean(key, value).apply();
  }

  /**
   * Unlike isNotificationSoundEnabled and its peers, this has no resource default, so an unset key
   * is false.
   */
  protected boolean getBoolean(String key) {
    return prefs.getBoolean(key, false);
  }

  protected void saveString(String value, String key) {
    prefs.edit().putString(key, value).apply();
  }

  protected String getString(String key) {
    // Returns null when the key was never written or was removed.
    return prefs.getString(key, null);
  }

  public boolean isQuietModeEnabled() {
    return getBoolean(quietModeEnabledKey);
  }

  public long getSnoozeUntil() {
    // Returns -1 while no snooze is stored. setNotificationState removes this key when it turns
    // notifications On or Off.
    return prefs.getLong(snoozeUntilKey, -1);
  }

  public NotificationState getNotificationState() {
    return  getNotificationStateAt(System.currentTimeMillis());
  }

  public boolean isShakeReportingEnabled() {
    return getBoolean(shakeReportingEnabledKey);
  }

  public SensitivityLevel getShakeSensitivity() {
    SensitivityLevel level = SensitivityLevel.Medium;
    // equals is called on the resource strings, so a null stored value matches neither and the
    // level stays Medium.
    String sensitivityValue = getString(shakeSensitivityKey);
    if (shakeSensitivityLowValue.equals(sensitivityValue)) {
      level = SensitivityLevel.Low;
    } else if (shakeSensitivityHighValue.equals(sensitivityValue)) {
      level = SensitivityLevel.High;
    }
    return level;
  }

  /**
   * Checks run in priority order. Disabled gives Off whatever else is set, an active snooze beats
   * quiet mode, quiet mode defers to computeScheduledState, and otherwise the state is On. The
   * enabled flag defaults to true when unset. Example: with notifications enabled and snoozeUntil
   * 5000, a when of 4999 gives Snoozed, while 5000 falls through to quiet mode or On.
   */
  public NotificationState getNotificationStateAt(long when) {
    boolean enabled = prefs.getBoolean(notificationsEnabledKey, true);
    boolean quietModeOn = prefs.getBoolean(quietModeEnabledKey, false);
    long snoozeUntil = prefs.getLong(snoozeUntilKey, -1L);
    NotificationState state = NotificationState.Off;
    if (enabled) {
      // snoozeUntil must be positive, so the -1 default never counts as a snooze.
      if ((snoozeUntil > 0) && (when < snoozeUntil)) {
        state = NotificationState.Snoozed;
      } else if (quietModeOn) {
        state = computeScheduledState(when);
      } else {
        state = NotificationState.On;
      }
    } else {
      state = NotificationState.Off;
    }
    return state;
  }

  /**
   * All changes go into one editor and are committed synchronously; the result tells whether the
   * write succeeded. On clears any snooze but leaves quiet mode as it is. Off also switches quiet
   * mode off. Snoozed enables notifications and stores the deadline.
   */
  public boolean setNotificationState(NotificationState state, long snoozeUntil) {
    SharedPreferences.Editor editor = prefs.edit();
    switch (state) {
      case On:
        editor.putBoolean(notificationsEnabledKey, true).remove(snoozeUntilKey);
        break;
      case Off:
        editor.putBoolean(notificationsEnabledKey, false).putBoolean(quietModeEnabledKey, false).remove(snoozeUntilKey);
        break;
      case Snoozed:
        editor.putBoolean(notificationsEnabledKey, true).putLong(snoozeUntilKey, snoozeUntil);
        // getNotificationState reads the stored preferences, not this editor's pending edits, so
        // it sees the state from before this snooze is written. If an older snooze is still in
        // force, it returns Snoozed and the quiet-mode check is skipped.
        NotificationState scheduledState = getNotificationState();
        if ((NotificationState.ScheduledOff.equals(scheduledState)) &&
            (TimeUtils.minutesOfDay(snoozeUntil) < getQuietModeEnd())) {
          // Cancel quiet time because the snooze expires before the quiet period ends
          editor.putBoolean(quietModeEnabledKey, false);
        }
        break;
    }
    return editor.commit();
  }

  /**
   * The window is stored in both branches, so the chosen times persist even when they switch
   * notifications off.
   */
  public boolean setQuietMode(boolean enabled, int start, int end) {
    if (enabled && start == end) {
      // An empty quiet range turns notifications and quiet mode off
      return prefs.edit().putBoolean(notificationsEnabledKey, false)
          .putBoolean(quietModeEnabledKey, false)
          .putInt(quietModeStartKey, start)
          .putInt(quietModeEndKey, end)
          .commit();
    }
    return prefs.edit().putBoolean(quietModeEnabledKey, enabled)
        .putInt(quietModeStartKey, start)
        .putInt(quietModeEndKey, end)
        .commit();
  }

  /**
   * Looks only at the stored window. It ignores the enabled flag, any snooze and the quiet-mode
   * switch, which getNotificationStateAt checks before calling it.
   */
  public NotificationState computeScheduledState(long when) {
    NotificationState state = NotificationState.Off;
    int start = getQuietModeStart();
    int end = getQuietModeEnd();
    // The quiet period may wrap past midnight when end is not after start
    int currentMinutes = TimeUtils.minutesOfDay(when);
    // Example of the wrapped branch: with start 1320 and end 420, a minutesOfDay result of 480
    // gives ScheduledOn and 60 gives ScheduledOff. When start equals end, the ScheduledOn range in
    // the wrapped branch is empty, so the result is always ScheduledOff.
    if (end > start) {
      if ((currentMinutes >= start) && (currentMinutes < end)) {
        state = NotificationState.ScheduledOff;
      } else {
        state = NotificationState.ScheduledOn;
      }
    } else {
      if ((currentMinutes >= end) && (currentMinutes < start)) {
        state = NotificationState.ScheduledOn;
      } else {
        state = NotificationState.ScheduledOff;
      }
    }
    return state;
  }

  public int getQuietModeEnd() {
    // Falls back to the resource default read in the constructor when no end has been stored.
    return prefs.getInt(quietModeEndKey, defaultQuietEnd);
  }

  public int getQuietModeStart() {
    return prefs.getInt(quietModeStartKey, defaultQuietStart);
  }

  public boolean isNotificationSoundEnabled() {
    return prefs.getBoolean(notificationSoundKey, defaultNotificationSound);
  }

  public boolean isNotificationVibrateEnabled() {
    return prefs.getBoolean(notificationVibrateKey, defaultNotificationVibrate);
  }

  public Set<String> getFileAttachmentBlacklist() {
    // Returns null, not an empty set, when no list is stored, so callers must handle the two cases
    // separately.
    return prefs.getStringSet("file_attachment_blacklist", null);
  }

  public Set<String> getFileAttachmentWhitelist() {
    return prefs.getStringSet("file_attachment_whitelist", null);
  }

  public long getFileAttachmentMaxSize() {
    // Returns -1 when no limit has been stored.
    return prefs.getLong("file_attachment_max_size", -1);
  }

  /**
   * Set by the first getInstance call and then returned by every later call in the process.
   */
  private static AppPreferences instance;

  /**
   * synchronized, so concurrent first calls perform only one component lookup. The instance comes
   * from the application component's getTokenStore, reached through the application context of
   * whatever context is passed.
   */
  public static synchronized AppPreferences getInstance(Context context) {
    if (instance == null) {
      instance = ComponentUtils.getComponent(context.getApplicationContext(),
        ChimeApplication.AppComponent.class).getTokenStore();
    }
    return instance;
  }
}
