/*
 * Shows rooms from a cursor in a RecyclerView using one row layout and one holder type. For each
 * bind, the base class calls createModel, fills the new RoomModel from the cursor row and hands it
 * to the RoomListRowHolder. The viewType argument is ignored because there is only one type.
 */
package com.cytaza.chime.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cytaza.chime.R;
import com.cytaza.chime.model.CursorBinder;
import com.cytaza.chime.model.RoomModel;
import com.cytaza.chime.views.rows.RoomListRowHolder;

public class RoomsCursorRecyclerAdapter extends CursorRecyclerViewAdapter {

    public RoomsCursorRecyclerAdapter() {
        super();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    @Override
    protected CursorBinder createModel() {
        return createRoomModel();
    }

    /**
     * A fresh empty model for each bind, so no row state carries over from one row to another.
     */
    protected RoomModel createRoomModel() {
        return new RoomModel();
    }

    public RoomListRowHolder createRowHolder(ViewGroup parent, int viewType) {
        LayoutInflater theInflater = LayoutInflater.from(parent.getContext());
        return new RoomListRowHolder(theInflater.inflate(R.layout.rooms_recycler_adapter_item, parent, false));
    }
}
