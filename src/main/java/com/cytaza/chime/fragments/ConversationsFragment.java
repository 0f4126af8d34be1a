/*
 * Lists rooms from the conversation content provider in a ListFragment: a CursorLoader feeds a
 * RoomCursorAdapter, and the loader callbacks swap the adapter's cursor. onActivityCreated injects
 * the fields from a component built on the activity's MainActivityInjector, then sets up the
 * adapter, the action mode, presence updates and the loader. Presence listening runs only between
 * onResume and onPause. A row tap starts ConversationActivity with the room's fields as extras;
 * the action mode passes the checked room ids to provider methods and then asks SyncManager for an
 * upload.
 */
package com.cytaza.chime.fragments;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.common.base.Joiner;
import com.google.common.primitives.Longs;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.ConversationActivity;
import com.cytaza.chime.activities.MainActivity;
import com.cytaza.chime.adapters.RoomCursorAdapter;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.fragments.conversations.ConversationsFragmentListener;
import com.cytaza.chime.listeners.ConversationClickListener;
import com.cytaza.chime.model.EntryPoint;
import com.cytaza.chime.model.PresenceModel;
import com.cytaza.chime.model.RoomModel;
import com.cytaza.chime.persistence.util.SyncManager;
import com.cytaza.chime.utils.PresenceListUpdater;
import com.cytaza.chime.views.rows.RoomRowViewHolder;

import javax.inject.Inject;

/**
 * The conversations tab: every room that is not hidden, newest activity first, with its last
 * message, unread count and, for one-to-one rooms, the other user's presence. Rooms can be hidden
 * or marked read from a multiple-choice action mode.
 */
public class ConversationsFragment extends ListFragment implements FloatingActionButtonHandler {
    /**
     * Also used by the static RoomsLoaderCallbacks, which reaches it because it is nested here.
     */
    private static final String TAG = "ConversationsFragment";

    /**
     * The injected fields stay null until onActivityCreated runs inject; onResume and onPause use
     * presenceModel and logger, and depend on the fragment lifecycle calling onActivityCreated
     * before them.
     */
    @Inject
    PresenceModel presenceModel;

    @Inject
    MixpanelTracker tracker;

    @Inject
    Logger2 logger;

    /**
     * Cached per fragment instance, so a recreated fragment builds its own component.
     */
    private ConversationsComponent component;

    /**
     * Shared with RoomsLoaderCallbacks, which swaps its cursor in and out.
     */
    protected RoomCursorAdapter adapter;

