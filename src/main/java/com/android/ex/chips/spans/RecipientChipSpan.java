/*
 * Holds a chip's recipient data in a RecipientChipState and exposes it through ChipSpan as a text
 * replacement span. All ChipData accessors forward to that state; the rendering methods draw
 * nothing and report zero width and empty bounds.
 */
package com.android.ex.chips.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

import com.android.ex.chips.RecipientEntry;

/**
 * Delegates the chip data to a RecipientChipState object.
 * TODO: this is only a shell for now
 *
 */
public class RecipientChipSpan extends ReplacementSpan implements ChipSpan  {

	/**
	 * Built from the entry in the constructor; RecipientChipState trims the destination there, so
	 * an entry with a null destination makes construction throw.
	 */
	private final RecipientChipState state;

	public RecipientChipSpan(RecipientEntry entry) {
		state = new RecipientChipState(entry);
	}


	@Override
    public void setSelected(boolean selected) {
        state.setSelected(selected);
    }

    @Override
    public boolean isSelected() {
        return state.isSelected();
    }

    @Override
    public CharSequence getDestination() {
        return state.getDestination();
    }

    @Override
    public long getContactId() {
        return state.getContactId();
    }

    @Override
    public Long getDataId() {
        return state.getDataId();
    }

    @Override
    public String getLookupKey() {
        return state.getLookupKey();
    }

    @Override
    public long getPhotoId() {
        return state.getPhotoId();
    }

    @Override
    public RecipientEntry getEntry() {
        return state.getEntry();
    }

    @Override
    public void setDisplayText(String text) {
        state.setDisplayText(text);
    }

    @Override
    public CharSequence getDisplayText() {
        // Falls back to the entry's untrimmed destination when no non-empty display text has been
        // set.
        return state.getDisplayText();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
    		float x, int top, int y, int bottom, Paint paint) {
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
    		Paint.FontMetricsInt fontMetricsInt) {
        return 0;
    }

    @Override
    public Rect getDrawableBounds() {
    	// A new zero-size Rect on each call, so a caller that changes it affects no other caller.
    	Rect bounds = new Rect(0, 0, 0, 0);
        return bounds;
    }

    @Override
    public void drawChip(Canvas canvas) {
    }
}
