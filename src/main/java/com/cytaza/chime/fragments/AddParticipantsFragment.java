/*
 * Lets the user pick participants for a chat room from a searchable contact list and a chip-style
 * recipient field, then either adds them to an existing room or returns them to the caller when a
 * room is being created. onActivityCreated must run first: it injects dependencies, reads the
 * intent extras, loads the room's current participants and wires the search filter, the shared
 * adapter and the edit-text listeners. As chips change, RecipientTextWatcher rewrites addedUserIds
 * (chips with a lookup key) and invitedEmails (chips without one), and submit reads those two
 * lists. For an existing room, IDs become pending participant rows and the room row gets a
 * participants-added flag before an upload is requested, while emails are looked up asynchronously
 * and the users found are added the same way. In creation mode the activity finishes with the
 * combined ID list as its result, after the email lookup when there are invitees.
 */
package com.cytaza.chime.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ListFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import com.android.ex.chips.RecipientEditTextView;
import com.android.ex.chips.RecipientEntry;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.AddParticipantsActivity;
import com.cytaza.chime.activities.ChimeActivityWithConnection;
import com.cytaza.chime.adapters.SearchAdapter;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.store.AppsFlyerTracker;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.listeners.RecipientSelectedListener;
import com.cytaza.chime.model.RecipientFilter;
import com.cytaza.chime.PermissionRequests;
import com.cytaza.chime.persistence.exception.PersistenceException;
import com.cytaza.chime.persistence.util.SyncManager;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.GroupUtils;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.PermissionUtils;
import com.cytaza.chime.views.InstantRecipientEditTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import dagger.Component;
import dagger.Module;

