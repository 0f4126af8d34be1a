package com.cytaza.chime.listeners;

import android.support.v7.widget.RecyclerView;

/**
 * Implementation of the {@link SwipeCallback} which
 * forwards each event to a single-argument callback
 * that subclasses can override.
 */
public class SwipeCallbackAdapter implements SwipeCallback {
    /**
     * The swipe offsets dX and dY are dropped. Handlers receive only the view holder.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, float dX, float dY) {
        handleSwiped(viewHolder);
    }

    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder, float dX, float dY) {
        handleDragStarted(viewHolder);
    }

    @Override
    public void onDragEnded(RecyclerView.ViewHolder viewHolder, float dX, float dY) {
        handleDragEnded(viewHolder);
    }

    /**
     * Called from {@link #onSwiped}.
     *
     * @param viewHolder the swiped view holder
     */

    public void handleSwiped(RecyclerView.ViewHolder viewHolder) { }
    /**
     * Called from {@link #onDragEnded}.
     *
     * @param viewHolder the affected view holder
     */
    public void handleDragEnded(RecyclerView.ViewHolder viewHolder) { }
    /**
     * Called from {@link #onDragStarted}.
     *
     * @param viewHolder the affected view holder
     */
    public void handleDragStarted(RecyclerView.ViewHolder viewHolder) { }
}
