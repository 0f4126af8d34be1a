/*
 * Shows a list of rooms held in memory, capped at 40 when pages are added at either end, along
 * with a map of users used to build each row's model. Every change goes through replaceRooms,
 * which snapshots the new list and gives each externalId it has not seen before the next number,
 * so getItemId stays stable while rooms move. prependRooms and appendRooms filter incoming rooms
 * through mergeRooms, rebuild the list and report the exact inserted and removed ranges. setRooms
 * replaces everything and refreshes the whole list.
 */
package com.cytaza.chime.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.cytaza.chime.R;
import com.cytaza.chime.model.RoomModel;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.util.ChimeUtils;
import com.cytaza.chime.views.rows.RoomListRowHolder;

import java.util.List;
import java.util.Map;

public class RoomsRecyclerAdapter extends RecyclerView.Adapter {

    private List<RoomDetails> rooms = ImmutableList.of();
    /**
     * setUsers keeps the given map itself, so addUsers afterwards writes into that caller's map.
     */
    private Map<String, UserEntity> users = Maps.newHashMap();

    /**
     * Entries are never removed, so an id given to an externalId is kept even after the room is
     * trimmed away.
     */
    private Map<String, Long> itemIds = Maps.newHashMap();

    public RoomsRecyclerAdapter() {
        super();
        setHasStableIds(true);
    }

    public Map<String, UserEntity> getUsers() {
        return users;
    }


    public void setUsers(Map<String, UserEntity> users) {
        if (users != null) {
            this.users = users;
        }
    }

    public void addUsers(Map<String, UserEntity> newUsers) {
        if (newUsers != null) {
            users.putAll(newUsers);
        }
    }

    public void setRooms(List<RoomDetails> rooms) {
        if (rooms != null) {
            replaceRooms(rooms);
            notifyDataSetChanged();
        }
    }

    // Keeps at most 40 rooms, dropping the oldest ones
    public int prependRooms(List<RoomDetails> newRooms) {
        // Example: 30 held and 15 new after filtering. The list keeps the 15 new rooms, then the
        // first 25 old ones, and removedCount is 5. Removal is reported at old positions 25 to 29
        // before the 15 inserts are reported at 0.
        int oldLatestIdx = this.rooms.size();
        List<RoomDetails> trimmedNewRooms = mergeRooms(newRooms);
        replaceRooms(Iterables.limit(Iterables.concat(trimmedNewRooms, this.rooms), 40));
        int removedCount = Math.max(0, oldLatestIdx + trimmedNewRooms.size() - 40);
        notifyItemRangeRemoved(oldLatestIdx - removedCount, removedCount);
        notifyItemRangeInserted(0, trimmedNewRooms.size());
        return trimmedNewRooms.size();
    }

    // Keeps at most 40 rooms, dropping the newest ones
    public int appendRooms(List<RoomDetails> newRooms) {
        int oldEarliestIdx = this.rooms.size();
        List<RoomDetails> trimmedNewRooms = mergeRooms(newRooms);
        // Based on the size after filtering. Example: 30 held and 15 new rooms gives 5.
        // For the list, a negative value is clamped to 0.
        int trimIdx = oldEarliestIdx + trimmedNewRooms.size() - 40;
        // The held rooms come first, so skipping from the front drops the earliest ones. The
        // insert is reported at the old end before the removal at the front.
        replaceRooms(Iterables.skip(Iterables.concat(this.rooms, trimmedNewRooms), (trimIdx >= 0 ? trimIdx : 0)));
        notifyItemRangeInserted(oldEarliestIdx, trimmedNewRooms.size());
        notifyItemRangeRemoved(0, trimIdx);
        return trimmedNewRooms.size();
    }

    /**
     * Callers use the result as the rooms to add and base their counts and trimming on its size.
     */
    private List<RoomDetails> mergeRooms(List<RoomDetails> otherRooms) {
        return ChimeUtils.filterNew(this.rooms, otherRooms);
    }

    public List<RoomDetails> getRooms() {
        return rooms;
    }

    public RoomListRowHolder createRowHolder(ViewGroup parent, int viewType) {
        LayoutInflater theInflater = LayoutInflater.from(parent.getContext());
        return new RoomListRowHolder(theInflater.inflate(R.layout.rooms_recycler_adapter_item, parent, false));
    }

    public void bindViewHolder(RoomListRowHolder holder, int position) {
        // The model is built at bind time from the current users map, so users added later appear
        // when a row is rebound.
        holder.bind(RoomModel.fromRoom(rooms.get(position), users), position);
    }


    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    public long getItemId(int position) {
        // replaceRooms gives every held room an entry, so any in-range position finds an id.
        return itemIds.get(rooms.get(position).externalId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RoomListRowHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    private void replaceRooms(Iterable<RoomDetails> roomsIt) {
        // Copied at once because the iterables passed by prependRooms and appendRooms are lazy
        // views over the old list.
        rooms = ImmutableList.copyOf(roomsIt);
        for (RoomDetails room : rooms) {
            if (!itemIds.containsKey(room.externalId)) {
                // values().size() equals the map size, so ids run 1, 2, 3 in first-seen order
                // without repeats.
                itemIds.put(room.externalId, itemIds.values().size() + 1L);
            }
        }
    }
}
