/*
 * Draws a stroked arc that starts at a configurable angle and sweeps clockwise in proportion to a
 * progress value treated as a percentage. loadAttributes reads the colour, cap, stroke width,
 * start angle and initial progress once and stores them in the shared Paint and fields.
 * onSizeChanged fits the arc's bounds to the view, and onDraw works out the sweep from progress on
 * every frame. setProgress invalidates the view so the new sweep gets drawn.
 */
package com.cytaza.chime.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cytaza.chime.R;

/**
 * <p>Draw a simple arc progress view
 */
public class ArcProgressView extends View
{
    public static final Paint.Cap DEFAULT_CAP = Paint.Cap.ROUND;

    private final Paint paint = new Paint();
    private final RectF arcBounds = new RectF();
    private int progress;
    private float strokeWidth;
    private float startAngle = 270;

    public ArcProgressView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    
        loadAttributes(context, attrs, defStyleAttr);
        
    }
    
    public ArcProgressView(Context context)
    {
        this(context, null);
    }

    public ArcProgressView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    protected void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // get the attributes
        final TypedArray typedArray =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArcProgressView, defStyleAttr, 0);

        final int lineColor = typedArray.getColor(3, Color.BLACK);
        // The cap is stored as a Paint.Cap ordinal; toCap turns it back into an enum value and
        // falls back to ROUND when the ordinal is out of range.
        final int lineCap = typedArray.getInteger(4, DEFAULT_CAP.ordinal());
        this.progress = typedArray.getInteger(0, 0);
        this.strokeWidth = typedArray.getDimension(2, 4f);
        // Attributes are read by their index in the ArcProgressView styleable, so these positions
        // must match the styleable's declaration order.
        this.startAngle = typedArray.getFloat(1, 270f);

        typedArray.recycle();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(lineColor);
        paint.setStrokeCap(toCap(lineCap));
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        this.arcBounds.set(0, 0, w, h);

        // A stroke is centred on the oval's edge, so insetting by half its width keeps it inside
        // the view; e.g. 100x100 with stroke 4 gives bounds 2..98.
        arcBounds.inset(strokeWidth / 2, strokeWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // This is integer arithmetic that truncates before it becomes a float: progress 33 gives
        // 11880/100 = 118, not 118.8, and progress 100 gives a full 360. Values are not clamped.
        float sweepAngle = 360 * progress / 100;

        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        this.invalidate();
    }

    public int getProgress()
    {
        return progress;
    }

    public void setLineColor(int color)
    {
        this.paint.setColor(color);
    }

    private Paint.Cap toCap(int lineCap)
    {
        final Paint.Cap cap = DEFAULT_CAP;

        final Paint.Cap[] styles = Paint.Cap.values();
        // Any negative or too-large value returns the default cap instead of throwing.
        return (lineCap >= 0 && lineCap < styles.length) ? styles[lineCap] : cap;
    }
    
}