public class AddParticipantsFragment extends ListFragment implements
      android.support.v13.app.FragmentCompat.OnRequestPermissionsResultCallback {

   /**
    * Derived from the enum constant's ordinal, so reordering PermissionRequests.Permission changes
    * this code; it is passed with the contacts permission request in onResume.
    */
   public static final int CONTACTS_PERMISSION_REQUEST_CODE = PermissionRequests.Permission
      .AddParticipantsFragmentContacts.ordinal();
   @Inject
   MixpanelTracker analytics;

   @Inject
   Logger2 logger;

   @Inject
   AppPreferences appPreferences;

   @Inject
   Activity activity;

   /**
    * The user's Account ID.
    */
   protected String currentUserId;

   /**
    * The {@link ContentResolver}.
    */
   protected ContentResolver contentResolver;

   /**
    * The {@link InputMethodManager} used for closing the on-screen keyboard.
    */
   protected InputMethodManager inputMethodManager;

   /*
    * Uri for the room to add participants to, if not creation mode.
    */
   protected Uri roomParticipantsUri;

   /*
    * The Uri used to store participants that will be added to a room.
    * Should only be defined if not creation mode.
    */
   protected Uri pendingParticipantsUri;

   /**
    * A list of all participants that have already been added to the room, and
    * those that have been chosen to be participants.
    */
   protected List<String> participantIds;

   /**
    * The {@link android.widget.EditText} to use to type the recipients.
    */
   protected InstantRecipientEditTextView recipientEditText;

   /**
    * The {@link android.widget.ListAdapter} to use for this.
    */
   protected SearchAdapter contactsAdapter;

   /**
    * The filter that loads the list of contacts.
    */
   protected RecipientFilter contactsLoader;

   /*
    * The IDs for all participants that need to be added to the room.
    */
   protected List<String> addedUserIds = new ArrayList<>();

   /*
    * The user's email addresses to be invited to join Chime.
    */
   protected List<String> invitedEmails = new ArrayList<>();

   /*
    * Whether this fragment is used while creating a room, rather than to add
    * participants to an existing room.
    */
   private boolean isRoomCreationMode;

   /**
    * Built lazily by getComponent and cached for the fragment's lifetime.
    */
   private AddParticipantsComponent component;

   /**
    * The text watcher replaces this list wholesale after every edit, so submit always sees the
    * selection from the most recent change.
    */
   protected void setAddedUserIds(List<String> userIds) {
      addedUserIds = userIds;
   }

   protected List<String> getAddedUserIds() {
      return addedUserIds;
   }

   /**
    * Written by the text watcher on each edit with the display names of chips that have no lookup
    * key.
    */
   public void setInvitedEmails(List<String> emails) { invitedEmails = emails; }

   public List<String> getInvitedEmails() { return invitedEmails; }

   /**
    * Holds the same list object that the text watcher and the search filter receive in
    * onActivityCreated, so it must be filled before those are created.
    */
   protected List<String> getParticipantIds() {
      return participantIds;
   }

   /**
    * @return The loader for the list of contacts.
    */
   protected RecipientFilter getContactsLoader() {
      return contactsLoader;
   }

   /**
    * Returns the extras of the intent that started the hosting activity.
    *
    * @return {@link Bundle} to get the relevant data needed for this
    * {@link android.app.Fragment fragment}.
    */
   protected Bundle getIntentExtras() {
      // Returns null when the starting intent carries no extras; onActivityCreated checks for
      // that.
      return activity.getIntent().getExtras();
   }

   /**
    * Gets the components needed to use dagger.
    *
    * @return The component.
    */
   private AddParticipantsComponent getComponent() {
      // Needs getActivity() to be non-null, so this is only called once the fragment is attached;
      // the activity must expose an AddParticipantsActivityComponent.
      if (component == null) {
         component = ServiceComponentBuilder
            .builder()
            .addParticipantsActivityComponent(
               ComponentUtils
                  .getComponent(getActivity(),
                     AddParticipantsActivity.AddParticipantsActivityComponent.class))
            .addParticipantsModule(new AddParticipantsModule()).build();
      }
      return component;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Without this flag onCreateOptionsMenu is never called and the submit menu item does not
      // appear.
      setHasOptionsMenu(true);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      return inflater.inflate(R.layout.fragment_add_participants, container,
         false);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Injection has to come first, because the next lines use the injected activity and later
      // steps use appPreferences, logger and analytics.
      getComponent().inject(this);
      contentResolver = activity.getContentResolver();
      inputMethodManager = (InputMethodManager) activity
         .getSystemService(Context.INPUT_METHOD_SERVICE);
      currentUserId = AccountUtils.getUserId(activity);

      String roomLocalId = null;
      Bundle extras = getIntentExtras();

      // With no extras, roomLocalId stays null and isRoomCreationMode keeps its default false, so
      // the existing-room branch below runs.
      if (extras != null) {
         roomLocalId = extras.getString("ROOM_LOCAL_ID");
         isRoomCreationMode = extras
            .getBoolean("ROOM_CREATION_MODE");
         participantIds = extras
            .getStringArrayList("ROOM_PARTICIPANTS_IDS");
      }

      // getStringArrayList returns null when the key is absent; the list must exist because rows
      // are appended to it and its size feeds the participant limit check.
      if (participantIds == null) {
         participantIds = new ArrayList<>();
      }

      // Only in this mode are the two room URIs set; addParticipantsLocally relies on them, and
      // submit calls it only when not creating a room.
      if (!isRoomCreationMode) {
         ConversationUris conversationUris = new ConversationUris(activity);
         roomParticipantsUri = conversationUris.getRoomUri(roomLocalId);
         pendingParticipantsUri = conversationUris
            .getRoomParticipantsUri(roomLocalId);

         // Only rows with active=1 are read, and each user_id is appended after any IDs from the
         // extras; duplicates are not removed.
         Cursor cursor = contentResolver.query(pendingParticipantsUri,
            null, "active=1", null,
            ParticipantUtils.getParticipantSortOrder());
         // A null cursor leaves the list as it came from the extras.
         if (cursor != null) {
            if (cursor.moveToFirst()) {
               do {
                  String id = CursorUtils.getString(cursor,
                     "user_id");
                  participantIds.add(id);
               } while (cursor.moveToNext());
            }
            cursor.close();
         }
      }

      // The activity must be a ChimeActivityWithConnection or this cast throws ClassCastException;
      // the same filter later backs both the list and the edit text's dropdown.
      contactsLoader = new RecipientFilter(
         (ChimeActivityWithConnection) activity, contentResolver, "", "",
         true);
      // Participants who are already in the room are marked as selected in the search results.
      contactsLoader.setSelectedUsers(participantIds);

      contactsAdapter = new SearchAdapter(activity, contactsLoader, false);
      setListAdapter(contactsAdapter);
      // Loading starts only after the adapter has been attached to the list.
      contactsLoader.refresh();

      // Kept for addParticipantsLocally, which asks it to upload the room change.
      roomStore = SyncManager.getInstance(activity);

      // recipientEditText is assigned only here; submit, the limit checks and dispatchItemClick
      // all dereference it.
      if (getView() != null) {
         recipientEditText = (InstantRecipientEditTextView)
            getView().findViewById(
               R.id.add_participants_fragment_recipient_edit_text_view);
         recipientEditText.setThreshold(0);
         // Text typed into the field is split into separate recipients at commas.
         recipientEditText
            .setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
         recipientEditText.setAdapter(contactsAdapter);
         // Every new chip passes through this listener, which blocks it once the participant limit
         // is exceeded.
         recipientEditText
            .setOnValidateItemListener(new ValidateItemListener(this));
         // The watcher gets the same participantIds list, so existing members stay selected in the
         // filter when chips change.
         recipientEditText.addTextChangedListener(new RecipientTextWatcher(
            this, participantIds));
         // Both the edit text and the list share contactsAdapter, so a chip created from either
         // one goes through the same adapter.
         recipientEditText.setOnChipCreatedListener(new RecipientSelectedListener(
            recipientEditText, contactsAdapter));
         recipientEditText
            .setDoneActionListener(new DoneActionListener(this));
      }
   }

   /**
    * Lets the keyboard's done action run the same submit path as the menu item.
    */
   protected static class DoneActionListener
      implements
      InstantRecipientEditTextView.OnDoneActionListener {

      private final AddParticipantsFragment fragment;

      public DoneActionListener(AddParticipantsFragment fragment) {
         this.fragment = fragment;
      }

      @Override
      public void onDoneAction() {
         fragment.submit();
      }

   }

   /**
    * Returning false stops the item from becoming a chip; the limit is read from preferences each
    * time, so a changed limit applies at once.
    */
   protected static class ValidateItemListener implements
      RecipientEditTextView.OnValidateItemListener {

      private final AddParticipantsFragment fragment;

      public ValidateItemListener(AddParticipantsFragment fragment) {
         this.fragment = fragment;
      }

      @Override
      public boolean onValidateItem(ListAdapter adapter, int position) {
         return !fragment.isParticipantLimitExceeded();
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      // Runs on every resume with the contacts request code; onRequestPermissionsResult below has
      // an empty body.
      PermissionUtils.requestPermissionsFromFragment(activity,
         Manifest.permission.READ_CONTACTS, this,
         R.string.add_participants_permission_request_explanation,
         CONTACTS_PERMISSION_REQUEST_CODE);
   }

   @Override
   public void onListItemClick(ListView l, View v, int position, long id) {
      // The position indexes the adapter's suggestion list directly, and every suggestion is cast
      // to RecipientFilter.Suggestion.
      RecipientFilter.Suggestion item = (RecipientFilter.Suggestion) contactsAdapter.getSuggestions().get(position);
      UserEntity user = item.userEntity;
      // Only suggestions that carry a user entity are checked against the limit; email-only
      // suggestions skip the check.
      if (user != null) {
         int participantLimit = appPreferences.getGroupMaxParticipants();
         if (exceedsParticipantLimit(participantLimit)) {
            showParticipantLimitDialog(participantLimit);
            return;
         }
      }

      // add contacts who are not contacts to the roster
      if (item.pending) {
         // The user is written to the roster before a chip is created; if the insert fails, the
         // error is logged and the click is dropped, so no chip appears.
         SyncUtils syncUtils = new SyncUtils(activity);
         try {
            syncUtils.insertUsers(Lists.newArrayList(new UserEntity[]{item.userEntity}), currentUserId);
         } catch (PersistenceException e) {
            logger.wtf("AddParticipantsFragment",
               "Failed to add a user to the roster while adding a participant.",
               e);
            return;
         }
      }
      // An unverified user needs confirmation first; the click is replayed from the dialog's
      // positive button with the same view, position and id.
      if (item.userEntity != null && !item.userEntity.verified) {
         showUnverifiedUserDialog(
            ParticipantUtils.getDisplayName(activity, item.userEntity, false,
               false), v, position, id);
      } else {
         dispatchItemClick(v, position, id);
      }

   }

   @Override
   public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {}

   /**
    * Keeps the clicked row's view, position and id so the list click can be replayed once the user
    * confirms.
    */
   protected static class UnverifiedUserClickListener implements
      DialogInterface.OnClickListener {

      private AddParticipantsFragment fragment;
      private View v;
      private int position;
      private long id;

      public UnverifiedUserClickListener(AddParticipantsFragment fragment,
         View v, int position, long id) {
         this.fragment = fragment;
         this.v = v;
         this.position = position;
         this.id = id;
      }

      @Override
      public void onClick(DialogInterface dialog, int which) {
         // The dialog is cancelled before the click is replayed, so the chip is created after the
         // dialog is gone.
         dialog.cancel();
         fragment.dispatchItemClick(v, position, id);
      }
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.menu_add_participant_fragment, menu);
      // The item comes from the menu resource just inflated; its listener calls submit and returns
      // true to consume the click.
      MenuItem submitMenuItem = menu
         .findItem(R.id.action_add_participant_fragment_menu);
      submitMenuItem.setOnMenuItemClickListener(new SubmitMenuItemListener(
         this));
   }

   protected static class SubmitMenuItemListener implements
      MenuItem.OnMenuItemClickListener {

      private AddParticipantsFragment fragment;

      public SubmitMenuItemListener(AddParticipantsFragment fragment) {
         this.fragment = fragment;
      }

      @Override
      public boolean onMenuItemClick(MenuItem item) {
         fragment.submit();
         return true;
      }
   }

   /**
    * Reads the current limit from preferences each time and delegates to exceedsParticipantLimit.
    */
   private boolean isParticipantLimitExceeded() {
      int participantLimit = appPreferences.getGroupMaxParticipants();
      return exceedsParticipantLimit(participantLimit);
   }

   private boolean exceedsParticipantLimit(int participantLimit) {
      // Passes the edit text with its chips and the count of existing participants, so members
      // already in the room count toward the limit.
      return GroupUtils.hasExceededLimit(recipientEditText,
         participantIds.size(), false, participantLimit);
   }

   /**
    * Rebuilds the fragment's chosen users and invitees from the chips after every edit and pushes
    * them into the search filter.
    */
   protected static class RecipientTextWatcher implements TextWatcher {

      private AddParticipantsFragment fragment;
      private List<String> participants;

      public RecipientTextWatcher(AddParticipantsFragment fragment,
         List<String> participants) {
         this.fragment = fragment;
         this.participants = participants;
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
         int after) {}

      @Override
      public void afterTextChanged(Editable s) {
         /*
          * We only care about text added to the text view. Some overflow
          * added tokens can be changed, but these are internal changes, and
          * should not affect the state of the filter and found contacts.
          */
         ImageSpan[] recipientChipSpans = s.getSpans(0, s.length(),
            ImageSpan.class);
         // The comparison uses the canonical class name as a string, so any span with exactly that
         // name makes the method return without changing any state.
         for (ImageSpan imageSpan : recipientChipSpans) {
            // There was a change detected of a MoreImageSpan, so return.
            if (imageSpan
               .getClass()
               .getCanonicalName()
               .equals(
                  "com.android.ex.chips.RecipientEditTextView.MoreImageSpan")) {
               return;
            }
         }

         List<String> newUserIds = new ArrayList<>();
         List<String> invitedEmails = new ArrayList<>();
         List<RecipientEntry> recipientEntries = fragment.recipientEditText
            .getSelectedRecipients();
         for (RecipientEntry recipient : recipientEntries) {
            String destination = recipient.getDisplayName();
            String userId = recipient.getLookupKey();

            if (userId != null) {
               newUserIds.add(userId);
            } else {
               invitedEmails.add(destination);
            }
         }
         //Set the value in the fragment.
         fragment.setAddedUserIds(newUserIds);
         fragment.setInvitedEmails(invitedEmails);

         // The filter's selected set is the new IDs followed by the existing participants, so both
         // are marked, and invited emails are removed from the suggestions.
         List<String> allSelectedUserIds = new ArrayList<>(newUserIds);
         for (String participantId : participants) {
            allSelectedUserIds.add(participantId);
         }

         final RecipientFilter filter = fragment.getContactsLoader();
         filter.setSelectedUsers(allSelectedUserIds);
         filter.setExcludedEmails(invitedEmails);
      }

   }

   protected void dispatchItemClick(View v, int position, long id) {
      // The row's parent is the list view; passing it to the edit text's onItemClick turns that
      // row into a chip, just as picking from the dropdown would.
      AdapterView parentList = (AdapterView) v.getParent();
      recipientEditText.onItemClick(parentList, v, position, id);
   }

   protected void showUnverifiedUserDialog(String displayName, View v,
      int position, long id) {
      // The display name is formatted into the message resource; the negative button has no
      // listener, so it only closes the dialog and no chip is added.
      android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(
         activity, R.style.ChimeAlertDialog);
      alertDialogBuilder
         .setTitle(R.string.add_participants_fragment_unverified_user_dialog_title_text)
         .setMessage(
            String
               .format(
                  getString(R.string.add_participants_fragment_unverified_user_dialog_message_text),
                  displayName))
         .setPositiveButton(
            R.string.add_participants_fragment_unverified_user_dialog_positive_text,
            new UnverifiedUserClickListener(this, v, position, id))
         .setNegativeButton(
            R.string.add_participants_fragment_unverified_user_dialog_negative_text,
            null);
      alertDialogBuilder.show();
   }

   /**
    * The dialog cannot be dismissed by tapping outside it; the user must press OK, and the count
    * shown is the limit passed in.
    */
   void showParticipantLimitDialog(int linkLimitCount) {
      Context context = activity;
      String alertMessage = context.getString(R.string.participant_limit_add_count_text_format,
              linkLimitCount);

      new android.support.v7.app.AlertDialog.Builder(context, R.style.ChimeAlertDialog)
              .setTitle(R.string.participant_limit_add_title)
              .setMessage(alertMessage)
              .setCancelable(false)
              .setPositiveButton(android.R.string.ok, null)
              .show();
   }

   /**
    * Writes one pending participant row per ID with the PARTICIPANT_ADDED change flag; it uses
    * pendingParticipantsUri, so it is only valid outside room creation mode.
    */
   protected void addParticipantsLocally(List<String> userIds) {
      for (String id : userIds) {
         ContentValues cv = new ContentValues();
         cv.put("participant_id", id);
         cv.put(
            "_plocal",
            ConversationUris.ParticipantChangeFlag.PARTICIPANT_ADDED
               .getValue());
         contentResolver.insert(pendingParticipantsUri, cv);
      }

      // The related room needs to be locally flagged as participants were
      // added.
      ContentValues cv = new ContentValues();
      // The room row is read so that the participants-added bit can be ORed into its existing
      // _rlocal value; any flags already set are kept.
      Cursor roomCursor = contentResolver.query(roomParticipantsUri,
         null, null, null, null);
      if (roomCursor != null) {
         if (roomCursor.moveToFirst()) {
            int rLocal = CursorUtils.getInt(roomCursor,
               "_rlocal");
            String roomId = CursorUtils.getString(roomCursor,
               "room_id");
            boolean isPublic = CursorUtils.getInt(roomCursor,
               "public") == 1;
            cv.put("_rlocal", rLocal
               | ConversationUris.RoomUpdateFlag.PARTICIPANTS_ADDED
               .getValue());
            contentResolver.update(roomParticipantsUri, cv, null, null);
            // The upload is requested only after the room row is updated; if no room row is found,
            // the error is logged and the pending rows inserted above stay in place.
            roomStore.requestUpload();
            trackAddedParticipants(userIds, roomId, isPublic);
         } else {
            logger.error("AddParticipantsFragment",
               "Failed to find room when adding participants.");
         }
         roomCursor.close();
      }
   }

   /**
    * Tracking happens first, then the email lookup runs asynchronously; submit finishes the
    * activity right after this returns, so the callback that adds the users may run after the
    * screen has closed.
    */
   protected void inviteByEmail(List<String> invitedEmails) {
      trackInvites(invitedEmails);
      InviteeRequestCallback callback = new InviteeRequestCallback(this, logger);
      try {
         ChimeClient chimeClient = ((ChimeActivityWithConnection) activity).getChimeClient();
         if (chimeClient != null && chimeClient.isConnected()) {
            chimeClient.getUsersAsync(invitedEmails, callback);
         } else {
            logger.error("AddParticipantsFragment",
                    "Chime Client not connected");
         }
      } catch (ChimeSDKClientNotConnectedException e) {
         logger.error("AddParticipantsFragment", "Chime Client not connected");
      }
   }

   /**
    * Handles the email lookup for an existing room: the users found are marked invited, saved to
    * the roster, and their external IDs are written as pending participants.
    */
   protected static class InviteeRequestCallback implements ChimeClient.ResponseCallback<TimestampedValue<List<UserEntity>>> {
      private AddParticipantsFragment fragment;
      private Logger2 logger;

      public InviteeRequestCallback(AddParticipantsFragment fragment, Logger2 logger) {
         this.fragment = fragment;
         this.logger = logger;
      }

      @Override
      public void onResponse(
         TimestampedValue<List<UserEntity>> response) {
         List<UserEntity> invitedUsers = fragment.handleInviteeUsers(response);
         List<String> newIds = new ArrayList<>();
         // When the response holds no user list, nothing is added.
         if (invitedUsers != null) {
            for (UserEntity entry : invitedUsers) {
               newIds.add(entry.externalId);
            }
            fragment.addParticipantsLocally(newIds);
         }
      }

      @Override
      public void onError(Exception error) {
         logger.error("AddParticipantsFragment",
                 "Failed to request invitee users.", error);
      }
   }

   /**
    * Finishes the activity with the invitees as results, on the UI thread. On an error it is
    * logged and the screen stays open.
    */
   protected static class InvitationsCallback implements ChimeClient.ResponseCallback<TimestampedValue<List<UserEntity>>> {
      private AddParticipantsFragment fragment;
      private Logger2 logger;

      public InvitationsCallback(AddParticipantsFragment fragment, Logger2 logger) {
         this.fragment = fragment;
         this.logger = logger;
      }

      @Override
      public void onResponse(TimestampedValue<List<UserEntity>> response) {
         List<UserEntity> invitedUsers = fragment.handleInviteeUsers(response);
         // Stays empty when the lookup returns no users; the activity still finishes, with only
         // the existing participants and the chip IDs.
         final List<String> newIds = new ArrayList<>();
         if (invitedUsers != null) {
            for (UserEntity entry : invitedUsers) {
               newIds.add(entry.externalId);
            }
         }
         // finishWithResults sets the activity result and finishes, so it is posted to the UI
         // thread.
         fragment.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               fragment.finishWithResults(newIds);
            }
         });
      }

      @Override
      public void onError(Exception error) {
         logger.error("AddParticipantsFragment",
                 "Invitations request failed", error);
      }
   }

   /**
    * The lookup runs off the UI thread. Only a successful call finishes the activity with results;
    * on every failure path the error is logged and the screen stays open.
    */
   protected void sendChimeInvitations(List<String> invitedEmails) {
      // Tracking runs before the connection check, so invite events are recorded even when no
      // request is sent.
      trackInvites(invitedEmails);
      try {
         ChimeClient chimeClient = ((ChimeActivityWithConnection) activity).getChimeClient();
         if (chimeClient != null && chimeClient.isConnected()) {
            chimeClient.getUsersAsync(invitedEmails, new InvitationsCallback(this, logger));
         } else {
            logger.error("AddParticipantsFragment", "Chime Client not connected");
         }
      } catch (ChimeSDKClientNotConnectedException e) {
         logger.error("AddParticipantsFragment", "Chime Client not connected", e);
      }
   }

   /**
    * Sends one event per email to each tracker, then adds the email count to the user's Invites
    * Sent property; an empty list sends no events and adds zero.
    */
   private void trackInvites(List<String> invitedEmails) {
      AppsFlyerTracker appsFlyerTracker = AppsFlyerTracker.getInstance(activity);
      for (String email : invitedEmails) {
         ImmutableMap properties = ImmutableMap.of("Invite Email", email);
         analytics.track("Invite Sent", properties);
         appsFlyerTracker.trackEvent("af_invite", properties);
      }
      analytics.identify(currentUserId);
      analytics.incrementPeopleProperty("Invites Sent", invitedEmails.size());
   }

   /**
    * Room type comes from the room row's public column; one identical Added Participant event is
    * tracked per ID, so three IDs give three events.
    */
   private void trackAddedParticipants(List<String> userIds, String roomId, boolean isPublic) {
      Map<String, String> properties = new HashMap<>();
      properties.put("Room ID", roomId);
      if (isPublic) {
         properties.put("Room Type", "Public Group");
      } else {
         properties.put("Room Type", "Private Group");
      }
      for (String userId : userIds) {
         analytics.track("Added Participant", properties);
      }
      analytics.identify(currentUserId);
   }

   private void finishWithResults(List<String> userIds) {
      // The order is existing participants, then chip user IDs, then resolved invitee IDs; for
      // [a], [b] and [c] the result is [a, b, c]. The cast below holds because the list is created
      // as an ArrayList.
      List<String> newRoomList =
              new ArrayList<>(getParticipantIds());
      newRoomList.addAll(addedUserIds);
      if (userIds != null) {
         newRoomList.addAll(userIds);
      }

      Intent data = new Intent();
      data.putStringArrayListExtra(
              "ROOM_PARTICIPANTS_IDS", (ArrayList<String>) newRoomList);
      // The caller gets the full list under ROOM_PARTICIPANTS_IDS with RESULT_OK.
      activity.setResult(Activity.RESULT_OK, data);
      activity.finish();
   }

   /**
    * Marks every returned user as invited, which changes the entities themselves, and then saves
    * them to the roster; a failed save is only logged, and the users are still returned so callers
    * go on adding them.
    */
   private List<UserEntity> handleInviteeUsers(TimestampedValue<List<UserEntity>> response) {
      List<UserEntity> users = null;
      if (response != null && response.value != null) {
         users = response.value;
         for (UserEntity user : users) {
            user.invited = true;
         }
      }

      if (users == null) {
         logger.error("AddParticipantsFragment",
                 "No users found in invitee user request.");
      } else {
         try {
            SyncUtils syncUtils = new SyncUtils(activity);
            syncUtils.insertUsers(users, currentUserId);
         } catch (PersistenceException e) {
            logger.error("AddParticipantsFragment",
                    "The invitees could not be added to the Roster",
                    e);
         }
      }

      return users;
   }

   /*
    * Handles when the user completes a call to this fragment, which will invite
    * any invitable contacts via email, and add any Chime users to the room.
    */
   protected void submit() {
      // Hide the keyboard.
      inputMethodManager.hideSoftInputFromWindow(
         recipientEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

      // These are the lists last written by the text watcher; the locals share their names with
      // the fields.
      List<String> addedUserIds = getAddedUserIds();
      List<String> invitedEmails = getInvitedEmails();

      /*
       * If this is mode where we're adding participants to a room that already
       * exists, go through the "pending participants" and add them as an
       * internal state change.
       */
      if (!isRoomCreationMode) {
         // For an existing room, chosen users are written locally and emails are looked up, then
         // the activity finishes without waiting for the lookup.
         if (!addedUserIds.isEmpty()) {
            addParticipantsLocally(addedUserIds);
         }
         if (!invitedEmails.isEmpty()) {
            inviteByEmail(invitedEmails);
         }
         activity.finish();
      } else {
         // In creation mode with no invitees the activity finishes at once; otherwise finishing
         // waits for InvitationsCallback.
         if (invitedEmails.isEmpty()) {
            finishWithResults(null);
         } else {
            sendChimeInvitations(invitedEmails);
         }
      }
   }

   /**
    * The {@link SyncManager}.
    */
   protected SyncManager roomStore;

   /**
    * Dagger component that injects this fragment.
    */
   @Component(dependencies = AddParticipantsActivity.AddParticipantsActivityComponent.class, modules = AddParticipantsModule.class)
   public interface AddParticipantsComponent {

      void inject(AddParticipantsFragment fragment);

   }

   /**
    * Declares no bindings of its own.
    */
   @Module
   public class AddParticipantsModule {}

}
