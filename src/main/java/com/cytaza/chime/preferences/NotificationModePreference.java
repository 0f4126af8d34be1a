/*
 * Shows the notification mode as a dialog preference: a radio group with on, off, three fixed
 * snoozes, a keep-current snooze and a snooze until the quiet period ends. Binding the dialog
 * reads the current state from AppPreferences to label, show and check the buttons and to fill
 * hints per option, warning when a choice would land in a scheduled-off period. A positive close
 * writes the chosen state and snooze end, sends an analytics event, cancels the resume alarm for
 * modes that never resume by themselves, and notifies dependents. Settings and analytics are
 * injected in the constructor, and the other methods rely on them.
 */
package com.cytaza.chime.preferences;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.preference.DialogPreference;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.R;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.injection.module.ContextModule;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.common.store.TimeUtils;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.TimeFormatUtils;

import java.util.HashMap;
import java.util.Map;

public class NotificationModePreference extends DialogPreference {

    /**
     * These views are assigned in onBindDialogView; onDialogClosed reads modeGroup, so the dialog
     * must have been bound first.
     */
    private RadioGroup modeGroup;
    private RadioButton snoozeUntilResumedButton;
    private RadioButton snoozeKeepCurrentButton;
    private RadioButton onButton;
    private RadioButton offButton;
    /**
     * Keyed by radio button id so the checked-change listener can find a hint from checkedId; each
     * bind overwrites the previous views.
     */
    private final Map<Integer, TextView> hintViews = new HashMap<>();
    private final int defaultHintColor;
    private final int warningHintColor;
    private PreferenceInjector component;

    AppPreferences settings;

    MixpanelTracker analytics;

