/*
 * Shows one image attachment full screen from the ATTACHMENT_URL and ATTACHMENT_MIME_TYPE extras,
 * with tap-to-toggle chrome, a progress bar and a download action. initViews reads the extras and
 * prepares the views and tinted drawables. Each onResume registers the progress receiver,
 * schedules a chrome toggle and starts a Glide load sized to the screen, and onPause unregisters
 * the receiver. GlideImageListener hides the progress bar, then shows the result, falls back to a
 * static bitmap load for GIFs, or shows a broken-image icon. Downloading goes through
 * DownloadManager once write-storage permission is held, asking for it with or without a rationale
 * dialog first.
 */
package com.cytaza.chime.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cytaza.chime.PermissionRequests;
import com.cytaza.chime.R;
import com.cytaza.chime.utils.DrawableTintUtils;
import com.cytaza.chime.utils.UriUtils;

import dagger.Module;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends ChimeActivity {

    /**
     * Derived from the enum's ordinal so that onRequestPermissionsResult can match the reply to
     * the request made in requestStoragePermission.
     */
    protected static final int storagePermissionRequestCode = PermissionRequests.Permission.ImageViewActivityStorage.ordinal();
    protected PhotoView photoView;
    DownloadManager downloadManager;
    private Drawable placeholderDrawable;
    private Drawable errorDrawable;
    private ProgressBar progressBar;
    /**
     * Created in initViews and registered only between onResume and onPause, so progress
     * broadcasts reach the bar only while the activity is in the foreground.
     */
    private BroadcastReceiver progressReceiver;
    private IntentFilter progressFilter;
    /**
     * Holds the raw extra after initViews and the screen-sized URL after onResume. loadImage, the
     * menu and startDownload read whichever value it holds at the time.
     */
    private String attachmentUrl;
    private String attachmentMimeType;

    ImageViewActivity.ImageViewComponent component;
    private DisplayMetrics displayMetrics;

    /**
     * Created when the activity is constructed, on the main thread, so the posted toggle runs
     * there.
     */
    Handler handler = new Handler();
    /**
     * A single shared instance, which lets scheduleHide cancel a pending toggle before posting a
     * new one.
     */
    Runnable toggleFullScreenRunnable = new Runnable() {
        @Override
        public void run() {
            toggleFullScreen();
        }
    };

    @Override
    public Object get() {
        return getActivityComponent();
    }

    @Override
    public com.cytaza.chime.common.injection.component.ActivityComponent getComponent() {
        return getActivityComponent();
    }

    /**
     * Built once from the parent's component and cached, and get() and getComponent() return the
     * same instance. onCreate injects from it before initViews, so injected fields exist while the
     * views are set up.
     */
    public ImageViewActivity.ImageViewComponent getActivityComponent() {
        if (component == null) {
            component = com.cytaza.chime.activities.ImageViewComponent.builder()
                    .setAppComponent((ChimeActivity.ActivityComponent) super.getComponent())
                    .build();
        }

        return component;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        initViews();
    }

    /**
     * The layout is inflated before the finds. displayMetrics is filled here because onResume and
     * loadImage size their requests from it.
     */
    protected void initViews() {
        setContentView(R.layout.activity_image_view);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_image_view_activity);
        progressFilter = new IntentFilter("FULL_SCREEN_IMAGE_DOWNLOAD");
        progressReceiver = new DownloadProgressReceiver(progressBar);
        Intent intent = getIntent();
        attachmentUrl = intent.getStringExtra("ATTACHMENT_URL");
        attachmentMimeType = intent.getStringExtra("ATTACHMENT_MIME_TYPE");

        photoView = (PhotoView) findViewById(R.id.fullscreen_image_view);
        if (photoView != null) {
            // Zoom stays off until GlideImageListener receives the real image, so the placeholder
            // can't be zoomed.
            photoView.setZoomable(false);
            photoView.setOnViewTapListener(new FullScreenTapListener(this));
        }

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Toolbar toolbar = (Toolbar) findViewById(R.id.chime_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        int tintColor = ContextCompat.getColor(this, R.color.chime_white);
        placeholderDrawable = DrawableTintUtils.loadTintedDrawable(this, R.drawable.ic_photo_white_200dp, tintColor);
        errorDrawable = DrawableTintUtils.loadTintedDrawable(this, R.drawable.ic_broken_image_white_200dp, tintColor);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, progressFilter);

        // toggle the action bar shortly after showing, the user can always tap on the image to toggle it again
        scheduleHide(100);

        // Without a URL the receiver and the toggle are still set up, but no load starts and the
        // progress bar keeps its layout state.
        if (attachmentUrl == null) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // A GIF gets an indeterminate bar. Other images show the determinate progress that
        // DownloadProgressReceiver sets.
        boolean isGif = attachmentMimeType.equals("image/gif");

        if (isGif) {
            progressBar.setIndeterminate(true);
        }
        else {
            progressBar.setIndeterminate(false);
        }

        // Built from the extra on each resume, so the size is appended once.
        attachmentUrl = getIntent().getStringExtra("ATTACHMENT_URL") + "?w=" + displayMetrics.widthPixels + "&h=" + displayMetrics.heightPixels;

        // Loads as a drawable rather than asBitmap so an animated GIF can play. The listener takes
        // over display, and override() asks for the screen size, for example 1080×1920, matching
        // the w and h query values appended above.
        Glide.with(this)
                .load(attachmentUrl)
                .placeholder(placeholderDrawable)
                .fitCenter()
                .dontAnimate()
                .override(displayMetrics.widthPixels, displayMetrics.heightPixels)
                .listener(new GlideImageListener(this, progressBar, photoView, isGif))
                .into(photoView);
    }

    /**
     * Fallback used after a GIF load fails. It asks for a static bitmap of the same URL with no
     * listener attached, and shows the error drawable if this load also fails.
     */
    protected void loadImage() {
        Glide.with(this)
                .load(attachmentUrl)
                .asBitmap()
                .placeholder(placeholderDrawable)
                .error(errorDrawable)
                .fitCenter()
                .dontAnimate()
                .override(displayMetrics.widthPixels, displayMetrics.heightPixels)
                .into(photoView);
    }

    @Override
    public void onPause() {
        // Unregistered before the superclass pause, mirroring the registration in onResume so that
        // register and unregister calls stay paired.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);

        super.onPause();
    }

    @Module
    public static class ImageViewActivityModule {
    }


    public interface ImageViewComponent extends ChimeActivity.ActivityComponent {
        void inject(ImageViewActivity imageViewActivity);
    }

    /**
     * Both callbacks return true, which in Glide's RequestListener means the listener has handled
     * the outcome and Glide does not update the target. That is why each callback sets the
     * PhotoView itself.
     */
    protected static class GlideImageListener implements RequestListener<String, GlideDrawable> {
        private ImageViewActivity activity;
        private ProgressBar progressBar;
        private PhotoView photoView;
        private boolean isGif;

        protected GlideImageListener(ImageViewActivity activity, ProgressBar progressBar, PhotoView photoView, boolean isGif) {
            this.activity = activity;
            this.progressBar = progressBar;
            this.photoView = photoView;
            this.isGif = isGif;
        }

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

            progressBar.setVisibility(View.INVISIBLE);

            // A failed GIF load gets a second try as a static bitmap. Any other failure shows the
            // broken-image icon directly.
            if (isGif) {
                activity.loadImage();
            } else {
                photoView.setImageResource(R.drawable.ic_broken_image_white_200dp);
            }

            return true;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

            progressBar.setVisibility(View.INVISIBLE);

            photoView.setImageDrawable(resource);
            // Needed because the drawable is set here rather than by Glide's target. For a GIF
            // this starts the animation.
            resource.start();

            // Zoom is enabled only once a real image is showing.
            photoView.setZoomable(true);
            return true;
        }
    }

    /**
     * Each tap on the photo flips the toolbar and system UI at once, without the delay that
     * scheduleHide uses.
     */
    private class FullScreenTapListener implements PhotoViewAttacher.OnViewTapListener {
        private final ImageViewActivity activity;

        public FullScreenTapListener(ImageViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onViewTap(View view, float x, float y) {
            activity.toggleFullScreen();
        }
    }

    /**
     * Removing any pending toggle first means repeated calls within the delay produce one toggle
     * rather than several that undo each other. For example, two resumes 50 ms apart with a 100 ms
     * delay run the toggle once.
     */
    private void scheduleHide(int delayMillis) {
        handler.removeCallbacks(toggleFullScreenRunnable);
        handler.postDelayed(toggleFullScreenRunnable, delayMillis);
    }

    /**
     * Flips between two states, setting the system UI flags to match each branch. Does nothing
     * while getSupportActionBar() returns null.
     */
    private void toggleFullScreen() {
        if (getSupportActionBar() != null) {
            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                getSupportActionBar().show();
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_image_view_activity, menu);

        MenuItem download = menu.findItem(R.id.action_download_image);
        Uri fullUri = Uri.parse(attachmentUrl);
        if (UriUtils.isContentUri(fullUri) || UriUtils.isFileUri(fullUri)) {
            download.setVisible(false);
        }
        else {
            int tintColor = ContextCompat.getColor(this, R.color.chime_white);
            download.setIcon(DrawableTintUtils.tintDrawable(download.getIcon(), tintColor));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Download and Up consume the item and return true. Other ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_download_image:
                int hasDownloadManagerPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // if storage permission is granted start the download, otherwise request permission to download images
                if (hasDownloadManagerPermission == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Provide an additional rationale to the user. This would happen if the user denied the
                    // request previously, but didn't check the "Don't ask again" checkbox.
                    logger.debug("ImageViewActivity", "Explaining the reason for permission");

                    // Tapping outside can't dismiss this dialog, and its only button requests the
                    // permission, so the system prompt always follows the explanation.
                    new AlertDialog.Builder(this, R.style.ChimeAlertDialog)
                            .setTitle(R.string.chime_permission_request)
                            .setMessage(R.string.image_view_activity_permission_request_explanation)
                            .setCancelable(false)
                            .setNegativeButton(R.string.share_activity_ok_button, new StoragePermissionDialogListener(this))
                            .create()
                            .show();
                } else {
                    // Storage permission has not been granted yet. Request it directly.
                    requestStoragePermission();
                }
                break;
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * A static nested class with an explicit activity reference. Its only job is to call
     * requestStoragePermission from the rationale dialog.
     */
    protected static class StoragePermissionDialogListener implements DialogInterface.OnClickListener {
        private final ImageViewActivity activity;

        public StoragePermissionDialogListener(ImageViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.requestStoragePermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the first permission and result are examined, matching the single-permission
        // request in requestStoragePermission. A different request code or empty arrays, as when
        // the request is interrupted, fall through to the superclass.
        if (requestCode == storagePermissionRequestCode && permissions.length > 0
                && grantResults.length > 0
                && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {

            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

            logger.debug("ImageViewActivity", "Storage permission was " + (granted ? "granted" : "denied"));

            if (granted) {
                logger.debug("ImageViewActivity", "Starting image download");
                startDownload();
            } else {
                Snackbar.make(photoView, R.string.image_view_activity_permission_missing_error, 0).show();
            }
        } else {
            logger.debug("ImageViewActivity", "Received an unrecognizable permissions response");
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void startDownload() {
        // The source is the current attachmentUrl, so after onResume the download carries the
        // screen-size w and h query. The file goes to the public Pictures directory, named Chime_
        // plus the current time in milliseconds and an extension looked up from the MIME type. For
        // example, image/png gives Chime_<millis>.png.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(attachmentUrl));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "Chime_" +
                System.currentTimeMillis() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(attachmentMimeType))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // enqueue only queues the job. Progress and completion appear in the system notification,
        // which stays visible after the download completes.
        downloadManager.enqueue(request);
    }

    protected void requestStoragePermission() {
        logger.debug("ImageViewActivity", "Requesting storage permission");

        // Storage permission has not been granted yet. Request it directly.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                storagePermissionRequestCode);
    }

    /**
     * Keeps lastProgress across broadcasts, so the bar only moves forward for as long as this
     * receiver instance lives.
     */
    protected static class DownloadProgressReceiver extends BroadcastReceiver {
        private int lastProgress = 0;
        private ProgressBar progressBar;

        public DownloadProgressReceiver(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields 0, which the check below ignores.
            int downloadProgress = intent.getIntExtra("FULL_SCREEN_IMAGE_DOWNLOAD_PROGRESS", 0);

            int maxDownloadProgress = context.getResources().getInteger(R.integer.image_view_activity_progress_bar_max);

            // Accepts a value only if it is positive, above the last accepted value and strictly
            // below the maximum. With a maximum of 100 and lastProgress 40, a value of 30 is
            // ignored, 60 is shown and stored, and 100 is ignored, so a broadcast never fills the
            // bar.
            if (downloadProgress > 0 && downloadProgress > lastProgress && downloadProgress < maxDownloadProgress) {
                progressBar.setProgress(downloadProgress);
                lastProgress = downloadProgress;
            }
        }
    }
}
