/*
 * A recipient chip field that reports each created chip to one optional listener, through the
 * onChipCreated hook of RecipientEditTextView.
 */
package com.cytaza.chime.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.ex.chips.RecipientEditTextView;
import com.android.ex.chips.RecipientEntry;

public class ChimeRecipientEditTextView
        extends RecipientEditTextView
{
    public ChimeRecipientEditTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public interface OnChipCreatedListener
    {
        void onChipCreated(RecipientEntry entry);
    }

    private OnChipCreatedListener chipCreatedListener;

    @Override
    protected void onChipCreated(RecipientEntry entry)
    {
        // Without a listener the created chip is not reported anywhere from here.
        if (this.chipCreatedListener != null)
        {
            this.chipCreatedListener.onChipCreated(entry);
        }
    }

    public void setOnChipCreatedListener(OnChipCreatedListener listener)
    {
        // There is one listener slot; each call replaces the previous listener, and null removes
        // it.
        this.chipCreatedListener = listener;
    }
}
