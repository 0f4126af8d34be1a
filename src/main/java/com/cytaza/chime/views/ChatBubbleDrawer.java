/*
 * Paints a fill-coloured mask over a host view, leaving a bubble-shaped opening. The path uses an
 * INVERSE_WINDING fill, so everything outside the shape is filled. The host forwards size changes
 * to setSize and calls draw after painting its own content. setSize and setBubbleType rebuild the
 * path and an extra tail rectangle. Both stay empty until the width, the height and a bubble type
 * are all set. The shape comes from a ViewUtils helper chosen by the BubbleSide value.
 */
package com.cytaza.chime.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cytaza.chime.R;
import com.cytaza.chime.utils.ViewUtils;

/**
 * <p>Draws the chat bubble shape over a view.</p>
 *
 */
public class ChatBubbleDrawer
{
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF tailRect = new RectF();
    /**
     * Starts from an attribute ordinal, with Left as the fallback; setBubbleType can replace it
     * later.
     */
    private BubbleSide bubbleType;
    private final float radius;

    private int width;
    private int height;

    public ChatBubbleDrawer(Context context, AttributeSet attrs, int defStyleAttr)
    {
        final TypedArray typedArray =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.chat_bubble, defStyleAttr, 0);

        final int fillColor = typedArray.getColor(0, Color.WHITE);
        // The side is read as an integer ordinal of BubbleSide and mapped back by toBubbleType.
        final int arrowPositionOrdinal = typedArray.getInteger(2, BubbleSide.Left.ordinal());
        this.radius =
                typedArray.getDimension(1,
                        context.getResources().getDimension(R.dimen.default_chat_bubble_radius));
        this.bubbleType = toBubbleType(arrowPositionOrdinal);

        typedArray.recycle();

        // With an inverse fill, drawPath paints the area outside the shape, so the host's corners
        // get fillColor and only the bubble interior shows the host's content.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        fillPaint.setColor(fillColor);
    }

    public void draw(Canvas canvas)
    {
        canvas.drawPath(this.path, fillPaint);
        // tailRect has zero width before a size is known and for the types without a case in
        // updateTailRect, so nothing extra is drawn then.
        if (this.tailRect.width() > 0)
        {
            canvas.drawRect(this.tailRect, fillPaint);
        }
    }

    public void setSize(int w, int h, int oldw, int oldh)
    {
        // Rebuilding only when the size actually changes avoids re-creating the path on layout
        // passes that keep the same size.
        if (w != oldw
                || h != oldh)
        {
            this.width = w;
            this.height = h;
            updatePath();
            updateTailRect();
        }
    }

    public void setBubbleType(BubbleSide bubbleType)
    {
        // Setting the same type again skips the rebuild.
        if (this.bubbleType != bubbleType)
        {
            this.bubbleType = bubbleType;
            updatePath();
            updateTailRect();
        }
    }

    private void updateTailRect()
    {
        // Cleared first so that types not matched below, or an unknown size, leave an empty
        // rectangle instead of a stale one.
        this.tailRect.set(0, 0, 0, 0);

        if (this.bubbleType != null
                && this.width > 0
                && this.height > 0)
        {
            switch (this.bubbleType)
            {

                case Left:
                    // Left covers a full-height strip of width radius along the left edge, and
                    // Right mirrors it; e.g. width 200 and radius 16 give x 0..16 for Left and
                    // 184..200 for Right.
                    this.tailRect.set(0, 0, this.radius, this.height);
                    break;
                case Right:
                    this.tailRect.set(this.width - this.radius, 0, this.width, this.height);
                    break;
            }
        }
    }

    private void updatePath()
    {
        // Reset so the new shape is not added on top of the previous one.
        this.path.reset();
        if (this.bubbleType != null
                && this.width > 0
                && this.height > 0)
        {
            switch (this.bubbleType)
            {
                case Left:
                    // Left and Right use the opposite-sided rounded-path helpers, while TailLeft
                    // and TailRight use the bubble helpers.
                    this.path.addPath(ViewUtils.createRightRoundedPath(this.width, this.height, this.radius));
                    break;
                case TailLeft:
                    this.path.addPath(ViewUtils.createLeftBubblePath(this.width, this.height, this.radius));
                    break;
                case TailRight:
                    this.path.addPath(ViewUtils.createRightBubblePath(this.width, this.height, this.radius));
                    break;
                case Right:
                    this.path.addPath(ViewUtils.createLeftRoundedPath(this.width, this.height, this.radius));
                    break;
            }
        }
    }

    private BubbleSide toBubbleType(int arrowPositionOrdinal)
    {
        final BubbleSide type = BubbleSide.Left;
        final BubbleSide[] attrs = BubbleSide.values();
        // An out-of-range ordinal falls back to Left instead of throwing.
        final BubbleSide bubbleType = ( arrowPositionOrdinal >= 0 && arrowPositionOrdinal < attrs.length ) ? attrs[arrowPositionOrdinal] : type;
        return bubbleType;
    }
}
