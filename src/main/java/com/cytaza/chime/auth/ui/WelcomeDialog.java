/*
 * Shows a non-cancelable welcome dialog whose background is a blurred screenshot of the creating
 * activity. The constructor does all the work: it sets the layout, captures and blurs the
 * screenshot, then either fades the dialog in and reveals three images with staggered fades, or
 * shows everything at once. The button stays disabled until the images are revealed, and clicking
 * it cancels the dialog.
 */
package com.cytaza.chime.auth.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytaza.chime.auth.R;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.BitmapBlur;
import com.cytaza.chime.common.store.ScreenshotUtils;

/**
 * This class is used to create and show the welcome screen dialog.
 *
 */
public class WelcomeDialog extends Dialog {

    private static String TAG = "WelcomeDialog";

    /**
     * Each dialog creates its own Logger2, which is used only to report a failed blur.
     */
    private Logger2 logger = new Logger2();

    /**
     * Creates a new welcome dialog and blurs the screenshot.
     * @param activity The activity creating the dialog.
     * @param animate If set to true, this will also fade in the welcome dialog and play the icon animation.
     */
    public WelcomeDialog(final Activity activity, boolean animate) {
        super(activity, R.style.WelcomeScreenDialog);

        // The back key cannot cancel the dialog, so the user closes it with the button.
        setCancelable(false);

        setContentView(R.layout.dialog_welcome_screen);

        final Button button = (Button) findViewById(R.id.welcome_screen_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelcomeDialog.this.cancel();
            }
        });
        // The button stays disabled until the images are revealed, either when the fade-in ends or
        // at once when animate is false.
        button.setEnabled(false);

        // Get a screenshot after the layout has been set
        final View outerLayout = findViewById(R.id.welcome_screen_dialog_outer_layout);
        Bitmap originalBitmap = ScreenshotUtils.capture(activity);

        Bitmap bitmap = null;
        try {
            // The blur radius comes from an integer resource. OutOfMemoryError is caught along
            // with Exception, so a failed blur is logged and the dialog cancelled instead of the
            // app crashing.
            bitmap = BitmapBlur.blurBitmap(getContext(), originalBitmap,
                    activity.getResources().getInteger(R.integer.background_blur_radius));
        } catch (Exception | OutOfMemoryError e) {
            logger.error(TAG, "Failed creating blur with RenderScriptGaussianBlur.blur()", e);
            cancel();
        } finally {
            // The screenshot is recycled whether or not the blur succeeded, so it must not be
            // touched after this point. Only the result of blurBitmap is used below.
            originalBitmap.recycle();
        }
        outerLayout.setBackground(new BitmapDrawable(activity.getResources(), bitmap));

        final ImageView firstImage = (ImageView) findViewById(R.id.welcome_screen_first_animation);
        final ImageView secondImage = (ImageView) findViewById(R.id.welcome_screen_second_animation);
        final ImageView thirdImage = (ImageView) findViewById(R.id.welcome_screen_third_animation);

        if (animate) {
            LinearLayout dialog = (LinearLayout) findViewById(R.id.welcome_screen_dialog);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            // The whole dialog fades in after a start offset from resources, and the images appear
            // only when that fade ends.
            animation.setStartOffset(activity.getResources().getInteger(R.integer.animation_show_dialog_start_offset));
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    button.setEnabled(true);
                    firstImage.setVisibility(View.VISIBLE);
                    secondImage.setVisibility(View.VISIBLE);
                    thirdImage.setVisibility(View.VISIBLE);

                    // Each image gets its own freshly loaded animation; only the variable is
                    // reused. The start offsets come from three integer resources. For example,
                    // offsets of 0, 200 and 400 ms would bring the images in 200 ms apart.
                    Animation firstAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                    firstAnimation.setStartOffset(activity.getResources().getInteger(R.integer.animation_start_offset_initial));
                    firstImage.startAnimation(firstAnimation);

                    firstAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                    firstAnimation.setStartOffset(activity.getResources().getInteger(R.integer.animation_start_offset_first));
                    secondImage.startAnimation(firstAnimation);

                    firstAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                    firstAnimation.setStartOffset(activity.getResources().getInteger(R.integer.animation_start_offset_second));
                    thirdImage.startAnimation(firstAnimation);
                }

                // The repeat and start callbacks are left empty, because only the end of the fade
                // drives the reveal.
                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            dialog.startAnimation(animation);
        } else {
            // Without animation the same end state is reached at once: the button is enabled and
            // all three images are visible.
            button.setEnabled(true);
            firstImage.setVisibility(View.VISIBLE);
            secondImage.setVisibility(View.VISIBLE);
            thirdImage.setVisibility(View.VISIBLE);
        }
    }

}
