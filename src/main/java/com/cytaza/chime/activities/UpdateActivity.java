package com.cytaza.chime.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.cytaza.chime.R;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.UpdateCheckUtils;

import java.io.File;
import java.util.Random;

/**
 * This activity informs the user that an update is available
 * and installs it
 *
 */
public class UpdateActivity extends ChimeActivity {

    public interface UpdateComponent extends ActivityComponent {
        void inject(UpdateActivity activity);
    }

    public static class ComponentHolder {}

    /**
     * Local logger used by the download receiver to record failed downloads.
     */
    private Logger2 logger2 = new Logger2();

    private UpdateComponent component;

    private Button installButton;
    private View dismissButton;
    /**
     * Matches ACTION_DOWNLOAD_COMPLETE; registered in onResume and unregistered in onPause.
     */
    private IntentFilter filter;
    private DownloadManager downloadManager;
    /**
     * Non-null only while a download started by downloadUpdate is running; the receiver dismisses
     * it and resets it to null.
     */
    private ProgressDialog progressDialog;
    private BroadcastReceiver downloadReceiver;
    private String clientUrl;
    /**
     * From the OPTIONAL_UPDATE extra, default false; it controls the dismiss button and the
     * preference written in onDestroy.
     */
    private boolean optionalUpdate;
    /**
     * Source for the random query value added by writeReportText.
     */
    protected Random random = new Random();

    @Override
    public Object get() {
        return getUpdateComponent();
    }

    @Override
    public com.cytaza.chime.common.injection.component.ActivityComponent getComponent() {
        return getUpdateComponent();
    }

