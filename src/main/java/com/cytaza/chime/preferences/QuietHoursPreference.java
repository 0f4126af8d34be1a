/*
 * Shows a dialog for editing a quiet-hours schedule and stores the result through the injected
 * AppPreferences. The constructor injects settings and analytics before the framework can ask for
 * the summary. Each time the dialog binds, it loads the enabled flag and the start and end minute
 * values into startTime and endTime, which act as an editing buffer. The time pickers and the
 * checkbox change only that buffer and the on-screen controls. Only a positive close writes the
 * buffer back to settings, records the analytics property for signed-in users, and notifies
 * dependents and listeners.
 */
package com.cytaza.chime.preferences;

import android.app.TimePickerDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.common.base.Strings;
import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.R;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.injection.module.ContextModule;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.common.store.TimeUtils;
import com.cytaza.chime.common.store.TimeUtils.TimeOfDay;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.TimeFormatUtils;

public class QuietHoursPreference extends DialogPreference {

    /**
     * Package-private so the members injector in this package can assign them. They stay null
     * until the constructor's inject call.
     */
    AppPreferences settings;
    MixpanelTracker analytics;
    private Injector injector;

    private CheckBox stateCheckBox;
    private TextView startTimeView;
    private TextView endTimeView;

    private TextView offWarningView;

    /**
     * Working copy of the schedule. These are reloaded from settings on every bind, so picks made
     * in a cancelled dialog are dropped the next time it opens.
     */
    private TimeOfDay startTime;
    private TimeOfDay endTime;

