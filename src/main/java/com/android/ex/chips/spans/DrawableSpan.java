package com.android.ex.chips.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
* Custom span object that draws a Drawable inside a text area. It determines
* how the text is sized and draws the drawable in it.
*
*/
public class DrawableSpan extends ReplacementSpan {

	protected Drawable drawable;
	private final Paint paint = new Paint();
	private float padding;

	public DrawableSpan(Drawable drawable) {
		super();
		this.drawable = drawable;
	}

	public void setPadding(float pad) {
		padding = pad;
	}

	/**
	 * Adjusts the font metrics so that the drawable fits vertically, with half the
	 * padding added above and below.
	 */
	private void adjustFontMetrics(Paint.FontMetricsInt fm, Paint paint) {
		// Kept as a field to avoid allocating every draw.
		this.paint.set(paint);
		// Android passes null when only the width is wanted; the metrics are then left untouched.
		if (fm != null) {
			this.paint.getFontMetricsInt(fm);
			// Grab the metrics from the drawable. 
			Rect bounds = getDrawableBounds();
			// Use the font size to figure out where and how big the Drawable should be.
			int size = fm.descent - fm.ascent;
			// The cast binds before the division, so padding 5.7 becomes 5, then 2.
			int pad = (int) padding / 2;
			// Center the drawable on the text and add the padding on each side.
			fm.ascent = Math.min(fm.top, ((size - bounds.bottom) / 2) + fm.top) - pad;
			fm.descent = Math.max(fm.bottom, ((bounds.bottom - size) / 2) + fm.bottom) + pad;
			// Duplicate bottom and top. 
			fm.top = fm.ascent;
			fm.bottom = fm.descent;
		}
	}

	@Override
	public int getSize(Paint paint, CharSequence text,
					   int start, int end,
					   Paint.FontMetricsInt fontMetricsInt) {
		adjustFontMetrics(fontMetricsInt, paint);
		// The width is bounds.right, which equals the drawable's width only when its left edge is
		// 0.
		return getDrawableBounds().right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text,
					 int start, int end,
					 float x, int top, int y, int bottom, Paint paint) {
		// save/restore keeps the translation from shifting whatever is drawn after this span.
		canvas.save();
		// Centers the drawable in the line. For example, top 0, bottom 50 and drawable bottom 30
		// give 10.
		int transY = (bottom - drawable.getBounds().bottom + top) / 2;
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}

	// Override this when the Drawable being used is not simply the drawable object.
	protected Rect getDrawableBounds() {
		return drawable.getBounds();
	}
}
