package com.cytaza.chime.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.R;
import com.cytaza.chime.common.ActivityTrackingApplication;
import com.cytaza.chime.common.BroadcastActions;
import com.cytaza.chime.common.injection.Provider;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.ScreenshotUtils;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.auth.utils.ChimeAuthApi;
import com.cytaza.chime.receivers.AsyncErrorBroadcastReceiver;
import com.cytaza.chime.sdk.exceptions.rest.jivew.auth.IdentityOAuthEncryptionRequiredException;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.AsyncErrorUtils;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.UriUtils;
import com.squareup.seismic.ShakeDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is an {@link Activity} subclass that will be the parent class for almost all activities used in the application.
 * This allows children {@link Activity}s to make use of some common functionality, including:
 * <ul>
 *     <li>Asynchronous error handling.</li>
 *     <li>These will show errors that have happened in the background since the last set of {@link Activity}s were in focus.</li>
 * </ul>
 */
public abstract class ChimeActivity extends AppCompatActivity implements Provider, ShakeDetector.Listener {
    /**
     * session, logger, shakeDetector and sensorManager are used without null checks from onResume
     * onward, so they must be set before the first resume.
     */
    protected AppPreferences session;
    protected Logger2 logger;
    protected ShakeDetector shakeDetector;
    protected SensorManager sensorManager;
    protected ActivityTrackingApplication appLifecycle;
    /**
     * When true, onPostResume skips the missing-account redirect. The encryption check still runs
     * either way.
     */
    protected boolean skipAuthCheck;

    private ActivityComponent component;
    /**
     * Keeps hearShake to one open dialog at a time. ShakeDialogListener.onDismiss clears it.
     */
    private boolean shakeDialogShown;

    @SuppressLint("SimpleDateFormat")
    protected final DateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    @Override
    public Object get() {
        return getComponent();
    }

    /**
     * Built on the first call and reused for the life of this activity instance; a recreated
     * activity builds a new one. getApplication() must supply the AppComponent that ComponentUtils
     * looks up.
     */
    public com.cytaza.chime.common.injection.component.ActivityComponent getComponent() {
        if (component == null) {
            component = ChimeComponent2.builder()
                    .setComponent(ComponentUtils.getComponent(getApplication(), ChimeApplication.AppComponent.class))
                    .setModule(new ActivityModule())
                    .build();
        }
        return component;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException unless the application extends ActivityTrackingApplication.
        // onResume and onPause both rely on this field being set here.
        appLifecycle = (ActivityTrackingApplication) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Mark this activity as the current activity
        appLifecycle.setCurrentActivity(this);

        // Activate shake detection if enabled
        if (session.isShakeReportingEnabled()) {
            // Sensitivity is reapplied on every resume, so a changed setting takes effect the next
            // time this activity comes to the front.
            shakeDetector.setSensitivity(session.getShakeSensitivity().getValue());
            shakeDetector.start(sensorManager);
        }

        // Check for errors launching the activity
        final Intent activityLaunchIntent = getIntent();
        final AsyncErrorBroadcastReceiver.AsyncError asyncError = activityLaunchIntent.getParcelableExtra("ASYNC_ERROR");
        if (asyncError != null) {
            // getIntent() returns the same intent across resumes. Removing the extra makes the
            // error show once rather than on every resume.
            activityLaunchIntent.removeExtra("ASYNC_ERROR");
            AsyncErrorUtils.showAsyncError(this, asyncError);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // verify that a user is logged in
        if (!skipAuthCheck) {
            if (AccountUtils.getAccount(this) == null) {
                startActivity(IntentUtils.createBootstrapIntent(this));
                // finish() does not end this method, so the encryption check below still runs.
                finish();
            }
        }

        // org customization triggers a full logout
        try {
            // On failure the flag is recorded and a sign-out broadcast is sent. This activity is
            // not finished here.
            ChimeAuthApi.enforceDeviceEncryption(this, session.isClientEncryptionRequired());
        } catch (IdentityOAuthEncryptionRequiredException e) {
            session.setEncryptionCheckFailed(true);
            sendBroadcast(new Intent(BroadcastActions.ACTION_SIGN_OUT));
            logger.error("ChimeActivity", "Organization requires device encryption; logging out.");
        }
    }

    @Override
    protected void onPause() {
        // Mark this activity as no longer in the foreground
        appLifecycle.clearCurrentActivity(this);
        // Deactivate shake detection
        shakeDetector.stop();

        // Clearing the current activity and stopping shake detection both happen before
        // super.onPause(). stop() is called even when start() was skipped because reporting was
        // off.
        super.onPause();
    }

    /**
     * Show a dialog asking the user how they want to process a shake gesture. We ensure that only
     * one dialog shows at a time with a boolean.
     */
    @Override
    public void hearShake() {
        // The setting is checked again at shake time, not only when detection starts.
        if (session.isShakeReportingEnabled() && !shakeDialogShown) {
            // Set before the dialog is built, so further shakes while it is open are ignored.
            shakeDialogShown = true;
            
            // A new listener is made for each dialog, so a previous dialog's choice never carries
            // over. The same object handles both clicks and dismissal.
            ShakeDialogListener listener = new ShakeDialogListener(this);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.chime_activity_shake_detected_title)
                    .setMessage(R.string.chime_activity_shake_detected_message)
                    .setCancelable(true)
                    .setOnDismissListener(listener)
                    .setPositiveButton(R.string.chime_activity_shake_detected_positive_button, listener)
                    .setNeutralButton(R.string.chime_activity_shake_detected_neutral_button, listener)
                    .setNegativeButton(R.string.chime_activity_shake_detected_negative_button, listener)
                    .create()
                    .show();
        }
    }