    public QuietHoursPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getSummary and onBindDialogView both dereference settings, so injection has to finish
        // here before either can run.
        getInjector(context).inject(this);
    }

    /**
     * Builds the component on the first call and caches it in the field. The application component
     * is looked up from the application context, while the module wraps the context passed in.
     */
    private Injector getInjector(Context context) {
        if (injector == null) {
            injector = QuietHoursComponent.builder()
                    .setComponent(ComponentUtils.getComponent(context.getApplicationContext(),
                            ChimeApplication.AppComponent.class))
                    .setModule(new QuietHoursModule(context))
                    .build();
        }
        return injector;
    }

    @Override
    protected View onCreateDialogView() {
        // Inflated with no parent. The layout must contain the four ids looked up in
        // onBindDialogView, or the casts and setters there fail.
        return LayoutInflater.from(getContext()).inflate(R.layout.settings_notifications_quiet_mode, null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        this.stateCheckBox = (CheckBox) view.findViewById(R.id.quiet_hours_state);
        this.startTimeView = (TextView) view.findViewById(R.id.quiet_hours_start);
        this.endTimeView = (TextView) view.findViewById(R.id.quiet_hours_end);
        this.offWarningView = (TextView) view.findViewById(R.id.notification_mode_off_warning);

        // The listeners are attached before the stored state is applied. If setChecked then
        // changes the box, CheckedChangeListener repeats the same enable and activate calls, which
        // is harmless.
        this.stateCheckBox.setOnCheckedChangeListener(new CheckedChangeListener());
        TimeClickListener timeClickListener = new TimeClickListener();
        this.startTimeView.setOnClickListener(timeClickListener);
        this.endTimeView.setOnClickListener(timeClickListener);

        setControlsChecked(settings.isQuietModeEnabled());
        int startMinutes = settings.getQuietModeStart();
        int endMinutes = settings.getQuietModeEnd();
        // Stored minute values are turned into hour and minute pairs, because the pickers and the
        // labels work with TimeOfDay.
        this.startTime = TimeUtils.toTimeOfDay(startMinutes);
        this.endTime = TimeUtils.toTimeOfDay(endMinutes);
        // This must come after both time fields are assigned, because updateTimeLabels reads their
        // hour and minute.
        updateTimeLabels();

        // The checkbox's compound left padding is added to each time label so the label text lines
        // up with the checkbox's text and not with its box.
        startTimeView.setPadding(
                startTimeView.getPaddingLeft() + stateCheckBox.getCompoundPaddingLeft(),
                startTimeView.getPaddingTop(),
                startTimeView.getPaddingRight(),
                startTimeView.getPaddingBottom());

        endTimeView.setPadding(
                endTimeView.getPaddingLeft() + stateCheckBox.getCompoundPaddingLeft(),
                endTimeView.getPaddingTop(),
                endTimeView.getPaddingRight(),
                endTimeView.getPaddingBottom());
    }

    @Override
    public CharSequence getSummary() {
        String summary;
        if (settings.isQuietModeEnabled()) {
            String start = formatMinutes(settings.getQuietModeStart());
            String end = formatMinutes(settings.getQuietModeEnd());
            summary = getContext().getString(R.string.settings_notifications_quiet_mode_on_format, start, end);
        } else {
            summary = getContext().getString(R.string.settings_notifications_quiet_mode_off);
        }
        return summary;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // A negative or dismissed close skips everything below, discarding any picker or checkbox
        // changes.
        if (positiveResult) {
            boolean state = stateCheckBox.isChecked();
            int start = TimeUtils.toMinutes(startTime.hour, startTime.minute);
            int end = TimeUtils.toMinutes(endTime.hour, endTime.minute);

            // The settings are saved first because trackScheduleChange reads isQuietModeEnabled
            // back from them.
            settings.setQuietMode(state, start, end);
            trackScheduleChange();
            // Passing state as the disable flag turns dependent preferences off when quiet hours
            // are on. notifyChanged then makes the list re-read getSummary.
            notifyDependencyChange(state);
            notifyChanged();
        }
    }

    private void trackScheduleChange() {
        // A null or empty user id counts as signed out, and in that case no property is sent.
        boolean isSignedIn = !Strings.isNullOrEmpty(AccountUtils.getUserId(getContext()));
        if (isSignedIn) {
            analytics.setPeopleProperty("Scheduled Quiet Hours", settings.isQuietModeEnabled());
        }
    }

    /**
     * Converts a minute count into a timestamp and formats it with the app's time formatter.
     */
    private String formatMinutes(int minutes) {
        return TimeFormatUtils.formatTime(getContext(), TimeUtils.timestampForMinutes(minutes));
    }

    private String formatHourMinute(int hour, int minute) {
        return formatMinutes(TimeUtils.toMinutes(hour, minute));
    }

    /**
     * The time labels are enabled and activated only while quiet hours are checked, so they cannot
     * be tapped when the feature is off.
     */
    private void setControlsChecked(boolean state) {
        this.stateCheckBox.setChecked(state);
        this.startTimeView.setEnabled(state);
        this.endTimeView.setEnabled(state);
        this.startTimeView.setActivated(state);
        this.endTimeView.setActivated(state);
    }

    private void updateTimeLabels() {
        String startString = formatHourMinute(startTime.hour, startTime.minute);
        String endString = formatHourMinute(endTime.hour, endTime.minute);
        int startMinutes = TimeUtils.toMinutes(startTime.hour, startTime.minute);
        int endMinutes = TimeUtils.toMinutes(endTime.hour, endTime.minute);

        this.startTimeView.setText(
                getContext().getString(R.string.settings_notifications_quiet_mode_start_format, startString));
        this.endTimeView.setText(
                getContext().getString(R.string.settings_notifications_quiet_mode_end_format, endString));
        // The warning shows only when start and end give the same minute count, for example when
        // both pickers are set to the same hour and minute.
        this.offWarningView.setVisibility(startMinutes != endMinutes ? View.GONE : View.VISIBLE);
    }

    /**
     * One instance serves both labels. A view identity check decides which time to edit, and the
     * picker opens at the current working value using the system's 24-hour setting.
     */
    private class TimeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Context context = getContext();
            boolean is24Hour = DateFormat.is24HourFormat(context);
            TimePickerDialog picker;
            if (v == startTimeView) {
                TimePickerDialog.OnTimeSetListener listener = new TimeSetListener(true);
                picker = new TimePickerDialog(context, listener, startTime.hour, startTime.minute, is24Hour);
            } else {
                TimePickerDialog.OnTimeSetListener listener = new TimeSetListener(false);
                picker = new TimePickerDialog(context, listener, endTime.hour, endTime.minute, is24Hour);
            }
            picker.show();
        }
    }

    /**
     * Writes the picked time into the working copy only. Nothing reaches settings until the dialog
     * closes positively.
     */
    private class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

        private final boolean isStartTime;

        private TimeSetListener(boolean isStartTime) {
            this.isStartTime = isStartTime;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (isStartTime) {
                startTime = new TimeOfDay(hourOfDay, minute);
            } else {
                endTime = new TimeOfDay(hourOfDay, minute);
            }

            // Refreshes both labels and the equal-times warning for the new value.
            updateTimeLabels();
        }
    }

    /**
     * Only toggles the controls. The checked state is read from the checkbox and saved in
     * onDialogClosed.
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setControlsChecked(isChecked);
        }
    }

    /**
     * Supplies the context to ContextModule so that the component's ContextFactory can provide it.
     */
    public static class QuietHoursModule extends ContextModule {
        public QuietHoursModule(Context context) {
            super(context);
        }
    }

    /**
     * Implemented by QuietHoursComponent and used once from the constructor through getInjector.
     */
    public interface Injector {
        void inject(QuietHoursPreference preference);
    }
}
