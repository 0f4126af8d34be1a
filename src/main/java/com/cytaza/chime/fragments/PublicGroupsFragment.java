/*
 * Shows a two-column grid of public groups, fetched from the server page by page, and filters the
 * loaded rooms by name while the user types. Scroll edges, swipe-to-refresh, the retry button and
 * search all go through the inner Presenter. The Presenter calls beginPaging to claim the single
 * pagingDirection slot and then starts a LoadGroupsTask. The task uses the adapter's first or last
 * room as a date cursor and queries the service and missing participant users off the main thread.
 * It then merges the results into the adapter and calls onLoadFinished, which frees the slot.
 * updateViewVisibility picks the empty-state view or the list from the adapter count, connected,
 * loadState and searching.
 */
package com.cytaza.chime.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.ConversationActivity;
import com.cytaza.chime.activities.MainActivity;
import com.cytaza.chime.adapters.RoomsRecyclerAdapter;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.listeners.EdgeScrollListener;
import com.cytaza.chime.listeners.SwipeCallbackAdapter;
import com.cytaza.chime.model.EntryPoint;
import com.cytaza.chime.model.RoomModel;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.entity.UserInfo;
import com.cytaza.chime.sdk.rest.ChatVisibility;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.GroupUtils;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.RoomViewTracker;
import com.cytaza.chime.utils.ViewUtils;
import com.cytaza.chime.views.rows.RoomListRowHolder;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class PublicGroupsFragment extends RoomListFragment implements EdgeScrollListener.DirectionListener {

    /**
     * Set by PublicGroupsFragmentMembersInjector. The Presenter passes it to each LoadGroupsTask
     * it creates.
     */
    ChimeService chimeApi;

    /**
     * Injected by the same injector. openGroup uses it to record each successful join.
     */
    RoomViewTracker conversationsManager;

    private PublicGroupsComponent component;
    private RecyclerView recyclerView;
    private RoomsRecyclerAdapter roomAdapter;
    private Presenter presenter;
    private EdgeScrollListener scrollListener;
    /**
     * Allows only one page load at a time. NONE means idle. beginPaging swaps it atomically from
     * NONE to the requested direction, and onLoadFinished sets it back to NONE.
     */
    private final AtomicReference<PagingDirection> pagingDirection = new AtomicReference<>(PagingDirection.NONE);
    /**
     * Starts as LOADING, so the first visibility update shows the loading or searching view rather
     * than the no-groups view.
     */
    private LoadState loadState = LoadState.LOADING;
    /**
     * Restored from the saved bundle and flipped by Presenter.onConnected and onConnectionLost.
     * While it is false, an empty list shows the not-connected view.
     */
    private boolean connected;
    private View loadingHeader;
    private View loadingFooter;
    private View emptyViewContainer;
    private View emptyNoResultsView;
    private View emptyNotConnectedView;
    private View emptyLoadingView;
    private View emptySearchingView;
    private View emptyNoGroupsView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchQueryListener searchHandler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the injected fields are already set when the
        // base class's onCreate runs.
        getFragmentComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Fetches the component from getComponent() on first use and returns the cached instance on
     * later calls.
     */
    private PublicGroupsComponent getFragmentComponent() {
        if (component == null) {
            component = getComponent().getRoomInfoComponent();
        }
        return component;
    }

    @Override @SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_groups, container, false);
        emptyNoResultsView = rootView.findViewById(R.id.groups_fragment_empty_no_results);
        emptyNotConnectedView = rootView.findViewById(R.id.groups_fragment_empty_not_connected);
        emptyLoadingView = rootView.findViewById(R.id.groups_fragment_empty_loading);
        emptySearchingView = rootView.findViewById(R.id.groups_fragment_empty_searching);
        emptyNoGroupsView = rootView.findViewById(R.id.groups_fragment_empty_no_groups_public);
        emptyViewContainer = rootView.findViewById(R.id.groups_fragment_empty_view_container);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.groups_recycler_view);
        recyclerView.setHasFixedSize(true);
        // two columns, vertical orientation
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, 1, false);
        recyclerView.setLayoutManager(layoutManager);

        roomAdapter = new RoomsRecyclerAdapter();
        recyclerView.setAdapter(roomAdapter);

        // The presenter only exists from this point on. Presenter-backed callbacks, and the
        // PublicGroupsActions handed to MainActivity, therefore need the view to have been
        // created.
        presenter = new Presenter();

        // Both the up and the down edge are reported to onDirectionChanged; the two direction
        // flags are OR'ed into one mask.
        scrollListener = new EdgeScrollListener(this, EdgeScrollListener.Direction.DOWN.value | EdgeScrollListener.Direction.UP.value, 10);
        recyclerView.addOnScrollListener(scrollListener);
        // A second listener that only shows the header or footer spinner once scrolling stops at
        // the edge where a page is pending.
        recyclerView.addOnScrollListener(new PagingScrollListener());

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.groups_fragment_swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.chime_orange);
        // Pull-to-refresh and the retry button both reload from the first page and keep the
        // current query.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });

        loadingHeader = rootView.findViewById(R.id.groups_fragment_loading_header);
        loadingFooter = rootView.findViewById(R.id.groups_fragment_loading_footer);
        View noConnectionRetryButton = rootView.findViewById(R.id.empty_view_no_connection_retry_button);
        noConnectionRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.refresh();
            }
        });

        // Row taps go to RoomClickListener, which opens a room already stored locally or joins a
        // new one.
        ViewUtils.attachTapListener(recyclerView, new RoomClickListener(this, logger));

        this.searchHandler = new PublicGroupsSearchHandler(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the empty views on every resume, because connected or the adapter contents
        // may have changed in the meantime.
        updateViewVisibility();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // connected is only restored when there is saved state. A fresh fragment keeps false until
        // Presenter.onConnected runs.
        if (savedInstanceState != null) {
            connected = savedInstanceState.getBoolean("connected", false);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("connected", connected);
    }

    /**
     * Hides every empty-state view and the list and disables refresh first, then turns on exactly
     * one view, so the views never stack. Example: with zero rooms, connected true, loadState
     * LOADING and searching true, only emptySearchingView shows. With any rooms at all, the list
     * shows and refresh is enabled whatever the other flags are.
     */
    private void updateViewVisibility() {
        emptyViewContainer.setVisibility(View.GONE);
        emptyLoadingView.setVisibility(View.GONE);
        emptySearchingView.setVisibility(View.GONE);
        emptyNoResultsView.setVisibility(View.GONE);
        emptyNoGroupsView.setVisibility(View.GONE);
        emptyNotConnectedView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(false);

        if (roomAdapter.getItemCount() == 0) {
            emptyViewContainer.setVisibility(View.VISIBLE);

            // Not-connected wins over every other empty state.
            if (!connected) {
                emptyNotConnectedView.setVisibility(View.VISIBLE);
            } else if (loadState == LoadState.LOADING) {
                if (searching) {
                    emptySearchingView.setVisibility(View.VISIBLE);
                } else {
                    emptyLoadingView.setVisibility(View.VISIBLE);
                }
            } else {
                if (searching) {
                    emptyNoResultsView.setVisibility(View.VISIBLE);
                } else {
                    emptyNoGroupsView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One listener serves both the floating action button and the empty view's create-group
        // button.
        final CreateGroupClickListener onClickListener = new CreateGroupClickListener(this);

        // The floating action button is looked up in the activity's layout, not the fragment's own
        // view.
        this.fab = (FloatingActionButton) getActivity().findViewById(R.id.main_activity_public_groups_create_group_button);
        this.fab.setOnClickListener(onClickListener);

        Button createGroupButton = (Button) getView().findViewById(R.id.empty_view_create_group_button);
        createGroupButton.setOnClickListener(onClickListener);

        // Hands MainActivity a wrapper, so its connectivity events reach this presenter.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setMyGroupsFragment(new PublicGroupsActions(presenter));
        }

        // Starts the first load with no query. The refresh spinner is turned on here and turned
        // off in onLoadFinished.
        presenter.search(null);
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public SearchQueryListener getSearchListener() {
        return searchHandler;
    }

    @Override
    protected EntryPoint getViewedFrom() {
        return EntryPoint.PublicGroupsBrowse;
    }

    /**
     * EdgeScrollListener's directionListener. Called when the list is scrolled near its top or bottom edge;
     * loads the previous or the next page.
     */
    @Override
    public void onDirectionChanged(final EdgeScrollListener.Direction direction) {
        logger.debug("PublicGroupsFragment", "Scroll threshold crossed in direction " + direction);

        // Only UP and DOWN start a load; any other direction is ignored.
        switch (direction) {
            case UP:
                presenter.loadPrevious();
                break;

            case DOWN:
                presenter.loadNext();
                break;

            default:
                break;
        }
    }

    /**
     * Joins the selected group.
     */
    protected void openGroup(final RoomDetails room) {
        // joinPublicGroup returns the joined group's local identifier. On a null or empty result,
        // nothing is tracked and no screen is opened.
        String localIdentifier = GroupUtils.joinPublicGroup(this.getActivity(), room);
        if (!com.google.common.base.Strings.isNullOrEmpty(localIdentifier)) {
            conversationsManager.trackGroupJoined(room, EntryPoint.GroupsBrowse);

            Intent intent = new Intent(getActivity(), ConversationActivity.class);
            // The extras are only added when room is non-null, but ConversationActivity is started
            // either way once an identifier has come back.
            if (room != null) {
                intent.putExtra("ROOM_LOCAL_ID", localIdentifier);
                intent.putExtra("ROOM_TYPE", room.type.name());
                intent.putExtra("ROOM_IS_PUBLIC", room.isPublic);
                intent.putExtra("ROOM_NEEDS_FETCH", true);
                intent.putExtra("ROOM_CHIME_ID", room.externalId);
            }
            startActivity(intent);
        }
    }

    /**
     * Marks the start of a page (preparing the UI).
     */
    private boolean beginPaging(PagingDirection direction) {
        // Returns true only for the caller that moved pagingDirection from NONE. A second request
        // while a load is pending gets false and is dropped, not queued. On success, loadState
        // becomes LOADING and the views refresh, so an empty list shows the loading or searching
        // view.
        boolean result;

        if (pagingDirection.compareAndSet(PagingDirection.NONE, direction)) {
            loadState = LoadState.LOADING;
            updateViewVisibility();
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Called when paging is completed.
     */
    private void onLoadFinished() {
        // Runs on the main thread from applyResult. Resetting the edge listener lets it report
        // again. Setting pagingDirection back to NONE lets the next beginPaging succeed. loadState
        // is set to NO_GROUPS whatever the result, so an empty adapter then shows the no-results
        // or no-groups view, depending on searching.
        scrollListener.reset();
        swipeRefreshLayout.setRefreshing(false);
        loadingHeader.setVisibility(View.GONE);
        loadingFooter.setVisibility(View.GONE);
        pagingDirection.set(PagingDirection.NONE);
        loadState = LoadState.NO_GROUPS;
        updateViewVisibility();
    }

    /**
     * Holds the fragment only through its field, since the class is static.
     */
    private static class RoomClickListener extends SwipeCallbackAdapter {

        private final PublicGroupsFragment fragment;
        private final Logger2 logger;

        public RoomClickListener(PublicGroupsFragment fragment, Logger2 logger) {
            this.fragment = fragment;
            this.logger = logger;
        }

        @Override
        public void handleSwiped(final RecyclerView.ViewHolder viewHolder) {
            // A room with a local row (getRoomId is not -1) is opened directly with that row id. A
            // room with no local row is joined through openGroup. Search mode only changes the
            // entry point that is passed along.
            if (viewHolder instanceof RoomListRowHolder) {
                final RoomModel room = ((RoomListRowHolder) viewHolder).currentRoom;
                final RoomDetails sourceRoom = room.sourceRoom;
                if (sourceRoom != null) {
                    Activity activity = fragment.getActivity();
                    SyncUtils dbUtil = new SyncUtils(activity);
                    long roomId = dbUtil.getRoomId(sourceRoom.externalId);

                    if (roomId != -1) {
                        // The local row id is stored on the model as a string before openRoom
                        // receives the model.
                        room.rowId = Long.toString(roomId);

                        EntryPoint entryPoint;
                        if (fragment.searching) {
                            entryPoint = EntryPoint.GroupsSearch;
                        } else {
                            entryPoint = EntryPoint.PublicGroupsBrowse;
                        }

                        fragment.openRoom(room, entryPoint);
                    } else {
                        fragment.openGroup(sourceRoom);
                    }

                } else {
                    logger.wtf("PublicGroupsFragment", "The model doesn't have the entity set");
                }
            } else {
                logger.wtf("PublicGroupsFragment", "View holder is null or not a RoomInfoCardViewHolder");
            }
        }
    }

    public static class PublicGroupsModule {

    }

    /**
     * Opens the conversation options screen for a new public group, with origin "Public Groups
     * tab". The result comes back under request code 1600.
     */
    protected static class CreateGroupClickListener implements View.OnClickListener {
        private PublicGroupsFragment fragment;

        public CreateGroupClickListener(PublicGroupsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            String promptOrigin = "Public Groups tab";
            boolean publicGroup = true;
            Intent intentConversationOptions = IntentUtils.createConversationOptionsIntent(fragment.getActivity(), promptOrigin, publicGroup);
            fragment.startActivityForResult(intentConversationOptions, 1600);
        }
    }

    private class PagingScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 0: scrolling has stopped
            if (newState == 0) {
                // The header shows only when a PREVIOUS load is pending and the list cannot scroll
                // further up, and the footer likewise for NEXT at the bottom. onLoadFinished hides
                // both.
                if (pagingDirection.get() == PagingDirection.PREVIOUS && !recyclerView.canScrollVertically(-1)) {
                    loadingHeader.setVisibility(View.VISIBLE);
                }

                if (pagingDirection.get() == PagingDirection.NEXT && !recyclerView.canScrollVertically(1)) {
                    loadingFooter.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public interface PublicGroupsComponent {

        void inject(PublicGroupsFragment publicGroupsFragment);
    }

    /**
     * Keeps the current query and one exhausted flag for each paging end. Each entry point calls
     * beginPaging before loading, so only one of them starts a task at a time.
     */
    protected class Presenter {
        private String query;
        private boolean previousExhausted;
        private boolean nextExhausted;

        /**
         * A new query clears both exhausted flags. The query is stored even when beginPaging
         * refuses, so the next load that starts will use it.
         */
        public void search(String query) {
            this.previousExhausted = false;
            this.nextExhausted = false;
            this.query = query;

            if (beginPaging(PagingDirection.REPLACE)) {
                loadPage();
            }
        }

        public void refresh() {
            previousExhausted = false;
            nextExhausted = false;

            if (beginPaging(PagingDirection.REPLACE)) {
                loadPage();
            }
        }

        /**
         * Skipped once the start of the list is marked exhausted. The opposite flag is cleared as
         * soon as the task has been started, so a later loadNext may try again.
         */
        public void loadPrevious() {
            if (!previousExhausted && beginPaging(PagingDirection.PREVIOUS)) {
                loadPage();
                this.nextExhausted = false;
            }
        }

        public void loadNext() {
            if (!nextExhausted && beginPaging(PagingDirection.NEXT)) {
                loadPage();
                this.previousExhausted = false;
            }
        }

        /**
         * Called from applyResult when a page in that direction added no rooms.
         */
        public void setPreviousExhausted(boolean value) {
            previousExhausted = value;
        }

        public void setNextExhausted(boolean value) {
            nextExhausted = value;
        }

        /**
         * Searches again only when the adapter exists and holds no rooms; a list that already has
         * rooms is left alone.
         */
        public void onConnected() {
            connected = true;

            if (roomAdapter != null) {
                if (roomAdapter.getRooms().isEmpty()) {
                    search(null);
                }
            }
        }

        /**
         * The task is given the pagingDirection that beginPaging has just set. The direction
         * decides whether the results are prepended, appended or replace the list.
         */
        protected void loadPage() {
            LoadGroupsTask task = new LoadGroupsTask(this, chimeApi, pagingDirection.get(), query);
            task.execute();
        }

        public void onConnectionLost() {
            connected = false;
        }

    }

    /**
     * NONE means no load is pending. REPLACE reloads the whole list, while PREVIOUS and NEXT
     * extend it at either end.
     */
    private enum PagingDirection {
        NONE,
        PREVIOUS,
        NEXT,
        REPLACE
    }

    /**
     * Chooses in updateViewVisibility between the loading views and the finished-but-empty views.
     */
    private enum LoadState {
        LOADING,
        NO_RESULTS,
        NO_GROUPS
    }

    /**
     * A narrow wrapper that lets MainActivity forward connectivity events without reaching the
     * rest of the presenter.
     */
    public static class PublicGroupsActions {
        private Presenter presenter;

        public PublicGroupsActions(Presenter presenter) {
            this.presenter = presenter;
        }

        public void onConnected() {
            this.presenter.onConnected();
        }

        public void onConnectionLost() {
            this.presenter.onConnectionLost();
        }
    }

    protected static class PublicGroupsSearchHandler extends SearchQueryListener {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final PublicGroupsFragment fragment;

        private List<RoomDetails> rooms;

        public PublicGroupsSearchHandler(PublicGroupsFragment fragment) {
            super(fragment);
            this.fragment = fragment;
        }

        @Override
        protected void applyQuery(final String query) {
            // Each query change filters whatever rooms the adapter holds at that moment, and also
            // schedules a server search.
            rooms = fragment.roomAdapter.getRooms();
            scheduleSearch(query);
            filterRooms(query);
        }

        // Runs the server search 500 ms after the last query change.
        private void scheduleSearch(final String query) {
            // Callbacks are removed and posted under the same string token, so each new keystroke
            // cancels the pending search before scheduling its own.
            handler.removeCallbacksAndMessages("PublicGroupsSearchEventsHandler");
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    // pagingDirection is forced back to NONE so that a load still in flight cannot
                    // make beginPaging refuse the new query.
                    fragment.pagingDirection.set(PagingDirection.NONE);
                    fragment.presenter.search(query);
                }
            }, "PublicGroupsSearchEventsHandler", SystemClock.uptimeMillis() + 500);
        }

        /**
         * Matching ignores case, and every term must match. Example: query "caf ro" gives terms "
         * caf" and " ro". "Rose Cafe" becomes " rose cafe" and is kept, while "Bistro Cafe" lacks
         * " ro" and is dropped. A null query becomes the single term " ", which every name
         * matches.
         */
        protected void filterRooms(final String query) {
            // Each term is prefixed with a space so it matches the start of a word in the room name.
            final String[] terms = (query == null ? "" : query).split(" ");
            for (int i = 0; i < terms.length; i++) {
                terms[i] = " " + terms[i];
            }

            List<RoomDetails> filteredRooms = Lists.newArrayList(com.google.common.collect.Collections2.filter(rooms, new com.google.common.base.Predicate<RoomDetails>() {
                @Override
                public boolean apply(final RoomDetails room) {
                    boolean included = true;

                    String roomName = " " + room.name;

                    for (String t : terms) {
                        included = roomName.toLowerCase().contains(t.toLowerCase());

                        if (!included) {
                            break;
                        }
                    }

                    return included;
                }
            }));

            fragment.roomAdapter.setRooms(filteredRooms);
        }

    }

    /**
     * A single-use task: onPreExecute reads the cursors on the main thread, doInBackground queries
     * the server, and onPostExecute merges the results into the adapter. As an inner class it uses
     * the fragment's adapter, logger and getActivity directly.
     */
    private class LoadGroupsTask extends AsyncTask<Void, Void, LoadGroupsTask.LoadResult> {
        private Presenter presenter;
        private ChimeService chimeApi;
        private PagingDirection direction;
        private final String query;
        private Date previousDate = null;
        private Date nextDate = null;
        private Set<String> cachedUserIds = Sets.newHashSet();
        private ChimeClient chimeClient;

        public LoadGroupsTask(Presenter presenter, ChimeService chimeApi, PagingDirection direction, String query) {
            this.presenter = presenter;
            this.chimeApi = chimeApi;
            this.direction = direction;
            this.query = query;
            this.chimeClient = ChimeClient.getInstance(getActivity());
        }

        @Override
        protected void onPreExecute() {
            // PREVIOUS uses the first room's date as its cursor and NEXT uses the last room's. The
            // date is the parent's createdAt when the room has a parent, otherwise the room's
            // modified date. REPLACE, or an empty adapter, leaves both dates null.
            if (direction != PagingDirection.REPLACE) {
                List<RoomDetails> rooms = roomAdapter.getRooms();
                if (rooms.size() > 0) {
                    if (direction == PagingDirection.PREVIOUS) {
                        RoomDetails room = rooms.get(0);

                        previousDate = room.parent != null ? room.parent.createdAt : room.modified;
                        nextDate = null;
                    } else {
                        RoomDetails room = rooms.get(rooms.size() - 1);

                        nextDate = room.parent != null ? room.parent.createdAt : room.modified;
                        previousDate = null;
                    }
                }

                // Users already held by the adapter are not requested again. For REPLACE this set
                // stays empty, so any participant may be fetched.
                cachedUserIds = roomAdapter.getUsers().keySet();
            }
        }

        @Override
        @SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
        protected LoadResult doInBackground(Void... params) {
            LoadResult result;

            // No activity, no credential or any exception each yields an empty result, and that
            // result still ends the load through applyResult.
            if (getActivity() != null) {
                ChimeAuthCredential credential = AccountUtils.getCredential(getActivity());
                if (credential != null) {
                    try {
                        String authUserId = credential.getChimeUserId();
                        // Requests at most 20 public rooms bounded by the cursor dates and
                        // filtered by the query.
                        TimestampedValue<List<RoomDetails>> value = chimeApi.searchRooms(ChatVisibility.PUBLIC, 20, previousDate, nextDate, query);
                        List<UserEntity> users = ImmutableList.of();

                        // The client is only connected, and users only fetched, when at least one
                        // room came back.
                        if (!value.value.isEmpty()) {
                            chimeClient.setAuthCredential(credential);
                            chimeClient.connect();

                            // Collects up to 4 uncached participant ids per room; cached ids do
                            // not count toward the 4. The current user is skipped only in rooms
                            // with more than 4 members. Example: count 6 with participants [me, a,
                            // b, c, d, e] and none cached gives a, b, c, d. Count 3 with [me, a,
                            // b] gives me, a, b.
                            ImmutableList.Builder<String> userIdBuilder = ImmutableList.builder();
                            for (RoomDetails room : value.value) {
                                int idCount = 0;
                                for (UserInfo user : room.participants) {
                                    if (room.count <= 4 || !authUserId.equals(user.name)) {
                                        if (!cachedUserIds.contains(user.name)) {
                                            userIdBuilder.add(user.name);
                                            idCount++;

                                            if (idCount == 4) {
                                                break;
                                            }
                                        } else {
                                            logger.verbose("PublicGroupsFragment", "Not requesting cached user with ID " + user.name);
                                        }
                                    } else {
                                        logger.debug("PublicGroupsFragment", "Not requesting current user for room with " + room.count + " participants");
                                    }
                                }
                            }

                            List<String> userIds = userIdBuilder.build();
                            if (!userIds.isEmpty()) {
                                // All collected ids go out in one batched request.
                                TimestampedValue<List<UserEntity>> usersValue = chimeClient.getUsers(userIds);
                                users = usersValue.value;
                            } else {
                                logger.debug("PublicGroupsFragment", "Skipping user request; all users already cached.");
                            }
                        }

                        result = new LoadResult(value.value, users);
                    } catch (Exception e) {
                        logger.error("PublicGroupsFragment", "Failed to get public room list.", e);
                        result = new LoadResult(ImmutableList.of(), ImmutableList.of());
                    }
                } else {
                    result = new LoadResult(ImmutableList.of(), ImmutableList.of());
                }
            } else {
                result = new LoadResult(ImmutableList.of(), ImmutableList.of());
            }

            return result;
        }

        @Override
        protected void onPostExecute(LoadResult loadResult) {
            applyResult(loadResult);
        }

        protected void applyResult(LoadResult result) {
            // Users are keyed by externalId. Paging loads merge them into the adapter's map, while
            // REPLACE swaps the map out. An empty user list leaves the adapter's users untouched,
            // even on REPLACE.
            if (!result.users.isEmpty()) {
                HashMap<String, UserEntity> usersMap = new HashMap<String, UserEntity>();
                for (UserEntity user : result.users) {
                    usersMap.put(user.externalId, user);
                }

                if (direction != PagingDirection.REPLACE) {
                    roomAdapter.addUsers(usersMap);
                } else {
                    roomAdapter.setUsers(usersMap);
                }
            }

            // An empty room list leaves the adapter unchanged. When prependRooms or appendRooms
            // reports 0 added, that end is marked exhausted until search, refresh or a load in the
            // other direction clears the flag.
            if (!result.rooms.isEmpty()) {
                switch (direction) {
                    case PREVIOUS:
                        if (roomAdapter.prependRooms(result.rooms) == 0) {
                            presenter.setPreviousExhausted(true);
                        }
                        break;

                    case NEXT:
                        if (roomAdapter.appendRooms(result.rooms) == 0) {
                            presenter.setNextExhausted(true);
                        }
                        break;

                    default:
                        roomAdapter.setRooms(result.rooms);
                        break;
                }
            }

            // Runs for every result, including empty or failed ones, so the paging slot is always
            // released.
            onLoadFinished();
        }

        /**
         * Carries the rooms and users from the background thread to onPostExecute.
         */
        class LoadResult {
            public final List<RoomDetails> rooms;
            public final List<UserEntity> users;

            public LoadResult(List<RoomDetails> rooms, List<UserEntity> users) {
                this.rooms = rooms;
                this.users = users;
            }
        }
    }
}
