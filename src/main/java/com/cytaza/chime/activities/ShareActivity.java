/*
 * Handles an ACTION_SEND intent by previewing plain text, an image or another file, with a comment
 * box for text shares. Images are copied at once into a private "/images" file by the background
 * CopyTask. Other content URIs are first checked by AttachmentHelper and, once accepted, copied
 * into "/shares"; any other URI is used in place after the storage permission is held. The fields
 * dataUri, fileInfo, copyTask, imageLoaded and destroyed are shared between the activity, its
 * callbacks and the task. The Next button passes everything to ShareTargetActivity and clears
 * dataUri; otherwise onDestroy cleans up whatever dataUri still points at.
 */
package com.cytaza.chime.activities;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.text.method.ScrollingMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.common.base.Strings;
import com.cytaza.chime.PermissionRequests;
import com.cytaza.chime.R;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AttachmentHelper;
import com.cytaza.chime.utils.AttachmentHelper.Attachment;
import com.cytaza.chime.utils.AttachmentHelper.AttachmentCallback;
import com.cytaza.chime.utils.DrawableTintUtils;
import com.cytaza.chime.utils.ExifUtils;
import com.cytaza.chime.utils.ExifUtils.RotationResult;
import com.cytaza.chime.utils.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import dagger.Lazy;
import javax.inject.Inject;

public class ShareActivity extends ChimeActivity {
  public interface ShareInjector extends ChimeActivity.ActivityComponent {
    void inject(ShareActivity activity);
  }

  public static class ShareMarker {
  }

  private static final String TAG = "ShareActivity";

  /**
   * The request code is the ordinal of an enum constant, so reordering that enum changes the value
   * onRequestPermissionsResult compares against.
   */
  protected final static int storagePermissionRequest = PermissionRequests.Permission.ShareActivityStorage.ordinal();

  /**
   * Both helpers are Lazy and are only resolved on their first get().
   */
  @Inject Lazy<AttachmentHelper> fileInfoProvider;
  @Inject Lazy<SyncUtils> cleanupProvider;

  private View copyProgress;
  private TextView commentView;
  protected TextView nextButton;
  protected ImageView imageView;
  /**
   * This is true once Glide was given the real URI. When it is false, CopyTask.onPreExecute
   * retries the preview, for example after storage permission arrives.
   */
  private boolean imageLoaded;
  /**
   * This stays null on the plain-text path, which is why ShareClickListener and
   * updateFileInfoAfterCopy check it first.
   */
  private Attachment fileInfo;
  /**
   * startCopy creates the task even when it has to wait for permission, so the permission result
   * can execute it later.
   */
  protected CopyTask copyTask;
  private ShareInjector component;
  /**
   * Set in onDestroy so that a copy finishing afterwards discards its output instead of updating
   * dead views.
   */
  private boolean destroyed;

  @Override
  public ShareInjector getComponent() {
    // Created lazily on the first call and reused afterwards.
    if (component == null) {
      component = DaggerShareActivityComponent.builder()
              .initialize((ChimeActivity.ActivityComponent) super.getComponent())
              .build();
    }
    return component;
  }

  /**
   * Holds the URI handed on to the next screen: either the copy's destination set in
   * CopyTask.onPostExecute, or the original URI set in loadSharedData. onDestroy cleans up
   * anything still referenced here.
   */
  private Uri dataUri = null;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection must precede every use of fileInfoProvider and cleanupProvider below.
    getComponent().inject(this);

    Intent intent = getIntent();
    String action = intent.getAction();
    String type = intent.getType();
    logger.debug(TAG, "Sharing with action " + action + " and type " + type);

