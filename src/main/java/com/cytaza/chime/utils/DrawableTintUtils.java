package com.cytaza.chime.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

/**
 * Utilities for applying tints to drawables.
 */
public class DrawableTintUtils {

  /**
   * Apply a tint to the specified drawable
   *
   * @param drawable  the desired drawable
   * @param tintColor the tint color
   */
  public static Drawable tintDrawable(Drawable drawable, int tintColor) {
    // The drawable is wrapped and mutated before tinting, so the tint does not spread to other
    // drawables sharing the same constant state.
    drawable = DrawableCompat.wrap(drawable).mutate();
    DrawableCompat.setTint(drawable, tintColor);
    return drawable;
  }

  /**
   * Apply tint on a VectorDrawable
   *
   * @param context          the context
   * @param vectorDrawableId the int ID that refers to the desired drawable
   * @param tint             the tint color
   * @return the tinted drawable
   */
  public static Drawable loadTintedDrawable(Context context, int vectorDrawableId, int tint) {
    Drawable drawable = null;
    // Returns null when the vector resource cannot be loaded. Otherwise it returns a mutated,
    // tinted copy.
    VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(context.getResources(), vectorDrawableId, null);
    if (vectorDrawable != null) {
      drawable = DrawableCompat.wrap(vectorDrawable).mutate();
      DrawableCompat.setTint(drawable, tint);
    }
    return drawable;
  }

  /**
   * Tints the drawable on either start or end of a TextView
   *
   * @param textView the TextView that owns the compound drawable
   * @param color    the tint color
   * @param isStart  true if setting drawable on start of TextView, false if setting on end
   */
  private static void setDrawableTint(TextView textView, int color, boolean isStart) {
    // Indices 0 and 2 are the left and right slots. Setting uses null for the other three slots,
    // so any other compound drawable is removed.
    Drawable[] drawables = textView.getCompoundDrawables();
    if (drawables.length == 4) {
      if (isStart) {
        // Set the left drawable
        Drawable drawable = drawables[0];
        if (drawable != null) {
          drawable = tintDrawable(drawable, color);
          textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
      } else {
        // Set the end drawable
        Drawable drawable = drawables[2];
        if (drawable != null) {
          drawable = tintDrawable(drawable, color);
          textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
      }
    }
  }

  /**
   * Tints the start drawable
   *
   * @param textView the TextView that owns the compound drawable
   * @param color    the tint color
   */
  public static void setStartDrawableTint(TextView textView, int color) {
    setDrawableTint(textView, color, true);
  }

  /**
   * Tints the end drawable
   *
   * @param textView the TextView that owns the compound drawable
   * @param color    the tint color
   */
  public static void setEndDrawableTint(TextView textView, int color) {
    setDrawableTint(textView, color, false);
  }

  /**
   * Tint a {@link android.widget.TextView} compound drawables
   * against a ColorStateList.
   *
   * @param textView  the TextView that owns the compound drawables
   * @param tintColor the ColorStateList to apply to the drawables
   */
  public static void tintCompoundDrawables(TextView textView, ColorStateList tintColor) {
    // Each non-null drawable is replaced by its wrapped, mutated copy before tinting. All four are
    // then set back, so the tinted copies are what gets drawn.
    Drawable[] drawables = textView.getCompoundDrawables();
    for (int i = 0; i < drawables.length; i++) {
      if (drawables[i] != null) {
        drawables[i] = DrawableCompat.wrap(drawables[i]).mutate();
        DrawableCompat.setTintList(drawables[i], tintColor);
      }
    }

    textView.setCompoundDrawablesWithIntrinsicBounds(
      drawables[0], drawables[1], drawables[2], drawables[3]);
  }

  /**
   * The background is wrapped, mutated and set back on the view before the tint list is applied,
   * so other views sharing it are unaffected.
   */
  public static void tintBackground(View view, ColorStateList tintColor) {
    Drawable background = view.getBackground();
    background = DrawableCompat.wrap(background).mutate();
    view.setBackground(background);
    ViewCompat.setBackgroundTintList(view, tintColor);
  }
}