    /**
     * Builds the component once from the parent activity component, then returns the cached one.
     */
    public UpdateComponent getUpdateComponent() {
        if (component == null) {
            component = UpdateActivityComponent.builder()
                    .setComponent((ActivityComponent) super.getComponent())
                    .build();
        }
        return component;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getUpdateComponent().inject(this);
        setContentView(R.layout.activity_update);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        installButton = (Button) findViewById(R.id.install_update_button);
        installButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startUpdate();
            }
        });

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        final Intent intent = getIntent();
        clientUrl = intent.getStringExtra("CLIENT_URL");

        optionalUpdate = intent.getBooleanExtra("OPTIONAL_UPDATE", false);

        dismissButton = findViewById(R.id.dismiss_update_button);

        // The dismiss button is made visible and wired only for optional updates; otherwise only
        // the install button acts.
        if (optionalUpdate) {
            dismissButton.setVisibility(View.VISIBLE);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        downloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                final DownloadManager.Query query = new DownloadManager.Query();
                // The id is read from the broadcast, -1 if absent, and the query looks up that
                // download's status row.
                final long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                query.setFilterById(id);

                final Cursor cursor = downloadManager.query(query);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        final int status =
                                CursorUtils.getInt(cursor, DownloadManager.COLUMN_STATUS);
                        // On success with a local URI, the APK is opened with ACTION_VIEW and the
                        // package-archive MIME type under request code 1000, and the download id
                        // goes in as an extra.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            final String fileUri =
                                    CursorUtils.getString(cursor, DownloadManager.COLUMN_LOCAL_URI);

                            if (fileUri != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                final Intent updateIntent = new Intent();
                                updateIntent.setAction(Intent.ACTION_VIEW);
                                updateIntent.setDataAndType(Uri.parse(fileUri),
                                        "application/vnd.android.package-archive");
                                updateIntent.putExtra("DOWNLOAD_ID_EXTRA", id);
                                startActivityForResult(updateIntent, 1000);
                            }
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            final int reason =
                                    CursorUtils.getInt(cursor, DownloadManager.COLUMN_REASON);

                            logger2.error("UpdateActivity", "Update failed, error code: "
                                              + reason);

                            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                                    context, R.style.ChimeAlertDialog).setPositiveButton(android.R.string.ok, null);

                            // Insufficient space and missing device share one storage message,
                            // while a file error and an unknown error each get their own. Any
                            // other reason, such as an HTTP status like 404, falls to the network
                            // alert with that number formatted into its message.
                            switch (reason) {
                                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                    alertBuilder.setTitle(R.string.update_activity_storage_alert_title);
                                    alertBuilder.setMessage(R.string.update_activity_insufficient_storage_alert_message);
                                    break;

                                case DownloadManager.ERROR_FILE_ERROR:
                                    alertBuilder.setTitle(R.string.update_activity_storage_alert_title);
                                    alertBuilder.setMessage(R.string.update_activity_unknown_storage_error_alert_message);
                                    break;

                                case DownloadManager.ERROR_UNKNOWN:
                                    alertBuilder.setTitle(R.string.update_activity_unknown_alert_title);
                                    alertBuilder.setMessage(R.string.update_activity_unknown_alert_message);
                                    break;

                                default:
                                    alertBuilder.setTitle(R.string.update_activity_network_alert_title);
                                    alertBuilder.setMessage(getString(
                                            R.string.update_activity_network_alert_message, reason));
                                    break;
                            }

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            alertBuilder.show();
                        }
                    }
                    // Closed whether or not a row was found.
                    cursor.close();
                }
            }
        };

        // Sets the inherited skipAuthCheck flag to true for this activity.
        skipAuthCheck = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        registerReceiver(downloadReceiver, filter);
        final Intent intent = getIntent();

        // The flag is cleared and stored back with setIntent so a later resume does not start the
        // update again.
        if (intent.getBooleanExtra("AUTO_START_UPDATE", false)) {
            intent.putExtra("AUTO_START_UPDATE", false);
            setIntent(intent);
            // Goes through the same click listener as a tap, so startUpdate runs.
            installButton.performClick();
        }
    }

    @Override
    public void onPause() {
        // Download completions that arrive while paused are not handled by this receiver.
        unregisterReceiver(downloadReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Runs on every destroy, whether the update finished, was dismissed or was left.
        UpdateCheckUtils.getInstance(this).saveVersionRange(null, null);
        if (optionalUpdate) {
            AppPreferences.getInstance(this).setOptionalUpdatePrompted(true);
        }
        super.onDestroy();
    }

    protected void startUpdate() {
        if (clientUrl.indexOf("market://") == 0) {
            openMarket();
        } else {
            downloadUpdate();
        }
    }

    protected void openMarket() {
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(clientUrl));
        startActivity(marketIntent);
    }

    protected void downloadUpdate() {
        // The same randomized URL is used for both the download request and the browser fallback.
        final Uri localUri = Uri.parse(writeReportText(clientUrl));

        // with the storage permission the update is downloaded and installed,
        // otherwise the URL is opened in a browser
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            final DownloadManager.Request request = new DownloadManager.Request(localUri);
            request.setDescription(getString(R.string.update_activity_update_description));
            request.setTitle(getString(R.string.update_activity_update_title));
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    "chime-update.apk");

            // Removes any leftover file at the fixed destination name before the new request is
            // queued.
            File downloadedFile = new File(Environment.getExternalStoragePublicDirectory(
                                               Environment.DIRECTORY_DOWNLOADS),
                                           "chime-update.apk");
            if (downloadedFile.exists()) {
                downloadedFile.delete();
            }

            final long downloadId = downloadManager.enqueue(request);
            // Indeterminate and cancelable; touches outside do not cancel it, but a cancel removes
            // the queued download from DownloadManager.
            progressDialog = ProgressDialog.show(
                    this,
                    getString(R.string.update_activity_progress_title),
                    getString(R.string.update_activity_progress_message),
                    true,
                    true
                    );
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    downloadManager.remove(downloadId);
                }
            });
        } else {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, localUri);
            startActivity(browserIntent);
        }
    }

    // appends a random query parameter to the URL
    protected String writeReportText(String latestUrl) {
        return latestUrl + "?r=" + random.nextInt(10000000);
    }
}
