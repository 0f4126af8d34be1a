package com.cytaza.chime.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.cytaza.chime.R;
import com.cytaza.chime.common.log.Logger2;

import java.util.concurrent.ExecutionException;

/**
 * Image loading through Glide. The load methods block until the image is ready, so they must be
 * called off the main thread.
 */
public class GlideImageUtils {
  private static final Logger2 logger = new Logger2();

  /**
   * Returns the image scaled to fit the given size, or null when it cannot be loaded.
   */
  public static Bitmap loadBitmap(Context context, String url, int width, int height) {
    try {
      return Glide.with(context.getApplicationContext())
          .load(url)
          .asBitmap()
          .into(width, height)
          .get();
    } catch (InterruptedException | ExecutionException e) {
      logger.warning("GlideImageUtils", "Failed to load the image " + url, e);
      return null;
    }
  }

  /**
   * Returns the image center-cropped to the given size, or null when it cannot be loaded. A
   * circular image is cut to the largest circle that fits. A pending user's image is drawn with the
   * deactivated avatar alpha, as ViewUtils draws their placeholder.
   */
  public static Bitmap loadCroppedBitmap(Context context, String url, int width, int height,
      boolean circular, boolean pending) {
    Bitmap cropped;
    try {
      cropped = Glide.with(context.getApplicationContext())
          .load(url)
          .asBitmap()
          .centerCrop()
          .into(width, height)
          .get();
    } catch (InterruptedException | ExecutionException e) {
      logger.warning("GlideImageUtils", "Failed to load the image " + url, e);
      return null;
    }

    Bitmap result = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    if (pending) {
      paint.setAlpha(context.getResources().getInteger(R.integer.deactivated_user_default_avatar_alpha_value));
    }
    if (circular) {
      paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
      float radius = Math.min(cropped.getWidth(), cropped.getHeight()) / 2f;
      canvas.drawCircle(cropped.getWidth() / 2f, cropped.getHeight() / 2f, radius, paint);
    } else {
      canvas.drawBitmap(cropped, 0, 0, paint);
    }
    return result;
  }
}
