/*
 * Shared view helpers: avatar drawables built from a background plus either initials or an email
 * icon, recursive enabling of view trees, tap-gesture routing for RecyclerView items, and a
 * text-appearance call that works across API levels. Also here are chat-bubble and
 * rounded-rectangle Paths and a screen-coordinate hit test. The avatar overloads funnel into
 * createLetterAvatar, and attachTapListener wires a GestureDetector, TapListener and
 * TouchInterceptor together; the other helpers stand alone.
 */
package com.cytaza.chime.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytaza.chime.R;
import com.cytaza.chime.listeners.SwipeCallback;
import com.cytaza.chime.views.CenteredIconDrawable;
import com.cytaza.chime.views.InitialsDrawable;

public class ViewUtils {

    /**
     * Same as the full overload with showAsRectangle false, so the round backgrounds are used.
     */
    public static Drawable createAvatarDrawable(Context context, int avatarSize,
                                                boolean showEditBorder, boolean isDeactivated,
                                                boolean isEmailMode, String firstName,
                                                String lastName, String name) {
        return createAvatarDrawable(context, avatarSize, showEditBorder,
                isDeactivated, isEmailMode, firstName, lastName, name,
                false);
    }

    /**
     * The background is chosen from the border and shape flags. Email mode draws a white-tinted
     * email icon centred on it and falls back to initials only when that icon cannot be loaded.
     */
    public static Drawable createAvatarDrawable(Context context, int avatarSize,
                                                boolean showEditBorder, boolean isDeactivated,
                                                boolean isEmailMode, String firstName,
                                                String lastName, String name,
                                                boolean showAsRectangle) {

        Resources resources = context.getResources();
        Drawable avatar;
        Drawable bgDrawable;
        if (showEditBorder) {
            bgDrawable = ContextCompat.getDrawable(context,
                    showAsRectangle ? R.drawable.default_avatar_bordered_bg_rect : R.drawable.default_avatar_bordered_bg);
        } else {
            bgDrawable = ContextCompat.getDrawable(context,
                    showAsRectangle ? R.drawable.default_avatar_bg_rect : R.drawable.default_avatar_bg);
        }
        if (!isEmailMode) {
            // The deactivated alpha is set only in the non-email branch, so an email-mode fallback
            // to initials keeps the background's own alpha while its letters still use the gray
            // font colour.
            if (isDeactivated) {
                bgDrawable.setAlpha(resources.getInteger(R.integer.deactivated_user_default_avatar_alpha_value));
            }
            avatar = createLetterAvatar(resources, bgDrawable, avatarSize, isDeactivated, firstName, lastName, name);
        } else {
            Drawable emailDrawable = DrawableTintUtils.loadTintedDrawable(context, R.drawable.ic_email_24dp,
                    ContextCompat.getColor(context, R.color.chime_white));
            if (emailDrawable != null) {
                avatar = new CenteredIconDrawable(emailDrawable, bgDrawable);
            } else {
                avatar = createLetterAvatar(resources, bgDrawable, avatarSize, isDeactivated, firstName, lastName, name);
            }
        }
        return avatar;
    }

