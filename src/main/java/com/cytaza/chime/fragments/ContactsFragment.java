/*
 * Lists contacts as share targets and lets the user pick one or several of them. It plugs into the
 * ShareTargetFragment base. onViewCreated installs a UserCursorAdapter and multi-select mode
 * before the base starts the loader. applySelection narrows the loader query to rows with
 * logged_in_user=0 and active=1 that are verified or imported, plus whatever the typed text
 * matches. Checking several rows opens an action mode. Its send item joins the checked row IDs
 * and, once the user confirms in a dialog, broadcasts them locally as one share target.
 */
package com.cytaza.chime.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.primitives.Longs;
import com.cytaza.chime.R;
import com.cytaza.chime.adapters.UserCursorAdapter;
import com.cytaza.chime.persistence.util.SearchQuery;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.RemoteSearchHelper;

public class ContactsFragment extends ShareTargetFragment {

    public static final String[] emptyArray = {};
    public static final String defaultFilter = ParticipantUtils.getParticipantSortOrder();

    private ContactsComponent contactsComponent;
    private RemoteSearchHelper contactLoader;

    public ContactsFragment() {
        super("Contact(s)");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection happens before the base onCreate, so injected members are already set when the
        // base restores state. getComponent reads getActivity, which is available by the time
        // onCreate runs.
        getContactsFragmentComponent().inject(this);

        super.onCreate(savedInstanceState);
    }

    /**
     * The sub-component is built from the base component on first use and reused on later calls.
     */
    private ContactsComponent getContactsFragmentComponent() {
        if (contactsComponent == null) {
            contactsComponent = getComponent().getContactsComponent();
        }
        return contactsComponent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = view.getContext();
        UserCursorAdapter adapter = new UserCursorAdapter(context, null, false);
        // This must precede super.onViewCreated. The base casts getListAdapter() to CursorAdapter
        // and hands it to the loader callbacks, and the adapter starts with a null cursor until
        // they supply one.
        setListAdapter(adapter);

        ListView listView = getListView();
        // CHOICE_MODE_MULTIPLE_MODAL makes a long press start the action mode handled by
        // ContactsActionModeCallback.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new ContactsActionModeCallback(listView));

        // contactLoader exists only after onViewCreated, and applySelection calls it. Searches
        // therefore depend on the view having been created.
        contactLoader = new RemoteSearchHelper(context);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void applySelection(String query, Bundle outState) {
        // When buildClause yields a null or empty selection, only the fixed filter is used. A
        // selection S otherwise becomes "<fixed filter> AND S". Its args are passed unchanged,
        // which works because the fixed part adds no placeholders.
        SearchQuery.WhereClause whereClause = SearchQuery.buildClause(query);
        String selection = whereClause.selection;
        outState.putString("SHARE_TARGET_SELECTION",
                Strings.isNullOrEmpty(selection) ?
                        "logged_in_user=0 AND active=1 AND (verified=1 OR imported=1)" :
                        ("logged_in_user=0 AND active=1 AND (verified=1 OR imported=1) AND " + selection));
        outState.putStringArray("SHARE_TARGET_SELECTION_ARGS", whereClause.selectionArgs);
        contactLoader.search(query);
    }

    public interface ContactsComponent {

        void inject(ContactsFragment contactsFragment);
    }

    public static class ContactsModule {

    }

    private static class ContactsActionModeCallback implements AbsListView.MultiChoiceModeListener {
        private final ListView listView;

        public ContactsActionModeCallback(ListView listView) {
            this.listView = listView;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // For example, checking a third row gives a count of 3, which serves as both the
            // plural quantity and the format argument of the title.
            int checkedItemCount = listView.getCheckedItemCount();
            mode.setTitle(listView.getContext().getResources().getQuantityString(R.plurals.share_contacts_selection_count, checkedItemCount, checkedItemCount));
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_share_contacts_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_share_send_multiple:
                    // The IDs are read before mode.finish(), because ending the modal action mode
                    // clears the list's checked state.
                    long[] checkedIds = listView.getCheckedItemIds();
                    // For example, checked IDs 12 and 40 become the string "12,40".
                    String userIdList = Joiner.on(',').join(Longs.asList(checkedIds));
                    mode.finish();

                    Intent intent = new Intent("SHARE_TARGET_SELECTED");
                    intent.putExtra("SHARE_TARGET_USER_ID_LIST", userIdList);

                    Context context = listView.getContext();
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                    // The source name matches the one given to the constructor. The listener adds
                    // it to the intent only if the user confirms.
                    ShareDialogClickListener onClickListener = new ShareDialogClickListener(broadcastManager, intent, "Contact(s)");

                    new AlertDialog.Builder(context, R.style.ChimeAlertDialog)
                            .setCancelable(true)
                            .setTitle(context.getString(R.string.share_target_fragment_confirmation_dialog_title_multiple))
                            .setPositiveButton(R.string.share_target_fragment_confirmation_dialog_positive_text, onClickListener)
                            .setNegativeButton(R.string.share_target_fragment_confirmation_dialog_negative_text, onClickListener)
                            .create()
                            .show();
                    break;
            }
            // false is returned for every item, including the handled send item.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }
}
