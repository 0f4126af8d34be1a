/*
 * Shows the user's organization as a scrolling list, which comes from two sources. Roster pages
 * arrive from ChimeClient through RosterLoader and are shown by UserRowAdapter. While the search
 * menu is expanded, the list instead shows a local database cursor that a CursorLoader delivers to
 * UserCursorAdapter. The loaders, listeners and callbacks share state through the fragment's flags
 * (searching, visible, loadingFromDb, loadingFromNet, loadError, loadingMore), and
 * updateEmptyState reads those flags to pick the empty view. A network page starts from refresh or
 * loadMore and goes through fetchNextPage to UsersCallback, which posts UserListUpdater to the
 * main thread. Loading is gated on the page being visible, which FragmentVisibilityController
 * reports, and on a known organization filter, which SyncReceiver can supply after a sync
 * broadcast. A dismissible invite banner is shown by animating its height, and its dismissal is
 * stored in AppPreferences.
 */
package com.cytaza.chime.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.MainActivity;
import com.cytaza.chime.adapters.UserCursorAdapter;
import com.cytaza.chime.adapters.UserRowAdapter;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.FragmentVisibility;
import com.cytaza.chime.common.store.ViewAnimations;
import com.cytaza.chime.model.PresenceModel;
import com.cytaza.chime.persistence.util.SearchQuery;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.entity.TagCollection;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.models.message.RosterMessage;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.DrawableTintUtils;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.PresenceListUpdater;
import com.cytaza.chime.utils.RemoteSearchHelper;
import com.cytaza.chime.utils.UriUtils;
import com.cytaza.chime.utils.ViewHints;
import com.cytaza.chime.views.rows.UserRowHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Acts as FloatingActionButtonHandler so a click on the activity's button can place the invite
 * callout above it; most of its behaviour is delegated to the static nested classes below, each
 * holding a reference back to the fragment.
 */
public class CompanyFragment extends ListFragment implements FragmentVisibility.VisibilityAware, FloatingActionButtonHandler {
    /**
     * Also used as the log tag by every nested class.
     */
    private static final String TAG = "CompanyFragment";

    /**
     * Stopped by each load path once it finishes, and disabled while searching so pull-to-refresh
     * cannot run against the cursor list.
     */
    protected android.support.v4.widget.SwipeRefreshLayout refreshLayout;
    /**
     * Holds the network roster pages, replaced on a refresh and appended on loadMore; its rows sit
     * one list position after the header.
     */
    protected UserRowAdapter                               rosterAdapter;
    /**
     * Starts with no cursor and receives one each time the CursorLoader delivers; it is the list's
     * adapter only while searching.
     */
    private   UserCursorAdapter                            searchCursorAdapter;
    /**
     * Used here to check whether a sync has completed, and to insert roster users into the local
     * store and look up their row ids.
     */
    protected SyncUtils                                    userStore;
    private   SearchView                                   searchView;
    /**
     * Removed while searching and added back before the roster adapter when search ends.
     */
    private   View                                         headerView;
    /**
     * Whether the last roster request failed.
     */
    protected AtomicBoolean loadError    = new AtomicBoolean(false);

    /**
     * Whether the search view is expanded.
     */
    protected boolean       searching    = false;
    /**
     * Whether the loading footer is shown while more users are requested.
     */
    protected boolean       loadingMore  = false;
    /**
     * Loading from the local database.
     */
    protected AtomicBoolean loadingFromDb  = new AtomicBoolean(false);
    /**
     * Loading from the network.
     */
    protected AtomicBoolean loadingFromNet = new AtomicBoolean(false);

    /**
     * Set only by RosterLoader.onVisible and onHidden; fetchNextPage requests nothing while it is
     * false, and updateEmptyState then shows the not-connected view.
     */
    protected final AtomicBoolean visible = new AtomicBoolean(false);

    /**
     * The receiver is registered in onResume and unregistered in onPause, so sync broadcasts are
     * handled only while resumed.
     */
    protected LocalBroadcastManager localBroadcastManager;
    protected IntentFilter          syncFilter;
    protected SyncReceiver          syncReceiver;
    /**
     * Owns paging state (lastUpdated, unchanged, filters) and is shared with the retry buttons,
     * the refresh and scroll listeners and the visibility controller.
     */
    protected RosterLoader          rosterLoader;
    protected FloatingActionButton  inviteFab;
    /**
     * updateEmptyState hides these five views and then shows exactly one of them, chosen by the
     * shared flags.
     */
    protected View                  emptyNoResultsView;
    protected View                  emptyLoadErrorView;
    protected View                  emptyNotConnectedView;
    protected View                  inviteCalloutView;
    protected View                  loadingUsersView;
    /**
     * Added as a list footer by InfiniteScrollListener when another page is requested, and removed
     * by removeLoadingFooter.
     */
    protected View                  loadingMoreFooter;

    /**
     * Starts listening in onResume, stops in onPause, and has its watch refreshed by
     * FragmentVisibilityController.onVisible.
     */
    @Inject
    PresenceModel syncController;

    @Inject
    AppPreferences userPreferences;

    @Inject
    Logger2 logger;

    @Inject
    CompanyComponent component;

