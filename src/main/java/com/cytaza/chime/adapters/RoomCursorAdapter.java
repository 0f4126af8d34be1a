/*
 * Shows rooms from a cursor in a ListView, with separate row holders for individual and group
 * conversations. getItemViewType reads the room_type column, newView builds a holder for that type
 * and stores it in the view's tag, and bindView reads the holder back to bind a RoomModel built
 * from the cursor row. Because view types are enum ordinals, the list recycles a row only into
 * another row of the same room type.
 */
package com.cytaza.chime.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.cytaza.chime.R;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.model.RoomModel;
import com.cytaza.chime.sdk.entity.ConversationType;
import com.cytaza.chime.views.rows.GroupRoomRowHolder;
import com.cytaza.chime.views.rows.IndividualRoomRowHolder;
import com.cytaza.chime.views.rows.RoomRowViewHolder;

public class RoomCursorAdapter extends CursorAdapter {

    public RoomCursorAdapter(Context context, Cursor cursor) {
        // Holds the application context and turns off automatic requery.
        super(context.getApplicationContext(), cursor, false);
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the adapter's cursor to the position and returns that cursor.
        Cursor cursor = (Cursor) getItem(position);
        return ConversationType.valueOf(CursorUtils.getString(cursor, "room_type")).ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Matches the ordinals that getItemViewType returns, which run from 0 to the constant
        // count minus one.
        return ConversationType.values().length;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater theInflater = LayoutInflater.from(parent.getContext());
        final View view = theInflater.inflate(R.layout.view_room_adapter_row, parent, false);
        RoomRowViewHolder roomRowViewHolder;
        // The cursor is already on the row being created, so its position gives the room type.
        switch (ConversationType.values()[getItemViewType(cursor.getPosition())]) {
            case INDIVIDUAL:
                roomRowViewHolder = new IndividualRoomRowHolder(view);
                break;
            case GROUP:
                roomRowViewHolder = new GroupRoomRowHolder(view);
                break;
            default:
                throw new IllegalArgumentException("Unknown Room Type");
        }
        view.setTag(roomRowViewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RoomRowViewHolder
                roomRowViewHolder = (RoomRowViewHolder) view.getTag();
        RoomModel room = RoomModel.fromCursor(cursor);
        roomRowViewHolder.bind(room);
    }
}