    /**
     * Letters come from the first character of firstName and of lastName, so "Ada" and "Lovelace"
     * give "AL". Only when both are empty is the first character of name used, so name "guest"
     * gives "g". With no letters at all the result is a transparent ColorDrawable and bgDrawable
     * is not drawn.
     */
    private static Drawable createLetterAvatar(Resources resources, Drawable bgDrawable,
                                               int avatarSize, boolean isDeactivated,
                                               String firstName, String lastName, String name) {
        // Stays 0 when avatarSize is neither 1 nor 2.
        float textSize = 0;
        // 2 is the large avatar size, 1 the small one
        if (avatarSize == 2) {
            textSize = resources.getDimensionPixelSize(R.dimen.large_text_size);
        } else if (avatarSize == 1) {
            textSize = resources.getDimensionPixelSize(R.dimen.small_text_size);
        }
        // build the letter text for the avatar
        String letters = "";
        if (!TextUtils.isEmpty(firstName) && firstName.length() > 0) {
            letters += firstName.substring(0, 1);
        }
        if (!TextUtils.isEmpty(lastName) && lastName.length() > 0) {
            letters += lastName.substring(0, 1);
        }
        if (TextUtils.isEmpty(letters) && !TextUtils.isEmpty(name)) {
            letters = name.substring(0, 1);
        }

        Drawable avatar;
        if (TextUtils.isEmpty(letters)) {
            avatar = new ColorDrawable(Color.TRANSPARENT);
        } else {
            int letterFontColor;
            if (isDeactivated) {
                // Font colours are stored as integer resources, so they are read with getInteger.
                letterFontColor = resources.getInteger(R.integer.letter_avatar_gray_out_font_color_value);
            } else {
                letterFontColor = resources.getInteger(R.integer.letter_avatar_regular_font_color_value);
            }
            avatar = new InitialsDrawable(Color.TRANSPARENT, letters, textSize, bgDrawable, letterFontColor);
        }
        return avatar;
    }

    /**
     * Works depth-first. Leaf views are set directly, and nested groups go through the recursive
     * call, which also sets each group itself at its end; the top group is set last, after all its
     * descendants.
     */
    public static void setEnabledRecursive(ViewGroup viewGroup, boolean enabled) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View currentView = viewGroup.getChildAt(i);

