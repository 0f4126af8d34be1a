/*
 * A recipient field that keeps its own suggestion threshold and turns the keyboard action into
 * Done. The threshold can be zero, so filtering can start on empty text. A Done action is reported
 * to an optional listener instead of going to the parent's editor-action handling.
 */
package com.cytaza.chime.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

public class InstantRecipientEditTextView
        extends ChimeRecipientEditTextView
{
    private int threshold;

    public interface OnDoneActionListener
    {
        void onDoneAction();
    }

    private OnDoneActionListener doneActionListener;

    public InstantRecipientEditTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setThreshold(int threshold)
    {
        // Negative values are clamped to 0; at 0, enoughToFilter is true even for empty text.
        this.threshold = threshold < 0 ? 0 : threshold;
    }

    @Override
    public boolean enoughToFilter()
    {
        Editable text = getText();
        // With threshold 2, "a" gives false and "ab" gives true.
        return text.length() >= this.threshold;
    }

    @Override
    public int getThreshold()
    {
        return this.threshold;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            if (this.doneActionListener != null)
            {
                this.doneActionListener.onDoneAction();
            }

            // After notifying the listener it returns false, so the Done action is reported as not
            // consumed.
            return false;
        }

        return super.onEditorAction(v, actionId, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        //here we will convert action from RecipientEditText to Done option to handle "Done" option to close popup
        outAttrs.actionId = EditorInfo.IME_ACTION_DONE;
        outAttrs.actionLabel = null;
        return connection;
    }

    public void setDoneActionListener(OnDoneActionListener listener)
    {
        this.doneActionListener = listener;
    }
}