    if (android.content.Intent.ACTION_SEND.equals(action)) {
      setContentView(R.layout.activity_share);
      final int commentMaxLength = getResources().getInteger(R.integer.share_comment_max_chars);
      commentView = (TextView) findViewById(R.id.share_comment);
      final TextView commentLengthView = (TextView) findViewById(R.id.share_comment_length);
      commentView.addTextChangedListener(new CommentWatcher(commentLengthView, commentMaxLength));
      copyProgress = findViewById(R.id.share_image_copy_progress);
      nextButton = (TextView) findViewById(R.id.share_activity_next);
      DrawableTintUtils.setEndDrawableTint(nextButton, ContextCompat.getColor(this, R.color.chime_orange));
      imageView = (ImageView) findViewById(R.id.share_image);
      // A single listener collects the subject, text and MIME type as the branches below set them,
      // and is then attached to Next.
      ShareClickListener sharedListener = new ShareClickListener(this);
      final View textView = findViewById(R.id.share_plain_text);
      final View fileView = findViewById(R.id.share_file);

      Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
      if (type.contains("*")) {
        // We need to find a more precise type
        type = cleanupProvider.get().getMimeTypeOr(uri, type);
      }
      if (uri == null && type.equals("text/plain")) {
        // We can only share text if there isn't a URI for extra data
        String subjectText = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String titleText = intent.getStringExtra(Intent.EXTRA_TEXT);
        logger.debug(TAG, "Subject: " + subjectText + ", text: " + titleText);
        commentView.setVisibility(View.VISIBLE);
        commentLengthView.setVisibility(View.VISIBLE);
        TextView postTitleView = (TextView) findViewById(R.id.share_plain_text_subject);
        postTitleView.setText(subjectText);
        TextView contentView = (TextView) findViewById(R.id.share_plain_text_content);
        contentView.setText(titleText);
        contentView.setMovementMethod(new ScrollingMovementMethod());
        // The subject is shown only when it is non-empty and the text matches Patterns.WEB_URL.
        // For example, subject "News" with text "hello world" hides the subject, because the text
        // is not a web address.
        final boolean blankSubject = isBlankOrInvalid(subjectText, titleText);
        final boolean blankText = Strings.isNullOrEmpty(titleText);
        postTitleView.setVisibility(blankSubject ? View.GONE : View.VISIBLE);
        contentView.setVisibility(blankText ? View.GONE : View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        fileView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        // Blank values are passed as null, so the target receives null extras rather than empty
        // strings.
        sharedListener.setText(blankText ? null : titleText);
        sharedListener.setSubject(blankSubject ? null : subjectText);
      } else if (uri != null) {
        textView.setVisibility(View.GONE);
        commentView.setVisibility(View.GONE);
        commentLengthView.setVisibility(View.GONE);
        // Images get a preview immediately and are copied into "/images" regardless of the content
        // check used for other files.
        if (type.startsWith("image/")){
          loadImagePreview(uri);
          imageView.setVisibility(View.VISIBLE);
          fileView.setVisibility(View.GONE);
          saveSharedFile(type, uri, "/images");
        } else {
          imageView.setVisibility(View.GONE);
          fileView.setVisibility(View.VISIBLE);

          // Name, icon and size are shown from the original URI before any check or copy.
          loadFileInfo(type, uri);
          // For content URIs, acceptance copies the file into "/shares" through ShareFileCallback
          // and rejection finishes the activity; any other URI is used in place.
          if (UriUtils.isContentUri(uri)) {
            fileInfoProvider.get().checkAttachment(type, uri, this, session,
                    new ShareFileCallback(this, type, uri));
          } else {
            loadSharedData(type, uri);
          }
        }
      } else {
        // This is reached when there is neither a stream nor plain text, so there is nothing to
        // share.
        logger.wtf(TAG, "Intent with the wrong type & data " + type);
        finish();
      }
      sharedListener.setMimeType(type);
      nextButton.setOnClickListener(sharedListener);
    } else {
      logger.wtf(TAG, "Intent with the wrong action " + action);
      finish();
    }
  }

  /**
   * Replaces fileInfo and fills the name and icon rows. The size row is filled only when the size
   * is known.
   */
  private void loadFileInfo(String type, Uri uri) {
    fileInfo = fileInfoProvider.get().createAttachment(type, uri);
    ((TextView)findViewById(R.id.share_file_name)).setText(fileInfo.name);
    ((ImageView)findViewById(R.id.share_file_icon)).setImageResource(
            AttachmentHelper.getAttachmentType(fileInfo.mimeType).getIconResourceId());
    updateFileSize();
  }

  private void updateFileSize() {
    // A size of zero or less counts as unknown and leaves the size view unchanged; CopyTask fills
    // it in after copying.
    if (fileInfo.size > 0) {
      ((TextView)findViewById(R.id.share_file_size))
              .setText(Formatter.formatFileSize(this, fileInfo.size));
    }
  }

  protected void saveSharedFile(String mimeType, Uri uri, String subFolder) {
    String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    // The file name is a random int, so it may be negative, such as "-42.jpg". When MimeTypeMap
    // knows no extension, the bare number is used.
    String fileName = String.valueOf(new Random().nextInt());
    startCopy(mimeType, uri, UriUtils.getOrCreateFile(this,
            (!Strings.isNullOrEmpty(ext) ? fileName + "." + ext : fileName),
            subFolder));
  }