    /**
     * Created in onActivityCreated and attached to the SearchView in onCreateOptionsMenu, so it
     * has to exist before the menu is built.
     */
    protected SearchListener searchListener;
    protected ViewGroup      inviteBanner;
    /**
     * Read from an integer resource; it times both the banner height animation and the shrinking
     * and growing of the invite button.
     */
    protected int            animationDuration;
    private   TextView       inviteCalloutMessage;
    /**
     * Target height in pixels for the banner expand animation.
     */
    private   int            inviteBannerHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned
        // view.
        return inflater.inflate(R.layout.fragment_company, container, false);
    }

    /**
     * Builds the subcomponent from the host activity's injector only when the field is still null,
     * then caches it so later calls reuse the same instance.
     */
    private CompanyComponent getComponent() {
        if (component == null) {
            component = MainFragmentComponent.builder()
                    .setComponent(ComponentUtils.getComponent(getActivity(), MainActivity.MainActivityInjector.class))
                    .setModule(new CompanyFragmentModule())
                    .build();
        }
        return component;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection must happen first, because userPreferences, logger and syncController are read
        // in the rest of this method.
        getComponent().inject(this);
        Context context = getActivity();
        // SyncUtils gets the application context rather than the activity.
        userStore = new SyncUtils(context.getApplicationContext());
        animationDuration = getResources().getInteger(R.integer.company_fragment_invite_banner_animation_duration);
        inviteBannerHeight = getResources().getDimensionPixelSize(R.dimen.invite_banner_height);

        // Both banner buttons get their start drawable tinted with the same white color.
        int drawableColor = ContextCompat.getColor(context, R.color.chime_white);
        inviteBanner = (ViewGroup) getView().findViewById(R.id.company_fragment_invite_banner);
        Button cancel = (Button) inviteBanner.findViewById(R.id.invite_banner_cancel);
        Button invite = (Button) inviteBanner.findViewById(R.id.invite_banner_invite);
        DrawableTintUtils.setStartDrawableTint(cancel, drawableColor);
        DrawableTintUtils.setStartDrawableTint(invite, drawableColor);
        // The invite button is given the cancel button so that inviting also runs the dismissal
        // handler.
        invite.setOnClickListener(new InviteClickListener(this, cancel));
        cancel.setOnClickListener(new DismissInviteListener(this));

        // The invite button belongs to the activity's layout; when it is not found, no listener is
        // set and it is left alone.
        inviteFab = (FloatingActionButton) getActivity().findViewById(R.id.main_activity_invite_button);
        if (inviteFab != null) {
            inviteFab.setOnClickListener(new InviteClickListener(this, cancel));
        }

        //Before any items are displayed, we want the empty state to have the correct content.
        emptyNoResultsView = getView().findViewById(R.id.company_fragment_empty_no_results);
        // Each of these views is looked up once here and later toggled only by updateEmptyState.
        emptyLoadErrorView = getView().findViewById(R.id.company_fragment_empty_load_error);
        emptyNotConnectedView = getView().findViewById(R.id.company_fragment_empty_not_connected);
        inviteCalloutView = getView().findViewById(R.id.company_fragment_invite_callout);
        loadingUsersView = getView().findViewById(R.id.company_fragment_empty_loading_users);

        // Inflated against the list so its layout params resolve, but not attached; addHeaderView
        // attaches it.
        headerView = LayoutInflater.from(context).inflate(R.layout.view_user_adapter_header, getListView(), false);
        // Inflated with no parent; it is only attached when InfiniteScrollListener adds it as a
        // footer.
        loadingMoreFooter = LayoutInflater.from(context).inflate(R.layout.view_loading_more, null, false);

        //Header must be added before the adapter.
        getListView().addHeaderView(headerView, null, false);

        // Starts with a null cursor; deliverCursor swaps in real results.
        searchCursorAdapter = new UserCursorAdapter(getActivity(), null, false);
        rosterAdapter = new UserRowAdapter(getActivity());
        //We start out displaying from our roster list due to the initial load.
        setListAdapter(rosterAdapter);
        // Set organization name
        inviteCalloutMessage = (TextView) getView().findViewById(R.id.company_fragment_invite_callout_message);
        // The organization name from preferences is used first, and the formatted account name is
        // the fallback.
        String organizationDisplayName = userPreferences.getOrganizationName();
        if (Strings.isNullOrEmpty(organizationDisplayName)) {
            //Fall back to the account name
            organizationDisplayName = AccountUtils.formatAccountName(AccountUtils.getAccount(context));
        }
        // When both are empty, the callout keeps its text from the layout.
        if (!Strings.isNullOrEmpty(organizationDisplayName)) {
            inviteCalloutMessage.setText(getString(R.string.invite_hint_detail_format, organizationDisplayName));
        }

        //The rosterLoader handles all of the roster retrieval pagination from the API.
        rosterLoader = new RosterLoader(ChimeClient.getInstance(getActivity()),
                this, userPreferences.getOrganization(), logger);
        // The error view's button and the no-connection button share one listener, so both restart
        // paging from the first page.
        RetryClickListener retryClickListener = new RetryClickListener(rosterLoader);
        View tryAgainButton = getView().findViewById(R.id.company_fragment_empty_load_error_try_again_button);
        View retryButton = getView().findViewById(R.id.empty_view_no_connection_retry_button);
        tryAgainButton.setOnClickListener(retryClickListener);
        retryButton.setOnClickListener(retryClickListener);

        //Set up results from loader and search.
        CompanyLoaderCallbacks loaderCallbacks = new CompanyLoaderCallbacks(this, searchCursorAdapter, logger, userPreferences);
        // Loader id 0 is the only id used; this first load has no arguments, so no search term is
        // applied.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
        // The listener keeps the callbacks and loader manager so it can restart loader 0 with or
        // without a filter term.
        searchListener = new SearchListener(this, loaderCallbacks, getLoaderManager(), logger, animationDuration);

        //Set up receiver
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Only broadcasts with this exact action string reach SyncReceiver once it is registered.
        syncFilter = new IntentFilter("SYNC_PROGRESS_UPDATE");
        syncReceiver = new SyncReceiver(this);

        //Set up list updater
        PresenceListUpdater presenceListUpdater = new PresenceListUpdater(context, syncController, getListView(), new PresenceListUpdater.UserIdExtractor() {
            @Override
            public String getUserId(View view) {
                // Returns null when the row view has no UserRowHolder tag or its presence view
                // carries no PresenceInfo, so those rows are skipped for presence.
                String userId = null;
                UserRowHolder holder = (UserRowHolder) view.getTag();
                if (holder != null) {
                    PresenceListUpdater.PresenceInfo presenceInfo = (PresenceListUpdater.PresenceInfo) holder.presence.getTag();
                    userId = (presenceInfo != null) ? presenceInfo.userId : null;
                }
                return userId;
            }
        });

        // Only a MainActivity host receives the visibility controller, which forwards page
        // visibility to RosterLoader and the presence model.
        if (getActivity() instanceof MainActivity) {
            FragmentVisibilityController fragmentVisibilityController = new FragmentVisibilityController(syncController, rosterLoader);
            ((MainActivity) (getActivity())).setCompanyFragment(fragmentVisibilityController);
        }
        // A single scroll listener is allowed per list, so the presence listener is wrapped and
        // forwarded each scroll event.
        getListView().setOnScrollListener(new InfiniteScrollListener(this, presenceListUpdater.getScrollListener()));

        //Set up pull to refresh
        refreshLayout = (android.support.v4.widget.SwipeRefreshLayout) getView().findViewById(R.id.company_fragment_swipe_to_refresh);
        // The refresh listener calls RosterLoader.refresh, which restarts paging from the first
        // page.
        refreshLayout.setColorSchemeResources(R.color.chime_orange);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never called, and the search view and its
        // listener are never set up.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_company_fragment, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // The same SearchListener receives both query text changes and expand or collapse events
        // of the menu item.
        searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.action_search_roster_hint));
        searchView.setOnQueryTextListener(searchListener);
        MenuItemCompat.setOnActionExpandListener(item, searchListener);
        //Since activity started out not showing search
        searching = false;
        // A freshly inflated menu starts collapsed, so the searching flag is reset and the roster
        // adapter with its header is restored.
        updateHeaderAdapter();
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        // A row id of 0 is taken to mean the user has no local database row yet, as with rows that
        // came only from the network roster.
        if (id == 0) {
            // The adapter index is position - 1 because the header view takes list position 0; for
            // example, the first roster row at position 1 maps to item 0.
            try {
                //If the user isn't in the DB yet, insert them and assign the id.
                UserEntity user = ((UserEntity) rosterAdapter.getItem(position - 1));
                // The user is inserted first and then looked up by externalId to get the new row
                // id; if either step throws, id stays 0 and the toast below is shown.
                Context context = listView.getContext();
                userStore.insertUsers(Lists.newArrayList(user), AccountUtils.getUserId(context));
                id = userStore.getUserRowId(user.externalId);
            } catch (Exception e) {
                logger.error(TAG, "Failed to add the user to the DB", e);
            }
        }
        // The id is checked again because the insert above may have failed and left it at 0.
        if (id != 0) {
            // Launch the activity for a user's profile page only if the user exist on client
            Intent i;
            // The account's user id is looked up in the local store, and its row id decides
            // whether the own-profile intent is used.
            String userId = AccountUtils.getUserId(getActivity());
            // The row id is compared with the row id of the account's user to tell one's own
            // profile apart.
            if (isOwnRow(id, userId)) {
                // If the user click on their own profile, launch self profile and send user id
                i = IntentUtils.createProfileIntentForUser(getActivity(), userPreferences, userId);
            }
            else {
                // Other users' profiles are opened by their local row id, passed as a string.
                i = IntentUtils.createProfileIntent(getActivity(), String.valueOf(id));
            }
            startActivity(i);
        }
        else {
            // if the user is still not in DB then show a message
            Toast.makeText(getActivity(), getStringRes(R.string.company_fragment_profile_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any exception from the row lookup counts as not the own row, so the click opens an ordinary
     * profile instead of failing.
     */
    private boolean isOwnRow(long id, String userId) {
        try {
            return id == userStore.getUserRowId(userId);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onResume() {
        logger.debug(TAG, "onResume");
        super.onResume();
        // Registration here pairs with unregistration in onPause; presence listening is started
        // and stopped in the same places.
        localBroadcastManager.registerReceiver(syncReceiver, syncFilter);
        syncController.startListening();
    }

    @Override
    public void onPause() {
        logger.debug(TAG, "onPause");
        // The receiver is unregistered before super.onPause, mirroring the order in onResume.
        localBroadcastManager.unregisterReceiver(syncReceiver);
        syncController.stopListening();
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager's visibility hint is passed on to FragmentVisibility as well as to the
        // superclass.
        FragmentVisibility.setUserVisible(this, isVisibleToUser);
    }

    @Override
    public void onVisible() {
        // Each time the page becomes visible the banner is shown again unless it was dismissed;
        // showInviteBanner only animates when the banner is collapsed.
        showInviteBanner();
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onFloatingActionButtonClick(FloatingActionButton floatingActionButton) {
        // The callout is placed relative to the button that was clicked.
        positionInviteCallout(floatingActionButton);
    }

    private void positionInviteCallout(FloatingActionButton floatingActionButton) {
        View fragmentView = getView();
        if (fragmentView != null) {
            View inviteCalloutView = fragmentView.findViewById(R.id.company_fragment_invite_callout);
            if (floatingActionButton != null) {
                // getLocationOnScreen fills this array with the pager's x and y on screen, which
                // the hint builder takes as the parent location.
                int[] viewPagerContentOffset = new int[2];
                View viewPager = getActivity().findViewById(R.id.main_activity_view_pager);
                viewPager.getLocationOnScreen(viewPagerContentOffset);

                ImageView calloutBubbleView = (ImageView) inviteCalloutView.findViewById(R.id.company_fragment_invite_callout_bubble);
                int bubblePointerXOffset = getResources().getDimensionPixelSize(R.dimen.company_fragment_invite_callout_arrow_offset);
                int margin = getResources().getDimensionPixelSize(R.dimen.fab_callout_margin);
                ViewHints.newBuilder(inviteCalloutView)
                        .setAnchor(floatingActionButton)
                        .setOffset(bubblePointerXOffset, calloutBubbleView.getDrawable().getIntrinsicHeight())
                        .setMargin(margin)
                        .setParentLocation(viewPagerContentOffset)
                        .show(ViewHints.HintPosition.ABOVE);
            }
            else {
                // Logged as wtf when the activity passed no button; the callout is not shown in
                // that case.
                logger.wtf(TAG, "Can't find create room button!");
            }
        }
    }

    protected void showInviteBanner() {
        //Show the invite banner unless it was dismissed.
        boolean dismissed = userPreferences.isInviteBannerDismissed();
        // The view can be null before onActivityCreated runs; in that case nothing happens, though
        // the dismissed flag has already been read.
        if (inviteBanner != null) {
            // A dismissed banner is hidden at once with no animation.
            if (dismissed) {
                inviteBanner.setVisibility(View.GONE);
            }
            else if (inviteBanner.getLayoutParams().height == 0) {
                // The animator only runs when the banner height is 0, so repeated calls do not
                // re-open a banner that is already open; each frame, HeightAnimatorListener sets
                // the height to the current value, going from 0 up to inviteBannerHeight over
                // animationDuration.
                ValueAnimator heightPx = ValueAnimator.ofInt(0, inviteBannerHeight);
                heightPx.addUpdateListener(new HeightAnimatorListener(inviteBanner));
                heightPx.setDuration(animationDuration);
                heightPx.start();
            }
        }
    }

    protected void dismissInviteBanner() {
        // The preference is written before any view work, so the banner stays hidden on later
        // calls even if the animation below never runs.
        userPreferences.setInviteBannerDismissed(true);

        if (inviteBanner != null) {
            // Only a banner with a positive height is collapsed; it animates from its current
            // height down to 0 and is not set to GONE here.
            if (inviteBanner.getLayoutParams().height > 0) {
                ValueAnimator heightPx = ValueAnimator.ofInt(inviteBanner.getLayoutParams().height, 0);
                heightPx.addUpdateListener(new HeightAnimatorListener(inviteBanner));
                heightPx.setDuration(animationDuration);
                heightPx.start();
            }
        }
    }

    public void openInvite() {
        startActivity(IntentUtils.createInviteOnlyConversationIntent(getActivity()));
    }

    /**
     * Shows the empty view that matches the current search, loading, visibility and error state.
     */
    protected void updateEmptyState() {
        logger.debug(TAG, "Loading from Db: " + loadingFromDb + ", loading from net: " + loadingFromNet + ", search: " + searching);

        // Resetting all five views first is what ensures only one is visible when the method
        // returns.
        loadingUsersView.setVisibility(View.GONE);
        inviteCalloutView.setVisibility(View.GONE);
        emptyNoResultsView.setVisibility(View.GONE);
        emptyLoadErrorView.setVisibility(View.GONE);
        emptyNotConnectedView.setVisibility(View.GONE);
        //While searching, the no results view is used.
        if (searching) {
            // The search state wins over every other state, including loading and errors.
            emptyNoResultsView.setVisibility(View.VISIBLE);
        }
        else if (loadingFromDb.get() || loadingFromNet.get() || !userStore.isSyncComplete()) {
            // The loading view also shows while the initial sync is still running, even when
            // neither loader is busy.
            loadingUsersView.setVisibility(View.VISIBLE);
        }
        else {
            // For example, when not searching, with nothing loading, sync complete, visible true
            // and loadError true, the load error view is shown; with visible false, the
            // not-connected view is shown whatever loadError holds.
            if(!visible.get()) {
                emptyNotConnectedView.setVisibility(View.VISIBLE);
            }
            else if (loadError.get()) {
                emptyLoadErrorView.setVisibility(View.VISIBLE);
            }
            else {
                //It must be no results and no problem connecting.
                inviteCalloutView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateHeaderAdapter() {
        ListView listView = getListView();
        // While searching, the header is removed and the cursor adapter takes over the list.
        if (searching) {
            listView.removeHeaderView(headerView);
            listView.setAdapter(searchCursorAdapter);
        }
        else {
            // The header count is 0 only after a search removed the header, so the roster adapter
            // is reattached only then; when the header is still present, the current adapter is
            // left as it is.
            if(listView.getHeaderViewsCount() == 0) {
                //Clearing the adapter solves problems when switching fragments.
                listView.setAdapter(null);
                //The header must be added before the adapter.
                listView.addHeaderView(headerView, null, false);
                listView.setAdapter(rosterAdapter);
            }
        }
    }

    protected String getStringRes(int res) {
        return getString(res);
    }

    protected void removeLoadingFooter() {
        // The list is touched only while the fragment has a view, but loadingMore is cleared
        // either way so scrolling can request another page.
        if (getView() != null) {
            getListView().removeFooterView(loadingMoreFooter);
        }
        loadingMore = false;
    }

    @dagger.Subcomponent(
            modules = {
                    CompanyFragmentModule.class
            }
    )
    public interface CompanyComponent {
        void inject(CompanyFragment fragment);
    }

    /**
     * Module with no bindings; it is only passed to the component builder.
     */
    @dagger.Module
    public class CompanyFragmentModule {
    }

    /**
     * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it
     * to a Cursor.
     */
    protected static class CompanyLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private CompanyFragment    fragment;
        private UserCursorAdapter  cursorAdapter;
        private Logger2            logger;
        private AppPreferences     preferences;

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(Loader loader, Object o) {
            // CursorLoader results are Cursors, so this cast holds for the loader created in
            // onCreateLoader.
            deliverCursor(loader, (Cursor) o);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            logger.debug(TAG, "CompanyFragmentLoaderCallbacks onLoaderReset");
            // On reset the database-loading flag is cleared and the empty state redrawn before the
            // adapter lets go of its cursor.
            fragment.loadingFromDb.set(false);
            fragment.updateEmptyState();
            cursorAdapter.swapCursor(null);
        }


        public CompanyLoaderCallbacks(CompanyFragment fragment, UserCursorAdapter cursorAdapter, Logger2 logger, AppPreferences preferences) {
            this.fragment = fragment;
            this.cursorAdapter = cursorAdapter;
            this.logger = logger;
            this.preferences = preferences;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            logger.debug(TAG, "CompanyFragmentLoaderCallbacks onCreateLoader");
            String selection;
            // The user id is read on each loader creation, so the exclusion follows the current
            // account.
            String userId = AccountUtils.getUserId(fragment.getActivity());

            //Exclude the current user unless searching
            selection = "user_id!='" + userId + "' AND active=1 AND (verified=1 OR imported=1)";

            // While searching, the clause drops the current-user exclusion, so the user can find
            // themselves.
            if(fragment.searching) {
                selection = "active=1 AND (verified=1 OR imported=1)";
            }

            String[] selectionArgs = null;
            // Filter by search term if it exists
            String search = (args != null) ? args.getString("companyFilterTerm") : null;
            // A term from loadFiltered adds its own clause and arguments; for example, while
            // searching the selection becomes the active and verified-or-imported clause followed
            // by AND and the term clause. A null bundle, an empty bundle or an empty term leaves
            // the selection without a term.
            if (!Strings.isNullOrEmpty(search)) {
                // Construct the query for the search term.
                SearchQuery.WhereClause clause = SearchQuery.buildClause(search);
                selection += " AND " + clause.selection;
                selectionArgs = clause.selectionArgs;
            }

            // Show the loading page immediately
            fragment.loadingFromDb.set(true);
            // The flag is set before the loader is returned so the loading view shows until
            // deliverCursor clears it.
            fragment.updateEmptyState();
            // A null projection returns all columns of the users table, sorted in participant
            // order.
            return new CursorLoader(fragment.getActivity(), UriUtils.getUsersUri(fragment.getActivity()), null,
                    selection, selectionArgs, ParticipantUtils.getParticipantSortOrder());
        }

        public void deliverCursor(Loader<Cursor> cursorLoader, Cursor data) {
            logger.debug(TAG, "CompanyFragmentLoaderCallbacks onLoadFinished");
            fragment.loadingFromDb.set(false);
            fragment.updateEmptyState();
            // The flag is cleared and the empty state redrawn before the new cursor reaches the
            // adapter.
            cursorAdapter.swapCursor(data);
        }
    }

    /**
     * Handles both the search menu item's expand and collapse events and the SearchView's query
     * text, by restarting loader 0 and starting remote searches.
     */
    protected static class SearchListener implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {
        private final CompanyFragment fragment;
        private final CompanyLoaderCallbacks loaderCallbacks;
        private final LoaderManager loaderManager;
        private final Logger2 logger;
        private final long animationDuration;
        private Toast           toast;
        private final RemoteSearchHelper remoteSearch;

        public SearchListener(CompanyFragment fragment, CompanyLoaderCallbacks loaderCallbacks, LoaderManager loaderManager, Logger2 logger, long animationDuration) {
            this.fragment = fragment;
            this.loaderCallbacks = loaderCallbacks;
            this.loaderManager = loaderManager;
            this.logger = logger;
            this.animationDuration = animationDuration;
            this.remoteSearch = new RemoteSearchHelper(fragment.getActivity());
        }

        /**
         * When search opens, the fragment is switched to search mode, the adapter is swapped,
         * pull-to-refresh is disabled and the invite button shrinks, and then the cursor is
         * reloaded with no term.
         */
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            logger.debug(TAG, "Search menu expanded");
            //We are searching at this point, so the no results state can be used.
            fragment.searching = true;
            fragment.updateEmptyState();
            fragment.updateHeaderAdapter();
            fragment.refreshLayout.setEnabled(false);
            ViewAnimations.shrink(fragment.inviteFab, animationDuration);
            // searching is already true here, so the loader created by this restart uses the
            // clause that includes the current user.
            restartSearchLoader(item);

            // An empty bundle has no filter term, so this restart also loads the unfiltered list,
            // replacing the loader started just above.
            loaderManager.restartLoader(0, Bundle.EMPTY, loaderCallbacks);

            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            logger.debug(TAG, "Search menu collapsed");
            //Collapse it back, so start loading items to show
            restartSearchLoader(item);
            // The first restart above still ran in search mode; the restart below comes after the
            // flag is cleared, so its selection excludes the current user again.
            fragment.searching = false;
            fragment.updateEmptyState();
            fragment.updateHeaderAdapter();
            fragment.refreshLayout.setEnabled(true);
            ViewAnimations.expand(fragment.inviteFab, animationDuration);

            // The restart gives the cursor loader the non-search selection while the roster
            // adapter is back on screen.
            loaderManager.restartLoader(0, Bundle.EMPTY, loaderCallbacks);

            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            logger.debug(TAG, "Submitted query: " + query);
            applyQuery(query);
            // Returning false leaves the SearchView's own submit handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            logger.debug(TAG, "Query text change: " + query);
            applyQuery(query);
            // Returning false leaves the SearchView's own text-change handling in place.
            return false;
        }

        /**
         * Queries longer than 100 characters are not run: the first one shows a toast and later
         * ones do nothing while that toast is set. For example, typing a 101st character shows the
         * toast, and deleting it again cancels the toast and runs both searches on the
         * 100-character text.
         */
        private void applyQuery(String query) {
            // Limit the search text to 100 characters
            if (query.length() > 100 && toast == null) {
                // The limit value is filled into the message format so the text matches the check.
                toast = Toast.makeText(fragment.getActivity(), fragment.getString(R.string.search_input_limit_message_format,
                        100), Toast.LENGTH_LONG);
                toast.show();
            } else if (query.length() <= 100) {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                // Query local store
                loadFiltered(query);
                // Query remote store
                remoteSearch.search(query);
            }
        }

        /**
         * The term goes under the same key that onCreateLoader reads, and restarting loader 0
         * replaces any earlier query's load.
         */
        protected void loadFiltered(String query) {
            Bundle bundle = new Bundle();
            bundle.putString("companyFilterTerm", query);
            loaderManager.restartLoader(0, bundle, loaderCallbacks);
        }

        /**
         * The restart happens only when the event is for the search item; other menu items leave
         * the loader alone.
         */
        protected void restartSearchLoader(MenuItem item) {
            //Reload without a filter; filtered loads happen in the query text callbacks.
            if (item.getItemId() == R.id.action_search) {
                loaderManager.restartLoader(0, null, loaderCallbacks);
            }
        }
    }

    protected static class DismissInviteListener implements View.OnClickListener {
        private final CompanyFragment fragment;

        public DismissInviteListener(CompanyFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // The dismissal is stored in preferences, so the banner stays hidden on later visits
            // as well.
            fragment.dismissInviteBanner();
        }
    }

    /**
     * Used for both the banner's invite button and the floating invite button.
     */
    protected static class InviteClickListener implements View.OnClickListener {
        private final CompanyFragment fragment;
        private final View cancelButton;

        public InviteClickListener(CompanyFragment fragment, View cancelButton) {

            this.fragment = fragment;
            this.cancelButton = cancelButton;
        }

        @Override
        public void onClick(View view) {
            // Clicking cancel first runs DismissInviteListener, so any invite click also dismisses
            // the banner for good before the invite screen opens.
            cancelButton.performClick();
            fragment.openInvite();
        }
    }

    /**
     * Retrieves the roster list from the ChimeClient page by page.
     *
     * lastUpdated==null requests the list from the start and replaces the old list.
     * When loading more, the new batches are appended.
     */
    protected static class RosterLoader {
        /**
         * Guards against overlapping requests: refresh and loadMore set it, and it is cleared by
         * the response or error callback or by either fallback branch of fetchNextPage.
         */
        protected final AtomicBoolean loading = new AtomicBoolean(false);
        /**
         * Starts true so the first onVisible triggers one refresh; it is never set back to true.
         */
        private final AtomicBoolean pendingRefresh = new AtomicBoolean(true);
        private final ChimeClient client;
        private final CompanyFragment fragment;
        private final Logger2 logger;
        //These filters are applied to all of the requests
        protected final List<String> filters = new ArrayList<>();

        /**
         * Set when a response's timestamp equals the one already used, which stops infinite scroll
         * from asking for more; refresh clears it.
         */
        protected boolean unchanged;
        private final UsersCallback callback;
        /**
         * Paging cursor passed to the client: null asks for the first page, and after each changed
         * response it holds that response's updatedAt.
         */
        protected Date lastUpdated = null;

        public RosterLoader(ChimeClient client, CompanyFragment fragment, String organization, Logger2 logger) {
            this.client = client;
            setFilter(organization);
            this.fragment = fragment;
            this.logger = logger;
            callback = new UsersCallback(fragment, this);
        }

        /**
         * An empty organization is ignored, leaving any current filter in place; a non-empty one
         * replaces it.
         */
        protected void setFilter(String organization) {
            if (!Strings.isNullOrEmpty(organization)) {
                filters.clear();
                filters.add(organization);
            }
        }

        /**
         * Reload all of the existing list items.
         */
        public void refresh() {
            // unchanged is cleared even when a request is already in flight; in that case the rest
            // of the refresh is skipped.
            unchanged = false; // allow pagination again after a refresh
            if (loading.get() == false) {
                loading.set(true);
                // Clearing the cursor here makes UsersCallback replace the list rather than append
                // to it.
                lastUpdated = null;
                fetchNextPage();
            }
        }

        /**
         * Assume the last one is already displayed and load some more items.
         */
        public void loadMore() {
            // lastUpdated is kept, so the request continues from the last page and UsersCallback
            // appends the result.
            if (loading.get() == false) {
                loading.set(true);
                fetchNextPage();
            }
        }


        protected void fetchNextPage() {
            // Only request when the page is visible and a filter is set
            if (fragment.visible.get() && !filters.isEmpty()) {
                // Each request asks for 20 users sorted by verification, using the shared filters
                // and the current lastUpdated cursor.
                try {
                    fragment.loadingFromNet.set(true);
                    // loadingFromNet was set just before this call; the callback clears it when
                    // the response or error arrives.
                    client.getRosterAsync(
                            null,
                            lastUpdated,
                            20,
                            filters,
                            RosterMessage.SortType.VERIFIED,
                            callback);
                } catch (Exception e) {
                    logger.error(TAG, "Error getting users", e);
                    // A failure to start the request sets loadError and redraws the empty
                    // state.
                    fragment.refreshLayout.setRefreshing(false);
                    loading.set(false);
                    fragment.loadingFromNet.set(false);
                    fragment.loadError.set(true);
                    fragment.removeLoadingFooter();
                    fragment.updateEmptyState();
                }
            }
            else {
                // When the page is hidden or no organization is known, no request is made, and the
                // spinner, loading flag and footer are reset so a later refresh or scroll can try
                // again.
                fragment.refreshLayout.setRefreshing(false);
                loading.set(false);
                fragment.removeLoadingFooter();
            }
        }

        /**
         * visible is set before refresh runs, so the first fetchNextPage passes the visibility
         * check.
         */
        public void onVisible() {
            fragment.visible.set(true);
            // Refresh the first time the page becomes visible
            if (pendingRefresh.get()) {
                // The flag is cleared before refresh, so later onVisible calls only set visible.
                pendingRefresh.set(false);
                refresh();
            }
        }

        /**
         * Only the flag is cleared; a request already in flight still completes and updates the
         * list.
         */
        public void onHidden() {
            fragment.visible.set(false);
        }
    }




    /**
     * Handle the results of the call to the API to get the roster listing.
     */
    protected static class UsersCallback implements ChimeClient.ResponseCallback<TimestampedValue<List<TagCollection>>> {
        /**
         * Bound to the main looper, so all list and view updates from these callbacks are posted
         * to the UI thread whichever thread the client calls back on.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final CompanyFragment fragment;
        private final RosterLoader rosterLoader;

        public UsersCallback(CompanyFragment fragment, RosterLoader rosterLoader) {
            this.fragment = fragment;
            this.rosterLoader = rosterLoader;
        }

        @Override
        public void onResponse(TimestampedValue<List<TagCollection>> response) {
            // Only the first TagCollection in the response is used; an empty response gives null,
            // so no list update is made while lastUpdated still advances.
            TagCollection tagCollection = response.value.isEmpty() ? null : response.value.get(0);
            // The loading flags are cleared and the error flag reset right away, before any posted
            // view work runs.
            rosterLoader.loading.set(false);
            fragment.loadingFromNet.set(false);

            fragment.loadError.set(false);
            // The footer is removed for every response, changed or not.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.removeLoadingFooter();
                }
            });
            // if we have unchanged list
            if(rosterLoader.lastUpdated != null && rosterLoader.lastUpdated.equals(response.updatedAt)) {
                // Only a request that carried a cursor can be unchanged; for example, a loadMore
                // sent with lastUpdated T that gets back updatedAt T changes nothing and stops
                // infinite scroll until the next refresh.
                rosterLoader.unchanged = true;
            } else {
                if (tagCollection != null) {
                    // append is worked out before lastUpdated is reassigned below: a first refresh
                    // with a null cursor passes false and replaces the list, then the cursor takes
                    // the response time so the next loadMore passes true.
                    handler.post(new UserListUpdater(fragment, tagCollection, rosterLoader.lastUpdated != null));
                }
                rosterLoader.lastUpdated = response.updatedAt;
            }
        }

        @Override
        public void onError(Exception ex) {
            // The error flag is set before UpdateViewRunnable runs, so updateEmptyState can show
            // the load error view when no other state takes priority.
            rosterLoader.loading.set(false);
            fragment.loadingFromNet.set(false);
            fragment.loadError.set(true);
            handler.post(new UpdateViewRunnable(fragment));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //If there is a failure while loading, let the user know so they can retry.
                    Context context = fragment.getActivity();
                    // The snackbar and the footer removal happen only when roster rows are already
                    // shown and the fragment is attached; with an empty list, the error empty view
                    // is what signals the failure.
                    if (context != null && fragment.rosterAdapter.getCount() > 0) {
                        Snackbar.make(fragment.getListView(), context.getResources().getString(R.string.company_fragment_list_footer_title_failed), Snackbar.LENGTH_SHORT).show();
                        fragment.removeLoadingFooter();
                    }
                }
            });
        }

        /**
         * Applies one roster page on the main thread, minus the current user and ordered by
         * verification time.
         */
        protected static class UserListUpdater implements Runnable {
            /**
             * Takes the roster adapter from the fragment at construction and applies the page to
             * it when run.
             */
            private final UserRowAdapter adapter;
            private final TagCollection tagCollection;
            private final boolean append;
            private final CompanyFragment fragment;

            protected UserListUpdater(CompanyFragment fragment, TagCollection tagCollection, boolean append) {
                this.adapter = fragment.rosterAdapter;
                this.tagCollection = tagCollection;
                this.append = append;
                this.fragment = fragment;
            }

            @Override
            public void run() {
                // A detached fragment has no activity, so the page is dropped with a warning
                // instead of touching views.
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    final String currentUserId = AccountUtils.getUserId(activity);
                    Collection<UserEntity> users = tagCollection.tags;
                    //Make sure that the current user is excluded from the listing.
                    if(!Strings.isNullOrEmpty(currentUserId)) {
                        // Rows matching the current user's externalId are filtered out; when the
                        // user id is null or empty, no filtering is done.
                        users = Collections2.filter(users, new Predicate<UserEntity>() {
                            @Override
                            public boolean apply(UserEntity entity) {
                                return !currentUserId.equals(entity.externalId);
                            }
                        });
                    }
                    // The filtered collection is copied into a list because Collections.sort needs
                    // a List.
                    List<UserEntity> userList = new ArrayList<>(users);
                    //Order the results by verification time (the roster's sort key), latest first.
                    Collections.sort(userList, new Comparator<UserEntity>() {
                        @Override
                        public int compare(UserEntity lhs, UserEntity rhs) {
                            // Pairs with a null verification time compare equal. Collections.sort is
                            // stable, so their incoming order is kept.
                            if (lhs.verifiedAt != null && rhs.verifiedAt != null) {
                                // rhs is compared with lhs to give descending order; for example,
                                // a user verified at time 20 sorts ahead of one verified at time
                                // 10.
                                return rhs.verifiedAt.compareTo(lhs.verifiedAt);
                            }
                            // Default equal value, so the first one is used which keeps lhs and rhs order
                            else {
                                return 0;
                            }
                        }
                    });
                    // Appended pages extend the adapter, while a first page replaces its contents.
                    if (append) {
                        adapter.addUsers(userList);
                    }
                    else {
                        adapter.setUsers(userList);
                    }
                    // The empty state is redrawn after the adapter change, and the pull-to-refresh
                    // spinner is stopped.
                    fragment.updateEmptyState();
                    fragment.refreshLayout.setRefreshing(false);
                }
                else {
                    fragment.logger.warning(TAG, "The fragment no longer attached to activity, ignoring user update");
                }
            }
        }

        /**
         * Posted after an error so the empty state is redrawn and the spinner stopped on the main
         * thread.
         */
        protected static class UpdateViewRunnable implements Runnable {
            private final CompanyFragment fragment;

            public UpdateViewRunnable(CompanyFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public void run() {
                fragment.updateEmptyState();
                fragment.refreshLayout.setRefreshing(false);
            }
        }
    }

    protected static class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        private final CompanyFragment fragment;

        public RefreshListener(CompanyFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * The gesture calls refresh, which does nothing beyond clearing unchanged if a request is
         * already running.
         */
        @Override
        public void onRefresh() {
            // Always refresh the company page when the user use the swipe refresh gesture
            fragment.rosterLoader.refresh();
        }
    }

    /**
     * Registered only while the fragment is resumed, for the sync progress action set up in
     * onActivityCreated.
     */
    protected static class SyncReceiver extends BroadcastReceiver {
        private final CompanyFragment fragment;

        public SyncReceiver(CompanyFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            //Set the filter once the organization is known.
            if (fragment.rosterLoader.filters.isEmpty()) {
                // setFilter ignores an empty organization, so this check keeps repeating on later
                // broadcasts until an organization is known and the first refresh can start.
                fragment.rosterLoader.setFilter(fragment.userPreferences.getOrganization());
                //Add items starting from the first.
                fragment.rosterLoader.refresh();
            }
            // Sync completion is part of the loading check, so the empty state is redrawn on every
            // broadcast.
            fragment.updateEmptyState();
        }
    }

    protected static class InfiniteScrollListener implements AbsListView.OnScrollListener {
        protected CompanyFragment fragment;
        private PresenceListUpdater.PresenceScrollListener presenceListener;
        /**
         * The first visible position from the previous scroll event; it starts at 0 and is used to
         * detect downward scrolling.
         */
        protected int lastFirstVisibleItem;

        public InfiniteScrollListener(CompanyFragment fragment, PresenceListUpdater.PresenceScrollListener presenceListener) {
            this.presenceListener = presenceListener;
            this.fragment = fragment;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // no-op
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The presence listener is called first on every event, whether or not a page is
            // requested.
            presenceListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // Load the next page when the list has scrolled down to its end
            if (lastFirstVisibleItem != firstVisibleItem && shouldLoadMore(firstVisibleItem, visibleItemCount, totalItemCount)) {
                // loadingMore is set and the footer added before the request, so later scroll
                // events do not add another footer until removeLoadingFooter clears it.
                fragment.loadingMore = true;
                fragment.getListView().addFooterView(fragment.loadingMoreFooter, null, false);
                fragment.rosterLoader.loadMore();
            }

            // Updated after the check so the next event compares against this one.
            lastFirstVisibleItem = firstVisibleItem;
        }

        protected boolean shouldLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // No page is requested while searching, when the last response was unchanged, or while
            // a footer load is already pending.
            boolean isNotSearching = !fragment.searching;
            boolean isScrollingDown = isScrollingDown(firstVisibleItem);
            boolean hasEverythingLoaded = fragment.rosterLoader.unchanged;
            boolean isNearEnd = isNearEnd(firstVisibleItem, visibleItemCount, totalItemCount);
            boolean isNotLoadingMore = !fragment.loadingMore;
            return  isNotSearching && isScrollingDown && !hasEverythingLoaded && isNearEnd && isNotLoadingMore;
        }

        protected boolean isScrollingDown(int firstVisibleItem) {
            // Scrolling down means the first visible position grew since the last event.
            return lastFirstVisibleItem < firstVisibleItem;
        }

        /**
         * For example, with 21 items counting the header, a first visible position of 14 and 7
         * visible items gives 21 ≥ 21, so the list is at its end.
         */
        protected boolean isNearEnd(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //Must wait until there are items displayed before testing end of scrolling.
            return totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount;
        }
    }

    protected static class RetryClickListener implements View.OnClickListener {
        private final RosterLoader rosterLoader;

        public RetryClickListener(RosterLoader rosterLoader) {
            this.rosterLoader = rosterLoader;
        }

        /**
         * The listener only calls RosterLoader.refresh, so a retry is ignored while a request is
         * already in flight.
         */
        @Override
        public void onClick(View view) {
            // Reload all of the existing list items.
            rosterLoader.refresh();
        }
    }

    protected static class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        private final ViewGroup view;

        public HeightAnimatorListener(ViewGroup view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Each frame writes the animated integer into the layout height and requests a layout
            // so the change shows.
            view.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
            view.requestLayout();
        }
    }


    /**
     * This controls when certain parts of the logic run.
     */
    public static class FragmentVisibilityController {
        private final PresenceModel presenceModel;
        private final RosterLoader rosterLoader;

        /**
         * Handed to MainActivity, which calls onVisible and onHidden as the company page is shown
         * or hidden.
         */
        public FragmentVisibilityController(PresenceModel presenceModel, RosterLoader rosterLoader) {
            this.presenceModel = presenceModel;
            this.rosterLoader = rosterLoader;
        }

        /**
         * Refreshes the presence watch and resumes roster loading.
         */
        public void onVisible() {
            // The presence watch is refreshed before roster loading resumes; the first onVisible
            // also starts the first roster refresh.
            presenceModel.refreshWatch();
            rosterLoader.onVisible();
        }

        /**
         * Only roster loading is told; the presence model keeps its watch until onPause stops
         * listening.
         */
        public void onHidden() {
            rosterLoader.onHidden();
        }
    }


}
