/*
 * Pairs a drawable-backed text span with a RecipientChipState built from the given entry, so one
 * object both draws the chip and answers its data queries. Every ChipData method forwards to that
 * state, while size, bounds and drawing come from the DrawableSpan base.
 */
package com.android.ex.chips.spans;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.android.ex.chips.RecipientEntry;

/**
 * Makes the intermediate connection between the Drawable being created and the RecipientEntry used
 * to create the chip.
 *
 */
public class DrawableRecipientSpan extends DrawableSpan implements ChipSpan {

	/**
	 * Created once in the constructor; selection and display-text changes are kept here, separate
	 * from the drawable.
	 */
	private final RecipientChipState chip;

	public DrawableRecipientSpan(Drawable drawable, RecipientEntry entry) {
		super(drawable);
		chip = new RecipientChipState(entry);
	}

	@Override
	public void setSelected(boolean selected) {
		chip.setSelected(selected);
	}

	@Override
	public boolean isSelected() {
		return chip.isSelected();
	}

	@Override
	public CharSequence getDestination() {
		return chip.getDestination();
	}

	@Override
	public long getContactId() {
		return chip.getContactId();
	}

	@Override
	public Long getDataId() {
		return chip.getDataId();
	}

	@Override
	public String getLookupKey() {
		return chip.getLookupKey();
	}

	@Override
	public long getPhotoId() {
		return chip.getPhotoId();
	}

	@Override
	public RecipientEntry getEntry() {
		return chip.getEntry();
	}

	@Override
	public void setDisplayText(String text) {
		chip.setDisplayText(text);
	}

	@Override
	public CharSequence getDisplayText() {
		return chip.getDisplayText();
	}

	@Override
	public Rect getDrawableBounds() {
		return super.getDrawableBounds();
	}

	@Override
	public void drawChip(Canvas canvas) {
		// Draws at the drawable's own bounds with no translation, unlike DrawableSpan.draw, which
		// first centres it vertically in the line.
		drawable.draw(canvas);
	}

    @Override
    public String toString() {
    	return chip.toString();
    }
}
