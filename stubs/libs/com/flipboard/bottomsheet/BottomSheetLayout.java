/*
 * Stand-in for flipboard's bottomsheet library's BottomSheetLayout (com.flipboard:bottomsheet-core
 * is not served by any registry): a FrameLayout, used from layout XML around the screen's
 * content, that shows one view as a sheet along its bottom edge.
 *
 * showWithSheetView(view) dims the content, places the view at the bottom at its measured height
 * (full width) and keeps it there until dismissSheet() is called, the dimmed area is tapped or
 * Back is pressed (it leaves the layout on the next frame, where the library's animation ends).
 * Showing another view first dismisses the current one. There is no dragging and no animation.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    private static final int DIM_COLOR = 0x80000000;

    private View dimView;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showWithSheetView(View view) {
        if (sheetView != null) {
            dismissSheet();
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        dimView = new View(getContext());
        dimView.setBackgroundColor(DIM_COLOR);
        dimView.setClickable(true);
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ViewGroup.LayoutParams given = view.getLayoutParams();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                given != null ? given.height : LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(view, params);
        sheetView = view;

        // Focus lets the sheet hear the Back key.
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        // the library animates the sheet out and removes it afterwards, so a view of the sheet is
        // still attached while its click runs
        final View sheet = sheetView;
        final View dim = dimView;
        sheetView = null;
        dimView = null;
        post(new Runnable() {
            @Override
            public void run() {
                removeView(sheet);
                removeView(dim);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && sheetView != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismissSheet();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
