/*
 * Draws a coloured square, an icon stretched over it, and upper-cased text centred on top. Text
 * metrics are measured fresh on each draw, and centring uses the canvas size.
 */
package com.cytaza.chime.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class InitialsDrawable extends ColorDrawable {

    private final String text;
    private final float textSize;
    private final Drawable icon;
    private final int textColor;


    public InitialsDrawable(int color, String text, float textSize, Drawable icon, int textColor) {
        super(color);
        // TextUtils.isEmpty is true for both null and "", so either one throws
        // IllegalArgumentException.
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException();
        }
        // toUpperCase with no argument uses the default locale.
        this.text = text.toUpperCase();
        this.textSize = textSize;
        this.icon = icon;
        this.textColor = textColor;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        float textWidth = textPaint.measureText(text);
        int textHeight = bounds.height();

        float x = (canvas.getWidth() - textWidth) / 2.0f;
        // The baseline sits one text height below the top of a vertically centred box, and the
        // inner division is integer. Canvas height 100 with text height 30 gives 30 + 35 = 65.
        float y = textHeight + (canvas.getHeight() - textHeight) / 2;

        // The icon covers the fill but is drawn before the text, so the initials stay on top.
        icon.setBounds(copyBounds());
        icon.draw(canvas);

        textPaint.setColor(textColor);
        canvas.drawText(text, x, y, textPaint);
    }
}