    /**
     * Sends a bug report by e-mail with a screenshot and a text file containing the logs of the application attached.
     * If the files cannot be written, a mailto intent with the logs as its body is used instead. This is made
     * available to subclasses to allow for the creation of whatever bug reporting mechanism.
     */
    protected void sendBugReport() {
        // The screenshot (.jpg) and log (.txt) share this base name, so the two files from one
        // report pair up under /reports.
        final String fileName = "report-" + fileNameFormat.format(new Date());
        final String subject = getString(R.string.bug_report_email_subject);
        try {
            // Arguments are evaluated in order: the screenshot is written first, then the text
            // file. An IOException from either skips the share intent.
            final Intent intent = IntentUtils.createShareEmailIntent(
                    this,
                    writeScreenshot(fileName),
                    writeReportText(fileName),
                    "support@helpdesk.example",
                    subject);
            IntentUtils.startChooserOrActivity(this, intent, R.string.bug_report_unable_to_send);
        } catch (IOException e) {
            logger.error("ChimeActivity", "Failed to generate bug report files", e);
            // The fallback puts the whole log dump in the mail body, with no attachments.
            final Intent intent = IntentUtils.createMailtoIntent("support@helpdesk.example", subject, logger.getDump());
            IntentUtils.startChooserOrActivity(this, intent, R.string.bug_report_unable_to_send);
        }
    }

    /**
     * Gets the logs and writes them to a text file,
     * then returns the {@link File} that represents the file on disk.
     *
     * @param fileName The filename to use for the text file (do not include the file extension).
     * @return a {@link File} object representing the text file.
     * @throws IOException thrown when the file cannot be written.
     */
    private File writeReportText(final String fileName) throws IOException {
        // Generate the report
        final String report = logger.getDump();
        // Create the file
        final File file = UriUtils.getOrCreateFile(this, fileName + ".txt", "/reports");
        // FileWriter replaces an existing file of the same name rather than adding to it.
        final FileWriter writer = new FileWriter(file);
        try {
            // Write the report
            writer.append(report);
            writer.flush();
        } finally {
            // Close the file
            writer.close();
        }

        return file;
    }

