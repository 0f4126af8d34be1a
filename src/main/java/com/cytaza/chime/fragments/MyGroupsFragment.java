/*
 * Shows the user's group conversations in a two-column grid fed by a CursorLoader over the rooms
 * URI, and narrows the list as the user types a search. onCreateView wires together the adapter,
 * the loader callbacks (loader id 0) and the search listener. The search listener restarts loader
 * 0 with a filter term. The callbacks build the SQL selection from that term, swap the resulting
 * cursor into the adapter and call updateVisibility to choose between the grid and one of three
 * empty-state views. The inherited searching flag is read in three places: it removes the
 * hidden-room filter from the query, picks which empty view shows, and picks the entry point used
 * when a tapped room is opened.
 */
package com.cytaza.chime.fragments;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytaza.chime.R;
import com.cytaza.chime.adapters.RoomsCursorRecyclerAdapter;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.listeners.SwipeCallbackAdapter;
import com.cytaza.chime.model.EntryPoint;
import com.cytaza.chime.sdk.entity.ConversationType;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.UriUtils;
import com.cytaza.chime.utils.ViewUtils;
import com.cytaza.chime.views.rows.RoomListRowHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MyGroupsFragment extends RoomListFragment {
    private MyGroupsComponent component;

    private RoomsCursorRecyclerAdapter adapter;
    private SearchQueryListener searchListener;
    private MyGroupsLoaderCallbacks loaderCallbacks;
    private RecyclerView groupsRecyclerView;
    private View noResultsView;
    private View loadingView;
    private View emptyContainerView;
    private View noGroupsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment is injected through its component before the base onCreate runs.
        obtainMyGroupsComponent().injectMyGroups(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the component on first use and caches it; later calls return the same instance.
     */
    private MyGroupsComponent obtainMyGroupsComponent() {
        if (this.component == null) {
            this.component = getComponent().getMyGroupsComponent();
        }
        return this.component;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_groups, container, false);

        View refreshView = rootView.findViewById(R.id.groups_fragment_swipe_to_refresh);
        // Pull-to-refresh is switched off, so the list only changes when the loader delivers a new
        // cursor.
        refreshView.setEnabled(false);

        this.noResultsView = rootView.findViewById(R.id.groups_fragment_empty_no_results);
        this.loadingView = rootView.findViewById(R.id.groups_fragment_empty_loading);
        this.emptyContainerView = rootView.findViewById(R.id.groups_fragment_empty_view_container);
        this.noGroupsView = rootView.findViewById(R.id.groups_fragment_empty_no_groups_local);
        this.groupsRecyclerView = ((RecyclerView) rootView.findViewById(R.id.groups_recycler_view));

        this.groupsRecyclerView.setHasFixedSize(true);
        // Two columns, vertical scrolling, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(container.getContext(), 2, GridLayoutManager.VERTICAL, false);
        this.groupsRecyclerView.setLayoutManager(layoutManager);

        this.adapter = new RoomsCursorRecyclerAdapter();
        this.groupsRecyclerView.setAdapter(adapter);

        // Kept in a field because MyGroupsSearchListener restarts loader 0 with these same
        // callbacks.
        this.loaderCallbacks = new MyGroupsLoaderCallbacks(this, adapter, logger);
        // The empty Bundle means onCreateLoader finds no filter term and builds the unfiltered
        // query; initLoader reuses a live loader with id 0 if one exists.
        getLoaderManager().initLoader(0, Bundle.EMPTY, this.loaderCallbacks);

        // The base class puts whatever getSearchListener returns on the search view, so this must
        // be set before the options menu is built.
        this.searchListener = new MyGroupsSearchListener(this);

        // Taps on rows arrive through the SwipeCallbackAdapter's handleSwiped, which opens the
        // tapped room.
        ViewUtils.attachTapListener(groupsRecyclerView, new RoomClickListener(this, logger));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The button belongs to the host activity's layout, so it can only be found once the
        // activity is created; the base search listener shrinks and expands this same button.
        this.fab = ((FloatingActionButton) getActivity().findViewById(R.id.main_activity_my_groups_create_group_button));
        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = IntentUtils.createConversationOptionsIntent(MyGroupsFragment.this.getActivity(), "My Groups tab", false);
                // Request code 1600 is the one RoomListFragment.onActivityResult checks before
                // opening the newly chosen room.
                MyGroupsFragment.this.startActivityForResult(intent, 1600);
            }
        });
    }

    @Override
    public SearchQueryListener getSearchListener() {
        return this.searchListener;
    }

    @Override
    protected EntryPoint getViewedFrom() {
        return EntryPoint.MyGroupsBrowse;
    }

    /**
     * Hides all five views, then shows either the grid or the empty container plus exactly one
     * message. With no items: loading and not searching shows the loading view; searching shows
     * the no-results view even while loading; otherwise the no-groups view shows.
     */
    void updateVisibility(boolean isLoading) {
        this.emptyContainerView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        this.noResultsView.setVisibility(View.GONE);
        this.noGroupsView.setVisibility(View.GONE);
        this.groupsRecyclerView.setVisibility(View.GONE);
        if (this.adapter.getItemCount() == 0) {
            this.emptyContainerView.setVisibility(View.VISIBLE);
            if ((isLoading) && (!this.searching)) {
                this.loadingView.setVisibility(View.VISIBLE);
            } else if (this.searching) {
                this.noResultsView.setVisibility(View.VISIBLE);
            } else {
                this.noGroupsView.setVisibility(View.VISIBLE);
            }
        } else {
            this.groupsRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public static class MyGroupsModule {}

    public static abstract interface MyGroupsComponent {
        public abstract void injectMyGroups(MyGroupsFragment f);
    }

    protected static class MyGroupsSearchListener extends RoomListFragment.SearchQueryListener {
        public MyGroupsSearchListener(MyGroupsFragment fragment) {
            super(fragment);
        }

        @Override
        protected void applyQuery(String query) {
            // A null or empty query keeps Bundle.EMPTY, which gives the unfiltered list.
            Bundle args = Bundle.EMPTY;
            if (!com.google.common.base.Strings.isNullOrEmpty(query)) {
                args = new Bundle();
                args.putString("MY_GROUPS_FILTER_TERM", query);
            }
            // restartLoader discards the current loader so onCreateLoader runs again with the new
            // arguments.
            this.fragment.getLoaderManager().restartLoader(0, args, ((MyGroupsFragment) this.fragment).loaderCallbacks);
        }
    }

    private static class RoomClickListener extends SwipeCallbackAdapter {
        private final MyGroupsFragment fragment;
        private final Logger2 logger;

        public RoomClickListener(MyGroupsFragment fragment, Logger2 logger) {
            this.fragment = fragment;
            this.logger = logger;
        }

        @Override
        public void handleSwiped(RecyclerView.ViewHolder viewHolder) {
            if ((viewHolder instanceof RoomListRowHolder)) {
                RoomListRowHolder rowHolder = (RoomListRowHolder) viewHolder;

                // The entry point records whether the room was opened from a search or from
                // browsing.
                this.fragment.openRoom(rowHolder.currentRoom, this.fragment.searching ? EntryPoint.GroupsSearch : EntryPoint.MyGroupsBrowse);
            } else {
                // Rows of another holder type are only logged, and nothing is opened.
                logger.wtf("MyGroupsFragment", "View holder is null or not a RoomInfoCardViewHolder");
            }
        }
    }

    /**
     * Connects loader 0 to the adapter and to the fragment's empty-state views.
     */
    protected static class MyGroupsLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private MyGroupsFragment fragment;

        private RoomsCursorRecyclerAdapter adapter;

        private Logger2 logger;

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            swapCursor(loader, (Cursor) data);
        }

        public MyGroupsLoaderCallbacks(MyGroupsFragment fragment, RoomsCursorRecyclerAdapter adapter, Logger2 logger) {
            this.fragment = fragment;
            this.adapter = adapter;
            this.logger = logger;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            this.logger.debug("MyGroupsFragment", "MyGroupsLoaderCallbacks onCreateLoader");
            // The loading view appears only if the list is empty and no search is active.
            this.fragment.updateVisibility(true);

            // args is never null here, because every caller passes either Bundle.EMPTY or a filled
            // bundle. An empty bundle yields a null term.
            String filterTerm = args.getString("MY_GROUPS_FILTER_TERM");
            CharSequence filterSelection = "";
            List<String> filterArgs = new ArrayList();

            if (!com.google.common.base.Strings.isNullOrEmpty(filterTerm)) {
                // Each space-separated word becomes its own condition, and every word must match.
                StringTokenizer subjectNameTokenizer = new StringTokenizer(filterTerm, " ");

                // A term made only of spaces has no tokens and adds no filter
                if (subjectNameTokenizer.hasMoreTokens()) {
                    StringBuilder subjectBuilder = new StringBuilder();
                    subjectBuilder.append(" AND (");
                    subjectBuilder.append("(subject LIKE ? OR ");
                    subjectBuilder.append("subject LIKE ? )");

                    String term = subjectNameTokenizer.nextToken();
                    // Two patterns per word: the subject starts with the word, or the word follows
                    // a space inside it. Example: "team al" gives args ["team%", "% team%", "al%",
                    // "% al%"] and the clause " AND ((subject LIKE ? OR subject LIKE ? ) AND
                    // (subject LIKE ? OR subject LIKE ? ))".
                    filterArgs.add(term + '%');
                    filterArgs.add("% " + term + '%');

                    while (subjectNameTokenizer.hasMoreTokens()) {
                        subjectBuilder.append(" AND ");
                        subjectBuilder.append("(subject LIKE ? OR ");
                        subjectBuilder.append("subject LIKE ? )");

                        term = subjectNameTokenizer.nextToken();
                        filterArgs.add(term + '%');
                        filterArgs.add("% " + term + '%');
                    }
                    subjectBuilder.append(")");
                    filterSelection = subjectBuilder.toString();
                }
            }
            // Excludes rooms whose hidden column is set or whose _rlocal bits include HIDE_ROOM.
            CharSequence selectionFilter = "hidden=0 AND (_rlocal & " + ConversationUris.RoomUpdateFlag.HIDE_ROOM.getValue() + ")=0 ";
            // The hidden-room filter applies only when not searching, so a search can return
            // hidden groups. In both cases only GROUP rooms with a non-null, non-empty subject are
            // kept. The word clause is appended as is and already begins with " AND ".
            String selection = (this.fragment.searching ? "" : selectionFilter + " AND ") + "room_type" + " = '" + ConversationType.GROUP.name() + "' AND " + "subject" + " not null AND " + "subject" + " != ''" + filterSelection;
            // The argument array has two entries per word, matching the two placeholders per word.
            // Rows sort newest first by time_stamp, and updated is used when time_stamp is 0.
            return new CursorLoader(this.fragment.getActivity(), UriUtils.getRoomsUri(this.fragment.getActivity()), null, selection, (String[]) filterArgs.toArray(new String[filterArgs.size()]), "CASE WHEN time_stamp <> 0 THEN time_stamp ELSE updated END DESC");
        }

        public void swapCursor(Loader<Cursor> arg0, Cursor arg1) {
            this.logger.debug("MyGroupsFragment", "MyGroupsLoaderCallbacks onLoadFinished");
            // The new cursor goes in first, so updateVisibility(false) counts the new rows and an
            // empty result shows the no-results or no-groups view.
            this.adapter.swapCursor(arg1);
            this.fragment.updateVisibility(false);
        }

        @Override
        public void onLoaderReset(Loader arg0) {
            this.logger.debug("MyGroupsFragment", "MyGroupsLoaderCallbacks onLoadReset");
            // A null cursor empties the adapter before the loader's cursor is released.
            this.adapter.swapCursor((Cursor) null);
            this.fragment.updateVisibility(false);
        }
    }
}