    /**
     * The component is built once on first use and then reused.
     */
    private ConversationsComponent getComponent() {
        if (component == null) {
            // Needs getActivity to be non-null, which holds when this is called from
            // onActivityCreated.
            component = FragmentComponentImpl.builder()
                    .component(ComponentUtils.getComponent(getActivity(), MainActivity.MainActivityInjector.class))
                    .module(new ConversationsModule())
                    .build();
        }
        return component;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection must come first; presenceModel and logger are used below.
        getComponent().inject(this);
        Context context = getActivity();

        // No cursor yet, so the list stays empty until the loader delivers its first result.
        adapter = new RoomCursorAdapter(context, null);
        setListAdapter(adapter);

        ListView listView = getListView();
        // Multiple choice relies on the adapter's row ids, which are the local room ids.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        // The callback keeps the list view so it can read the checked count, the checked ids and a
        // context.
        listView.setMultiChoiceModeListener(new ConversationsActionModeCallback(listView));

        // Replaces the list's scroll listener with the one that reports the visible users.
        new PresenceListUpdater(context, presenceModel, listView, new RoomPresenceExtractor());

        // initLoader with id 0 reuses an existing loader that has this id, so after a
        // configuration change the current cursor is handed to the new callbacks instead of
        // running a new query.
        getLoaderManager().initLoader(0, null, new RoomsLoaderCallbacks(this, adapter, logger));

        // Only a MainActivity host gets the listener; any other host skips this step.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setConversationsFragment(new ConversationsFragmentListener(presenceModel));
        }
    }

    @Override
    public void onResume() {
        logger.debug(TAG, "onResume");
        super.onResume();
        // Started after super and stopped before super in onPause, so presence updates arrive only
        // while the fragment is resumed.
        presenceModel.startListening();
    }

    @Override
    public void onPause() {
        logger.debug(TAG, "onPause");
        presenceModel.stopListening();
        super.onPause();
    }

    @Override
    public void onFloatingActionButtonClick(FloatingActionButton fab) {
        // Each call replaces the button's click listener, so the last handler to run owns the
        // button.
        fab.setOnClickListener(new ConversationClickListener());
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The adapter item is cast to a Cursor and converted to a RoomModel.
        openRoom(RoomModel.fromCursor((Cursor) adapter.getItem(position)));
    }

    /**
     * A room whose leave is still pending is not opened; a toast is shown instead.
     */
    protected void openRoom(RoomModel room) {
        // Nothing else happens for such a room: no activity is started.
        if (room.isLocalRoom) {
            Toast.makeText(getActivity(), getString(R.string.conversations_fragment_public_room_leave_pending), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), ConversationActivity.class);
            // The extra keys are plain strings, so renaming one means changing the place where
            // these extras are read as well.
            intent.putExtra("ROOM_LOCAL_ID", room.rowId);
            intent.putExtra("ROOM_TYPE", room.roomType);
            intent.putExtra("ROOM_IS_PUBLIC", room.isPublic);
            intent.putExtra("ROOM_NEEDS_FETCH", room.fetchNeeded);
            intent.putExtra("ROOM_CHIME_ID", room.roomId);
            intent.putExtra("ROOM_VIEWED_FROM", EntryPoint.Conversations);
            startActivity(intent);
        }
    }

    public interface ConversationsComponent {
        void inject(ConversationsFragment fragment);
    }

    public static class ConversationsModule {
    }

    /**
     * Reads the presence tag the row holder put on its presence icon.
     */
    protected static class RoomPresenceExtractor implements PresenceListUpdater.UserIdExtractor {
        @Override
        public String getUserId(View view) {
            // A row without a holder tag, or a holder without presence info, yields a null user
            // id.
            RoomRowViewHolder holder = (RoomRowViewHolder) view.getTag();
            PresenceListUpdater.PresenceInfo presenceInfo = (holder != null) ? holder.getMenuItems() : null;
            return (presenceInfo != null) ? presenceInfo.userId : null;
        }
    }

    /**
     * Loads the rooms that are neither hidden by the server nor by the user, newest first.
     */
    protected static class RoomsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        private final ConversationsFragment fragment;
        private final RoomCursorAdapter adapter;
        private final Logger2 logger;

        public RoomsLoaderCallbacks(ConversationsFragment fragment, RoomCursorAdapter adapter, Logger2 logger) {
            this.fragment = fragment;
            this.adapter = adapter;
            this.logger = logger;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            logger.debug(TAG, "RoomsLoaderCallbacks onCreateLoader");
            Context context = fragment.getActivity();
            // A row is dropped if hidden is nonzero or if its _rlocal has the HIDE_ROOM bit set;
            // the bit value is put into the SQL as a number, so the bitwise test runs in the
            // database query.
            String selection = "hidden=0 AND (_rlocal & " + ConversationUris.RoomUpdateFlag.HIDE_ROOM.getValue() + ")=0";
            // Ordered by time_stamp, falling back to updated when time_stamp is 0.
            return new CursorLoader(context, new ConversationUris(context).getRoomsUri(), null, selection, null,
                    "CASE WHEN time_stamp <> 0 THEN time_stamp ELSE updated END DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            logger.debug(TAG, "RoomsLoaderCallbacks onLoadFinished");
            // swapCursor, unlike changeCursor, does not close the old cursor; the loader owns its
            // cursors and closes them itself.
            adapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            logger.debug(TAG, "RoomsLoaderCallbacks onLoaderReset");
            // Drops the adapter's reference before the loader closes the old cursor.
            adapter.swapCursor(null);
        }
    }

    /**
     * Hides the checked rooms or marks them read through the conversation provider; the sync then
     * tells the server.
     */
    private static class ConversationsActionModeCallback implements AbsListView.MultiChoiceModeListener {
        private final ListView listView;

        public ConversationsActionModeCallback(ListView listView) {
            this.listView = listView;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            int checkedItemCount = listView.getCheckedItemCount();
            // Runs on every check change; for example, three checked rows pick the plural string
            // for 3 and pass 3 as the format argument.
            mode.setTitle(listView.getContext().getResources().getQuantityString(R.plurals.conversations_fragment_selection_count, checkedItemCount, checkedItemCount));
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_conversations_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False because the menu never changes after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Context context = listView.getContext();
            // Ids are joined with commas, e.g. {12, 40} gives "12,40".
            Bundle extras = new Bundle();
            extras.putString("com.cytaza.chime.persistence.ROOM_ID_LIST", Joiner.on(',').join(Longs.asList(listView.getCheckedItemIds())));
            // Two menu ids are handled; any other id falls through and returns false.
            switch (item.getItemId()) {
                case R.id.action_hide_conversations:
                    context.getContentResolver().call(new ConversationUris(context).getRootUri(), "hide_rooms_method", null, extras);
                    // The provider call changes the local data first; the upload request then
                    // sends the change to the server, and finish ends the selection.
                    SyncManager.getInstance(context).requestUpload();
                    mode.finish();
                    return true;
                case R.id.action_mark_conversations_read:
                    // Marking rooms read also needs the current user's id, sent next to the id
                    // list.
                    extras.putString("com.cytaza.chime.persistence.CURRENT_USER_CHIME_ID", AccountUtils.getUserId(context));
                    context.getContentResolver().call(new ConversationUris(context).getRootUri(), "mark_rooms_read_method", null, extras);
                    SyncManager.getInstance(context).requestUpload();
                    mode.finish();
                    return true;
            }
            // An unhandled item returns false and leaves the action mode open.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }
}
