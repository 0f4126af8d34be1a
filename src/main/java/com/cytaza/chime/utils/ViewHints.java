/*
 * Positions a hint view beside an anchor view by setting the hint's margins inside a FrameLayout.
 * The builder collects the anchor, offset, margin and an optional parent location. show then picks
 * a side, takes the anchor's on-screen bounds relative to the hint's parent, and writes the
 * computed point as left and top margins with TOP|LEFT gravity. setAnchor must be called before
 * show, and the hint must already have FrameLayout layout params.
 */
package com.cytaza.chime.utils;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Helper for placing "hint" views near other views.
 */
public class ViewHints {
  public static HintBuilder newBuilder(View hintView) {
    return new HintBuilder(hintView);
  }

  public static class HintBuilder {
    private View hintView;
    /**
     * Subtracted from the anchor point, so it names the point inside the hint that lines up with
     * the anchor. The default (0, 0) puts the hint's top-left corner there.
     */
    private Point offset = new Point();
    private View anchor;
    private int[] parentLocation;
    /**
     * Pushes the hint away from the anchor on the chosen side. It defaults to 0 and has no effect
     * on the centered axis.
     */
    private int margin;
    private HintPosition position;

    private HintBuilder(View hintView) {
      this.hintView = com.google.common.base.Preconditions.checkNotNull(hintView);
    }

    public HintBuilder setAnchor(View anchor) {
      this.anchor = com.google.common.base.Preconditions.checkNotNull(anchor);
      return this;
    }

    public HintBuilder setOffset(int offsetX, int offsetY) {
      return setOffset(new Point(offsetX, offsetY));
    }

    public HintBuilder setOffset(Point offset) {
      this.offset = com.google.common.base.Preconditions.checkNotNull(offset);
      return this;
    }

    /**
     * Sets the margin to be applied to the respective side.
     */
    public HintBuilder setMargin(int margin) {
      this.margin = margin;
      return this;
    }

    /**
     * Screen position of the hint's parent. When not set, it is measured on the first show and
     * kept, so later shows from the same builder reuse it.
     */
    public HintBuilder setParentLocation(int[] parentLocation) {
      this.parentLocation = parentLocation;
      return this;
    }

    public void show(HintPosition position) {
      this.position = com.google.common.base.Preconditions.checkNotNull(position);
      computePosition();
    }

    private void computePosition() {
      // Throws NullPointerException when setAnchor was never called.
      com.google.common.base.Preconditions.checkNotNull(anchor);

      Point computedOffset = new Point();
      Rect anchorRect = getAnchorRect();
      // The hint's own size is not used. Example: anchor left 100, top 40, right 200, bottom 80,
      // offset (30, 10), margin 8. THE_LEFT gives x 100-30-8=62 and y 60-10=50; BELOW gives y
      // 80-10+8=78 and x 150-30=120.
      if (position == HintPosition.THE_LEFT || position == HintPosition.THE_RIGHT) {
        if (position == HintPosition.THE_LEFT) {
          computedOffset.x = anchorRect.left - offset.x - margin;
        } else {
          computedOffset.x = anchorRect.right - offset.x + margin;
        }
        computedOffset.y = anchorRect.centerY() - offset.y;
      } else {
        if (position == HintPosition.ABOVE) {
          computedOffset.y = anchorRect.top - offset.y - margin;
        } else {
          computedOffset.y = anchorRect.bottom - offset.y + margin;
        }
        computedOffset.x = anchorRect.centerX() - offset.x;
      }

      applyPosition(computedOffset);
    }

    private Rect getAnchorRect() {
      if (parentLocation == null) {
        parentLocation = new int[2];
        // The hint's parent gives the coordinate frame because the margins are measured from it.
        View anchorParentView = (View) hintView.getParent();
        anchorParentView.getLocationOnScreen(parentLocation);
      }

      int[] anchorLocation = new int[2];
      anchor.getLocationOnScreen(anchorLocation);

      Rect rect = new Rect(
          anchorLocation[0],
          anchorLocation[1],
          anchorLocation[0] + anchor.getWidth(),
          anchorLocation[1] + anchor.getHeight());

      // Turns screen coordinates into coordinates inside the hint's parent.
      rect.offset(-parentLocation[0], -parentLocation[1]);
      return rect;
    }

    private void applyPosition(Point computedOffset) {
      ViewGroup.LayoutParams params = hintView.getLayoutParams();

      if (params instanceof FrameLayout.LayoutParams) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;

        // TOP|LEFT gravity makes the margins act as absolute x and y inside the FrameLayout.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        layoutParams.leftMargin = computedOffset.x;
        layoutParams.topMargin = computedOffset.y;

        hintView.setLayoutParams(layoutParams);
      } else {
        // Any other layout params throw, including none at all, since null fails instanceof.
        throw new IllegalArgumentException("Hint must be a child of a FrameLayout.");
      }
    }
  }

  public enum HintPosition {
    THE_LEFT,
    ABOVE,
    THE_RIGHT,
    BELOW,
  }
}
