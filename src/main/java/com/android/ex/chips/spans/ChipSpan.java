package com.android.ex.chips.spans;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A recipient chip as a span: the chip's data (ChipData) plus the bounds and drawing of its
 * picture. DrawableRecipientSpan and RecipientChipSpan implement it.
 */
public interface ChipSpan extends ChipData {
    Rect getDrawableBounds();

    void drawChip(Canvas canvas);
}
