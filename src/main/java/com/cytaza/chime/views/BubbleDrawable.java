/*
 * Paints a chat bubble as one filled path. setBounds rebuilds the path whenever the size changes,
 * using a ViewUtils path builder chosen by the fixed side. draw only fills that cached path with
 * the ColorDrawable's current color. Padding and intrinsic size come from the same radius, so
 * content inside the bubble is inset to match the shape.
 */
package com.cytaza.chime.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;

import com.cytaza.chime.utils.ViewUtils;

public class BubbleDrawable extends ColorDrawable {

    private final BubbleSide side;
    /**
     * Corner radius in pixels. It scales the path, the padding and the intrinsic size.
     */
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path path = new Path();

    private final RectF bounds = new RectF();

    public BubbleDrawable(float radius, BubbleSide side) {
        this.radius = radius;
        this.side = side;
    }

    @Override
    public void draw(Canvas canvas) {
        // The color is read on every draw, so setColor or setAlpha calls made later show up
        // without rebuilding the path.
        paint.setColor(getColor());
        canvas.drawPath(path, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is 3 radii wide by 2 high, so radius 12 gives 36 by 24.
        return Math.round(radius * 3);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(radius * 2);
    }

    @Override
    public boolean getPadding(Rect padding) {

        int roundedRadius = Math.round(radius);
        int roundedRadius2 = Math.round(radius * 2);
        int roundedElement = Math.round(radius / 3);

        // The wider inset goes on the left for Left and TailLeft and on the right for Right and
        // TailRight. With radius 12, Left gets left 24, top 4 (12 / 3), right 12 and bottom 4. The
        // four cases cover every BubbleSide value.
        switch (side) {
            case Left:
            case TailLeft:
                padding.set(roundedRadius2, roundedElement, roundedRadius, roundedElement);
                break;
            case Right:
            case TailRight:
                padding.set(roundedRadius, roundedElement, roundedRadius2, roundedElement);
                break;
        }

        // Returning true tells the framework this drawable supplies padding, so a view using it as
        // background applies these insets.
        return true;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        updatePath();
    }

    private void updatePath() {
        // The path is reset first, so collapsed bounds leave an empty path and draw paints nothing
        // instead of the previous shape.
        path.reset();
        Rect bounds = getBounds();

        int width = bounds.width();
        int height = bounds.height();

        if (width <= 0 || height <= 0) {
            return;
        }

        switch (side) {
            case Left:
                path.addPath(ViewUtils.createRightRoundedPath(width, height, radius));
                break;
            case TailLeft:
                path.addPath(ViewUtils.createLeftBubblePath(width, height, radius));
                break;
            case Right:
                path.addPath(ViewUtils.createLeftRoundedPath(width, height, radius));
                break;
            case TailRight:
                path.addPath(ViewUtils.createRightBubblePath(width, height, radius));
                break;
        }
    }
}
