/*
 * Stand-in for the recipient chips library's BaseRecipientAdapter (com.android.ex.chips; no
 * registry serves it): the adapter a RecipientEditTextView suggests recipients from.
 *
 * A subclass keeps the list of entries (getEntries) and its filter and row views; this class
 * answers the row count and items from that list, so that row N is entry N. RecipientEditTextView
 * turns the entry at a clicked position into a chip.
 */
package com.android.ex.chips;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filterable;

import java.util.List;

public abstract class BaseRecipientAdapter extends BaseAdapter implements Filterable {

    private final Context context;

    public BaseRecipientAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The entries shown, in row order; null counts as none. */
    protected abstract List<RecipientEntry> getEntries();

    @Override
    public int getCount() {
        List<RecipientEntry> entries = getEntries();
        return entries == null ? 0 : entries.size();
    }

    @Override
    public RecipientEntry getItem(int position) {
        return getEntries().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
