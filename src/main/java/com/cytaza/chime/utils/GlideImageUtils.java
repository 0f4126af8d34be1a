package com.cytaza.chime.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.target.SimpleTarget;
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

    return shape(context, cropped, circular, pending, 0);
  }

  /**
   * Same image as loadCroppedBitmap, loaded in the background and handed to the target on the main
   * thread.
   */
  public static void loadCroppedBitmapInto(Context context, String url, int width, int height,
      boolean pending, boolean circular, SimpleTarget<Bitmap> target) {
    Glide.with(context)
        .load(url)
        .asBitmap()
        .override(width, height)
        .transform(new AvatarTransformation(context, circular, pending, 0))
        .into(target);
  }

  /**
   * Shows an avatar center-cropped to the given size, circular or square, with a white border of
   * borderSize pixels (none for 0). A pending user's image is faded like their placeholder. The
   * placeholder stays when the image cannot be loaded.
   */
  public static void displayImage(Context context, String url, ImageView imageView, Drawable placeholder,
      float borderSize, float width, float height, boolean circular, boolean pending) {
    Glide.with(context)
        .load(url)
        .asBitmap()
        .placeholder(placeholder)
        .error(placeholder)
        .override((int) width, (int) height)
        .transform(new AvatarTransformation(context, circular, pending, borderSize))
        .into(imageView);
  }

  /**
   * Shows the image at the given size, scaled as the view's scale type asks, with the error
   * drawable when it cannot be loaded.
   */
  public static void displayImageWithPlaceholder(Context context, String url, ImageView imageView,
      Drawable placeholder, Drawable error, int width, int height) {
    Glide.with(context)
        .load(url)
        .placeholder(placeholder)
        .error(error)
        .override(width, height)
        .into(imageView);
  }

  public static void displayUriWithPlaceholder(Context context, Uri uri, ImageView imageView,
      Drawable placeholder, Drawable error) {
    Glide.with(context)
        .load(uri)
        .placeholder(placeholder)
        .error(error)
        .into(imageView);
  }

  public static void displayUri(Context context, Uri uri, ImageView imageView, Drawable placeholder) {
    Glide.with(context)
        .load(uri)
        .placeholder(placeholder)
        .error(placeholder)
        .into(imageView);
  }

  private static Bitmap shape(Context context, Bitmap cropped, boolean circular, boolean pending,
      float borderSize) {
    Bitmap result = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    if (pending) {
      paint.setAlpha(context.getResources().getInteger(R.integer.deactivated_user_default_avatar_alpha_value));
    }
    float radius = Math.min(cropped.getWidth(), cropped.getHeight()) / 2f;
    if (circular) {
      paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
      canvas.drawCircle(cropped.getWidth() / 2f, cropped.getHeight() / 2f, radius, paint);
    } else {
      canvas.drawBitmap(cropped, 0, 0, paint);
    }
    if (borderSize > 0) {
      Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
      border.setStyle(Paint.Style.STROKE);
      border.setStrokeWidth(borderSize);
      border.setColor(ContextCompat.getColor(context, R.color.chime_white));
      float inset = borderSize / 2f;
      if (circular) {
        canvas.drawCircle(cropped.getWidth() / 2f, cropped.getHeight() / 2f, radius - inset, border);
      } else {
        canvas.drawRect(inset, inset, cropped.getWidth() - inset, cropped.getHeight() - inset, border);
      }
    }
    return result;
  }

  /**
   * Crops to the requested size and then shapes the image as shape() does.
   */
  private static class AvatarTransformation extends BitmapTransformation {
    private final Context context;
    private final boolean circular;
    private final boolean pending;
    private final float borderSize;

    AvatarTransformation(Context context, boolean circular, boolean pending, float borderSize) {
      super(context);
      this.context = context.getApplicationContext();
      this.circular = circular;
      this.pending = pending;
      this.borderSize = borderSize;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
      return shape(context, TransformationUtils.centerCrop(null, toTransform, outWidth, outHeight),
          circular, pending, borderSize);
    }

    @Override
    public String getId() {
      return "GlideImageUtils.AvatarTransformation:" + circular + ":" + pending + ":" + borderSize;
    }
  }
}
