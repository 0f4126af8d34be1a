package com.cytaza.chime.adapters;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

import com.cytaza.chime.model.CursorBinder;
import com.cytaza.chime.views.ItemViewHolder;

/**
 * Recyclerview Adapter extension. Reuses item views in a cyclic manner, binding data from a data cursor, in order to show them on each list item.
 *
 * @param <CVH> view holder type.
 */
public abstract class CursorRecyclerViewAdapter<CVH extends ItemViewHolder<CM>, CM extends CursorBinder> extends RecyclerView.Adapter<CVH> {

    /**
     * One observer instance is registered on whichever cursor is current and is unregistered when
     * that cursor is swapped out.
     */
    private DataSetObserver observer;
    protected Cursor cursor;
    private int idColumn;

    public CursorRecyclerViewAdapter() {
        observer = new CursorChangeObserver(this);

        // Stable ids come from the cursor's "_id" column, so every cursor passed in needs that
        // column with a unique value per row.
        setHasStableIds(true);
    }

    /**
     * Called once per bind, so each row gets a new model rather than a shared one.
     */
    protected abstract CM createModel();

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public void onBindViewHolder(CVH holder, int position) {
        if (cursor == null) {
            throw new IllegalStateException("Should not be binding views without a cursor");
        }
        CM model = createModel();
        // Binding and id lookup share one cursor, so each use moves it to the position first.
        cursor.moveToPosition(position);
        model.bind(cursor);
        holder.bind(model, position);
    }

    @Override
    public long getItemId(int position) {
        if (cursor == null) {
            throw new IllegalStateException("Should not be getting item ids without a cursor");
        }
        cursor.moveToPosition(position);
        return cursor.getLong(idColumn);
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.
     *
     * @param cursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one.
     */
    public Cursor swapCursor(Cursor cursor) {
        final Cursor previous = this.cursor;
        if (previous != null) {
            // Unregistering first stops the old cursor's later changes from refreshing this
            // adapter. The returned cursor is not closed here; the caller decides.
            previous.unregisterDataSetObserver(observer);
        }
        setCursor(cursor);
        return previous;
    }

    private void setCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.registerDataSetObserver(observer);
            idColumn = cursor.getColumnIndex("_id");
        }
        else {
            idColumn = -1;
        }
        this.cursor = cursor;
        // Refresh only after the field is assigned, so counts and binds read the new cursor.
        notifyDataSetChanged();
    }

    private static class CursorChangeObserver extends DataSetObserver {

        private final CursorRecyclerViewAdapter adapter;

        public CursorChangeObserver(CursorRecyclerViewAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            super.onChanged();
            // Any content change refreshes the whole list.
            adapter.notifyDataSetChanged();
        }
    }
}