  @Override public void onDestroy() {
    // The flag is set before cleanup so that a CopyTask whose onPostExecute runs later on the main
    // thread sees it and deletes its own copy.
    destroyed = true;
    deleteSharedData();
    super.onDestroy();
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                   int[] grantResults) {
    // This handles only the storage request whose first permission is READ_EXTERNAL_STORAGE; every
    // other response is passed to the superclass.
    if (requestCode == storagePermissionRequest && permissions.length > 0
            && grantResults.length > 0
            && android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])) {
      // nextButton is null when the share layout was never inflated, which happens with a wrong
      // action.
      if (nextButton != null) {
        boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        logger.debug(TAG, "Storage permission was " + (granted ? "granted" : "denied"));
        if (granted) {
          // A copy deferred by startCopy runs now. Without one, the data was loaded in place and
          // is checked before the button is enabled.
          if (copyTask != null) {
            logger.debug(TAG, "Starting file copy");
            copyTask.execute();
          } else {
            logger.debug(TAG, "Allowed to access file");
            // Data loaded in place is checked through ShareLoadCallback, which enables Next on
            // acceptance and finishes the activity on rejection.
            fileInfoProvider.get().checkAttachment(fileInfo.mimeType, dataUri, this, session,
                    new ShareLoadCallback(this));
          }
        } else {
          // When permission is denied, Next stays dimmed and disabled and only this message
          // explains why.
          Snackbar.make(nextButton,
                  R.string.share_activity_permission_missing_error, Snackbar.LENGTH_LONG).show();
        }
      }
    } else {
      logger.debug(TAG, "Received an unrecognizable permissions response");
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * The task is created first so that a deferred grant can run it. Only file URIs need the storage
   * permission here; other URIs are copied at once.
   */
  protected void startCopy(String type, Uri uri, File outFile) {
    copyTask = new CopyTask(this, uri, outFile, type);
    if (UriUtils.isFileUri(uri)) {
      int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
      if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
        logger.debug(TAG, "Don't have the external storage permission");
        // Next is dimmed to half opacity and disabled until the permission result arrives.
        setNextButtonState(false, 0.5f);
        showPermissionRationale();
      } else {
        copyTask.execute();
      }
    } else {
      copyTask.execute();
    }
  }

  protected void loadSharedData(final String type, final Uri uri) {
    // The original URI becomes dataUri, so onDestroy hands it to deleteByAuthority unless Next
    // clears it first.
    dataUri = uri;
    loadFileInfo(type, uri);
    if (ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      fileInfoProvider.get().checkAttachment(type, uri, this, session,
              new ShareLoadCallback(this));
    } else {
      logger.debug(TAG, "Don't have the external storage permission");
      setNextButtonState(false, 0.5f);
      showPermissionRationale();
    }
  }

  private void showPermissionRationale() {
    // The explanation dialog cannot be cancelled, and its only button requests the permission.
    // When no rationale is needed, the permission is requested directly.
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
      logger.debug(TAG, "Explaining the reason for permission");
      new AlertDialog.Builder(this, R.style.ChimeAlertDialog)
              .setTitle(R.string.chime_permission_request)
              .setMessage(R.string.share_activity_permission_request_explanation)
              .setCancelable(false)
              .setNegativeButton(R.string.share_activity_ok_button, new PermissionRetryListener(this))
              .create()
              .show();
    } else {
      requestStoragePermission();
    }
  }

  protected void loadImagePreview(Uri uri) {
    // A file URI without permission gets a static icon and leaves imageLoaded false, so
    // CopyTask.onPreExecute retries the real preview after a grant.
    imageLoaded = false;
    if (UriUtils.isFileUri(uri) && ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      imageView.setImageResource(R.drawable.ic_photo_black_60dp);
    } else {
      imageLoaded = true;
      // Placeholder and error drawables are tinted with the same color
      int tintColor = ContextCompat.getColor(this, R.color.chime_complete_black);
      Glide.with(this)
              .load(uri)
              .dontAnimate()
              .fitCenter()
              .placeholder(DrawableTintUtils.loadTintedDrawable(this, R.drawable.ic_photo_black_60dp, tintColor))
              .error(DrawableTintUtils.loadTintedDrawable(this, R.drawable.ic_broken_image_black_60dp, tintColor))
              .into(imageView);
    }
  }

  private boolean isBlankOrInvalid(String subjectText, String titleText) {
    // Returns true when the subject is blank or writeReportText rejects the text.
    return Strings.isNullOrEmpty(subjectText) || writeReportText(titleText);
  }

  private boolean writeReportText(String titleText) {
    // Returns true for text that is blank or not a whole web URL.
    return Strings.isNullOrEmpty(titleText) || !Patterns.WEB_URL.matcher(titleText).matches();
  }

  protected void deleteSharedData() {
    // A null dataUri means nothing is owned here: either nothing was loaded yet or Next already
    // handed the data on.
    if (dataUri != null) {
      cleanupProvider.get().deleteByAuthority(dataUri);
    }
  }

  protected static class PermissionRetryListener implements DialogInterface.OnClickListener {

    private final ShareActivity activity;

    public PermissionRetryListener(ShareActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      activity.requestStoragePermission();
    }
  }

  protected void requestStoragePermission() {
    logger.debug(TAG, "Requesting storage permission");
    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
            storagePermissionRequest);
  }

  /**
   * Copies the shared URI into a local file on a background thread and corrects JPEG orientation.
   * Back on the main thread it points dataUri at the copy and enables Next according to the
   * result.
   */
  protected static class CopyTask extends AsyncTask<Void, Void, CopyTask.CopyResult> {

    private final ShareActivity activity;
    private final Uri uri;
    private final File file;
    private final Logger2 logger;
    private final ContentResolver resolver;
    private final String mimeType;

    public CopyTask(ShareActivity activity, Uri uri, File file, String mimeType) {
      this.activity = activity;
      this.file = file;
      this.uri = uri;
      this.mimeType = mimeType;
      // The logger and resolver are captured at construction, so doInBackground never touches the
      // activity.
      logger = activity.logger;
      resolver = activity.getContentResolver();
    }

    @Override protected CopyTask.CopyResult doInBackground(Void... params) {
      CopyResult result = new CopyResult();
      try {
        logger.debug(TAG, "Copying share data from " + uri + " to " + file);
        UriUtils.copyUriToFile(resolver, uri, file);
        // Only JPEGs are rotated; for other types imageResult stays null, which onPostExecute
        // treats as plain success.
        if ("image/jpeg".equals(mimeType)) {
          result.imageResult = ExifUtils.correctImageOrientation(file);
        }
      } catch (IOException e) {
        logger.error(TAG, "Error copying share data", e);
        // The IOException is stored rather than thrown, so onPostExecute can show an error
        // message.
        result.error = e;
      }
      return result;
    }

    @Override protected void onPreExecute() {
        // Next stays disabled for the whole copy; only successful outcomes in onPostExecute enable
        // it again.
        activity.setNextButtonState(false, 0.5f);
        activity.copyProgress.setVisibility(View.VISIBLE);
        if (AttachmentHelper.isImageMimeType(mimeType)) {
          // Retries the preview if the earlier attempt fell back to the placeholder because
          // permission was missing.
          if (!activity.imageLoaded) {
            activity.loadImagePreview(uri);
          }
        }
    }

    @Override protected void onPostExecute(CopyResult result) {
      super.onPostExecute(result);
      // dataUri is assigned before the destroyed check and even on failure, so cleanup always
      // covers the copy's destination.
      activity.dataUri = UriUtils.getUriForFile(activity, file);
      if (activity.destroyed) {
        activity.deleteSharedData();
        return;
      }
      activity.copyProgress.setVisibility(View.INVISIBLE);
      updateFileInfoAfterCopy();
      if (result.error == null) {
        if (result.imageResult == null) {
          activity.setNextButtonState(true, 1);
        } else {
          switch (result.imageResult) {
            // Shows a warning and then falls through to enable Next, just like ROTATED and
            // UNMODIFIED.
            case ROTATED_AND_SCALED:
              Snackbar.make(activity.nextButton,
                      R.string.copy_image_rotate_scale_warning,
                      Snackbar.LENGTH_SHORT).show();
            case ROTATED: // Fall through
            case UNMODIFIED:
              activity.setNextButtonState(true, 1);
              break;
            // This and UNKNOWN_FAILURE leave Next disabled from onPreExecute, so a badly processed
            // image cannot be sent.
            case INSUFFICIENT_MEMORY:
              Snackbar.make(activity.nextButton,
                      R.string.copy_image_memory_error, Snackbar.LENGTH_LONG).show();
              break;
            case UNKNOWN_FAILURE:
              Snackbar.make(activity.nextButton,
                      R.string.copy_image_rotate_error, Snackbar.LENGTH_LONG).show();
              break;
            default: break;
          }
        }
      } else {
        // A failed copy also leaves Next disabled.
        Snackbar.make(activity.nextButton,
                R.string.copy_data_error, Snackbar.LENGTH_LONG).show();
      }
    }

    private void updateFileInfoAfterCopy() {
      // This is skipped when there is no file info, when the size is already known, or when the
      // data is an image.
      if (activity.fileInfo == null || activity.fileInfo.size > 0 || AttachmentHelper.isImageMimeType(mimeType)) {
        return;
      }
      // Size was unknown before the copy, so read it from the copied data
      Attachment realAttachment =
              activity.fileInfoProvider.get().createAttachment(mimeType, activity.dataUri);
      // Keeps the original display name but takes the size measured from the copied data.
      activity.fileInfo = new Attachment(activity.fileInfo.name, mimeType,
              realAttachment.size);
      activity.updateFileSize();
    }

    /**
     * A non-null error means the copy failed; imageResult is set only for JPEGs.
     */
    protected static class CopyResult {
      private Exception error;
      private RotationResult imageResult;
    }
  }

  /**
   * Receives the outcome of the content-URI check: acceptance starts the "/shares" copy and
   * rejection finishes the activity.
   */
  private static class ShareFileCallback implements AttachmentCallback {

    private final ShareActivity activity;
    private final String mimeType;
    private final Uri uri;

    private ShareFileCallback(ShareActivity activity, String mimeType, Uri uri) {
      this.activity = activity;
      this.mimeType = mimeType;
      this.uri = uri;
    }

    @Override public void onAccepted(Attachment attachment) {
      activity.saveSharedFile(mimeType, uri, "/shares");
    }

    @Override public void onRejected(Attachment attachment) {
      activity.finish();
    }
  }

  /**
   * Used for data loaded in place: acceptance enables Next and rejection finishes the activity.
   */
  private static class ShareLoadCallback implements AttachmentCallback {

    private final ShareActivity activity;

    public ShareLoadCallback(ShareActivity activity) {
      this.activity = activity;
    }

    @Override public void onAccepted(Attachment attachment) {
      activity.setNextButtonState(true, 1);
    }

    @Override public void onRejected(Attachment attachment) {
      activity.finish();
    }
  }

  /**
   * Shows the comment length against the maximum using share_comment_length_format, starting at 0
   * and refreshing after every edit.
   */
  private static class CommentWatcher implements TextWatcher {

    private final TextView counter;
    private final int maxChars;

    public CommentWatcher(TextView counterView, int max) {
      counter = counterView;
      maxChars = max;
      counter.setText(counter.getContext()
              .getString(R.string.share_comment_length_format, 0, max));
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
      // The length is read after the edit has been applied, so it matches the text now shown.
      counter.setText(counter.getContext()
              .getString(R.string.share_comment_length_format, editable.length(), maxChars));
    }
  }

  private static class ShareClickListener implements View.OnClickListener {

    private final ShareActivity activity;
    private Logger2 logger;
    private String subject;
    private String text;
    private String mimeType;

    public ShareClickListener(ShareActivity activity) {
      this.activity = activity;
      this.logger = activity.logger;
    }

    @Override public void onClick(View v) {
      Intent builder = new Intent(activity, ShareTargetActivity.class);
      builder.putExtra("SHARE_SUBJECT", subject);
      builder.putExtra("SHARE_TEXT", text);
      // commentView is non-null here, because this listener is attached only on the ACTION_SEND
      // path, which inflates the layout.
      builder.putExtra("SHARE_COMMENT", activity.commentView.getText().toString());
      builder.putExtra("SHARE_DATA_URI", activity.dataUri);
      builder.putExtra("SHARE_MIME_TYPE", mimeType);
      if (activity.fileInfo != null) {
        builder.putExtra("SHARE_FILE_NAME", activity.fileInfo.name);
        // File name and size are sent only when fileInfo exists, which is never the case for text
        // shares.
        builder.putExtra("SHARE_FILE_SIZE", activity.fileInfo.size);
      }
      logger.debug(TAG, "Sending bundle: " + builder.getExtras());
      // The target screen now uses dataUri, so this activity must give up ownership before it
      // finishes.
      activity.startActivity(builder);
      activity.dataUri = null; // Don't delete any shared data if all is well
      activity.finish();
    }

    public void setSubject(String subject) {
      this.subject = subject;
    }

    public void setText(String text) {
      this.text = text;
    }

    public void setMimeType(String mimeType) {
      this.mimeType = mimeType;
    }
  }

  /**
   * Disabled states use alpha 0.5 and enabled states use 1. The null check covers calls made when
   * the share layout was never inflated.
   */
  private void setNextButtonState(boolean enabled, float alpha) {
    if (nextButton != null) {
      nextButton.setEnabled(enabled);
      nextButton.setClickable(enabled);
      nextButton.setAlpha(alpha);
    }
  }
}
