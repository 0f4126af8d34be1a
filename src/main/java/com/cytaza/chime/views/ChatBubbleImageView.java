/*
 * Shows an ImageView's picture through a ChatBubbleDrawer mask so the image takes a bubble shape.
 * The bubble attributes are read from the same attrs and style as the view.
 */
package com.cytaza.chime.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * <p>A {@link android.widget.ImageView} with a chat bubble shape</p>
 */
public class ChatBubbleImageView
        extends ImageView
{
    private final ChatBubbleDrawer bubbleDrawer;

    public ChatBubbleImageView(Context context)
    {
        this(context, null);
    }

    public ChatBubbleImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ChatBubbleImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        bubbleDrawer = new ChatBubbleDrawer(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Drawn after super so that the mask covers the image that was just painted.
        this.bubbleDrawer.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The drawer has no shape until it gets a size here, and it rebuilds its path only when
        // the size changes.
        this.bubbleDrawer.setSize(w, h, oldw, oldh);
    }

    public void setBubbleType(BubbleSide bubbleType)
    {
        this.bubbleDrawer.setBubbleType(bubbleType);
    }
}
