/*
 * Shows a full-screen preview of the photo in the PHOTO_PREVIEW_IMAGE_URI extra and lets the user
 * confirm or cancel, reporting the choice only through the result code. Send returns RESULT_OK,
 * while the cancel view and the toolbar's navigation button return RESULT_CANCELED, and none of
 * them puts data in the returned Intent. A missing URI, or any exception while setting up the
 * load, returns result code 1111 and closes the activity at once.
 */
package com.cytaza.chime.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cytaza.chime.R;
import com.cytaza.chime.utils.DrawableTintUtils;

import dagger.Module;

public class PhotoPreviewActivity extends ChimeActivity {
    private PhotoPreviewActivity.PhotoPreviewComponent component;

    @Override
    public Object get() {
        return getActivityComponent();
    }

    @Override
    public com.cytaza.chime.common.injection.component.ActivityComponent getComponent() {
        return getActivityComponent();
    }

    /**
     * Built once and cached, so get(), getComponent() and the injection in onCreate share one
     * component.
     */
    public PhotoPreviewActivity.PhotoPreviewComponent getActivityComponent() {
        if (component == null) {
            component = com.cytaza.chime.activities.PhotoPreviewComponent.builder()
                    .activityComponent((ChimeActivity.ActivityComponent) super.getComponent())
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

    private void initViews() {
        setContentView(R.layout.activity_photo_preview);
        TextView cancel = (TextView) findViewById(R.id.photo_selected_cancel);
        TextView send = (TextView) findViewById(R.id.photo_selected_send);
        ImageView previewImage = (ImageView) findViewById(R.id.photo_selected_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.chime_toolbar);
        if (null != toolbar) {
            toolbar.setBackgroundResource(R.color.chime_complete_black);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.photo_preview_activity_action_bar_title_send_photo);

            // A missing title becomes an empty string so the subtitle format still gets its
            // argument.
            String toolbarTitle = getIntent().getExtras().getString("PHOTO_PREVIEW_TOOLBAR_TITLE");

            if (toolbarTitle == null) {
                toolbarTitle = "";
            }

            getSupportActionBar().setSubtitle(getString(R.string.photo_preview_tool_bar_subtitle_format, toolbarTitle));

            // Navigation is handled by this listener rather than by onOptionsItemSelected, and
            // ends with the same cancel result as the cancel view.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent data = new Intent();
                    setResult(Activity.RESULT_CANCELED, data);
                    finish();
                }
            });
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                setResult(Activity.RESULT_CANCELED, data);
                finish();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        String imageUri = extras.getString("PHOTO_PREVIEW_IMAGE_URI");

        try {
            // Throwing here sends a missing URI into the same catch block as any other setup
            // failure, so both end in the 1111 result.
            if (imageUri == null) {
                throw new IllegalArgumentException();
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int tintColor = ContextCompat.getColor(this, R.color.chime_white);

            // Glide loads asynchronously, so a failure while fetching or decoding shows the error
            // drawable and doesn't reach the catch below. Only exceptions raised while building
            // the request are caught there.
            Glide.with(this)
                    .load(imageUri)
                    .asBitmap()
                    .placeholder(DrawableTintUtils.loadTintedDrawable(this, R.drawable.ic_photo_white_200dp, tintColor))
                    .error(DrawableTintUtils.loadTintedDrawable(this, R.drawable.ic_broken_image_white_200dp, tintColor))
                    .fitCenter()
                    .dontAnimate()
                    .override(displayMetrics.widthPixels, displayMetrics.heightPixels)
                    .into(previewImage);
        } catch (Exception ex) {
            logger.error("PhotoPreviewActivity", "Failed to load the image " + imageUri, ex);

            // Notify the caller that the photo could not be loaded
            Intent data = new Intent();
            // 1111 is neither RESULT_OK nor RESULT_CANCELED, so the caller can tell a load failure
            // apart from the user cancelling.
            setResult(1111, data);
            finish();
        }
    }

    @Module
    public static class PhotoPreviewActivityModule {
    }

    public interface PhotoPreviewComponent extends ChimeActivity.ActivityComponent {
        void inject(PhotoPreviewActivity photoPreviewActivity);
    }
}
