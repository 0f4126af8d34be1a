/*
 * Lets the user crop the image named by the KEY_IMAGE_URI extra to a fixed aspect ratio, writes
 * the crop to a new file in the cache directory, and returns that file's Uri under the same key
 * with RESULT_OK. onCreate injects dependencies, sets up the crop view and picks the output format
 * from the source MIME type before it starts the asynchronous load. CropCompleteListener reports
 * load failures. CropButtonClickListener either saves at once or asks for confirmation when the
 * crop is small. Saving ends the activity, with RESULT_CANCELED if writing the file fails.
 */
package com.cytaza.chime.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.cytaza.chime.R;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sync.SyncUtils;
import com.google.common.net.MediaType;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.inject.Inject;

import dagger.Module;

public final class ImageCropActivity extends ChimeActivity {
    @Inject Logger2 logger;
    @Inject SyncUtils mimeTypeResolver;

    /**
     * Built lazily by getActivityComponent and then reused, so get(), getComponent() and the
     * injection in onCreate all see one instance.
     */
    private ImageCropActivity.ImageCropComponent component;
    /**
     * Set in onCreate from the source image's MIME type. saveCroppedImage reads it for both the
     * compression format and the file extension.
     */
    private OutputFormat outputFormat;
    private CropImageView cropImageView;

    @Override
    public Object get() {
        return getActivityComponent();
    }

    @Override
    public com.cytaza.chime.common.injection.component.ActivityComponent getComponent() {
        return getActivityComponent();
    }

    public ImageCropComponent getActivityComponent() {
        if (component == null) {
            component = ImageCropComponentImpl.builder()
                    .activityComponent((ChimeActivity.ActivityComponent) super.getComponent())
                    .imageCropModule(new ImageCropModule())
                    .build();
        }

        return component;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivityComponent().inject(this);

        setContentView(R.layout.activity_image_crop);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_image_crop);

        cropImageView = (CropImageView) findViewById(R.id.activity_crop_image_crop_image_view);
        cropImageView.setGuidelines(0);
        cropImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setAspectRatio(
                getResources().getInteger(R.integer.image_crop_ratio_x),
                getResources().getInteger(R.integer.image_crop_ratio_y)
        );

        // The same extra key carries the cropped image back to the caller, so input and output are
        // read under one name.
        Uri sourceImageUri = getIntent().getParcelableExtra("KEY_IMAGE_URI");
        outputFormat = resolveOutputFormat(sourceImageUri);

