package com.cytaza.chime.groups;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the group screens: rows, menus, tabs, search and dialogs. */
class Screens {
    private final AppHost host;

    Screens(AppHost host) {
        this.host = host;
    }

    /** Taps the row of a list that shows the text (scrolled into view when it lies below). */
    Activity clickRow(AbsListView list, String text) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                int position = list.getPositionForView(list.getChildAt(i));
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return host.settle();
            }
        }
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return host.settle();
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The row of a list or grid that shows the text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Taps the card of a recycler view that shows the text, with a finger. */
    Activity tapRow(RecyclerView list, String text) throws Exception {
        View row = row(list, text);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return host.settle();
    }

    /** Chooses the item of the toolbar's menu. */
    Activity menu(int itemId) throws Exception {
        Toolbar bar = find(host.topActivity().getWindow().getDecorView(), Toolbar.class);
        if (!bar.getMenu().performIdentifierAction(itemId, 0)) {
            throw new AssertionError("menu item not handled");
        }
        return host.settle();
    }

    /** Selects the main screen's tab. */
    Activity tab(int index) throws Exception {
        TabLayout tabs = host.topActivity().findViewById(R.id.main_activity_sliding_tab_layout);
        tabs.getTabAt(index).select();
        return host.settle();
    }

    /** Types into the toolbar's search field. */
    Activity search(String text) throws Exception {
        Toolbar bar = find(host.topActivity().getWindow().getDecorView(), Toolbar.class);
        MenuItem item = bar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        return host.settle();
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog");
        }
        return dialog;
    }

    /** Presses the button of the dialog on screen. */
    Activity press(int which) throws Exception {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(which).performClick();
        return host.settle();
    }

    /** Chooses the entry of the list dialog on screen that shows the text. */
    Activity choose(String text) throws Exception {
        return clickRow(((android.support.v7.app.AlertDialog) dialog()).getListView(), text);
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The My groups tab's grid of group cards. */
    RecyclerView myGroupsGrid() {
        for (android.app.Fragment f : host.topActivity().getFragmentManager().getFragments()) {
            if (f instanceof com.cytaza.chime.fragments.MyGroupsFragment) {
                return f.getView().findViewById(R.id.groups_recycler_view);
            }
        }
        throw new AssertionError("no My groups tab");
    }

    /** Opens the group from its card in the My groups tab, on screen, and its options drawer. */
    Activity openGroup(String subject) throws Exception {
        RecyclerView grid = myGroupsGrid();
        for (int i = 0; i < 5 && !texts(grid).contains(subject); i++) {
            grid.requestLayout();
            host.settleUntil(() -> texts(grid).contains(subject));
        }
        tapRow(grid, subject);
        // the options drawer; its slide follows drawn frames, which the host doesn't draw, so it ends at once
        menu(R.id.action_settings_conversation_activity_menu);
        android.support.v4.widget.DrawerLayout drawer = host.topActivity().findViewById(R.id.conversation_activity_drawer_layout);
        drawer.openDrawer(android.view.Gravity.RIGHT, false);
        return host.settle();
    }
}
