/*
 * Shows and edits the settings of a conversation. It serves either an existing room read from the
 * content provider or a group that is still being created. One cursor loader, id 0, feeds
 * ParticipantsLoaderCallbacks, which fills the participant list and pushes room id, type, privacy
 * and count back into the fragment before it rebinds the title, mute, video and profile views.
 * User actions go through small static listener classes that hold the fragment and write
 * ContentProvider updates that OR a flag into the room's _rlocal or a participant's _plocal
 * column, then ask SyncManager for an upload. In creation mode nothing is written until the Done
 * menu item; subject, privacy and participant ids live in the extras bundle, which is saved and
 * restored across recreation.
 */
package com.cytaza.chime.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.OperationApplicationException;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.common.base.Strings;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.ChimeActivity;
import com.cytaza.chime.activities.ConversationActivity;
import com.cytaza.chime.adapters.UserCursorAdapter;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.model.PresenceModel;
import com.cytaza.chime.persistence.util.SearchQuery;
import com.cytaza.chime.persistence.util.SyncManager;
import com.cytaza.chime.sdk.entity.ConversationType;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.DrawableTintUtils;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.NameFormatter;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.PresenceListUpdater;
import com.cytaza.chime.utils.RoomCreator;
import com.cytaza.chime.utils.RosterOperationsHelper;
import com.cytaza.chime.utils.UriUtils;
import com.cytaza.chime.utils.ViewUtils;
import com.cytaza.chime.views.ProfileView;
import com.cytaza.chime.views.rows.UserRowHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The nested listener classes are static and receive the fragment explicitly, then read its
 * protected and package-private fields directly; a change to those fields affects them as well.
 */
public class ConversationOptionsFragment extends Fragment {

