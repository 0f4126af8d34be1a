/*
 * Shows a list of share targets backed by a cursor loader, lets the user filter it through a
 * search box, and on a tap confirms the choice in a dialog before broadcasting it locally. The
 * loader configuration travels in a Bundle: URI, selection, arguments, sort order and loader ID,
 * along with the empty-text and search-hint resources. onCreate reads that Bundle from saved state
 * or the fragment arguments. onViewCreated copies it into loader arguments and starts the loader.
 * Each search restarts the loader with the stored values, narrowed by the subclass's
 * applySelection. Subclasses must install a CursorAdapter before calling onViewCreated here.
 */
package com.cytaza.chime.fragments;

import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.common.base.Strings;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.ChimeActivity;
import com.cytaza.chime.activities.ShareTargetActivity;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.share.ShareTargetLoaderCallbacks;
import com.cytaza.chime.utils.NameFormatter;
import com.cytaza.chime.utils.ParticipantUtils;

import java.util.List;

public abstract class ShareTargetFragment extends ListFragment {

    private final String sourceName;
    private ShareTargetComponent component;
    /**
     * Package-private so that ShareTargetFragment_MembersInjector can assign it. onListItemClick
     * needs it set.
     */
    Logger2 logger;
    private ShareTargetLoaderCallbacks shareTargetLoaderCallbacks;
    private int emptyTextResId;
    /**
     * -1 means no search menu is shown. restoreState falls back to -1 when the key is absent.
     */
    private int searchHintResId;
    private int loaderId;
    private Uri uri;
    private String[] selectionArgs;
    private String selection;
    private String sortOrder;

