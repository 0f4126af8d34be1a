/*
 * Declares the accessors a recipient chip exposes: destination, ids, lookup key, photo, entry,
 * display text and a settable selection flag.
 */
package com.android.ex.chips.spans;

import com.android.ex.chips.RecipientEntry;

interface ChipData {
    public CharSequence getDestination();
    public Long getDataId();
    public long getPhotoId();
    public CharSequence getDisplayText();

    public RecipientEntry getEntry();

    public void setSelected(boolean selected);
    public boolean isSelected();

    public void setDisplayText(String text);
    public long getContactId();
    public String getLookupKey();
}
