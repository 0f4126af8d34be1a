package com.cytaza.chime.listeners;

import android.support.v7.widget.RecyclerView;

/**
 * Callback for swipe and drag events of a RecyclerView item.
 */
public interface SwipeCallback {

    /**
     * Called when the ViewHolder is swiped by the user.
     *
     * @param viewHolder The swiped view holder
     */
    void onSwiped(RecyclerView.ViewHolder viewHolder, float dX, float dY);

    /**
     * Called when the ViewHolder has ended dragging.
     *
     * @param viewHolder The new view holder which is ending its drag
     */
    void onDragEnded(RecyclerView.ViewHolder viewHolder, float dX, float dY);

    /**
     * Called when the ViewHolder started to drag.
     *
     * @param viewHolder The new view holder which started it's drag
     */
    void onDragStarted(RecyclerView.ViewHolder viewHolder, float dX, float dY);
}
