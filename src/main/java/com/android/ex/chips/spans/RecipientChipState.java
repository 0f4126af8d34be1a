package com.android.ex.chips.spans;

import android.text.TextUtils;

import com.android.ex.chips.RecipientEntry;

/**
 * A data structure that contains the parts of a recipient that constitute a chip.
 *
 */
class RecipientChipState implements ChipData {
	
	private final CharSequence displayName;
	private final CharSequence destination;
	private final long contactId;
	private final Long dataId;
	private final String lookupKey;
	private final long photoId;

	private final RecipientEntry entry;
	private boolean selected = false;
	private CharSequence displayText;

	public RecipientChipState(RecipientEntry entry) {
		displayName = entry.getDisplayName();
		// Stored trimmed; entry.getDestination() must not be null or construction throws.
		destination = entry.getDestination().trim();
		contactId = entry.getContactId();
		dataId = entry.getDataId();
		lookupKey = entry.getLookupKey();
		photoId = entry.getPhotoId();
		// Keep a reference to the entry in case we need to use it later.
		this.entry = entry;
	}
	
	@Override
	public void setSelected(boolean sel) {
		selected = sel;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public CharSequence getDestination() {
		return destination;
	}

	@Override
	public long getContactId() {
		return contactId;
	}

	@Override
	public Long getDataId() {
		return dataId;
	}

	@Override
	public String getLookupKey() {
		return lookupKey;
	}

	@Override
	public long getPhotoId() {
		return photoId;
	}
	
	@Override
	public RecipientEntry getEntry() {
		return entry;
	}

	@Override
	public void setDisplayText(String text) {
		// Null or empty text is stored as is, because calling trim() on null would throw.
		if (TextUtils.isEmpty(text)) {
			displayText = text;
		} else {
			displayText = text.trim();
		}
	}

	@Override
	public CharSequence getDisplayText() {
		// An unset or empty display text falls back to entry.getDestination(), untrimmed.
		return TextUtils.isEmpty(displayText) ? entry.getDestination() : displayText;
	}
	
	@Override
	public String toString() {
		return displayName + " <" + destination + ">";
	}
}