    public NotificationModePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Injection must come first because getSummary and every dialog method read settings.
        getComponent(context).inject(this);
        this.defaultHintColor = context.getResources().getColor(R.color.notification_mode_hint_color);
        this.warningHintColor = context.getResources().getColor(R.color.notification_mode_hint_warning_color);
    }

    /**
     * Combines the application's AppComponent with a PreferenceModule wrapping the given context;
     * the result is cached in component.
     */
    private PreferenceInjector getComponent(Context context) {
        if (component == null) {
            component = NotificationModeComponent.builder()
                    .setComponent(ComponentUtils.getComponent(context.getApplicationContext(), ChimeApplication.AppComponent.class))
                    .setModule(new PreferenceModule(context))
                    .build();
        }
        return component;
    }

    public interface PreferenceInjector {
        void inject(NotificationModePreference preference);
    }

    @Override
    public CharSequence getSummary() {
        CharSequence summary;
        // For Snoozed the end time picks the format: an end later today uses the plain format, one
        // past midnight the tomorrow format; Off and any other state fall to default.
        switch (settings.getNotificationState()) {
            case On:
                summary = getContext().getString(R.string.settings_notification_status_on);
                break;
            case ScheduledOn:
                summary = getContext().getString(R.string.settings_notification_status_quiet_on);
                break;
            case ScheduledOff:
                summary = getContext().getString(R.string.settings_notification_status_quiet_off);
                break;
            case Snoozed:
                long until = settings.getSnoozeUntil();
                String time = TimeFormatUtils.formatTime(getContext(), until);
                int format = TimeFormatUtils.isToday(until) ? R.string.settings_notification_status_snoozed_format :
                        R.string.settings_notification_status_snoozed_tomorrow_format;
                summary = getContext().getString(format, time);
                break;
            default:
                summary = getContext().getString(R.string.settings_notification_status_off);
        }
        return summary;
    }

    @Override
    protected View onCreateDialogView() {
        // Inflated without a parent; the dialog attaches the view itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.settings_notification_mode, null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        modeGroup = (RadioGroup) view.findViewById(R.id.notification_mode_group);
        snoozeUntilResumedButton = (RadioButton) view.findViewById(R.id.notification_mode_snooze_until_resumed);
        snoozeKeepCurrentButton = (RadioButton) view.findViewById(R.id.notification_mode_snooze_keep_current);
        onButton = (RadioButton) view.findViewById(R.id.notification_mode_on);
        offButton = (RadioButton) view.findViewById(R.id.notification_mode_off);

        hintViews.put(R.id.notification_mode_on, (TextView) view.findViewById(R.id.notification_mode_on_hint));
        hintViews.put(R.id.notification_mode_off, (TextView) view.findViewById(R.id.notification_mode_off_hint));
        hintViews.put(R.id.notification_mode_snooze_30_minutes, (TextView) view.findViewById(R.id.notification_mode_snooze_30_minutes_hint));
        hintViews.put(R.id.notification_mode_snooze_1_hour, (TextView) view.findViewById(R.id.notification_mode_snooze_1_hour_hint));
        hintViews.put(R.id.notification_mode_snooze_4_hours, (TextView) view.findViewById(R.id.notification_mode_snooze_4_hours_hint));
        hintViews.put(R.id.notification_mode_snooze_keep_current, (TextView) view.findViewById(R.id.notification_mode_snooze_keep_current_hint));
        hintViews.put(R.id.notification_mode_snooze_until_resumed, (TextView) view.findViewById(R.id.notification_mode_snooze_until_resumed_hint));

        // The listener is attached before updateModeButtons checks a button, so that first check
        // already reveals the matching hint.
        modeGroup.setOnCheckedChangeListener(new ModeCheckedChangeListener(this));

        // Needs onButton and hintViews filled, so it must follow the lookups above.
        applyHintPadding();

        AppPreferences.NotificationState state = settings.getNotificationState();

        // Hint texts and snooze labels are filled here before updateModeButtons checks a button
        // and makes its hint visible.
        updateSnoozeButtons(state);
        updateModeButtons(state);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Starts true; among positive results only the Off choice leaves it true, so dependents
        // are disabled just for Off.
        boolean disableDependents = true;
        if (positiveResult) {
            switch (modeGroup.getCheckedRadioButtonId()) {
                case R.id.notification_mode_off: {
                    settings.setNotificationState(AppPreferences.NotificationState.Off, -1);
                    trackOverride(false);
                    break;
                }
                case R.id.notification_mode_on: {
                    settings.setNotificationState(AppPreferences.NotificationState.On, -1);
                    trackOverride(false);
                    disableDependents = false;
                    break;
                }
                // snoozeEndTime of 1,800,000 ms gives now plus 30 minutes, and analytics records
                // an Interval of 30.
                case R.id.notification_mode_snooze_30_minutes: {
                    settings.setNotificationState(AppPreferences.NotificationState.Snoozed,
                            snoozeEndTime(DateUtils.MINUTE_IN_MILLIS * 30));
                    trackOverride(true, DateUtils.MINUTE_IN_MILLIS * 30);
                    disableDependents = false;
                    break;
                }
                case R.id.notification_mode_snooze_1_hour: {
                    settings.setNotificationState(AppPreferences.NotificationState.Snoozed,
                            snoozeEndTime(DateUtils.HOUR_IN_MILLIS));
                    trackOverride(true, DateUtils.HOUR_IN_MILLIS);
                    disableDependents = false;
                    break;
                }
                case R.id.notification_mode_snooze_4_hours: {
                    settings.setNotificationState(AppPreferences.NotificationState.Snoozed,
                            snoozeEndTime(DateUtils.HOUR_IN_MILLIS * 4));
                    trackOverride(true, DateUtils.HOUR_IN_MILLIS * 4);
                    disableDependents = false;
                    break;
                }
                case R.id.notification_mode_snooze_until_resumed: {
                    // An argument of -1 makes snoozeEndTime use defaultSnoozeEnd; execution then
                    // falls into default, which also covers the keep-current button and leaves the
                    // stored state untouched.
                    settings.setNotificationState(AppPreferences.NotificationState.Snoozed, snoozeEndTime(-1));
                    trackOverride(true);
                }
                // falls through
                default:
                    disableDependents = false;
                    break;
            }
            // Modes that never resume by themselves need no pending resume alarm
            if (!settings.getNotificationState().resumesAutomatically) {
                // cancel matches a pending intent built the same way, so it clears any pending
                // resume alarm.
                PendingIntent sender = IntentUtils.createBroadcastPendingIntent(getContext());
                ((AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE)).cancel(sender);
            }
            // notifyChanged follows so the summary is redrawn from the new state.
            notifyDependencyChange(disableDependents);
            notifyChanged();
        }
    }

    @Override
    public boolean shouldDisableDependents() {
        // True only while the stored state is Off, matching the disableDependents result chosen in
        // onDialogClosed.
        return AppPreferences.NotificationState.Off.equals(settings.getNotificationState());
    }

    /**
     * Sends nothing when there is no user id; enable is true for snooze choices and false for
     * plain on or off.
     */
    private void trackOverride(boolean enable, long intervalInMillis) {
        String userId = AccountUtils.getUserId(getContext());
        if (!Strings.isNullOrEmpty(userId)) {
            analytics.identify(userId);
            String status = enable ? "On" : "Off";
            org.json.JSONObject props = analytics.addJsonProperty(null, "Setting", status);
            // Converts to whole minutes: 4 hours is 14,400,000 ms, giving "240"; a negative
            // interval omits the Interval property.
            if (intervalInMillis > 0) {
                long interval = intervalInMillis / DateUtils.MINUTE_IN_MILLIS;
                analytics.addJsonProperty(props, "Interval", Long.toString(interval));
            }
            analytics.track("Overrode Notifications", props);
        }
    }

    private void trackOverride(boolean enable) {
        trackOverride(enable, -1);
    }

    private long snoozeEndTime(long forIntervalInMillis) {
        // A positive interval counts from now; zero or a negative value falls back to the end of
        // the quiet period.
        long endTime = forIntervalInMillis > 0 ? System.currentTimeMillis() + forIntervalInMillis : defaultSnoozeEnd();
        return endTime;
    }

    // End of the current quiet period; it ends the next day when the end lies before the start
    private long defaultSnoozeEnd() {
        int start = settings.getQuietModeStart();
        int end = settings.getQuietModeEnd();
        // With a start of 1320 and an end of 420, end < start, so the second argument is true.
        return TimeUtils.timestampForMinutes(end, end < start);
    }

    /**
     * Returns the on button's label and hint string ids: with quiet mode enabled they depend on
     * whether the schedule is ScheduledOn right now, otherwise the plain on pair.
     */
    private Pair<Integer, Integer> getStatusLabels() {
        Pair<Integer, Integer> result;
        if (settings.isQuietModeEnabled()) {
            AppPreferences.NotificationState scheduled =
                    settings.computeScheduledState(System.currentTimeMillis());
            if (AppPreferences.NotificationState.ScheduledOn.equals(scheduled)) {
                result = new Pair<>(R.string.settings_notification_status_quiet_on,
                        R.string.settings_notification_status_quiet_on_hint);
            } else {
                result = new Pair<>(R.string.settings_notification_status_quiet_off,
                        R.string.settings_notification_status_quiet_off_hint);
            }
        } else {
            result =
                    new Pair<>(R.string.settings_notification_status_on, R.string.settings_notification_status_on_hint);
        }
        return result;
    }

    private void updateModeButtons(AppPreferences.NotificationState state) {
        // All three states that deliver notifications map to the on button; Off and any other
        // unlisted state check the off button.
        switch (state) {
            case ScheduledOff:
            case ScheduledOn:
            case On: {
                onButton.setChecked(true);
                break;
            }
            case Snoozed: {
                snoozeKeepCurrentButton.setChecked(true);
                break;
            }
            default: {
                offButton.setChecked(true);
                break;
            }
        }
    }

    private void updateSnoozeButtons(AppPreferences.NotificationState state) {
        long defaultEnd = defaultSnoozeEnd();
        long currentEnd = settings.getSnoozeUntil();

        // Until-resumed appears only during ScheduledOn and only when the current snooze end
        // differs from the quiet period end, so it never duplicates the keep-current choice.
        boolean showSnoozeUntilResumed = AppPreferences.NotificationState.ScheduledOn.equals(state)
                && currentEnd != defaultEnd;

        int currentFormat =
                TimeFormatUtils.isToday(currentEnd) ?
                        R.string.settings_notification_mode_snooze_until_time_format :
                        R.string.settings_notification_mode_snooze_until_time_tomorrow_format;
        int defaultFormat =
                TimeFormatUtils.isToday(defaultEnd) ?
                        R.string.settings_notification_mode_snooze_until_time_format :
                        R.string.settings_notification_mode_snooze_until_time_tomorrow_format;

        String currentLabel = getContext().getString(currentFormat, TimeFormatUtils.formatTime(getContext(), currentEnd));
        String defaultLabel = getContext().getString(defaultFormat, TimeFormatUtils.formatTime(getContext(), defaultEnd));

        snoozeUntilResumedButton.setVisibility(showSnoozeUntilResumed ? View.VISIBLE : View.GONE);
        // Keep-current shows only while the stored snooze end is still in the future; once it has
        // passed, the button is hidden.
        snoozeKeepCurrentButton.setVisibility(currentEnd > System.currentTimeMillis() ? View.VISIBLE : View.GONE);

        snoozeUntilResumedButton.setText(defaultLabel);
        snoozeKeepCurrentButton.setText(currentLabel);

        updateHints(state);
    }

    // Aligns the hint texts with the radio button labels
    private void applyHintPadding() {
        for (TextView hint : hintViews.values()) {
            // The offset adds the button's own padding to its compound padding, which covers the
            // radio drawable; top, right and bottom keep the hint's values.
            hint.setPadding(onButton.getPaddingLeft() + onButton.getCompoundPaddingLeft(),
                    hint.getPaddingTop(), hint.getPaddingRight(), hint.getPaddingBottom());
        }
    }

    private void updateHints(AppPreferences.NotificationState state) {
        // Only the on, off and three fixed snooze hints are refreshed here; the keep-current and
        // until-resumed hints keep their layout text.
        Pair<Integer, Integer> labels = getStatusLabels();
        onButton.setText(labels.first);
        hintViews.get(R.id.notification_mode_on).setText(labels.second);

        updateOffHint(state);
        updateSnooze30Hint(state);
        updateSnooze1HourHint(state);
        updateSnooze4HoursHint(state);
    }

    private void updateOffHint(AppPreferences.NotificationState state) {
        TextView offHint = hintViews.get(R.id.notification_mode_off);
        // Choosing off while quiet mode is enabled and the state is not already Off overrides the
        // schedule, so the hint warns in the warning color.
        if (!AppPreferences.NotificationState.Off.equals(state) && settings.isQuietModeEnabled()) {
            offHint.setText(R.string.settings_notification_status_off_override_hint);
            offHint.setTextColor(warningHintColor);
        } else {
            offHint.setText(R.string.settings_notification_status_off_hint);
            offHint.setTextColor(defaultHintColor);
        }
    }

    private void updateSnooze30Hint(AppPreferences.NotificationState state) {
        TextView snooze30Hint = hintViews.get(R.id.notification_mode_snooze_30_minutes);
        // Each fixed snooze warns when its end falls in a scheduled-off period; otherwise it shows
        // the end time.
        if (isScheduledOffAt(DateUtils.MINUTE_IN_MILLIS * 30)) {
            snooze30Hint.setText(R.string.settings_notification_status_snooze_30_minutes_override_hint);
            snooze30Hint.setTextColor(warningHintColor);
        } else {
            setSnoozeHint(snooze30Hint, DateUtils.MINUTE_IN_MILLIS * 30);
        }
    }

    private void updateSnooze1HourHint(AppPreferences.NotificationState state) {
        TextView snooze1Hour = hintViews.get(R.id.notification_mode_snooze_1_hour);
        if (isScheduledOffAt(DateUtils.HOUR_IN_MILLIS)) {
            snooze1Hour.setText(R.string.settings_notification_status_snooze_1_hour_override_hint);
            snooze1Hour.setTextColor(warningHintColor);
        } else {
            setSnoozeHint(snooze1Hour, DateUtils.HOUR_IN_MILLIS);
        }
    }

    private void updateSnooze4HoursHint(AppPreferences.NotificationState state) {
        TextView snooze4Hours = hintViews.get(R.id.notification_mode_snooze_4_hours);
        if (isScheduledOffAt(DateUtils.HOUR_IN_MILLIS * 4)) {
            snooze4Hours.setText(R.string.settings_notification_status_snooze_4_hours_override_hint);
            snooze4Hours.setTextColor(warningHintColor);
        } else {
            setSnoozeHint(snooze4Hours, DateUtils.HOUR_IN_MILLIS * 4);
        }
    }

    private boolean isScheduledOffAt(long interval) {
        AppPreferences.NotificationState scheduled =
                settings.getNotificationStateAt(System.currentTimeMillis() + interval);
        // Always false while quiet mode is disabled, whatever state getNotificationStateAt
        // reports.
        return settings.isQuietModeEnabled() && AppPreferences.NotificationState.ScheduledOff.equals(scheduled);
    }

    /**
     * Resets the color because the views are reused and may still carry the warning color from an
     * earlier refresh.
     */
    private void setSnoozeHint(TextView hint, long interval) {
        int format = getSnoozeHintFormat(interval);
        String time = TimeFormatUtils.formatTime(getContext(), System.currentTimeMillis() + interval);
        hint.setText(getContext().getString(format, time));
        hint.setTextColor(defaultHintColor);
    }

    private int getSnoozeHintFormat(long interval) {
        // At 23:00 a 4-hour snooze ends at 03:00 the next day, so the tomorrow format is chosen.
        return TimeFormatUtils.isToday(System.currentTimeMillis() + interval) ?
                R.string.settings_notification_mode_snooze_hint_format :
                R.string.settings_notification_mode_snooze_tomorrow_hint_format;
    }

    public static class PreferenceModule extends ContextModule {
        public PreferenceModule(Context context) {
            super(context);
        }
    }

    // Shows only the hint belonging to the checked mode
    private static class ModeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Holds the preference to reach its hintViews map when the checked button changes.
         */
        private final NotificationModePreference notificationPreference;

        private ModeCheckedChangeListener(NotificationModePreference preference) {
            this.notificationPreference = preference;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Every hint is hidden first; an id with no mapped hint, such as -1 when the group is
            // cleared, then leaves all of them hidden.
            for (TextView hint : notificationPreference.hintViews.values()) {
                hint.setVisibility(View.GONE);
            }
            TextView hintView = notificationPreference.hintViews.get(checkedId);
            if (hintView != null) {
                hintView.setVisibility(View.VISIBLE);
            }
        }
    }
}