    protected ShareTargetFragment(String sourceName) {
        this.sourceName = sourceName;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setDivider(null);

        Bundle arguments = new Bundle();
        // The current fields are copied into the loader arguments, so the first load uses the
        // restored configuration unchanged.
        saveState(arguments);

        final EmptyTextUpdater callbacks = new EmptyTextUpdater(this);
        // This cast throws if the subclass installed a different adapter type, or none at all,
        // before calling this method.
        CursorAdapter adapter = (CursorAdapter) getListAdapter();
        shareTargetLoaderCallbacks = new ShareTargetLoaderCallbacks(adapter, view.getContext(), callbacks);

        // initLoader reuses an existing loader with the same ID instead of creating one, so after
        // recreation the earlier loader continues.
        getLoaderManager().initLoader(loaderId, arguments, shareTargetLoaderCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // On first creation the fragment arguments must be present. restoreState dereferences the
        // bundle, so having neither arguments nor saved state throws a NullPointerException.
        restoreState(savedInstanceState != null ? savedInstanceState : getArguments());
    }

    @Override
    public void onDestroy() {
        // Destroying the loader here stops its callbacks from reaching a destroyed fragment.
        getLoaderManager().destroyLoader(loaderId);

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the base configuration is saved. search never changes the fields, so the last typed
        // filter is not kept.
        saveState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (searchHintResId != -1) {
            inflater.inflate(R.menu.menu_share_target_fragment, menu);

            MenuItem menuItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) menuItem.getActionView();
            searchView.setQueryHint(getString(searchHintResId));
            searchView.setOnQueryTextListener(new ShareQueryListener(this));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ListAdapter adapter = l.getAdapter();
        if (adapter instanceof CursorAdapter) {
            Cursor cursor = ((CursorAdapter) adapter).getCursor();

            // The column layout decides the target kind. room_id wins over user_id, and an index
            // of -1 means the column is absent.
            int roomIdColumnIndex = cursor.getColumnIndex("room_id");
            int userIdColumnIndex = cursor.getColumnIndex("user_id");
            cursor.moveToPosition(position);

            Intent intent = new Intent("SHARE_TARGET_SELECTED");
            String title = null;
            Context context = l.getContext();
            if (roomIdColumnIndex != -1) {
                String roomId = cursor.getString(roomIdColumnIndex);
                intent.putExtra("SHARE_TARGET_ROOM_ID", roomId);
                intent.putExtra("SHARE_TARGET_ROOM_TYPE", CursorUtils.getString(cursor, "room_type"));
                intent.putExtra("SHARE_TARGET_ROOM_PUBLIC", CursorUtils.getInt(cursor, "public") == 1);
                title = CursorUtils.getString(cursor, "subject");
                // When the subject is empty, the title is built from participants. One participant
                // gives that participant's display name, several give a built room title, and none
                // leaves the title null so the generic dialog title is used.
                if (Strings.isNullOrEmpty(title)) {
                    String currentUserId = AccountUtils.getUserId(context);
                    final List<ParticipantUtils.RoomParticipantInfo> participantInfoList = ParticipantUtils.getParticipants(cursor, currentUserId, true);
                    if (participantInfoList.size() == 1) {
                        final ParticipantUtils.RoomParticipantInfo singleParticipantInfo = participantInfoList.get(0);
                        title = ParticipantUtils.getParticipantDisplayName(context, singleParticipantInfo, true, true);
                    } else if (!participantInfoList.isEmpty()) {
                        title = ParticipantUtils.buildRoomTitle(context, participantInfoList, CursorUtils.getString(cursor, "room_type"), currentUserId);
                    }
                }

                logger.debug("ShareTargetFragment", "Sharing into room " + roomId);
            } else if (userIdColumnIndex != -1) {
                String userId = cursor.getString(userIdColumnIndex);
                intent.putExtra("SHARE_TARGET_USER_ID", userId);
                logger.debug("ShareTargetFragment", "Sharing with user " + userId);

                title = ParticipantUtils.getDisplayName(context, ParticipantUtils.toChimeUser(cursor), false, false);
            } else {
                logger.wtf("ShareTargetFragment", "No room Id, no user Id");
            }

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            ShareDialogClickListener onClickListener = new ShareDialogClickListener(broadcastManager, intent, sourceName);

            // An empty or null title selects the plain title string. Otherwise the name is passed
            // through NameFormatter into the format string.
            String dialogTitle = Strings.isNullOrEmpty(title) ?
                    context.getString(R.string.share_target_fragment_confirmation_dialog_title) :
                    context.getString(R.string.share_target_fragment_confirmation_dialog_title_format, NameFormatter.format(title));
            new AlertDialog.Builder(context, R.style.ChimeAlertDialog)
                    .setCancelable(true)
                    .setTitle(dialogTitle)
                    .setPositiveButton(R.string.share_target_fragment_confirmation_dialog_positive_text, onClickListener)
                    .setNegativeButton(R.string.share_target_fragment_confirmation_dialog_negative_text, onClickListener)
                    .create()
                    .show();
        } else {
            logger.wtf("ShareTargetFragment", "The adapter is not a cursor adapter");
        }
    }

    @Override
    public void setEmptyText(CharSequence text) {
        // Only update the empty text while the fragment still has a view.
        if (getView() != null) {
            super.setEmptyText(text);
        }
    }

    /**
     * Receives the search text and a bundle already holding the stored loader values.
     * Implementations may overwrite SHARE_TARGET_SELECTION and SHARE_TARGET_SELECTION_ARGS, and
     * leaving them alone keeps the base query.
     */
    protected abstract void applySelection(String query, Bundle outState);

    /**
     * Built on first call from the activity's ShareTargetComponent and cached for later calls, so
     * it needs an attached activity.
     */
    protected ShareTargetComponent getComponent() {
        if (component == null) {
            component = ShareTargetFragmentComponent.builder()
                    .component(ComponentUtils.getComponent(getActivity(), ShareTargetActivity.ShareTargetComponent.class))
                    .module(new ShareTargetModule())
                    .build();
        }

        return component;
    }

    protected void search(String query) {
        // Each search starts from the stored fields, so filters do not stack. Typing "an" and then
        // "ann" yields base plus "ann", not base plus both.
        Bundle args = new Bundle();
        args.putParcelable("SHARE_TARGET_URI", uri);
        args.putString("SHARE_TARGET_SELECTION", selection);
        args.putStringArray("SHARE_TARGET_SELECTION_ARGS", selectionArgs);
        args.putString("SHARE_TARGET_SORT_ORDER", sortOrder);
        applySelection(query, args);
        // restartLoader discards the previous load and starts again with these arguments.
        getLoaderManager().restartLoader(loaderId, args, shareTargetLoaderCallbacks);
    }

    protected void restoreState(Bundle savedInstanceState) {
        // Missing int keys read as 0, except the search hint, which reads as -1.
        emptyTextResId = savedInstanceState.getInt("SHARE_TARGET_FRAGMENT_EMPTY_TEXT");
        searchHintResId = savedInstanceState.getInt("SHARE_TARGET_SEARCH_HINT", -1);
        loaderId = savedInstanceState.getInt("SHARE_TARGET_LOADER_ID");
        uri = savedInstanceState.getParcelable("SHARE_TARGET_URI");
        selection = savedInstanceState.getString("SHARE_TARGET_SELECTION");
        selectionArgs = savedInstanceState.getStringArray("SHARE_TARGET_SELECTION_ARGS");
        sortOrder = savedInstanceState.getString("SHARE_TARGET_SORT_ORDER");
    }

    protected void saveState(Bundle outState) {
        // The keys mirror restoreState exactly, so a bundle written here can be read back there.
        outState.putInt("SHARE_TARGET_FRAGMENT_EMPTY_TEXT", emptyTextResId);
        outState.putInt("SHARE_TARGET_SEARCH_HINT", searchHintResId);
        outState.putInt("SHARE_TARGET_LOADER_ID", loaderId);
        outState.putParcelable("SHARE_TARGET_URI", uri);
        outState.putString("SHARE_TARGET_SELECTION", selection);
        outState.putStringArray("SHARE_TARGET_SELECTION_ARGS", selectionArgs);
        outState.putString("SHARE_TARGET_SORT_ORDER", sortOrder);
    }

    public class ShareTargetModule {

    }

    public interface ShareTargetComponent extends ChimeActivity.ActivityComponent {

        ContactsFragment.ContactsComponent getContactsComponent();

        RecentFragment.RecentFragmentComponent getRecentComponent();

        GroupListFragment.GroupListFragmentInjector getShareComponent();
    }

    /**
     * Text changes and submits both re-run the search. Returning false leaves the SearchView free
     * to perform its default handling.
     */
    private static class ShareQueryListener implements SearchView.OnQueryTextListener {

        private final ShareTargetFragment shareFragment;

        public ShareQueryListener(ShareTargetFragment shareFragment) {
            this.shareFragment = shareFragment;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            shareFragment.search(newText);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            shareFragment.search(query);
            return false;
        }
    }

    /**
     * Switches the list's empty text to a loading message when a load starts, and back to the
     * empty message when a cursor arrives or is reset.
     */
    private static class EmptyTextUpdater implements ShareTargetLoaderCallbacks.ShareTargetListener {

        private final ShareTargetFragment fragment;
        private final String emptyText;
        private final String loadingText;

        public EmptyTextUpdater(ShareTargetFragment fragment) {
            this.fragment = fragment;
            // The strings are resolved once, here. The updater must therefore be created after
            // onCreate has restored emptyTextResId, while the fragment is attached.
            emptyText = fragment.getString(fragment.emptyTextResId);
            loadingText = fragment.getString(R.string.share_target_fragment_loading);
        }

        @Override
        public void onLoadStarting() {
            fragment.setEmptyText(loadingText);
        }

        @Override
        public void onCursorLoaded() {
            fragment.setEmptyText(emptyText);
        }

        @Override
        public void onCursorReset() {
            fragment.setEmptyText(emptyText);
        }
    }

    protected static class ShareDialogClickListener implements DialogInterface.OnClickListener {
        private final LocalBroadcastManager broadcastManager;
        private final Intent shareIntent;
        private final String mixpanelSource;

        public ShareDialogClickListener(LocalBroadcastManager broadcastManager, Intent shareIntent, String mixpanelSource) {
            this.broadcastManager = broadcastManager;
            this.shareIntent = shareIntent;
            this.mixpanelSource = mixpanelSource;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog closes for either button, but only the positive button sends. The source
            // extra is put on the shared intent just before sending, so the broadcast carries it.
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                shareIntent.putExtra("SHARE_TARGET_MIXPANEL_WITH", mixpanelSource);
                broadcastManager.sendBroadcast(shareIntent);
            }
        }
    }
}