        View doneButton = findViewById(R.id.activity_crop_image_crop_button);
        // The completion listener is attached before the asynchronous load starts, so it is
        // already in place when the load finishes.
        cropImageView.setOnSetImageUriCompleteListener(new CropCompleteListener());
        cropImageView.setImageUriAsync(sourceImageUri);
        doneButton.setOnClickListener(new CropButtonClickListener());
    }

    protected void showSnackbar(int messageId) {
        Snackbar.make(cropImageView, messageId, 0).show();
    }

    private OutputFormat resolveOutputFormat(Uri imageUri) {
        // Falls back to image/jpeg when the type can't be resolved, so an unknown source is saved
        // as JPEG.
        String mimeType = mimeTypeResolver.getMimeTypeOr(imageUri, "image/jpeg");

        // Any type not matched here, GIF included, is written as JPEG with a .jpg extension.
        if (MediaType.parse(mimeType) == MediaType.PNG) {
            return new OutputFormat(Bitmap.CompressFormat.PNG, "png");
        }
        else {
            return new OutputFormat(Bitmap.CompressFormat.JPEG, "jpg");
        }
    }

    private void saveCroppedImage() {
        // The same dimension is the minimum side checked in CropButtonClickListener. Here it is
        // requested as both the width and the height of the output bitmap.
        int imageSize = getResources().getDimensionPixelSize(R.dimen.image_crop_activity_cropped_image_size);
        Bitmap croppedImage = cropImageView.getCroppedImage(imageSize, imageSize);

        // The file is named after a random int, so the name can be negative, for example
        // "-1822.jpg". A repeated number reuses the same path in the cache directory.
        File croppedImageFile = new File(
                getCacheDir().getPath(),
                String.valueOf(new Random().nextInt()) + "." + outputFormat.extension);

        Intent data = new Intent();

        try {
            FileOutputStream outputStream = new FileOutputStream(croppedImageFile);
            try {
                // Quality 100 is the highest JPEG setting, and PNG, being lossless, ignores it.
                // The finally block closes the stream even if compression throws.
                croppedImage.compress(outputFormat.format, 100, outputStream);
            } finally {
                outputStream.close();
            }

            // The result becomes RESULT_OK only after the stream has closed without error.
            data.putExtra("KEY_IMAGE_URI", Uri.fromFile(croppedImageFile));
            setResult(Activity.RESULT_OK, data);
        } catch (FileNotFoundException ex) {
            logger.error("ImageCropActivity", "Could not find cropped image file", ex);
            setResult(Activity.RESULT_CANCELED, data);
        } catch (IOException ex) {
            logger.error("ImageCropActivity", "Could not open or close stream for cropped image file", ex);
            setResult(Activity.RESULT_CANCELED, data);
        }

        // Reached after success and after either caught failure. The bitmap is no longer needed
        // once compressed, and finish returns whichever result was set.
        croppedImage.recycle();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_crop_image_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;

        // Rotation items are handled here and report true, and anything else goes to the
        // superclass. For Up, finish runs first and the superclass result is still returned.
        if (item.getItemId() == R.id.crop_image_activity_menu_action_rotate_right) {
            cropImageView.rotateImage(90);
        } else if (item.getItemId() == R.id.crop_image_activity_menu_action_rotate_left) {
            cropImageView.rotateImage(-90);
        } else {
            if (item.getItemId() == android.R.id.home) {
                finish();
            }

            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    /**
     * The negative button has no listener and only dismisses the dialog. saveCallback runs only on
     * confirm.
     */
    public void showConfirmDialog(DialogInterface.OnClickListener saveCallback) {
        new AlertDialog.Builder(this, R.style.ChimeAlertDialog)
                .setTitle(R.string.activity_crop_image_alert_title)
                .setMessage(R.string.activity_crop_image_alert_message)
                .setNegativeButton(R.string.activity_crop_image_alert_cancel, null)
                .setPositiveButton(R.string.activity_crop_image_alert_confirm, saveCallback)
                .show();
    }

    /**
     * Pairs the Bitmap encoder with its file-name extension so the two always match.
     */
    private static class OutputFormat {
        private final Bitmap.CompressFormat format;
        private final String extension;

        public OutputFormat(Bitmap.CompressFormat format, String extension) {
            this.format = format;
            this.extension = extension;
        }
    }

    @Module
    public static class ImageCropModule {
    }

    public interface ImageCropComponent extends ActivityComponent {
        void inject(ImageCropActivity imageCropActivity);
    }

    /**
     * An error and a missing crop rectangle both lead to the same load-failed message, but only
     * the error case is logged.
     */
    private class CropCompleteListener implements CropImageView.OnSetImageUriCompleteListener {
        @Override
        public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
            if (error == null) {
                // a missing crop rectangle means the image failed to load
                if (view.getActualCropRect() == null) {
                    showSnackbar(R.string.activity_crop_image_load_failed);
                }
            } else {
                ImageCropActivity.super.logger.error("ImageCropActivity", "Failed to load the image", error);
                showSnackbar(R.string.activity_crop_image_load_failed);
            }
        }
    };

    /**
     * Compares each side of the crop rectangle with the minimum size. With a 300 px minimum, a
     * 250×400 crop fails on width and asks for confirmation, while 300×300 saves at once. With no
     * rectangle, nothing is saved and a message is shown.
     */
    private class CropButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int minimumSize = getResources().getDimensionPixelSize(R.dimen.image_crop_activity_cropped_image_size);
            Rect cropRectangle = cropImageView.getActualCropRect();

            if (cropRectangle == null) {
                ImageCropActivity.super.logger.error("ImageCropActivity", "Failed to load the image, crop not supported");
                showSnackbar(R.string.activity_crop_image_no_image);
            } else if (cropRectangle.width() < minimumSize || cropRectangle.height() < minimumSize) {
                showConfirmDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveCroppedImage();
                    }
                });
            } else {
                saveCroppedImage();
            }
        }
    }
}