    /**
     * One callbacks instance serves loader id 0 for the fragment's lifetime: initLoader, the
     * restart after adding participants and the RoomContentObserver all pass it, so it keeps the
     * mode and ids chosen in onActivityCreated.
     */
    private ParticipantsLoaderCallbacks loaderCallbacks;
    protected ProgressDialog progressDialog;
    ConversationOptionsComponent component;
    Logger2 logger;
    AppPreferences roomStore;
    PresenceModel participantStore;
    MixpanelTracker analytics;
    protected UserCursorAdapter participantsAdapter;
    protected ViewGroup addParticipantButton;
    /**
     * Read from AccountUtils in onActivityCreated; compared with participant user_id values in
     * isCurrentUser and used as the selection argument in isCurrentUserOwner.
     */
    protected String currentUserId;
    /**
     * Room id from the room_id column of the loaded cursor, distinct from roomLocalId; only
     * analytics reads it, so it is unset until the first load finishes.
     */
    protected String roomId;
    /**
     * Local room key from the ROOM_LOCAL_ID fragment argument; every room and participant URI here
     * is built from it. It stays null when no arguments are given, as in creation mode.
     */
    protected String roomLocalId;
    protected String roomType;
    /**
     * Row count of the last participants cursor, which refreshAddButton compares with the group
     * limit.
     */
    protected int participantCount;
    protected boolean roomPublic;
    /**
     * Starts true and is flipped by ConnectionStateListener; refreshAddButton disables the add
     * button while it is false.
     */
    protected boolean canEdit = true;
    protected RosterOperationsHelper participantLimitHelper;
    protected SyncManager roomSyncManager;
    protected ContentResolver contentResolver;
    /**
     * Created in onActivityCreated, registered by updateRoomObserver for individual rooms only and
     * unregistered in onPause.
     */
    protected ContentObserver roomObserver;
    protected RosterUris roomUriHelper;
    protected ConversationUris uriHelper;
    /**
     * External id of the user whose URI roomObserver is registered for; the empty string means no
     * registration. onPause resets it so the first load after resuming registers again.
     */
    private String lastObservedRoomId = "";
    private String fromProperty;
    /**
     * Read from the ROOM_CREATION_MODE intent extra; true while a new group is composed and
     * nothing has been written to the provider yet.
     */
    private boolean creationMode;
    /**
     * Holds creation-mode state (subject, public flag, participant ids) under the same keys that
     * onSaveInstanceState writes, so a saved Bundle can simply replace it on recreation.
     */
    private Bundle extras = new Bundle();
    /**
     * Maps a user id to its local row id for updateParticipantState, where -1 means the user has
     * no local row.
     */
    protected SyncUtils participantIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_conversation_options, container, false);
    }

    /**
     * Drives loader id 0 in one of two modes fixed by the constructor used: creation mode lists
     * the chosen users from the users table, otherwise it lists the room's participants and, on
     * every load, copies room state into the fragment and rebinds the room views.
     */
    protected static class ParticipantsLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private ConversationOptionsFragment fragment;
        private UserCursorAdapter participantsAdapter;
        private Logger2 logger;
        private String roomLocalId;
        private String currentUserId;
        private boolean creationMode;

        /**
         * Constructor for an existing room; creationMode keeps its default of false.
         */
        public ParticipantsLoaderCallbacks(final ConversationOptionsFragment fragment,
                final UserCursorAdapter participantsAdapter,
                final Logger2 logger,
                final String roomLocalId,
                final String currentUserId) {
            this.fragment = fragment;
            this.participantsAdapter = participantsAdapter;
            this.logger = logger;
            this.roomLocalId = roomLocalId;
            this.currentUserId = currentUserId;
        }

        /**
         * Constructor for creation mode; roomLocalId and currentUserId stay null because that path
         * never reads them.
         */
        public ParticipantsLoaderCallbacks(final ConversationOptionsFragment fragment,
                final UserCursorAdapter participantsAdapter,
                final Logger2 logger,
                final boolean creationMode) {
            this.fragment = fragment;
            this.participantsAdapter = participantsAdapter;
            this.logger = logger;
            this.creationMode = creationMode;
        }

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            logger.debug("ConversationOptionsFragment", "RoomParticipantsLoaderCallbacks onCreateLoader");

            CursorLoader loader;

            // The id list is read when the loader is built, so a changed list takes effect only
            // after a restart, as onActivityResult does.
            if (creationMode) {
                ArrayList<String> participantIds = fragment.getParticipantIds();
                String[] participantIdArray = participantIds.toArray(new String[participantIds.size()]);

                // One placeholder per id with the ids bound as selection arguments, so the clause
                // grows with the list and no id is spliced into the SQL text.
                loader = new CursorLoader(
                    fragment.getActivity(),
                    UriUtils.getUsersUri(fragment.getActivity()),
                    null,
                    "user_id IN (" + SearchQuery.placeholders(participantIdArray) + ")",
                    participantIdArray,
                    ParticipantUtils.getParticipantSortOrder(true)
                );
            } else {
                // Inactive participant rows are kept only for individual rooms; for other types
                // only rows with active=1 are listed. The concatenated value is an enum constant
                // name, not input.
                loader = new CursorLoader(
                    fragment.getActivity(),
                    UriUtils.getRoomParticipantsUri(fragment.getActivity(), roomLocalId),
                    null,
                    "room_type='" + ConversationType.INDIVIDUAL.name() + "' OR active=1",
                    null,
                    ParticipantUtils.getParticipantSortOrder(true)
                );
            }

            return loader;
        }

        @Override
        public void onLoadFinished(final Loader loader, Object hold) {
            // The raw LoaderCallbacks interface delivers an Object, so it is cast and passed to
            // the typed handler.
            handleCursor(loader, (Cursor) hold);
        }

        /**
         * Handles the cursor delivered to {@link #onLoadFinished(Loader, Object)}.
         */
        public void handleCursor(final Loader<Cursor> loader,
                final Cursor cursor) {
            logger.debug("ConversationOptionsFragment", "RoomParticipantsLoaderCallbacks onLoadFinished");

            // The adapter gets the cursor before any check so an empty result also clears the
            // list; the CursorLoader, not this class, closes the previous cursor.
            participantsAdapter.swapCursor(cursor);

            // moveToFirst fails on an empty cursor, so an empty result only logs an error and
            // leaves the room views as they were last bound.
            if (cursor != null && cursor.moveToFirst()) {
                if (creationMode) {
                    // A room being created is always a group, so the label uses GROUP regardless
                    // of the row data.
                    updateCountLabel(cursor.getCount(), ConversationType.GROUP.name());
                } else {
                    String participantUserId = CursorUtils.getString(cursor, "user_id");
                    while (participantUserId.equals(currentUserId) && !cursor.isLast()) {
                        cursor.moveToNext();
                    }

                    // Each participant row also carries the room columns, so the room id, mute
                    // state, subject and _rlocal are read from whichever row the cursor now points
                    // at.
                    UserEntity user = ParticipantUtils.toChimeUser(cursor);
                    String roomId = CursorUtils.getString(cursor, "room_id");
                    int muted = CursorUtils.getInt(cursor, "muted");
                    String roomSubject = CursorUtils.getString(cursor, "subject");
                    int roomLocalTimestamp = CursorUtils.getInt(cursor, "_rlocal");
                    String roomType = CursorUtils.getString(cursor, "room_type");
                    boolean isPublicRoom = CursorUtils.getInt(cursor, "public") == 1;
                    // Counts every row the loader selected, which is the number refreshAddButton
                    // and the count label use.
                    int participantCount = cursor.getCount();
                    boolean abuseReported = CursorUtils.getInt(cursor, "_abuse_reported") > 0;

                    // These setters must run before refreshAddButton and before any tracking call,
                    // because those read participantCount, roomType and roomPublic from the
                    // fragment rather than from this cursor.
                    fragment.setRoomId(roomId);
                    fragment.setRoomType(roomType);
                    fragment.setRoomPublic(isPublicRoom);
                    fragment.setParticipantCount(participantCount);

                    fragment.refreshAddButton();
                    updateCountLabel(participantCount, roomType);
                    // isCurrentUserOwner runs a synchronous provider query, so every load queries
                    // the participant table once more for the current user.
                    setAddButtonVisible(fragment.isCurrentUserOwner(), isPublicRoom);
                    // user.verified comes from the same participant row as user above; only the
                    // individual-room branch of the binder uses it.
                    bindNotificationsCheckBox(roomType, user.verified, muted, roomLocalTimestamp);
                    bindRoomTitle(roomType, roomSubject, roomLocalTimestamp, roomLocalId, isPublicRoom);
                    bindVideoButton(roomId);

                    // Only individual rooms watch a user URI, so changes to the other person's
                    // user row make this screen reload.
                    if (ConversationType.INDIVIDUAL.name().equals(roomType)) {
                        fragment.updateRoomObserver(user);
                    }
                    bindIndividualProfile(roomType, user, abuseReported);
                }
            } else {
                logger.error("ConversationOptionsFragment", "RoomParticipantsLoaderCallbacks onLoadFinished: no participant");
            }
        }

        @Override
        public void onLoaderReset(final Loader loader) {
            logger.debug("ConversationOptionsFragment", "RoomParticipantsLoaderCallbacks onLoaderReset");
            participantsAdapter.swapCursor(null);
        }

        /**
         * Only groups show a count; with a limit of 50 and 3 loaded rows the format string
         * receives 3 and 50. Other room types leave the label untouched.
         */
        private void updateCountLabel(final int participantCount, final String roomType) {
            if (roomType.equals(ConversationType.GROUP.name())) {
                int max = fragment.roomStore.getGroupMaxParticipants();
                View view = fragment.getView();
                // getView is null before the view exists and after it is destroyed, so the label
                // is skipped then.
                if (view != null) {
                    TextView countView = (TextView) view.findViewById(R.id.conversation_options_fragment_participants_count_view);
                    countView.setText(fragment.getString(
                        R.string.conversation_options_fragment_participants_counts_text_format,
                        participantCount, max));
                }
            }
        }

        private void setAddButtonVisible(final boolean currentUserOwner, final boolean roomPublic) {
            // Anyone may add to a public group, while in a private room only an owner sees the
            // button; whether it is enabled is decided separately by refreshAddButton.
            int visibility = roomPublic || currentUserOwner ? View.VISIBLE : View.GONE;
            fragment.addParticipantButton.setVisibility(visibility);
        }

        private void bindNotificationsCheckBox(final String roomType,
                final boolean participantVerified,
                final int muted,
                final int roomLocalTimestamp) {
            View view = fragment.getView();
            if (view != null) {
                CheckBox box = (CheckBox) view.findViewById(R.id.conversation_options_fragment_notifications_enabled_checkbox);
                // The stored state is applied before this load's listener is attached, so
                // restoring it does not write a mute change through the new listener. A fresh
                // listener is made on each load so it carries the latest _rlocal value.
                box.setChecked(muted == 0);
                box.setOnCheckedChangeListener(new MuteCheckedChangeListener(
                    fragment,
                    roomLocalId,
                    roomLocalTimestamp, currentUserId,
                    logger,
                    new ConversationUris(fragment.getActivity()).getAuthority()
                ));

                if (roomType.equals(ConversationType.INDIVIDUAL.name())) {
                    // In individual rooms the checkbox is only enabled for a verified participant
                    box.setEnabled(participantVerified);
                }
            }
        }

        private void bindRoomTitle(final String roomType,
                final String roomSubject,
                final int roomLocalTimestamp,
                final String roomLocalId,
                final boolean roomPublic) {
            View view = fragment.getView();
            if (view != null) {
                View titleContainer = view.findViewById(R.id.conversation_options_fragment_room_title_container);
                TextView titleView = (TextView) fragment.getView().findViewById(R.id.conversation_options_fragment_room_title_view);
                if (roomType.equals(ConversationType.GROUP.name())) {
                    titleContainer.setVisibility(View.VISIBLE);
                    // The listener captures this load's subject and _rlocal, and the next load
                    // replaces it with fresh values. creationMode is false because this path
                    // serves stored rooms only.
                    titleContainer.setOnClickListener(new EditTitleClickListener(
                        fragment,
                        roomSubject,
                        roomLocalTimestamp,
                        roomLocalId, false, roomPublic));

                    // An empty or missing subject shows the placeholder text instead of a blank
                    // title.
                    if (!Strings.isNullOrEmpty(roomSubject)) {
                        titleView.setText(NameFormatter.format(roomSubject));
                    } else {
                        titleView.setText(R.string.conversation_options_fragment_room_title_input_placeholder_text);
                    }
                } else {
                    titleContainer.setVisibility(View.GONE);
                }
            }
        }

        private void bindIndividualProfile(final String roomType, final UserEntity user, final boolean abuseReported) {
            View view = fragment.getView();
            if (view != null) {
                View participantsList = view.findViewById(R.id.conversation_options_fragment_participants_list_view);
                ProfileView profileView = (ProfileView) fragment.getView().findViewById(R.id.view_profile);
                // Room types other than GROUP and INDIVIDUAL leave both the list and the profile
                // view as they were.
                if (roomType.equals(ConversationType.GROUP.name())) {
                    participantsList.setVisibility(View.VISIBLE);
                    profileView.setVisibility(View.GONE);
                } else if (roomType.equals(ConversationType.INDIVIDUAL.name())) {
                    participantsList.setVisibility(View.GONE);
                    profileView.setForeground(null);
                    profileView.setVisibility(View.VISIBLE);
                    profileView.bind(user, abuseReported, true, false);
                }
            }
        }

        private void bindVideoButton(final String roomId) {
            View view = fragment.getView();
            if (view != null) {
                View videoButton = view.findViewById(R.id.conversation_options_fragment_video_button);
                // Video support is switched by a boolean resource; when it is false the button is
                // hidden and no click listener is set.
                if (view.getContext().getResources().getBoolean(R.bool.feature_video_enabled)) {
                    videoButton.setOnClickListener(new VideoOptionsClickListener(fragment, roomId));
                    videoButton.setVisibility(View.VISIBLE);
                } else {
                    videoButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Lets PresenceListUpdater find which user each list row shows, by reading the PresenceInfo
     * tag stored on the row holder's presence view.
     */
    protected static class ProfileTagProvider implements PresenceListUpdater.UserIdExtractor {

        @Override
        public String getUserId(final View view) {
            // Returns null when the presence view has no presence info.
            UserRowHolder holder = (UserRowHolder) view.getTag();
            PresenceListUpdater.PresenceInfo info = (PresenceListUpdater.PresenceInfo) holder.presence.getTag();
            return info != null ? info.userId : null;
        }
    }

    /**
     * Handles taps on participant rows outside creation mode: the current user opens their own
     * profile, anyone else gets the action dialog from buildParticipantDialog.
     */
    protected static class ParticipantItemClickListener implements AdapterView.OnItemClickListener {
        protected ConversationOptionsFragment fragment;

        public ParticipantItemClickListener(final ConversationOptionsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                final long id) {
            // The name view's tag holds the id used to look up the participant row; a row without
            // a name view leaves userId null.
            View nameView = view.findViewById(R.id.user_adapter_row_name);
            String userId = null;
            if (nameView != null) {
                userId = (String) nameView.getTag();
            }

            // isCurrentUser looks the id up in the participants table and compares the row's
            // user_id with currentUserId.
            if (fragment.isCurrentUser(userId)) {
                Intent intent = IntentUtils.createProfileIntentForUser(
                    fragment.getActivity(),
                    fragment.roomStore,
                    fragment.currentUserId
                );
                fragment.startActivity(intent);
            } else {
                AlertDialog dialog = null;
                if (!TextUtils.isEmpty(userId)) {
                    dialog = fragment.buildParticipantDialog(userId);
                }

                // A null dialog means the id was empty or no participant row matched, so a short
                // toast is shown instead.
                if (dialog != null) {
                    dialog.show();
                } else {
                    // getStringSafely returns null while the fragment is detached, giving a toast
                    // with no text rather than an exception.
                    Toast.makeText(fragment.getActivity(),
                        fragment.getStringSafely(R.string.conversation_options_fragment_profile_not_available),
                        Toast.LENGTH_SHORT)
                        .show();
                }
            }
        }
    }

    /**
     * Handles the leave action on a participant row. Ownership is checked first so the last owner
     * cannot leave by either path; public groups are left at once, other rooms ask through the
     * dialog built in onActivityCreated.
     */
    public static class ParticipantOptionsClickListener implements View.OnClickListener {
        private AlertDialog dialog;
        private ConversationOptionsFragment fragment;
        private LastOwnerLeaveDialog lastOwnerDialog;
        private Logger2 logger;

        public ParticipantOptionsClickListener(final ConversationOptionsFragment fragment,
                final AlertDialog dialog,
                final LastOwnerLeaveDialog lastOwnerDialog) {
            this.dialog = dialog;
            this.fragment = fragment;
            this.lastOwnerDialog = lastOwnerDialog;
            this.logger = fragment.logger;
        }

        @Override
        public void onClick(View view) {
            boolean publicGroup = isPublicGroup(view);
            boolean owner = isOwner(view);
            int ownerCount = countOtherOwners(view);

            // Example: the user is an owner and no other verified, active owner exists, so the
            // count is 0 and only the last-owner dialog opens. A non-owner skips this branch
            // whatever the count.
            if (owner && ownerCount == 0) {
                lastOwnerDialog.show();
            } else if (publicGroup) {
                fragment.leaveGroup();
            } else {
                dialog.show();
            }
        }

        /**
         * Counts owners other than the tagged user that are verified and active, so unverified or
         * inactive owners do not let this user leave. A null cursor is logged and counts as 0.
         */
        private int countOtherOwners(final View view) {
            String userId = (String) view.getTag(R.id.tag_user_id);
            Uri uri = fragment.uriHelper.getRoomParticipantsUri(fragment.roomLocalId);
            String selection = "user_id!=? and owner=1 and verified=1 and active=1";
            String[] selectionArgs = {userId};
            Cursor cursor = fragment.contentResolver.query(uri, null, selection, selectionArgs, null);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            } else {
                logger.error("ConversationOptionsFragment", "Received null when trying to query from db with selection " + selection);
            }

            return count;
        }

        /**
         * Unlike countOtherOwners this ignores verified and active: any row with owner=1 makes the
         * user an owner. A null cursor counts as not an owner.
         */
        private boolean isOwner(View view) {
            String userId = (String) view.getTag(R.id.tag_user_id);
            Uri uri = fragment.uriHelper.getRoomParticipantsUri(fragment.roomLocalId);
            String selection = "user_id=? and owner=1";
            String[] selectionArgs = {userId};
            Cursor cursor = fragment.contentResolver.query(uri, null, selection, selectionArgs, null);
            boolean isOwner = false;
            if (cursor != null) {
                isOwner = cursor.moveToFirst();
                cursor.close();
            } else {
                logger.error("ConversationOptionsFragment", "Received null when trying to query from db with selection " + selection);
            }

            return isOwner;
        }

        private boolean isPublicGroup(View view) {
            // Boolean.TRUE.equals treats a missing tag as false instead of failing on unboxing.
            return Boolean.TRUE.equals(view.getTag(R.id.tag_group_public));
        }
    }

    /**
     * Writes the mute choice for the room; the checkbox means notifications enabled, so the stored
     * muted value is its negation.
     */
    protected static class MuteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private ConversationOptionsFragment fragment;
        private String roomLocalId;
        private int roomLocalTimestamp;
        private String currentUserId;
        private Logger2 logger;
        private String authority;

        public MuteCheckedChangeListener(final ConversationOptionsFragment fragment,
                final String roomLocalId,
                final int roomLocalTimestamp,
                final String currentUserId,
                final Logger2 logger,
                final String authority) {
            this.fragment = fragment;
            this.roomLocalId = roomLocalId;
            this.roomLocalTimestamp = roomLocalTimestamp;
            this.currentUserId = currentUserId;
            this.logger = logger;
            this.authority = authority;
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean checked) {
            // The event is tracked before the write and whatever the write's outcome.
            if (checked) {
                fragment.analytics.track("Un-mute Conversation");
            } else {
                fragment.analytics.track("Mute Conversation");
            }

            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            Uri roomUri = UriUtils.getRoomUri(fragment.getActivity(), roomLocalId);
            // muted is stored and the mute flag is ORed into _rlocal, which keeps bits already
            // set; with 0b0010 stored and a flag of 0b0100, 0b0110 is written. The value ORed is
            // the one captured at bind time, not a fresh read.
            operations.add(ContentProviderOperation.newUpdate(roomUri)
                .withValue("muted", !checked)
                .withValue("_rlocal", (roomLocalTimestamp | ConversationUris.RoomUpdateFlag.MUTE_STATE_UPDATED.getValue()))
                .build());

            Uri thumbnailUri = UriUtils.getRoomParticipantsUri(fragment.getActivity(), roomLocalId);
            // The second operation writes has_muted, with the current user's id as participant_id,
            // against the room's participants URI.
            operations.add(ContentProviderOperation.newUpdate(thumbnailUri)
                .withValue("participant_id", currentUserId)
                .withValue("has_muted", !checked)
                .build());

            // Both operations go in one applyBatch call; the upload is requested only when the
            // batch returns without an exception, and on failure the warning is logged and the
            // checkbox keeps the user's choice.
            try {
                fragment.getActivity().getContentResolver().applyBatch(authority, operations);
                fragment.roomSyncManager.requestUpload();
            } catch (RemoteException | OperationApplicationException e) {
                logger.warning("ConversationOptionsFragment", "Updating the mute preference of this room has failed", e);
            }
        }
    }

    /**
     * Positive button of the leave confirmation: the dialog is cancelled before leaveGroup closes
     * the activity.
     */
    protected static class LeaveDialogClickListener implements DialogInterface.OnClickListener {
        private ConversationOptionsFragment fragment;

        public LeaveDialogClickListener(final ConversationOptionsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.cancel();
            fragment.leaveGroup();
        }
    }

    /**
     * Opens the privacy picker for a group being created; the dialog is rebuilt on every click, so
     * it starts from the fragment's current public flag.
     */
    protected static class EditPrivacyClickListener implements View.OnClickListener {
        private ConversationOptionsFragment fragment;

        public EditPrivacyClickListener(final ConversationOptionsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                View content = View.inflate(activity, R.layout.view_edit_group_privacy_dialog, null);

                final RadioButton publicButton = (RadioButton) content.findViewById(R.id.view_edit_group_privacy_public_radio_button);
                View publicSubtitle = content.findViewById(R.id.view_edit_group_privacy_public_subtitle);
                // Tapping a subtitle checks its radio button, so text and button act as one
                // target.
                publicSubtitle.setOnClickListener(new RadioCheckClickListener(publicButton));
                // The left padding is the radio button's padding plus its compound padding, which
                // lines the subtitle up with the button's label text.
                publicSubtitle.setPadding(
                    publicButton.getPaddingLeft() + publicButton.getCompoundPaddingLeft(),
                    publicSubtitle.getPaddingTop(),
                    publicSubtitle.getPaddingRight(),
                    publicSubtitle.getPaddingBottom()
                );

                final RadioButton privateButton = (RadioButton) content.findViewById(R.id.view_edit_group_privacy_private_radio_button);
                View privateSubtitle = content.findViewById(R.id.view_edit_group_privacy_private_subtitle);
                privateSubtitle.setOnClickListener(new RadioCheckClickListener(privateButton));
                privateSubtitle.setPadding(
                    privateButton.getPaddingLeft() + privateButton.getCompoundPaddingLeft(),
                    privateSubtitle.getPaddingTop(),
                    privateSubtitle.getPaddingRight(),
                    privateSubtitle.getPaddingBottom()
                );

                // The negative button has no listener, so it only closes the dialog and the stored
                // flag stays as it was.
                AlertDialog dialog = new AlertDialog.Builder(activity, R.style.ChimeAlertDialog)
                    .setTitle(R.string.view_edit_group_privacy_dialog_title)
                    .setView(content)
                    .setPositiveButton(R.string.conversation_options_fragment_edit_group_privacy_dialog_positive_text,
                        new PrivacyDialogClickListener(fragment, publicButton))
                    .setNegativeButton(R.string.conversation_options_fragment_edit_group_privacy_dialog_negative_text, null)
                    .create();

                // The starting selection is applied when the dialog shows, from the flag read at
                // this click.
                dialog.setOnShowListener(new PrivacyDialogShowListener(fragment.isRoomPublic(), privateButton, publicButton));

                dialog.show();
            }
        }
    }

    /**
     * Checks exactly one of the two buttons when the dialog appears, according to the flag
     * captured when it was built.
     */
    protected static class PrivacyDialogShowListener implements DialogInterface.OnShowListener {
        private boolean isPublic;
        private RadioButton privateButton;
        private RadioButton publicButton;

        public PrivacyDialogShowListener(final boolean isPublic,
                final RadioButton privateButton,
                final RadioButton publicButton) {
            this.isPublic = isPublic;
            this.privateButton = privateButton;
            this.publicButton = publicButton;
        }

        @Override
        public void onShow(final DialogInterface dialog) {
            if (isPublic) {
                publicButton.setChecked(true);
            } else {
                privateButton.setChecked(true);
            }
        }
    }

    /**
     * Checks the given radio button on click, which is how a subtitle view selects its option.
     */
    protected static class RadioCheckClickListener implements View.OnClickListener {
        private RadioButton radioButton;

        public RadioCheckClickListener(final RadioButton radioButton) {
            this.radioButton = radioButton;
        }

        @Override
        public void onClick(final View v) {
            radioButton.setChecked(true);
        }
    }

    /**
     * Positive button of the privacy dialog: it reads which option is checked at click time,
     * updates the privacy label and stores the flag with setRoomIsPublic. Without a fragment view
     * neither happens.
     */
    protected static class PrivacyDialogClickListener implements DialogInterface.OnClickListener {
        private ConversationOptionsFragment fragment;
        private RadioButton publicButton;

        public PrivacyDialogClickListener(final ConversationOptionsFragment fragment,
                final RadioButton publicButton) {
            this.fragment = fragment;
            this.publicButton = publicButton;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            View view = fragment.getView();
            if (view != null) {
                TextView privacyView = (TextView) view.findViewById(R.id.conversation_options_fragment_room_privacy_view);
                boolean isPublic = publicButton.isChecked();
                if (isPublic) {
                    privacyView
                        .setText(R.string.conversation_options_fragment_room_privacy_public_placeholder_text);
                } else {
                    privacyView
                        .setText(R.string.conversation_options_fragment_room_privacy_private_placeholder_text);
                }
                fragment.setRoomIsPublic(isPublic);
            }
        }
    }

    /**
     * Opens a bottom sheet for joining a video call. The sheet is inflated on the first click and
     * reused by later clicks on the same listener; since each load installs a new listener, a
     * reload builds it again.
     */
    protected static class VideoOptionsClickListener implements View.OnClickListener {
        private BottomSheetLayout bottomSheet;
        private View sheetView;
        private ConversationOptionsFragment fragment;
        private String roomLocalId;

        public VideoOptionsClickListener(final ConversationOptionsFragment fragment, final String roomLocalId) {
            this.fragment = fragment;
            this.roomLocalId = roomLocalId;
        }

        @Override
        public void onClick(View view) {
            View fragmentView = fragment.getView();
            if (fragmentView != null) {
                // sheetView doubles as the marker that createSheet has already run for this
                // listener.
                if (sheetView == null) {
                    createSheet(fragmentView);
                }
                bottomSheet.showWithSheetView(sheetView);
            }
        }

        private void createSheet(View view) {
            bottomSheet = (BottomSheetLayout) view.findViewById(R.id.conversation_options_fragment_bottom_sheet_layout);
            // bottomSheet is passed as parent only for layout parameters; the view is added when
            // showWithSheetView is called.
            sheetView = LayoutInflater.from(view.getContext()).inflate(R.layout.view_conversation_options_fragment_bottom_sheet, bottomSheet, false);

            final CheckBox cameraButton = (CheckBox) sheetView.findViewById(R.id.view_conversation_options_fragment_bottom_sheet_camera_button);
            final CheckBox microphoneButton = (CheckBox) sheetView.findViewById(R.id.view_conversation_options_fragment_bottom_sheet_microphone_button);
            View joinButton = sheetView.findViewById(R.id.view_conversation_options_fragment_bottom_sheet_join_button);
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The sheet is dismissed first when it is showing, so it is closed when the
                    // user returns from the video screen.
                    if (bottomSheet.isSheetShowing()) {
                        bottomSheet.dismissSheet();
                    }

                    // The checkbox states are read at click time, so the video intent gets the
                    // last camera and microphone choices the user made.
                    Intent intent = IntentUtils.createVidyoIntent(
                        fragment.getActivity(),
                        roomLocalId,
                        microphoneButton.isChecked(),
                        cameraButton.isChecked()
                    );
                    fragment.startActivity(intent);
                }
            });

            // Both checkboxes share one color state list for their compound drawables.
            ColorStateList list = ContextCompat.getColorStateList(view.getContext(), R.color.color_state_list_orange_grey);
            tintCheckBox(cameraButton, list);
            tintCheckBox(microphoneButton, list);
        }

        private void tintCheckBox(final CheckBox button, final ColorStateList list) {
            DrawableTintUtils.tintCompoundDrawables(button, list);
        }
    }

    /**
     * Reloads loader id 0 when the watched user URI changes. The Handler belongs to the thread
     * that builds the observer, the main thread in onActivityCreated, so onChange runs there too.
     */
    protected static class RoomContentObserver extends ContentObserver {
        private ConversationOptionsFragment fragment;
        private ParticipantsLoaderCallbacks loaderCallbacks;

        public RoomContentObserver(final ConversationOptionsFragment fragment,
                final ParticipantsLoaderCallbacks loaderCallbacks) {
            super(new Handler());
            this.fragment = fragment;
            this.loaderCallbacks = loaderCallbacks;
        }

        @Override
        public void onChange(final boolean selfChange, final Uri uri) {
            // A change can arrive while the fragment is leaving; restarting the loader then would
            // reach a fragment that is going away, so such changes are dropped.
            if (fragment.isAdded() && !fragment.isRemoving()) {
                fragment.getLoaderManager()
                    .restartLoader(0, null, loaderCallbacks);
            }
        }
    }

    /**
     * Order matters: injection comes before any injected field is read, intent extras and saved
     * state settle the extras bundle before bindRoomViews reads it, and loaderCallbacks exists
     * before the observer that holds it.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getComponent().inject(this);

        Activity activity = getActivity();
        currentUserId = AccountUtils.getUserId(activity);
        // getActivityExtras is null when the intent has no extras, leaving creation mode off and
        // the public flag unset.
        if (getActivityExtras() != null) {
            creationMode = getActivityExtras()
                .getBoolean("ROOM_CREATION_MODE");
            fromProperty = getActivityExtras()
                .getString("MIXPANEL_FROM_PROPERTY");

            // This writes into the initial extras bundle; when creation mode has a saved state the
            // bundle is replaced below, so the saved privacy choice wins over the intent value.
            setRoomIsPublic(getActivityExtras().getBoolean("PUBLIC_CREATION_MODE"));
        }

        setHasOptionsMenu(true);

        // Restored only in creation mode, because onSaveInstanceState stores these keys only then.
        if (creationMode && savedInstanceState != null) {
            extras = savedInstanceState;
        }

        // Arguments describe an existing room; without them roomType and roomLocalId stay null.
        Bundle args = getFragmentArguments();
        if (args != null) {
            roomType = args.getString("ROOM_TYPE");
            roomLocalId = args.getString("ROOM_LOCAL_ID");
            roomPublic = args.getBoolean("ROOM_IS_PUBLIC");
        }

        // Runs once extras are final because the creation branch reads subject and public flag; it
        // also sets addParticipantButton, which the loader callbacks and refreshAddButton use
        // later.
        bindRoomViews();

        participantsAdapter = new UserCursorAdapter(activity, null, true);
        // The adapter receives two leave listeners that differ only in the confirmation text, each
        // with its own last-owner dialog.
        participantsAdapter.setMultiClickListener(new ParticipantOptionsClickListener(
            this,
            buildLeaveDialog(getString(R.string.conversation_options_fragment_user_leave_confirmation_dialog_message)),
            createLastOwnerDialog()
        ));

        participantsAdapter.setSingleClickListener(new ParticipantOptionsClickListener(
            this,
            buildLeaveDialog(getString(R.string.conversation_options_fragment_last_user_leave_confirmation_dialog_message)),
            createLastOwnerDialog()
        ));

        View view = getView();
        if (view != null) {
            ListView listView = (ListView) view.findViewById(R.id.conversation_options_fragment_participants_list_view);
            listView.setAdapter(participantsAdapter);
            // Row taps stay off in creation mode, because the participant dialog and isCurrentUser
            // read a stored room's participants.
            if (!creationMode) {
                listView.setOnItemClickListener(new ParticipantItemClickListener(this));
            }

            // ProfileTagProvider tells the presence updater which user each row shows.
            new PresenceListUpdater(activity, participantStore, listView, new ProfileTagProvider());
        }

        if (creationMode) {
            // A first start has no ids, so the list is seeded with the current user; after
            // recreation the restored list is kept.
            if (getParticipantIds() == null) {
                ArrayList<String> participantIds = new ArrayList<String>();
                participantIds.add(currentUserId);

                setParticipantIds(participantIds);
            }
            loaderCallbacks = new ParticipantsLoaderCallbacks(this,
                participantsAdapter,
                logger,
                creationMode);
        } else {
            loaderCallbacks = new ParticipantsLoaderCallbacks(this,
                participantsAdapter,
                logger,
                roomLocalId,
                currentUserId);
        }

        // initLoader reuses an existing loader with id 0 across recreation instead of building a
        // new query.
        getLoaderManager().initLoader(0, null, loaderCallbacks);

        // contentResolver and uriHelper back every synchronous query in this class, and the
        // observer is built here because it needs loaderCallbacks from above.
        contentResolver = activity.getContentResolver();
        roomUriHelper = new RosterUris(getActivity());
        uriHelper = new ConversationUris(getActivity());

        participantLimitHelper = new RosterOperationsHelper(getActivity());
        roomSyncManager = SyncManager.getInstance(getActivity());
        roomObserver = new RoomContentObserver(this, loaderCallbacks);
        participantIndex = new SyncUtils(getActivity());
    }

    /**
     * Overridable access point for the fragment arguments.
     */
    protected Bundle getFragmentArguments() {
        return getArguments();
    }

    /**
     * Overridable access point for the launching intent's extras; null when the intent carries
     * none.
     */
    protected Bundle getActivityExtras() {
        return getActivity()
            .getIntent()
            .getExtras();
    }

    /**
     * Presence listening runs only while the fragment is resumed; participantStore may be null, so
     * it is checked.
     */
    @Override
    public void onResume() {
        logger.debug("ConversationOptionsFragment", "onResume");
        super.onResume();

        if (participantStore != null) {
            participantStore.startListening();
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume, then drops the user observer. Clearing lastObservedRoomId makes
        // updateRoomObserver register again on the next load.
        logger.debug("ConversationOptionsFragment", "onPause");

        if (participantStore != null) {
            participantStore.stopListening();
        }

        lastObservedRoomId = "";
        contentResolver.unregisterContentObserver(roomObserver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up simply closes the activity.
                getActivity().finish();

                handled = true;
                break;

            case R.id.action_conversation_options_fragment_menu_done: {
                // Short-circuit evaluation means that when the title is missing only its toast
                // appears and the participant check is skipped.
                if (!hasMissingTitle() && !hasMissingParticipants()) {
                    String roomSubject = getRoomSubject();
                    boolean isPublic = isRoomPublic();

                    RoomCreator chatRoomCreator = new RoomCreator(
                        getActivity(),
                        currentUserId
                    );
                    // The new local id is kept so the result intent, analytics and the
                    // unverified-participant query refer to the created room.
                    String roomLocalId = chatRoomCreator.createGroupRoom(
                        getParticipantIds(),
                        roomSubject,
                        isPublic
                    );
                    Uri uri = chatRoomCreator.saveRoom();

                    trackRoomCreated(roomLocalId, roomSubject, isPublic, getParticipantIds());

                    // Trigger an upload
                    roomSyncManager.requestUpload();

                    // The result is set before any dialog or finish, so the caller gets
                    // ROOM_CHIME_ID and ROOM_URI however the screen closes.
                    Intent intent = new Intent();
                    intent.putExtra("ROOM_CHIME_ID", roomLocalId);
                    intent.putExtra("ROOM_URI", uri);
                    getActivity().setResult(Activity.RESULT_OK, intent);

                    // Participants with verified!=1 decide whether an invitation notice is needed.
                    // Example: two chosen users are unverified, so the plural message gets 2 and
                    // the activity closes once the dialog is confirmed or dismissed.
                    Cursor participantsCursor = contentResolver.query(
                        uriHelper.getRoomParticipantsUri(roomLocalId),
                        null,
                        "verified!=1",
                        null,
                        null
                    );
                    if (participantsCursor != null) {
                        int unverifiedParticipantCount = participantsCursor.getCount();
                        participantsCursor.close();
                        if (unverifiedParticipantCount > 0) {
                            // Both the positive button and the dismiss listener finish the
                            // activity, so back or an outside tap also ends the flow.
                            AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.ChimeAlertDialog)
                                .setMessage(getResources().getQuantityString(R.plurals.conversation_content_fragment_group_invitation_dialog_message_text_format, unverifiedParticipantCount, unverifiedParticipantCount))
                                .setPositiveButton(
                                    R.string.conversation_content_fragment_invitation_dialog_positive_text,
                                    new FinishOnClickListener(this)
                                ).setOnDismissListener(new FinishOnDismissListener(this))
                                .create();
                            dialog.show();
                        } else {
                            getActivity().finish();
                        }
                    } else {
                        // A null cursor skips the notice and closes at once.
                        getActivity().finish();
                    }
                }
                handled = true;
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Closes the hosting activity whenever the invitation dialog is dismissed, by any route.
     */
    protected static class FinishOnDismissListener implements DialogInterface.OnDismissListener {
        private ConversationOptionsFragment fragment;

        public FinishOnDismissListener(final ConversationOptionsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            fragment
                .getActivity()
                .finish();
        }
    }

    /**
     * Closes the hosting activity when the invitation dialog's positive button is pressed.
     */
    protected static class FinishOnClickListener implements DialogInterface.OnClickListener {
        private ConversationOptionsFragment fragment;

        public FinishOnClickListener(final ConversationOptionsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            fragment
                .getActivity()
                .finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_conversation_options_fragment, menu);
        // Done is shown only in creation mode, the only mode in which it creates a room.
        menu.findItem(R.id.action_conversation_options_fragment_menu_done).setVisible(creationMode);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Only creation mode has unsaved state; the keys match those used by the extras accessors.
        if (creationMode) {
            outState.putString("extraRoomSubject", getRoomSubject());
            outState.putBoolean("extraRoomIsPublic", isRoomPublic());
            outState.putStringArrayList("extraRoomParticipantsIds", getParticipantIds());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        logger.debug("ConversationOptionsFragment", "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
        // 1400: request code used when adding participants
        if (requestCode == 1400 && resultCode == Activity.RESULT_OK) {
            // The returned list replaces the stored ids and the loader is restarted, because
            // onCreateLoader reads the list only when it builds the query; a cancelled picker
            // changes nothing.
            ArrayList<String> participantIds = data
                .getStringArrayListExtra("ROOM_PARTICIPANTS_IDS");
            setParticipantIds(participantIds);
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }
    }

    /**
     * Sets the static visibility of every section from creation mode and room type before data
     * arrives; handleCursor later overrides the title, add button, list and profile per load.
     */
    private void bindRoomViews() {
        View view = getView();
        if (view != null) {
            CheckBox notificationsCheckBox = (CheckBox) view.findViewById(R.id.conversation_options_fragment_notifications_enabled_checkbox);
            View notificationsDivider = view.findViewById(R.id.conversation_options_fragment_room_notifications_container_divider);

            View titleContainer = view.findViewById(R.id.conversation_options_fragment_room_title_container);
            View titleDivider = view.findViewById(R.id.conversation_options_fragment_room_title_container_divider);

            final View privacyContainer = view.findViewById(R.id.conversation_options_fragment_room_privacy_container);
            final View privacyDivider = view.findViewById(R.id.conversation_options_fragment_room_privacy_container_divider);
            TextView privacyView = (TextView) view.findViewById(R.id.conversation_options_fragment_room_privacy_view);

            TextView subtitle = (TextView) view.findViewById(R.id.conversation_options_fragment_participants_count_view);

            final View videoButton = view.findViewById(R.id.conversation_options_fragment_video_button);
            final View videoDivider = view.findViewById(R.id.conversation_options_fragment_video_button_divider);

            addParticipantButton = (ViewGroup) view.findViewById(R.id.conversation_options_fragment_add_participant_button_view);
            ListView participantsListView = (ListView) view.findViewById(R.id.conversation_options_fragment_participants_list_view);
            View profileView = view.findViewById(R.id.view_profile);

            // Creating a group: notifications and video are hidden, while title, privacy, member
            // list and add button are shown from the extras state.
            if (creationMode) {
                notificationsCheckBox.setVisibility(View.GONE);
                notificationsDivider.setVisibility(View.GONE);

                TextView titleView = (TextView) getView().findViewById(R.id.conversation_options_fragment_room_title_view);
                String roomTitle = getRoomSubject();
                if (!Strings.isNullOrEmpty(roomTitle)) {
                    titleView.setText(NameFormatter.format(roomTitle));
                }
                titleContainer.setVisibility(View.VISIBLE);
                // Timestamp 0 and a null local id are enough here, because in creation mode the
                // save listener only stores the title in extras.
                titleContainer.setOnClickListener(new EditTitleClickListener(
                    this,
                    roomTitle,
                    0,
                    null,
                    true, false
                ));

                privacyContainer.setVisibility(View.VISIBLE);
                privacyDivider.setVisibility(View.VISIBLE);
                privacyContainer.setOnClickListener(new EditPrivacyClickListener(this));

                if (isRoomPublic()) {
                    privacyView.setText(R.string.conversation_options_fragment_room_privacy_public_placeholder_text);
                } else {
                    privacyView.setText(R.string.conversation_options_fragment_room_privacy_private_placeholder_text);
                }

                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(getStringSafely(R.string.conversation_options_fragment_members_subtitle_text));

                videoButton.setVisibility(View.GONE);
                videoDivider.setVisibility(View.GONE);

                participantsListView.setVisibility(View.VISIBLE);
                addParticipantButton.setOnClickListener(new AddParticipantClickListener(this, creationMode));
                addParticipantButton.setVisibility(View.VISIBLE);

                profileView.setVisibility(View.GONE);
            } else {
                notificationsCheckBox.setVisibility(View.VISIBLE);
                notificationsDivider.setVisibility(View.VISIBLE);
                DrawableTintUtils.setEndDrawableTint(
                    notificationsCheckBox,
                    ContextCompat.getColor(notificationsCheckBox.getContext(), R.color.chime_orange)
                );

                // Privacy can be chosen only while creating a group, so it is hidden for stored
                // rooms.
                privacyContainer.setVisibility(View.GONE);
                privacyDivider.setVisibility(View.GONE);

                // roomType comes from the fragment arguments; when it is null the group layout is
                // used until the loader supplies the real type.
                if (roomType != null && roomType.equals(ConversationType.INDIVIDUAL.name())) {

                    titleContainer.setVisibility(View.GONE);
                    titleDivider.setVisibility(View.GONE);

                    participantsListView.setVisibility(View.GONE);
                    addParticipantButton.setVisibility(View.GONE);

                    subtitle.setVisibility(View.GONE);
                } else {
                    titleContainer.setVisibility(View.VISIBLE);
                    titleDivider.setVisibility(View.VISIBLE);

                    participantsListView.setVisibility(View.VISIBLE);
                    // For a stored room the listener carries the room id and starts the picker
                    // without expecting a result.
                    addParticipantButton.setOnClickListener(new AddParticipantClickListener(this, roomLocalId));
                    addParticipantButton.setVisibility(View.VISIBLE);

                    subtitle.setVisibility(View.VISIBLE);
                    subtitle.setText(getStringSafely(R.string.conversation_options_fragment_members_subtitle_text));
                }

                videoButton.setVisibility(View.VISIBLE);
                videoDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Launches the participant picker. In creation mode it waits for the picked ids under request
     * code 1400, which onActivityResult handles; for a stored room it only starts the picker with
     * the room's local id.
     */
    protected static class AddParticipantClickListener implements View.OnClickListener {
        private ConversationOptionsFragment fragment;
        private String roomLocalId;
        private boolean creationMode;

        public AddParticipantClickListener(final ConversationOptionsFragment fragment,
                final String roomLocalId) {
            this.fragment = fragment;
            this.roomLocalId = roomLocalId;
        }

        public AddParticipantClickListener(final ConversationOptionsFragment fragment,
                final boolean creationMode) {
            this.fragment = fragment;
            this.creationMode = creationMode;
        }

        @Override
        public void onClick(final View view) {
            Intent intent = IntentUtils.createAddParticipantsIntent(
                fragment.getActivity(),
                roomLocalId,
                creationMode, fragment.getParticipantIds()
            );

            if (creationMode) {
                fragment.startActivityForResult(intent, 1400);
            } else {
                fragment.startActivity(intent);
            }
        }
    }

    /**
     * Opens the title editor. The positive button gets a null listener at build time and a
     * TitleSaveClickListener after show, because builder button listeners always close the dialog,
     * while this one closes it only when the title is accepted.
     */
    protected static class EditTitleClickListener implements View.OnClickListener {
        private ConversationOptionsFragment fragment;
        private String roomTitle;
        private int roomLocalTimestamp;
        private String roomLocalId;
        private boolean creationMode;
        private boolean isPublic;

        public EditTitleClickListener(final ConversationOptionsFragment fragment,
                final String roomTitle,
                final int roomLocalTimestamp,
                final String roomLocalId,
                final boolean creationMode,
                final boolean isPublic) {
            this.fragment = fragment;
            this.roomTitle = roomTitle;
            this.roomLocalTimestamp = roomLocalTimestamp;
            this.roomLocalId = roomLocalId;
            this.creationMode = creationMode;
            this.isPublic = isPublic;
        }

        @Override
        public void onClick(final View view) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.ChimeAlertDialog);
                View content = View.inflate(activity, R.layout.view_edit_group_title_dialog, null);
                EditText input = (EditText) content.findViewById(R.id.view_edit_group_title_dialog_input);
                builder
                    .setView(content)
                    .setPositiveButton(R.string.conversation_options_fragment_user_leave_confirmation_dialog_positive_text, null)
                    .setNegativeButton(
                        R.string.conversation_options_fragment_user_leave_confirmation_dialog_negative_text,
                        new CancelDialogClickListener(fragment, input));

                AlertDialog dialog = builder.create();

                // In creation mode the prefill comes from extras at click time, so a title saved
                // earlier reappears; for a stored room the subject captured at the last load is
                // used.
                dialog.setOnShowListener(new TitleDialogShowListener(
                    input,
                    creationMode ? fragment.getRoomSubject() : roomTitle));
                input.setOnEditorActionListener(new TitleEditorActionListener(fragment));
                input.setOnFocusChangeListener(new SoftInputFocusListener(dialog));

                // getButton returns the button only after show has created the dialog's views, so
                // the listener is attached after this call.
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(new TitleSaveClickListener(
                        dialog,
                        fragment,
                        input,
                        roomLocalTimestamp,
                        roomLocalId,
                        roomTitle, creationMode, isPublic));
            }
        }
    }

    /**
     * When the title field gains focus, the dialog window is told to keep the soft keyboard
     * visible.
     */
    protected static class SoftInputFocusListener implements View.OnFocusChangeListener {
        private AlertDialog dialog;

        public SoftInputFocusListener(final AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onFocusChange(final View view, final boolean hasFocus) {
            if (hasFocus) {
                dialog.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    }

    protected static class TitleDialogShowListener implements DialogInterface.OnShowListener {
        private EditText input;
        private String roomTitle;

        public TitleDialogShowListener(final EditText input, final String roomTitle) {
            this.input = input;
            this.roomTitle = roomTitle;
        }

        /**
         * Prefills only a non-empty title, then places the cursor at the end of the text, which
         * for an empty field is position 0.
         */
        @Override
        public void onShow(final DialogInterface dialog) {
            if (!Strings.isNullOrEmpty(roomTitle)) {
                input.setText(roomTitle);
            }
            input.setSelection(input
                .getText()
                .length());
        }
    }

    protected static class TitleEditorActionListener implements TextView.OnEditorActionListener {
        private ConversationOptionsFragment fragment;

        public TitleEditorActionListener(final ConversationOptionsFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Done clears focus, hides the keyboard and reports the action as handled; any other
         * action returns false so default handling applies.
         */
        @Override
        public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
            boolean handled;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                view.clearFocus();
                InputMethodManager inputManager = (InputMethodManager)
                    fragment.getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                handled = true;
            } else {
                handled = false;
            }
            return handled;
        }
    }

    /**
     * Validates and applies the edited title when the positive button is pressed.
     */
    protected static class TitleSaveClickListener implements View.OnClickListener {
        private AlertDialog dialog;
        private ConversationOptionsFragment fragment;
        private EditText input;
        private int roomLocalTimestamp;
        private String roomLocalId;
        private String roomTitle;
        private boolean creationMode;
        private boolean isPublic;

        public TitleSaveClickListener(final AlertDialog dialog,
                final ConversationOptionsFragment fragment,
                final EditText input,
                final int roomLocalTimestamp,
                final String roomLocalId,
                final String roomTitle,
                final boolean creationMode,
                final boolean isPublic) {
            this.dialog = dialog;
            this.fragment = fragment;
            this.input = input;
            this.roomLocalTimestamp = roomLocalTimestamp;
            this.roomLocalId = roomLocalId;
            this.roomTitle = roomTitle;
            this.creationMode = creationMode;
            this.isPublic = isPublic;
        }

        @Override
        public void onClick(final View view) {
            // Trimming means a title of only spaces counts as empty.
            String newTitle = input
                .getText()
                .toString()
                .trim();

            // A stored public group may not lose its title: the toast shows and the dialog stays
            // open. In creation mode this check waits for hasMissingTitle at Done.
            if (isPublic && !creationMode && newTitle.isEmpty()) {
                Toast.makeText(
                    fragment.getActivity(),
                    R.string.conversation_options_fragment_create_group_public_title_mandatory_text,
                    Toast.LENGTH_SHORT)
                    .show();
            } else {
                InputMethodManager inputManager = (InputMethodManager)
                    fragment.getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);

                // The dialog is cancelled only after validation passes, so a rejected title leaves
                // it open.
                dialog.cancel();
                // Creation mode only stores the title in extras and updates the label, showing the
                // placeholder when empty; nothing is written to the provider.
                if (creationMode) {
                    View view2 = fragment.getView();
                    if (view2 != null) {
                        TextView titleView = (TextView) view2.findViewById(R.id.conversation_options_fragment_room_title_view);

                        if (Strings.isNullOrEmpty(newTitle)) {
                            titleView.setText(R.string.conversation_options_fragment_room_title_input_placeholder_text);
                        } else {
                            titleView.setText(NameFormatter.format(newTitle));
                        }
                    }

                    fragment.setRoomSubject(newTitle);
                } else if (!newTitle.equals(roomTitle)) {
                    ContentValues values = new ContentValues();
                    values.put("subject", newTitle);
                    values.put(
                        "_rlocal",
                        (roomLocalTimestamp | ConversationUris.RoomUpdateFlag.SUBJECT_UPDATED.getValue())
                    );

                    Uri roomUri = UriUtils.getRoomUri(fragment.getActivity(), roomLocalId);
                    int qtyUpdated = fragment.getActivity()
                        .getContentResolver()
                        .update(roomUri, values, null, null);
                    // Tracking and the upload happen only when exactly one room row was updated.
                    if (qtyUpdated == 1) {
                        fragment.analytics.track("Set Conversation Title");
                        fragment.roomSyncManager.requestUpload();
                    }
                }
            }
        }
    }

    /**
     * Enabled only while connected and below the group limit; with a limit of 50, a count of 49
     * enables it and 50 disables it. setClickable blocks taps on the group, setEnabledRecursive
     * greys out its children.
     */
    protected void refreshAddButton() {
        boolean enabled = canEdit && participantCount < roomStore.getGroupMaxParticipants();
        addParticipantButton.setClickable(enabled);
        ViewUtils.setEnabledRecursive(addParticipantButton, enabled);
    }

    /**
     * Update the room observer
     */
    protected void updateRoomObserver(final UserEntity user) {
        // Nothing changes when the same user is already observed; for a different user the old
        // registration is dropped first, so the single observer watches one user URI at a time.
        // notifyForDescendants is false, so only that exact URI triggers it.
        if (!lastObservedRoomId.equals(user
            .externalId)) {
            if (!Strings.isNullOrEmpty(lastObservedRoomId)) {
                contentResolver.unregisterContentObserver(roomObserver);
            }
            contentResolver.registerContentObserver(roomUriHelper.getUserUri(user
                .externalId), false, roomObserver);
            lastObservedRoomId = user.externalId;
        }
    }

    /**
     * Marks the room as left locally and forces an upload, then closes the activity even when the
     * update failed. The event is tracked first, while roomId and roomType still describe the
     * room.
     */
    protected void leaveGroup() {
        trackRoomEvent("Left Conversation");
        Uri uri = UriUtils.getRoomUri(getActivity(), roomLocalId);
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ContentValues contentValues = new ContentValues();
                // The stored _rlocal is read with a default of 0 and LEAVE_ROOM ORed in, so bits
                // already set survive.
                contentValues.put(
                    "_rlocal",
                    CursorUtils.getInt(cursor, "_rlocal", 0)
                        | ConversationUris.RoomUpdateFlag.LEAVE_ROOM.getValue()
                );

                int updated = getActivity().getContentResolver()
                    .update(uri, contentValues, null, null);
                // Exactly one updated row counts as success; any other count is reported through
                // wtf and no upload is requested.
                if (updated == 1) {
                    // request a forced upload
                    roomSyncManager.requestUpload("force");
                } else {
                    logger.wtf("ConversationOptionsFragment", "leaveGroup: could not update this room with LEAVE_ROOM");
                }
            } else {
                logger.wtf("ConversationOptionsFragment", "Current room not found");
            }

            cursor.close();
        } else {
            logger.wtf("ConversationOptionsFragment", "Cursor was null for the room");
        }

        getActivity().finish();
    }

    /**
     * Shown when the last verified, active owner tries to leave; its button only cancels it, so
     * the user stays in the room.
     */
    public static class LastOwnerLeaveDialog extends Dialog {
        public LastOwnerLeaveDialog(ConversationOptionsFragment fragment) {
            super(fragment.getActivity());

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.last_owner_leaving_dialog);

            Button closeButton = (Button) findViewById(R.id.last_owner_leave_dialog_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    LastOwnerLeaveDialog.this.cancel();
                }
            });
        }
    }

    /**
     * Adapter for the participant action dialog. Each entry's item id is the string resource id of
     * its label, which ParticipantActionClickListener switches on; getItem returns the label,
     * which ArrayAdapter puts into the label TextView. Its own list replaces ArrayAdapter's
     * storage, so getCount must come from it.
     */
    private static class ParticipantActionAdapter extends ArrayAdapter {
        private List<ParticipantAction> actions = new ArrayList<ParticipantAction>();

        public ParticipantActionAdapter(Context context) {
            super(context, R.layout.fragment_conversation_options_participant_action, R.id.participant_action_label);
        }

        @Override
        public int getCount() {
            return actions.size();
        }

        public CharSequence getLabel(int position) {
            return actions.get(position).label;
        }

        @Override
        public long getItemId(int position) {
            return actions.get(position)
                .id;
        }

        @Override
        public Object getItem(int position) {
            return getLabel(position);
        }

        /**
         * Actions appear in the order they are added.
         */
        public void addAction(int id, String label) {
            actions.add(new ParticipantAction(label, id));
        }

        private static class ParticipantAction {
            final String label;
            final int id;

            public ParticipantAction(String label, int id) {
                this.label = label;
                this.id = id;
            }
        }
    }

    /**
     * Runs the action picked in the participant dialog, identified by the adapter's item id rather
     * than its position, because the entries present vary per participant.
     */
    protected static class ParticipantActionClickListener implements DialogInterface.OnClickListener {
        private ConversationOptionsFragment fragment;

        private String userId;

        private UserEntity user;
        private Logger2 logger;

        public ParticipantActionClickListener(final ConversationOptionsFragment fragment,
                final String userId,
                final UserEntity user) {
            this.fragment = fragment;
            this.userId = userId;
            this.user = user;
            this.logger = fragment.logger;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // -1 remains when the dialog is not an AlertDialog, which falls to the default branch
            // and is logged.
            int id = -1;
            if (dialog instanceof AlertDialog) {
                id = (int) ((AlertDialog) dialog).getListView()
                    .getAdapter()
                    .getItemId(which);
            }

            switch (id) {
                case R.string.conversation_options_fragment_participants_user_view_profile:
                    Intent intent = IntentUtils.createProfileIntent(fragment.getActivity(), userId);
                    fragment.startActivity(intent);
                    break;

                // Opens a conversation with this participant, passing the id and the display name
                // without the extra flags used in the dialog entry.
                case R.string.conversation_options_fragment_participants_user_start_conversation:
                    String userName = ParticipantUtils.getDisplayName(fragment.getActivity(), user, false, false);
                    intent = new Intent(fragment.getActivity(), ConversationActivity.class);
                    intent.putExtra("USER_ID", userId);
                    intent.putExtra("USER_NAME", userName);
                    fragment.startActivity(intent);
                    break;

                case R.string.conversation_options_fragment_participants_user_kick:
                    fragment.removeParticipant(userId);
                    break;

                case R.string.conversation_options_fragment_participants_user_promote_to_owner:
                    fragment.promoteParticipant(userId);
                    break;

                case R.string.conversation_options_fragment_participants_user_demote_from_owner:
                    fragment.demoteParticipant(userId);
                    break;

                default:
                    logger.warning("ConversationOptionsFragment", "Unrecognized id " + id + " when selecting a participant option");
            }
        }
    }

    /**
     * Builds the action dialog for one participant row found by participant_id, or returns null
     * for a null or empty cursor so the caller shows a toast. Example: an owner opening an active,
     * verified, non-pending member who is not an owner gets view profile, start conversation,
     * promote and kick; a non-owner gets only the first two.
     */
    protected AlertDialog buildParticipantDialog(String userId) {
        AlertDialog dialog = null;

        Uri participantsUri = uriHelper.getRoomParticipantsUri(roomLocalId);
        String selection = "participant_id=?";
        String[] selectionArgs = {userId};

        Cursor cursor = contentResolver.query(participantsUri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The listener receives this row's user_id, which the profile, conversation and
                // participant-change paths take, not the participant_id used to find the row.
                String participantId = CursorUtils.getString(cursor, "user_id");
                boolean isParticipantOwner = CursorUtils.getInt(cursor, "owner") == 1;

                UserEntity user = ParticipantUtils.toChimeUser(cursor);
                String userName = ParticipantUtils.getDisplayName(getActivity(), user, true, false);

                ParticipantActionAdapter adapter = new ParticipantActionAdapter(getActivity());

                // do not allow to see the profile of pending user
                if (!ParticipantUtils.isInvitePendingUser(user, false)) {
                    adapter.addAction(
                        R.string.conversation_options_fragment_participants_user_view_profile,
                        getResources().getString(R.string.conversation_options_fragment_participants_user_view_profile));
                }

                adapter.addAction(
                    R.string.conversation_options_fragment_participants_user_start_conversation,
                    getResources().getString(R.string.conversation_options_fragment_participants_user_start_conversation, userName));

                // if current user is an owner, some actions become available
                if (isCurrentUserOwner()) {
                    // An owner can be demoted regardless of active or verified.
                    if (isParticipantOwner) {
                        adapter.addAction(
                            R.string.conversation_options_fragment_participants_user_demote_from_owner,
                            getResources().getString(R.string.conversation_options_fragment_participants_user_demote_from_owner));
                    } else {
                        // only an active and verified user can be promoted
                        if (user.active && user.verified) {
                            adapter.addAction(
                                R.string.conversation_options_fragment_participants_user_promote_to_owner,
                                getResources().getString(R.string.conversation_options_fragment_participants_user_promote_to_owner));
                        }
                    }

                    adapter.addAction(
                        R.string.conversation_options_fragment_participants_user_kick,
                        getResources().getString(R.string.conversation_options_fragment_participants_user_kick));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ChimeAlertDialog);
                builder.setTitle(ParticipantUtils.getDisplayName(getActivity(), user, false, false));

                ParticipantActionClickListener listener = new ParticipantActionClickListener(this, participantId, user);
                builder.setAdapter(adapter, listener);

                dialog = builder.create();
                // The cursor is closed only after toChimeUser and the name lookups have finished
                // reading from it.
                cursor.close();
            } else {
                logger.error("ConversationOptionsFragment", "Failed to retrieve participant data (empty cursor)");
                cursor.close();
            }
        } else {
            logger.error("ConversationOptionsFragment", "Failed to retrieve participant data (null cursor)");
        }

        return dialog;
    }

    /**
     * Each participant change records an analytics event, then goes through updateParticipantState
     * with the matching change flag.
     */
    protected void removeParticipant(String userId) {
        trackRoomEvent("Removed Participant");
        updateParticipantState(userId, ConversationUris.ParticipantChangeFlag.PARTICIPANT_KICKED);
    }

    protected void promoteParticipant(String userId) {
        trackRoomEvent("Added Owner");
        updateParticipantState(userId, ConversationUris.ParticipantChangeFlag.PARTICIPANT_PROMOTED);
    }

    protected void demoteParticipant(String userId) {
        trackRoomEvent("Removed Owner");
        updateParticipantState(userId, ConversationUris.ParticipantChangeFlag.PARTICIPANT_DEMOTED);
    }

    /**
     * Writes a local participant change as one batch of two updates: the participant row gets the
     * change bit ORed into _plocal, plus the new owner value for promote or demote, and the room
     * row gets the matching room bit ORed into _rlocal. Example: with _plocal 0b0100 and a flag of
     * 0b0001, 0b0101 is stored.
     */
    private void updateParticipantState(String participantId,
            ConversationUris.ParticipantChangeFlag changeFlag) {
        ConversationUris.RoomUpdateFlag roomFlag;
        switch (changeFlag) {
            case PARTICIPANT_KICKED:
                roomFlag = ConversationUris.RoomUpdateFlag.PARTICIPANTS_KICKED;
                break;
            case PARTICIPANT_PROMOTED:
                roomFlag = ConversationUris.RoomUpdateFlag.PARTICIPANTS_PROMOTED;
                break;
            case PARTICIPANT_DEMOTED:
                roomFlag = ConversationUris.RoomUpdateFlag.PARTICIPANTS_DEMOTED;
                break;
            default:
                // Only the three participant flags above have room counterparts; any other flag is
                // rejected.
                throw new IllegalArgumentException(changeFlag.getValue() + "is not supported");
        }

        // Participant rows are matched by the local user row id, so the user id is mapped first;
        // -1 means no local row and the change is dropped with a debug log.
        int rowId = participantIndex.getUserRowId(participantId);

        if (rowId == -1) {
            logger.debug("ConversationOptionsFragment", "User " + participantId + " is not known locally, nothing to do");
        } else {
            Uri roomUri = uriHelper.getRoomUri(roomLocalId);
            Uri participantsUri = uriHelper.getRoomParticipantsUri(roomLocalId);

            // -1 marks that no participant row was found, and the batch is built only when one
            // was.
            int participantTimestamp = -1;

            Cursor cursor = contentResolver.query(
                participantsUri, null,
                "participant_id=?",
                new String[]{Integer.toString(rowId)},
                null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    participantTimestamp = CursorUtils.getInt(cursor, "_plocal");
                }
                cursor.close();
            }

            if (participantTimestamp != -1) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                ContentProviderOperation.Builder participantOperation = ContentProviderOperation.newUpdate(participantsUri);
                ContentValues participantValues = new ContentValues();
                participantValues.put("participant_id", rowId);
                participantValues.put(
                    "_plocal",
                    participantTimestamp | changeFlag.getValue()
                );
                if (changeFlag == ConversationUris.ParticipantChangeFlag.PARTICIPANT_PROMOTED) {
                    participantValues.put("owner", 1);
                } else if (changeFlag == ConversationUris.ParticipantChangeFlag.PARTICIPANT_DEMOTED) {
                    participantValues.put("owner", 0);
                }
                participantOperation.withValues(participantValues);
                operations.add(participantOperation.build());

                ContentValues roomValues = new ContentValues();
                // The room's current _rlocal is read so bits already set are kept.
                cursor = contentResolver.query(roomUri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int roomTimestamp = CursorUtils.getInt(cursor, "_rlocal");
                        ContentProviderOperation.Builder roomOperation = ContentProviderOperation.newUpdate(roomUri);
                        roomValues.put("_rlocal", roomTimestamp | roomFlag.getValue());
                        roomOperation.withValues(roomValues);
                        operations.add(roomOperation.build());

                        try {
                            // Both updates go in one batch under the conversation authority; a
                            // failure is logged as a warning.
                            contentResolver.applyBatch(uriHelper.getAuthority(), operations);
                        } catch (RemoteException | OperationApplicationException e) {
                            logger.warning("ConversationOptionsFragment", "Failed to update participant local change", e);
                        }

                        // The upload is requested after the batch whether or not it threw.
                        roomSyncManager.requestUpload();
                    } else {
                        logger.error("ConversationOptionsFragment", "Failed to find room in which a user local change should be added");
                    }
                    cursor.close();
                } else {
                    logger.error("ConversationOptionsFragment", "Failed to find room in which a user local change should be added");
                }
            } else {
                logger.error("ConversationOptionsFragment", "Failed to find participant with local change");
            }
        }
    }

    /**
     * Overridable factory for the last-owner dialog.
     */
    protected LastOwnerLeaveDialog createLastOwnerDialog() {
        return new LastOwnerLeaveDialog(this);
    }

    /**
     * Enables or disables editing when the connection state changes.
     */
    public static class ConnectionStateListener {
        private ConversationOptionsFragment fragment;

        public ConnectionStateListener(final ConversationOptionsFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Connecting re-enables editing, recomputes the add button and refreshes presence watching
         * when a PresenceModel exists.
         */
        public void onConnected() {
            fragment.setCanEdit(true);
            fragment.refreshAddButton();
            PresenceModel presenceModel = fragment.getParticipantStore();
            if (presenceModel != null) {
                presenceModel.refreshWatch();
            }
        }

        /**
         * Disconnecting disables the add button until the next onConnected.
         */
        public void onDisconnected() {
            fragment.setCanEdit(false);
            fragment.refreshAddButton();
        }
    }

    public class ConversationOptionsModule {

    }

    /**
     * Injection entry point, called once from onActivityCreated through getComponent.
     */
    public interface ConversationOptionsComponent {
        void inject(ConversationOptionsFragment conversationOptionsFragment);
    }

    /**
     * The extras keys are the ones onSaveInstanceState writes, so restoring extras from a saved
     * state brings subject, flag and ids back together.
     */
    public void setRoomSubject(final String newRoomTitle) {
        extras.putString("extraRoomSubject", newRoomTitle);
    }

    public String getRoomSubject() {
        return extras.getString("extraRoomSubject");
    }

    public void setRoomIsPublic(final boolean isPublic) {
        extras.putBoolean("extraRoomIsPublic", isPublic);
    }

    /**
     * Returns false when the key was never written.
     */
    public boolean isRoomPublic() {
        return extras.getBoolean("extraRoomIsPublic");
    }

    /**
     * Looks the participant up by participant_id and compares its user_id with currentUserId; a
     * missing row or null cursor leaves participantUserId null, and equals on null gives false.
     */
    protected boolean isCurrentUser(String userId) {
        boolean isCurrentUser;

        String participantUserId = null;

        Uri participantsUri = uriHelper.getRoomParticipantsUri(roomLocalId);
        String selection = "participant_id=?";
        String[] selectionArgs = {userId};

        Cursor cursor = contentResolver.query(participantsUri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                participantUserId = CursorUtils.getString(cursor, "user_id");
            }
            cursor.close();
        }

        isCurrentUser = currentUserId.equals(participantUserId);

        return isCurrentUser;
    }

    protected void setRoomPublic(boolean roomPublic) {
        this.roomPublic = roomPublic;
    }

    protected void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    protected void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    protected void setParticipantCount(int participantCount) {
        this.participantCount = participantCount;
    }

    protected void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /**
     * Returns null while the fragment is not attached, where getString would throw.
     */
    protected String getStringSafely(int resId) {
        return isAdded() ? getString(resId) : null;
    }

    public void setParticipantIds(ArrayList<String> participantIds) {
        this.extras.putStringArrayList("extraRoomParticipantsIds", participantIds);
    }

    /**
     * Null until setParticipantIds or a restored state fills it; onActivityCreated seeds it with
     * the current user in creation mode.
     */
    public ArrayList<String> getParticipantIds() {
        return this.extras.getStringArrayList("extraRoomParticipantsIds");
    }

    protected PresenceModel getParticipantStore() {
        return participantStore;
    }

    /**
     * Built on first use and cached, combining the activity's component from ComponentUtils with
     * an empty module.
     */
    private ConversationOptionsComponent getComponent() {
        if (component == null) {
            component = ConversationOptionsFragmentComponent.builder()
                .setComponent(ComponentUtils.getComponent(getActivity(), ChimeActivity.ActivityComponent.class))
                .setModule(new ConversationOptionsModule())
                .build();
        }
        return component;
    }

    /**
     * Negative button of the title dialog: hides the keyboard explicitly, then cancels, leaving
     * the title as it was.
     */
    protected static class CancelDialogClickListener implements DialogInterface.OnClickListener {
        private ConversationOptionsFragment fragment;
        private EditText input;

        public CancelDialogClickListener(final ConversationOptionsFragment fragment, final EditText input) {
            this.fragment = fragment;
            this.input = input;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            InputMethodManager inputManager = (InputMethodManager)
                fragment.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            dialog.cancel();
        }
    }

    /**
     * Title and message go through getStringSafely, so a detached fragment gets null texts instead
     * of an exception.
     */
    protected ProgressDialog createProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(getStringSafely(R.string.conversation_options_fragment_user_leave_progress_dialog_title_text));
        progressDialog.setMessage(getStringSafely(R.string.conversation_options_fragment_user_leave_progress_dialog_message_text));
        return progressDialog;
    }

    /**
     * Each call replaces progressDialog with a new one and returns a confirmation whose positive
     * button leaves the group, while the negative one only closes it.
     */
    protected AlertDialog buildLeaveDialog(String message) {
        progressDialog = createProgressDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ChimeAlertDialog);
        builder
            .setMessage(message)
            .setPositiveButton(
                R.string.conversation_options_fragment_user_leave_confirmation_dialog_positive_text,
                new LeaveDialogClickListener(this)
            )
            .setNegativeButton(R.string.conversation_options_fragment_user_leave_confirmation_dialog_negative_text, null);

        return builder.create();
    }

    /**
     * Room ID is always sent; Room Type is added only for groups, from the roomPublic value set by
     * the arguments or the last load.
     */
    protected void trackRoomEvent(final String title) {
        JSONObject data = analytics.addJsonProperty(null, "Room ID", roomId);
        if (roomType != null && roomType.equals(ConversationType.GROUP.name())) {
            if (roomPublic) {
                analytics.addJsonProperty(data, "Room Type", "Public Group");
            } else {
                analytics.addJsonProperty(data, "Room Type", "Private Group");
            }
        }
        analytics.track(title, data);
    }

    /**
     * Only public groups need a title: a null or empty subject shows a toast and returns true,
     * which blocks creation.
     */
    protected boolean hasMissingTitle() {
        String roomSubject = getRoomSubject();
        boolean isPublic = isRoomPublic();
        boolean hasMissingTitle = false;

        if (isPublic && Strings.isNullOrEmpty(roomSubject)) {
            Toast.makeText(
                getActivity(),
                R.string.conversation_options_fragment_create_group_public_title_mandatory_text,
                Toast.LENGTH_SHORT)
                .show();

            hasMissingTitle = true;
        }
        return hasMissingTitle;
    }

    /**
     * A private group needs at least two ids, the current user and one other; with only the seeded
     * current user the size is 1, so the toast shows and true is returned. Public groups pass with
     * any count.
     */
    protected boolean hasMissingParticipants() {
        boolean hasMissingParticipants = false;
        boolean isPublic = isRoomPublic();
        if (!isPublic && getParticipantIds().size() < 2) {
            Toast.makeText(getActivity(), R.string.conversation_options_fragment_create_group_private_participant_mandatory_text, Toast.LENGTH_SHORT)
                .show();
            hasMissingParticipants = true;
        }
        return hasMissingParticipants;
    }

    /**
     * Invitee Count is the size of the whole id list, which in creation mode starts with the
     * current user; Title Set is sent as the string true or false.
     */
    protected void trackRoomCreated(String newChimeRoomId,
            String roomSubject,
            boolean isPublic,
            List<String> participantIds) {
        JSONObject properties = analytics.addJsonProperty(null, "Room ID", newChimeRoomId);
        if (isPublic) {
            analytics.addJsonProperty(properties, "Room Type", "Public Group");
        } else {
            analytics.addJsonProperty(properties, "Room Type", "Private Group");
        }
        analytics.addJsonProperty(properties, "Invitee Count", String.valueOf(participantIds.size()));
        analytics.addJsonProperty(properties, "Title Set", String.valueOf(!TextUtils.isEmpty(roomSubject)));
        analytics.addJsonProperty(properties, "From", fromProperty);
        analytics.track("Created Conversation", properties);
    }

    /**
     * Reads the current user's participant row; the result is false when the row is missing or the
     * cursor is null, and each of those cases is logged.
     */
    private boolean isCurrentUserOwner() {
        boolean isOwner = false;

        Uri participantsUri = uriHelper.getRoomParticipantsUri(roomLocalId);
        String selection = "user_id=?";
        String[] selectionArgs = {currentUserId};

        Cursor cursor = contentResolver.query(participantsUri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                isOwner = CursorUtils.getInt(cursor, "owner") == 1;
                cursor.close();
            } else {
                logger.error("ConversationOptionsFragment", "Failed to retrieve current user data (empty cursor)");
                cursor.close();
            }
        } else {
            logger.error("ConversationOptionsFragment", "Failed to retrieve current user data (null cursor)");
        }

        return isOwner;
    }
}
