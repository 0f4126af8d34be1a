/*
 * Lists rooms with activity in the last seven days as share targets. A static block builds the
 * base room filter and its single timestamp argument once, when the class is first initialized.
 * When the user types a query, applySelection appends a text match on the subject and on
 * participant name and email columns. The adapter is installed in onViewCreated before the base
 * class starts the loader.
 */
package com.cytaza.chime.fragments;

import android.os.Bundle;
import android.view.View;

import com.google.common.base.Strings;
import com.cytaza.chime.adapters.RoomCursorAdapter;
import com.cytaza.chime.common.providers.ConversationUris;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Displays a list of rooms involved in recent conversations.
 */
public class RecentFragment extends ShareTargetFragment {

    public static final String recentRoomSelection;
    public static final String[] recentTimeArgs;

    static {
        // Excludes rows with hidden set and any room whose _rlocal has the HIDE_ROOM bit set. The
        // time_stamp>? placeholder is filled from recentTimeArgs.
        String tmp = "hidden=0 AND (_rlocal & " + ConversationUris.RoomUpdateFlag.HIDE_ROOM.getValue() + ")=0 AND time_stamp>?";
        recentRoomSelection = tmp;

        // 7*24*60*60*1000 is 604,800,000 ms. It is computed once at class initialization, so the
        // cutoff stays fixed for as long as the class stays loaded.
        long threshold = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000L);
        String[] tmpArgs = {Long.toString(threshold)};
        recentTimeArgs = tmpArgs;
    }

    private RecentFragmentComponent recentComponent;

    public RecentFragment() {
        super("Recent");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getRecentFragmentComponent().inject(this);

        super.onCreate(savedInstanceState);
    }

    private RecentFragmentComponent getRecentFragmentComponent() {
        if (recentComponent == null) {
            recentComponent = getComponent().getRecentComponent();
        }
        return recentComponent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RoomCursorAdapter adapter = new RoomCursorAdapter(view.getContext(), null);
        setListAdapter(adapter);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void applySelection(String query, Bundle outState) {
        // For a null or empty query, outState is left untouched and keeps the selection that
        // search copied in.
        if (!Strings.isNullOrEmpty(query)) {
            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.addAll(Arrays.asList(recentTimeArgs));
            // For example, "ann" becomes "%ann%" and is used four times. Together with the cutoff
            // argument that makes five arguments for the five '?' placeholders.
            query = "%" + query + "%";
            selectionArgs.addAll(Arrays.asList(query, query, query, query));
            outState.putString("SHARE_TARGET_SELECTION", recentRoomSelection + " AND (subject LIKE ? OR __first_name_list LIKE ? OR __last_name_list LIKE ? OR __email_list LIKE ?)");
            outState.putStringArray("SHARE_TARGET_SELECTION_ARGS",
                    selectionArgs.toArray(new String[selectionArgs.size()]));
        }
    }

    public static class RecentFragmentModule {
    }

    public interface RecentFragmentComponent {
        void inject(RecentFragment recentFragment);
    }
}
