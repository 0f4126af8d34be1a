package com.cytaza.chime.views.rows;

import android.view.View;

import com.cytaza.chime.model.RoomModel;
import com.cytaza.chime.views.ItemViewHolder;

/**
 * Recycler row for a group room. The row's views are filled by a GroupRoomRowHolder; currentRoom
 * is the room of the last bind, read by the click listeners.
 */
public class RoomListRowHolder extends ItemViewHolder<RoomModel> {

    private final GroupRoomRowHolder rowViews;

    public RoomModel currentRoom;

    public RoomListRowHolder(View itemView) {
        super(itemView);
        rowViews = new GroupRoomRowHolder(itemView);
    }

    @Override
    public void bind(RoomModel room, int index) {
        currentRoom = room;
        rowViews.bind(room);
    }
}