    /**
     * Creates a screenshot of the device and writes it to a file in the reports directory,
     * then returns the {@link File} that represents the file on disk.
     *
     * @param fileName The filename to use for the screenshot (do not include the file extension).
     * @return a {@link File} object representing the screenshot file.
     * @throws IOException thrown when the file cannot be written.
     */
    private File writeScreenshot(final String fileName) throws IOException {
        // Take the screenshot
        final Bitmap map = ScreenshotUtils.capture(this);
        // Create a file to save it to
        final File file = UriUtils.getOrCreateFile(this, fileName + ".jpg", "/reports");
        // FileOutputStream likewise truncates an existing file of the same name.
        final FileOutputStream stream = new FileOutputStream(file);
        try {
            // Save the screenshot
            map.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.flush();
        } finally {
            // Close the stream
            stream.close();
        }
        return file;
    }

    /**
     * The listener for the shake dialog.
     * <ul>
     * <li>{@link android.content.DialogInterface#BUTTON_POSITIVE}: The method {@link #sendBugReport()}
     * will be called.</li>
     * <li>{@link android.content.DialogInterface#BUTTON_NEUTRAL}: The {@link com.cytaza.chime.activities.SettingsActivity}
     * will be opened.</li>
     * <li>{@link android.content.DialogInterface#BUTTON_NEGATIVE}: Nothing else happens.</li>
     * </ul>
     */
    private static class ShakeDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        /**
         * Default the choice into something that's irrelevant so it doesn't keep track of it.
         */
        private int choice = DialogInterface.BUTTON_NEGATIVE;
        /**
         * The activity reference for other field references.
         */
        private final ChimeActivity activity;

        /**
         * Create a new listener.
         *
         * @param activity the activity that contains the dialog. This is used to
         *                 reference the appropriate methods. CANNOT be null.
         */
        public ShakeDialogListener(final ChimeActivity activity) {
            this.activity = activity;
        }

        /**
         * Runs on every dismissal. A dismissal not caused by a button keeps the default choice and
         * does nothing.
         */
        @Override
        public void onDismiss(final DialogInterface di) {
            // Mark the dialog as dismissed
            activity.shakeDialogShown = false;
            // Dispatch the intent depending on what to do
            switch (choice) {
                case DialogInterface.BUTTON_POSITIVE:
                    // return and break end the same way here, since nothing follows the switch.
                    activity.sendBugReport();
                    return;
                case DialogInterface.BUTTON_NEUTRAL:
                    final Intent intent = new Intent(activity, SettingsActivity.class);
                    activity.startActivity(intent);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                default:
            }
        }

        /**
         * Only records the button. dismiss() then triggers onDismiss, which clears the flag and
         * performs the action.
         */
        @Override
        public void onClick(final DialogInterface di, final int which) {
            // Set the choice variable
            choice = which;
            // Dismiss the dialog
            di.dismiss();
        }
    }

    /**
     * Interface that extends the {@link ChimeApplication.AppComponent} so that we can provide certain {@link Activity}
     * instances to other components. An instance is created in {@link ChimeActivity#getComponent()}.
     * <p/>
     * This interface also extends {@link com.cytaza.chime.common.injection.component.ActivityComponent} to allow subclasses to use it to inject their own fields.
     */
    public interface ActivityComponent extends ChimeApplication.AppComponent, com.cytaza.chime.common.injection.component.ActivityComponent {
        /**
         * Getter for the shake detector.
         *
         * @return the shake detector. Cannot be null.
         */
        ShakeDetector getShakeDetector();
    }

    /**
     * Provides this activity and its shake detector to the component.
     */
    public class ActivityModule {
        /**
         * Provides the activity explicitly.
         *
         * @return the activity. Cannot be null.
         */
        public Activity provideActivity() {
            // This and provideContext both return the same enclosing activity instance.
            return ChimeActivity.this;
        }

        /**
         * Provides the activity as the context.
         *
         * @return the activity. Cannot be null.
         */
        public Context provideContext() {
            return ChimeActivity.this;
        }

        /**
         * Provides a {@link ShakeDetector} that reports shakes to this activity.
         *
         * @return the shake detector. Cannot be null.
         */
        public ShakeDetector provideWatcher() {
            // Each call creates a new detector with this activity as its listener. Nothing here
            // makes it shared.
            return new ShakeDetector(ChimeActivity.this);
        }
    }
}
