/*
 * Paints the ColorDrawable fill, then stretches a background drawable over the bounds and draws an
 * icon centred on top. The icon is shrunk to at most half the width with its aspect ratio kept.
 * Both wrapped drawables have their bounds reassigned on every draw.
 */
package com.cytaza.chime.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class CenteredIconDrawable extends ColorDrawable {

    private final Drawable icon;
    private final Drawable background;

    public CenteredIconDrawable(Drawable icon, Drawable background) {
        this.icon = icon;
        this.background = background;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Rect rect = copyBounds();

        background.setBounds(rect);
        background.draw(canvas);

        // Example: bounds 60 wide with a 48 by 48 icon give min(30, 48) = 30, a ratio of 0.625 and
        // a height of 30.
        int iconWidth = Math.min(rect.width() / 2, icon.getIntrinsicWidth());

        float aspectRatio = (float) iconWidth / (float) icon.getIntrinsicWidth();
        int iconHeight = (int) ((double) aspectRatio * icon.getIntrinsicHeight());

        // Centring uses integer halves. Bounds 0..200 by 0..100 with a 48 by 48 icon place it at
        // left 76, top 26.
        int left = rect.left + rect.width() / 2 - iconWidth / 2;
        int top = rect.top + rect.height() / 2 - iconHeight / 2;

        icon.setBounds(left, top, left + iconWidth, top + iconHeight);
        icon.draw(canvas);
    }
}
