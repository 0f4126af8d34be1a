/*
 * Watches a RecyclerView's scrolling and reports when the user moves toward the top or bottom
 * edge, within threshold items of it. The mask chooses which edges are reported. lastDirection
 * suppresses repeat reports of the same direction until the other direction fires or reset is
 * called.
 */
package com.cytaza.chime.listeners;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cytaza.chime.common.store.NumberUtils;

/**
 * The layout manager must be a GridLayoutManager, otherwise the cast in onScrolled throws
 * ClassCastException.
 */
public class EdgeScrollListener extends RecyclerView.OnScrollListener {
    private final DirectionListener callback;
    private final int directionMask;
    private final int threshold;

    /**
     * Set to the direction last reported, or null after construction or reset, so that either
     * direction can fire next.
     */
    Direction lastDirection = null;

    public EdgeScrollListener(DirectionListener callback, int directionMask, int threshold) {
        this.callback = callback;
        this.directionMask = directionMask;
        this.threshold = threshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        boolean scrolledAfterUp = lastDirection != Direction.UP;
        boolean shouldHandleUp = (directionMask & Direction.UP.value) != 0;
        boolean canScrollUp = scrolledAfterUp && shouldHandleUp;
        // Example: with threshold 5, an upward scroll (dy < 0) fires when the first visible
        // position is 0 to 4.
        if (canScrollUp && dy < 0 && manager.findFirstVisibleItemPosition() < threshold) {
            lastDirection = Direction.UP;
            callback.onDirectionChanged(Direction.UP);
        }
        boolean scrolledAfterDown = lastDirection != Direction.DOWN;
        boolean shouldHandleDown = (directionMask & Direction.DOWN.value) != 0;
        boolean canScrollDown = scrolledAfterDown && shouldHandleDown;
        // dy > 0 is a downward scroll, compared within threshold of the manager's item count.
        if (canScrollDown && dy > 0 &&  manager.findLastVisibleItemPosition() > manager.getItemCount() - threshold) {
            lastDirection = Direction.DOWN;
            callback.onDirectionChanged(Direction.DOWN);
        }

    }

    /**
     * Call this to let the same direction fire again, for example after new items are loaded at
     * that edge.
     */
    public void reset() {
        lastDirection = null;
    }

    public interface DirectionListener {
        void onDirectionChanged(Direction direction);
    }

    /**
     * The values are distinct bits, so a mask of 3 handles both edges. The constructor's
     * power-of-two check keeps any added constant to a single bit.
     */
    public enum Direction {
        UP(1 << 0),
        DOWN(1 << 1);

        public final int value;

        Direction(int value) {
            if (!NumberUtils.isPowerOfTwo(value)) {
                throw new IllegalArgumentException("Value must be a power of two");
            }

            this.value = value;
        }
    }
}
