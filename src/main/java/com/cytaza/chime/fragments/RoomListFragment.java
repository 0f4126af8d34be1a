/*
 * Base for room-list tabs. It holds the shared floating button, logger, search view and searching
 * flag, and adds a search action wired to the subclass's SearchQueryListener. That listener turns
 * search expand, collapse and text changes into applyQuery calls on the subclass and caps queries
 * at 100 characters. openRoom starts ConversationActivity. onActivityResult handles request code
 * 1600 by querying the returned room URI and opening its first row. getComponent lazily builds a
 * component from the host activity's injector, and subclasses take their own components from it.
 */
package com.cytaza.chime.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.cytaza.chime.R;
import com.cytaza.chime.activities.ConversationActivity;
import com.cytaza.chime.activities.MainActivity;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.ViewAnimations;
import com.cytaza.chime.model.EntryPoint;
import com.cytaza.chime.model.RoomModel;

public abstract class RoomListFragment extends Fragment implements FloatingActionButtonHandler {
    protected FloatingActionButton fab;

    protected Logger2 logger;

    private RoomListComponent component;

    protected SearchView searchView;

    /**
     * True while the search text is non-empty. It is set in onQueryTextChange and cleared on
     * collapse; subclasses read it to change their query and entry point.
     */
    protected boolean searching;

    @Override
    public void onFloatingActionButtonClick(FloatingActionButton fab) {
    }

    public abstract SearchQueryListener getSearchListener();

    protected abstract EntryPoint getViewedFrom();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the search action never appears.
        setHasOptionsMenu(true);
    }

    public void openRoom(RoomModel room, EntryPoint viewedFrom) {
        // A local room is not opened; a short toast is shown instead.
        if (room != null && room.isLocalRoom) {
            Toast.makeText(getActivity(), getString(R.string.conversations_fragment_public_room_leave_pending), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), ConversationActivity.class);
            // With a null room the activity still starts, but without any room extras.
            if (room != null) {
                intent.putExtra("ROOM_LOCAL_ID", room.rowId);
                intent.putExtra("ROOM_TYPE", room.roomType);
                intent.putExtra("ROOM_IS_PUBLIC", room.isPublic);
                intent.putExtra("ROOM_NEEDS_FETCH", room.fetchNeeded);
                intent.putExtra("ROOM_CHIME_ID", room.roomId);
                intent.putExtra("ROOM_VIEWED_FROM", viewedFrom);
            }
            startActivity(intent);
        }
    }

    protected RoomListComponent getComponent() {
        if (this.component == null) {
            // Built once per fragment from the MainActivity injector found on the host activity,
            // so the fragment must be attached when this first runs.
            this.component = FragmentComponent.builder()
                .component(ComponentUtils.getComponent(this.getActivity(), MainActivity.MainActivityInjector.class))
                .module(new FragmentModule())
                .build();
        }
        return this.component;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_groups_fragment, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        // The menu item's action view must be the support SearchView for this cast to succeed.
        searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.fragment_groups_search_hint));

        // One listener object handles both text changes and expand/collapse events.
        SearchQueryListener searchQueryListener = getSearchListener();
        searchView.setOnQueryTextListener(searchQueryListener);
        MenuItemCompat.setOnActionExpandListener(menuItem, searchQueryListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results from the create-group request handled here; data is expected to
        // carry ROOM_URI.
        if (requestCode == 1600 && resultCode == Activity.RESULT_OK) {
            Uri roomUri = data.getParcelableExtra("ROOM_URI");
            ContentResolver resolver = getActivity().getContentResolver();
            Cursor cursor = resolver.query(roomUri, null, null, null, null);
            if (cursor != null) {
                // Only the first row is used, and the cursor is closed whether or not a row was
                // found.
                if (cursor.moveToNext()) {
                    openRoom(RoomModel.fromCursor(cursor), getViewedFrom());
                }
                cursor.close();
            }
        }
    }

    /**
     * Decides when a query runs and how long it may be; the subclass supplies applyQuery to run
     * it.
     */
    protected abstract static class SearchQueryListener implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {
        protected final Logger2 logger;
        protected final long fabAnimationDuration;
        protected final RoomListFragment fragment;
        protected Toast searchLimitToast;

        public SearchQueryListener(RoomListFragment fragment) {
            this.logger = fragment.logger;
            // The animation duration is read once, so the fragment must be attached when the
            // listener is constructed.
            this.fabAnimationDuration = fragment.getResources().getInteger(R.integer.groups_fragment_fab_animation_duration);
            this.fragment = fragment;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            this.logger.debug("GroupsFragment", "Search menu expanded");
            // Expanding hides the button and applies a null query, but leaves searching unchanged
            // until the text changes.
            ViewAnimations.shrink(this.fragment.fab, this.fabAnimationDuration);
            applyQuery(null);
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            this.logger.debug("GroupsFragment", "Search menu collapsed");
            // Cleared before applyQuery so the subclass rebuilds its non-search query.
            this.fragment.searching = false;
            ViewAnimations.expand(this.fragment.fab, this.fabAnimationDuration);
            applyQuery(null);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            this.logger.debug("GroupsFragment", "Submitted query: " + query);
            handleQuery(query);
            // Returning false leaves the SearchView's default submit handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            this.logger.debug("GroupsFragment", "Query text change: " + newText);
            // Set before handleQuery, so the loader created for this text already sees the new
            // flag.
            this.fragment.searching = !com.google.common.base.Strings.isNullOrEmpty(newText);
            handleQuery(newText);
            return false;
        }

        /**
         * Over 100 characters, the first change shows a long toast and skips the query. Later
         * over-limit changes do nothing because the toast is already set, and the last applied
         * query remains. Example: 101 chars shows the toast, 102 does nothing, back to 100 cancels
         * the toast and applies the query. newText must not be null.
         */
        private void handleQuery(String newText) {
            if ((newText.length() > 100) && (this.searchLimitToast == null)) {
                this.searchLimitToast = Toast.makeText(this.fragment.getActivity(),
                    this.fragment.getString(R.string.search_input_limit_message_format, new Object[] { Integer.valueOf(100) }), 1);
                this.searchLimitToast.show();
            } else if ((newText.length() <= 100)) {
                if (this.searchLimitToast != null) {
                    this.searchLimitToast.cancel();
                    this.searchLimitToast = null;
                }
                applyQuery(newText);
            }
        }

        protected abstract void applyQuery(String paramString);
    }

    public class FragmentModule {}

    /**
     * Parent component for the room-list tabs, giving the subcomponents for MyGroupsFragment and
     * PublicGroupsFragment.
     */
    public static abstract interface RoomListComponent extends MainActivity.MainActivityInjector {
        public abstract MyGroupsFragment.MyGroupsComponent getMyGroupsComponent();

        public abstract PublicGroupsFragment.PublicGroupsComponent getRoomInfoComponent();
    }
}