            if (currentView instanceof ViewGroup) {
                setEnabledRecursive((ViewGroup) currentView, enabled);
            } else {
                currentView.setEnabled(enabled);
            }
        }

        viewGroup.setEnabled(enabled);
    }

    /**
     * The returned listener is the one added to recyclerView, so callers can later pass it to
     * removeOnItemTouchListener. Gestures map as follows: a confirmed single tap to onSwiped, a
     * long press to onDragEnded and a double tap to onDragStarted, each with raw screen
     * coordinates.
     */
    public static RecyclerView.OnItemTouchListener attachTapListener(RecyclerView recyclerView, SwipeCallback listener) {
        GestureDetector gestureDetector = new GestureDetector(recyclerView.getContext(), new TapListener(recyclerView, listener));
        TouchInterceptor interceptor = new TouchInterceptor(gestureDetector);
        recyclerView.addOnItemTouchListener(interceptor);
        return interceptor;
    }

    public static void setTextAppearanceCompat(TextView textView, int textAppearance) {
        // The one-argument setTextAppearance exists only from API 23; older devices need the
        // Context variant.
        if (Build.VERSION.SDK_INT < 23) {
            textView.setTextAppearance(textView.getContext(), textAppearance);
        } else {
            textView.setTextAppearance(textAppearance);
        }
    }

    /**
     * Traces a chat bubble whose body spans x from radius to width, with rounded right corners, a
     * rounded top-left corner and a tail at the bottom-left that curves out to (0, height). With
     * width 100, height 40 and radius 10 it runs from (0,40) along the bottom to (90,40), around
     * the right corners to (20,0), arcs to (10,10), goes down to (10,30), then curves to (0,40).
     * The path is not closed, but it ends where it started.
     */
    public static Path createLeftBubblePath(int width, int height, float radius) {
        Path path = new Path();
        path.moveTo(0, height);
        path.lineTo(width - radius, height);

        RectF bottomToRight = new RectF(width - radius * 2, height - radius * 2, width, height);
        path.arcTo(bottomToRight, 90, -90);

        path.lineTo(width, radius);

        RectF rightToTop = new RectF(width - radius * 2, 0, width, radius * 2);
        path.arcTo(rightToTop, 0, -90);

        path.lineTo(radius * 2, 0);

        RectF topToLeft = new RectF(radius * 1, 0, radius * 3, radius * 2);
        path.arcTo(topToLeft, 270, -90);

        path.lineTo(radius, height - radius);

        RectF leftToBottom = new RectF(-radius, height - radius * 2, radius, height);
        path.arcTo(leftToBottom, 0, 90);
        return path;
    }

    /**
     * Mirror of createLeftBubblePath: the body spans x from 0 to width minus radius, and the tail
     * curves out at the bottom-right to (width, height).
     */
    public static Path createRightBubblePath(int width, int height, float radius) {
        Path path = new Path();
        path.moveTo(width, height);
        path.lineTo(radius, height);

        RectF bottomToLeft = new RectF(0, height - 2 * radius, radius * 2, height);
        path.arcTo(bottomToLeft, 90, 90);

        path.lineTo(0, radius);

        RectF leftToTop = new RectF(0, 0, radius * 2, radius * 2);
        path.arcTo(leftToTop, 180, 90);

        path.lineTo(width - radius * 2, 0);

        RectF topToRight = new RectF(width - radius * 3, 0, width - radius, radius * 2);
        path.arcTo(topToRight, 270, 90);

        path.lineTo(width - radius, height - radius);

        RectF rightToBottom = new RectF(width - radius, height - radius * 2, width + radius, height);
        path.arcTo(rightToBottom, 180, -90);
        return path;
    }

    /**
     * Rounded rectangle inset by radius on the left only, matching the body of
     * createLeftBubblePath without its tail.
     */
    public static Path createRightRoundedPath(int width, int height, float radius) {
        Path path = new Path();
        RectF rect = new RectF(radius, 0, width, height);
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        return path;
    }

    /**
     * Rounded rectangle inset by radius on the right, matching the body of createRightBubblePath.
     */
    public static Path createLeftRoundedPath(int width, int height, float radius) {
        Path path = new Path();
        RectF rect = new RectF(0, 0, width - radius, height);
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        return path;
    }

    /**
     * Views that are not VISIBLE never contain the point. getHitRect gives bounds relative to the
     * parent, so the rect is moved to the view's on-screen position. touchx and touchy must
     * therefore be screen coordinates such as getRawX and getRawY; they are rounded, so 12.5
     * becomes 13.
     */
    public static boolean isPointInView(View view, float touchx, float touchy) {
        boolean isContained = false;
        if (view.getVisibility() == View.VISIBLE) {
            int[] l = {0, 0};
            Rect r = new Rect(0, 0, 0, 0);
            view.getLocationOnScreen(l);
            view.getHitRect(r);
            r.offsetTo(l[0], l[1]);
            isContained = r.contains(Math.round(touchx), Math.round(touchy));
        }
        return isContained;
    }

    /**
     * Feeds every intercepted event to the detector but returns false, so the RecyclerView keeps
     * scrolling and its children still receive their touches.
     */
    private static class TouchInterceptor extends RecyclerView.SimpleOnItemTouchListener {
        private final GestureDetector detector;

        private TouchInterceptor(GestureDetector detector) {
            this.detector = detector;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            detector.onTouchEvent(e);
            return false;
        }
    }

    /**
     * Routes tap gestures on RecyclerView children to the SwipeCallback; nothing happens when the
     * touch is not over a child.
     */
    private static class TapListener extends GestureDetector.SimpleOnGestureListener {
        private final RecyclerView recyclerView;
        private final SwipeCallback listener;

        private TapListener(RecyclerView recyclerView, SwipeCallback listener) {
            this.recyclerView = recyclerView;
            this.listener = listener;
        }

        /**
         * Waiting for a confirmed single tap means a tap that turns into a double tap is reported
         * only through onDoubleTap.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // getX and getY locate the child inside recyclerView, while the listener receives
            // getRawX and getRawY screen coordinates, which suit isPointInView.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                int position = recyclerView.getChildAdapterPosition(child);
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                listener.onSwiped(viewHolder, e.getRawX(), e.getRawY());
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                int position = recyclerView.getChildAdapterPosition(child);
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                listener.onDragEnded(viewHolder, e.getRawX(), e.getRawY());
            }
            super.onLongPress(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                int position = recyclerView.getChildAdapterPosition(child);
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                listener.onDragStarted(viewHolder, e.getRawX(), e.getRawY());
            }
            return super.onDoubleTap(e);
        }
    }
}
