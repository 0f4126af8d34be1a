/*
 * Runs one conversation screen: it shows a room's messages and participants from content-provider
 * cursors, lets the user pick recipients for a new conversation, and sends text, images and files.
 * onActivityCreated injects dependencies, reads the arguments and saved state, and derives the
 * room, message and participant URIs from roomLocalId. It then starts up to three loaders, whose
 * callbacks feed ConversationContentAdapter and the fragment's read, invite and room fields. A
 * send passes through shouldBlockSend, which may first create the room or invite users by email,
 * then inserts a local message row and either sends it on a connected ChimeClient or leaves it to
 * the sync adapter through SyncManager. onResume and onPause pair up the draft, the current-room
 * marker, the broadcast receivers and the room sync task. Nested listeners, tasks and dialogs
 * handle swipes on failed sends and attachments, and upload, download and retry flows.
 */
package com.cytaza.chime.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.android.ex.chips.RecipientEditTextView;
import com.android.ex.chips.RecipientEntry;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.RateLimiter;
import com.cytaza.chime.ToolbarCallbacks;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.ChimeActivityWithConnection;
import com.cytaza.chime.activities.ConversationActivity;
import com.cytaza.chime.activities.PhotoPreviewActivity;
import com.cytaza.chime.adapters.ConversationContentAdapter;
import com.cytaza.chime.adapters.SearchAdapter;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.AppsFlyerTracker;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.common.store.TextFormatter;
import com.cytaza.chime.common.store.TimeUtils;
import com.cytaza.chime.model.EntryPoint;
import com.cytaza.chime.model.InteractionInfoModel;
import com.cytaza.chime.model.PresenceCache;
import com.cytaza.chime.model.RecipientFilter;
import com.cytaza.chime.listeners.RecipientSelectedListener;
import com.cytaza.chime.listeners.SwipeCallbackAdapter;
import com.cytaza.chime.notifications.CurrentRoom;
import com.cytaza.chime.notifications.InboxNotifier;
import com.cytaza.chime.notifications.BroadcastSender;
import com.cytaza.chime.PermissionRequests;
import com.cytaza.chime.persistence.exception.PersistenceException;
import com.cytaza.chime.persistence.util.SyncManager;
import com.cytaza.chime.sync.DownloadTarget;
import com.cytaza.chime.sync.DownloadInitiatorTask;
import com.cytaza.chime.sync.RoomContentsResponseProcessor;
import com.cytaza.chime.sync.DownloadMonitorTask;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.entity.ChatRoom;
import com.cytaza.chime.sdk.entity.ConversationType;
import com.cytaza.chime.sdk.entity.PresenceEntity;
import com.cytaza.chime.sdk.entity.UserEntity2;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKConnectFailedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestFailedException;
import com.cytaza.chime.sdk.util.ChimeUtils;
import com.cytaza.chime.utils.AttachmentHelper;
import com.cytaza.chime.utils.RoomViewTracker;
import com.cytaza.chime.utils.ChipAvatarLoader;
import com.cytaza.chime.utils.DraftManager;
import com.cytaza.chime.utils.ExifUtils;
import com.cytaza.chime.utils.GroupUtils;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.MessageUriUtil;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.PermissionUtils;
import com.cytaza.chime.utils.RoomCreator;
import com.cytaza.chime.utils.RosterOperationsHelper;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.UriUtils;
import com.cytaza.chime.utils.ViewUtils;
import com.cytaza.chime.views.ChimeRecipientEditTextView;
import com.cytaza.chime.views.ChimeToolbar;
import com.cytaza.chime.views.rows.AttachmentMessageRow;
import com.cytaza.chime.views.rows.BaseMessageRow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Implements the permission callback so that results for contactsRequestCode, storageRequestCode
 * and cameraRequestCode come back to onRequestPermissionsResult on this fragment.
 */
public class ConversationContentFragment extends Fragment
    implements android.support.v13.app.FragmentCompat.OnRequestPermissionsResultCallback {

  /**
   * Supplies the organization name and invite call-to-action state for the hint, the group
   * participant limit for recipient checks, and the encryption requirement used by
   * AttachmentStatus.validate.
   */
  AppPreferences settings;

  protected ChimeToolbar.ToolbarContent toolbarTitleSetter;
  protected RosterUris messageUris;
  private AttachmentUris attachmentUris;

  Logger2 logger;

  /**
   * Used for room-row existence checks, MIME type lookups with a fallback, roster inserts, room
   * record updates and deleting temporary camera files.
   */
  SyncUtils roster;

  /**
   * Lazy, so the MimeTypeMap is first requested only when an image attachment needs a file
   * extension in sendAttachment.
   */
  dagger.Lazy<MimeTypeMap> mimeTypeProvider;

  /**
   * A Provider rather than one instance, because startRoomSync executes a new DownloadMonitorTask
   * each time and an AsyncTask instance can be executed only once.
   */
  javax.inject.Provider<DownloadMonitorTask> roomSyncTaskProvider;

  /**
   * Used only by cancelDownload to remove an entry from the system DownloadManager.
   */
  dagger.Lazy<DownloadManager> downloadManagerProvider;

  /**
   * Supplies a fresh DownloadInitiatorTask for each retryDownload call, for the same
   * single-execution reason as roomSyncTaskProvider.
   */
  javax.inject.Provider<DownloadInitiatorTask> downloadTaskProvider;

  /**
   * Checks non-image attachments and reports back through AttachmentListener, which turns an
   * accepted file into an upload message.
   */
  dagger.Lazy<AttachmentHelper> attachmentCopierProvider;

  /**
   * Queried only in buildMessageProperties, to add the individual recipient's presence to the
   * sent-message analytics.
   */
  PresenceCache presenceStore;

  ContentResolver contentResolver;

  /**
   * Records rooms opened and public groups joined from the recipient autocomplete list.
   */
  RoomViewTracker autoCompleteTracker;

  MixpanelTracker analytics;

  /**
   * Set once all the messages of the room have been read.
   */
  private boolean allMessagesRead;

  /**
   * Registered with localBroadcastManager in onResume and unregistered in onPause, so they receive
   * events only while the screen is in the foreground.
   */
  protected BroadcastReceiver roomLeaveReceiver;
  protected BroadcastReceiver typingReceiver;
  protected SwipeRefreshLayout swipeRefreshLayout;

  /**
   * A local broadcast manager used to register for room leave and typing updates.
   */
  protected LocalBroadcastManager localBroadcastManager;
  /**
   * Match the "ROOM_LEAVE" and "TYPING_UPDATE" local broadcasts that RoomLeaveReceiver and
   * TypingBroadcastReceiver handle.
   */
  protected IntentFilter roomLeaveFilter;
  protected IntentFilter typingFilter;
  protected ConversationUris roomUris;
  /**
   * Holds a ConversationType name; it is filled from the arguments by isPartnerActive, from cursor
   * columns by the messages loader, or directly when a room is created.
   */
  protected String roomType;
  /**
   * The partner in an individual room, set by createRoomForRecipients or the participants loader
   * and used for the presence property in analytics.
   */
  protected String recipientChimeId;
  /**
   * Stays null until a room is known; updateRecentMessage and markMessagesRead write to it, so it
   * must be set before any message is sent or marked read.
   */
  protected Uri roomUri;
  /**
   * Source of the attachment being sent: the picker's content URI, the camera output set in
   * launchCamera, or the value restored from saved state. The pick methods clear it first.
   */
  protected Uri attachmentUri;
  /**
   * This flag indicates whether the attached file comes from the camera.
   */
  protected boolean attachmentFromCamera;
  /**
   * Id passed to ChimeClient calls and analytics; differs from roomLocalId, which is the last path
   * segment of the local room URI.
   */
  protected String roomChimeId;
  protected String roomLocalId;
  /**
   * From the USER_ID argument; when present it becomes the first entry of participantsChimeIds and
   * makes isNewConversation return false.
   */
  protected String userChimeId;
  /**
   * The signed-in user from AccountUtils; saved and restored so it survives recreation, and used
   * to tell the user's own messages and participant rows from others.
   */
  protected String currentUserChimeId;
  protected String currentDomainName;
  /**
   * From the INVITE_ONLY argument; switches the screen to invite mode, with a canned message, the
   * invite hint and no group button.
   */
  protected boolean inviteOnly;
  /**
   * Optional prefill from the MESSAGE_URI_DETAILS argument, applied once by applyMessageDetails to
   * the recipient chips, message text and subject.
   */
  protected MessageUriUtil.MessageUriDetails messageUriDetails;
  /**
   * Taken from the room's "public" column by the messages loader; only buildMessageProperties
   * reads it, to tell public groups from private ones.
   */
  protected boolean publicRoom;
  /**
   * Recipients for a new conversation: the USER_ID argument, chip lookup keys set by
   * RecipientTextWatcher, or externalIds added by addParticipants. createRoomForRecipients reads
   * it to pick an individual or a group room.
   */
  protected ArrayList<String> participantsChimeIds;
  /**
   * Display names of chips that have no lookup key; when non-empty, syncRoomIfNeededOrInvite
   * starts InviteUsersTask with them instead of creating the room directly.
   */
  protected ArrayList<String> inviteeEmails;
  /**
   * Title passed to createGroupRoom; set from the message URI details or read back under
   * "extraRoomSubject" in restoreState.
   */
  protected String roomSubject;
  /**
   * Set by the participants loader when a private group still has unverified members;
   * shouldBlockSend then shows the group already-invited dialog.
   */
  private boolean groupInvited;
  /**
   * Set by the participants loader when the individual partner is unverified; shouldBlockSend then
   * shows the individual already-invited dialog.
   */
  private boolean individualInvited;
  /**
   * True right after a room is created, chosen or a pick is cancelled; while true, shouldBlockSend
   * skips the already-invited dialogs, and the participants loader resets it once it prepares an
   * invite dialog.
   */
  private boolean roomResolved;
  /**
   * Set when createRoomForRecipients finds an existing room with an unverified partner;
   * shouldBlockSend consumes it once, clearing it and showing the already-invited dialog.
   */
  private boolean newRoomPending;
  protected InputMethodManager inputMethodManager;
  protected Uri messagesUri;
  protected Uri participantsUri;
  protected ConversationContentAdapter contentAdapter;
  protected SearchAdapter recipientAdapter;
  protected RecipientFilter recipientSuggestions;
  protected View emptyView;
  protected View participantsInputContainer;
  protected View newMessageInputContainer;
  protected View addGroupButton;
  protected ImageButton newMessageButton;
  protected ChimeRecipientEditTextView recipientEditText;
  protected EditText newMessageInput;
  protected ImageButton attachmentButton;
  protected LinearLayout inviteHintContainer;
  protected TextView inviteCallToAction;
  protected TextView inviteHint;
  /**
   * requestUpload and requestDownload on this object hand pending local changes to the sync side
   * after messages, read marks or uploads are written.
   */
  protected SyncManager persistenceDb;
  /**
   * Resolves contacts by email and lists the installed domains for applyMessageDetails and
   * findGuestUsers.
   */
  protected RosterOperationsHelper userPrefs;
  /**
   * Stores message ids that are currently being downloaded so we don't initiate concurrent
   * downloads.
   */
  @SuppressWarnings("FieldCanBeLocal")
  private final Set<String> pendingDownloads = new HashSet<>();

  /**
   * Notified with the local room id and the room type whenever openRoomAndFetch switches to a
   * room; null when the activity is not a ToolbarCallbacks.
   */
  protected ToolbarCallbacks.TitleListener conversationListener;
  protected ToolbarCallbacks.SubtitleListener sidebarListener;

  /**
   * Holds the time_stamp string of the first row of the messages cursor; RoomRefreshListener
   * parses it as milliseconds and uses it as the upper bound when fetching older messages.
   */
  private String pendingRoomId;
  /**
   * Participant rows minus one, set by the participants loader; 0 means unknown, and
   * buildMessageProperties and trackAttachmentSent then fall back to the size of
   * participantsChimeIds.
   */
  protected int participantCount;
  protected RecyclerView conversationRecycler;
  protected LinearLayoutManager layoutManager;
  protected ActionBar actionBar;
  /**
   * Snapshot built on each messages load; markMessagesRead does nothing but log until the first
   * load has set it.
   */
  protected ReadState readState;

  /**
   * Created lazily on the first typing event and reused, so each new event restarts the same 6000
   * ms countdown.
   */
  private CountDownTimer typingTimer;
  /**
   * Set only by InviteUsersTask when adding invitees fails; ConnectionListener.onConnected then
   * repeats the invite with inviteeEmails.
   */
  private boolean inviteRetryNeeded;
  /**
   * False until the first messages load has scrolled to the first unread row; before that
   * ScrollMarkReadListener ignores scrolling, and afterwards loads keep the list pinned to the
   * bottom instead.
   */
  private boolean initialScrollDone;
  /**
   * Kept so that a camera permission granted later can call launchCamera with the same view that
   * started the request.
   */
  private View attachFromCameraView;
  private DownloadMonitorTask roomSyncTask;
  private View createConversationContainer;
  private View loadingView;
  /**
   * Added in onResume and removed in onPause, so at most one instance is attached to
   * recipientEditText at a time.
   */
  private RecipientTextWatcher recipientTextWatcher;

  protected String getRoomType() {
    return roomType;
  }

  protected void setRoomType(String roomType) {
    this.roomType = roomType;
  }

  protected String getRoomChimeId() {
    return roomChimeId;
  }

  protected void setRoomChimeId(String roomChimeId) {
    this.roomChimeId = roomChimeId;
  }

  protected String getRoomLocalId() {
    return roomLocalId;
  }

  protected void setRoomLocalId(String roomLocalId) {
    this.roomLocalId = roomLocalId;
  }

  protected void setPublicRoom(boolean publicRoom) {
    this.publicRoom = publicRoom;
  }

  protected boolean isGroupInvited() {
    return groupInvited;
  }

  protected void setGroupInvited(boolean groupInvited) {
    this.groupInvited = groupInvited;
  }

  protected boolean isIndividualInvited() {
    return individualInvited;
  }

  protected void setIndividualInvited(boolean individualInvited) {
    this.individualInvited = individualInvited;
  }

  protected boolean isRoomResolved() {
    return roomResolved;
  }

  protected void setRoomResolved(boolean roomResolved) {
    this.roomResolved = roomResolved;
  }

  protected boolean isNewRoomPending() {
    return newRoomPending;
  }

  protected void setNewRoomPending(boolean newRoomPending) {
    this.newRoomPending = newRoomPending;
  }

  protected ArrayList<String> getInviteeEmails() {
    return inviteeEmails;
  }

  protected void setInviteeEmails(ArrayList<String> inviteeEmails) {
    this.inviteeEmails = inviteeEmails;
  }

  protected String getPendingRoomId() {
    return pendingRoomId;
  }

  protected void setPendingRoomId(String pendingRoomId) {
    this.pendingRoomId = pendingRoomId;
  }

  /**
   * Returns the invite dialog built by setRoomTitleDialog or showGroupInviteDialog, or null once
   * DismissDialogListener has cleared it; the insert methods show it after an attachment is added.
   */
  public AlertDialog getAlertDialog() {
    return alertDialog;
  }

  private AlertDialog alertDialog;

  protected RecipientFilter getRecipientSuggestions() {
    return recipientSuggestions;
  }

  protected ArrayList<String> getParticipantsChimeIds() {
    return participantsChimeIds;
  }

  protected void setParticipantsChimeIds(ArrayList<String> participantsChimeIds) {
    this.participantsChimeIds = participantsChimeIds;
  }

  protected String getCurrentUserChimeId() {
    return currentUserChimeId;
  }

  protected void setParticipantCount(int participantCount) {
    this.participantCount = participantCount;
  }

  protected void setRecipientChimeId(String recipientChimeId) {
    this.recipientChimeId = recipientChimeId;
  }

  /**
   * This state is kept in case the user backgrounds the app while in the process of sending a file
   * attachment.
   */
  private SendMode sendMode = SendMode.NOTHING_PRESSED;

  /**
   * Ordinals of three distinct constants of one enum, so the three request codes never equal each
   * other and onRequestPermissionsResult can tell them apart.
   */
  public static final int contactsRequestCode =
      PermissionRequests.Permission.ConversationContentFragmentContacts.ordinal();
  public static final int storageRequestCode =
      PermissionRequests.Permission.ConversationContentFragmentStorage.ordinal();
  public static final int cameraRequestCode =
      PermissionRequests.Permission.ConversationContentFragmentCamera.ordinal();

  /**
   * Sets the attachment that will be sent.
   */
  public void setAttachmentUri(Uri attachmentUri) {
    // Only stores the URI; launchCamera calls it with the output file before the camera starts, so
    // the result handler already knows where the photo went.
    this.attachmentUri = attachmentUri;
  }

  protected void applyBackgroundResource(View view, int backgroundResId) {
    // A missing drawable raises NotFoundException, which is swallowed so the view keeps its
    // current background rather than crashing the screen.
    try {
      view.setBackgroundResource(backgroundResId);
    } catch (Resources.NotFoundException exception) {
      // keep the current background when the resource is not available
    }
  }

  /**
   * Wraps getString so the nested static classes can resolve strings through the fragment instance
   * they hold.
   */
  protected String getResourceString(int resourceId) {
    return getString(resourceId);
  }

  protected Bundle getFragmentArguments() {
    return getArguments();
  }

  protected MessagesLoaderCallbacks createMessagesLoader(Uri roomMessagesUri) {
    // Returns null when there is no URI; the matching start method ignores null, so callers can
    // chain create and start without checking.
    return roomMessagesUri != null
        ? new MessagesLoaderCallbacks(this, roomMessagesUri, currentUserChimeId, logger)
        : null;
  }

  protected void startMessagesLoader(MessagesLoaderCallbacks messageLoaderCallbacks) {
    if (messageLoaderCallbacks != null) {
      // Loader ids 0, 1 and 2 separate messages, participants and room; initLoader reuses a loader
      // already registered under the same id instead of starting a new one.
      getLoaderManager().initLoader(0, null, messageLoaderCallbacks);
    }
  }

  protected ParticipantsLoaderCallbacks createParticipantsLoader(Uri participantsUri) {
    return participantsUri != null
        ? new ParticipantsLoaderCallbacks(this, participantsUri, currentUserChimeId, logger)
        : null;
  }

  protected void startParticipantsLoader(ParticipantsLoaderCallbacks participantsLoaderCallbacks) {
    if (participantsLoaderCallbacks != null) {
      // Uses id 1, so the participants query runs alongside the messages loader without replacing
      // it.
      getLoaderManager().initLoader(1, null, participantsLoaderCallbacks);
    }
  }

  protected RoomLoaderCallbacks createRoomLoader(String roomId) {
    // Checks the roomUri field, not the roomId argument, so callers must set roomUri first, as
    // resetRoomUris and inviteUsers do.
    return roomUri != null ? new RoomLoaderCallbacks(this, roomId, logger) : null;
  }

  protected void startRoomLoader(RoomLoaderCallbacks roomLoaderCallbacks) {
    if (roomLoaderCallbacks != null) {
      // The loading view is shown before the room query starts; only the join-flag handling in
      // RoomLoaderCallbacks reacts to the result.
      showLoading();
      getLoaderManager().initLoader(2, null, roomLoaderCallbacks);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_conversation_content, container, false);
    // The adapter is created here, before onActivityCreated, because the loaders started there
    // swap cursors into it.
    contentAdapter = new ConversationContentAdapter(container.getContext());
    conversationRecycler = (RecyclerView) view.findViewById(R.id.conversation_content_fragment_interactions);
    layoutManager = new LinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false);
    // Stacking from the end keeps a short conversation against the input at the bottom, like a
    // chat list.
    layoutManager.setStackFromEnd(true);
    conversationRecycler.setLayoutManager(layoutManager);
    conversationRecycler.setAdapter(contentAdapter);
    // Marks messages read when the user settles at the bottom of the list after the initial
    // scroll.
    conversationRecycler.addOnScrollListener(new ScrollMarkReadListener(this));

    return view;
  }

  private ConversationComponent component;

  private ConversationComponent buildComponent() {
    // Builds the component once and caches it, so repeated calls inject from the same graph.
    if (component == null) {
      component = ConversationFragmentComponent.builder()
          .setComponent(ComponentUtils.getComponent(getActivity(), ConversationActivity.ConversationComponent.class))
          .setModule(new ComponentModule())
          .build();
    }

    return component;
  }

  /**
   * Passed to the component builder as its module; it declares no members of its own.
   */
  @SuppressWarnings("ReturnOfInnerClass")
  public class ComponentModule {}

  /**
   * Injects the dependencies of the ConversationContentFragment.
   */
  public interface ConversationComponent {

    void inject(ConversationContentFragment conversationContentFragment);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Runs before any use of the fields this class reads but never assigns, such as logger,
    // roster, settings, analytics and contentResolver.
    buildComponent().inject(this);

    // Toolbar listeners are fetched only from a ToolbarCallbacks activity; otherwise they stay
    // null, and the code that uses toolbarTitleSetter and conversationListener checks for null.
    if (isAdded() && getActivity() instanceof ToolbarCallbacks) {
      toolbarTitleSetter = ((ToolbarCallbacks) getActivity()).getToolbarListener();
      conversationListener = ((ToolbarCallbacks) getActivity()).getTitleListener();
      sidebarListener = ((ToolbarCallbacks) getActivity()).getSubtitleListener();

      // The swipe callback calls sidebarListener for image rows, so it is attached only in this
      // branch, where that listener has been obtained.
      ViewUtils.attachTapListener(conversationRecycler, new MessageSwipeCallback(sidebarListener, this));
    }

    // Receivers and filters are built here but registered only in onResume, which matches onPause
    // unregistering them.
    localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

    roomLeaveReceiver = new RoomLeaveReceiver(this);
    typingReceiver = new TypingBroadcastReceiver(this);
    roomLeaveFilter = new IntentFilter();
    roomLeaveFilter.addAction("ROOM_LEAVE");
    typingFilter = new IntentFilter();
    typingFilter.addAction("TYPING_UPDATE");

    // The URI helpers get the application context, so they do not hold on to the activity.
    Context appCtx = getActivity().getApplicationContext();
    roomUris = new ConversationUris(appCtx);
    messageUris = new RosterUris(appCtx);
    attachmentUris = new AttachmentUris(appCtx);

    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    userPrefs = new RosterOperationsHelper(getActivity());
    persistenceDb = SyncManager.getInstance(getActivity());
    // The lists exist before readArguments, which appends userChimeId, and before restoreState,
    // which may replace them with saved lists.
    participantsChimeIds = new ArrayList<>();
    inviteeEmails = new ArrayList<>();

    // Order matters: views are bound first, then arguments are read, saved state overrides them,
    // and only then are the URIs derived from the final roomLocalId and the hint and prefill
    // applied.
    bindViews();
    readArguments();
    restoreState(savedInstanceState);
    // Recomputes roomUri, messagesUri and participantsUri; all three stay null for a new
    // conversation with no local room id.
    resetRoomUris();
    updateInviteHint();
    applyMessageDetails();

    // The room loader runs only for an existing local room; for a new conversation there is no row
    // to watch for the join flag.
    if (!TextUtils.isEmpty(roomLocalId)) {
      startRoomLoader(createRoomLoader(roomLocalId));
    }

    // Without both URIs there is nothing to load, so the empty view is shown until a room is
    // created or opened.
    if (messagesUri != null && roomUri != null) {
      startMessagesLoader(createMessagesLoader(messagesUri));
    } else {
      setEmptyState(true);
    }

    // Fills participantCount, partner details and invite state from the participants table once
    // the cursor arrives.
    if (participantsUri != null) {
      startParticipantsLoader(createParticipantsLoader(participantsUri));
    }
    applyBackgroundResource(newMessageButton,
        R.drawable.selectable_circle_orange_button_bg);
    swipeRefreshLayout.setColorSchemeResources(R.color.chime_orange);

    // Pull-to-refresh is wired only when the server room id is known; openRoomAndFetch wires it
    // later for rooms that are opened afterwards.
    if (!TextUtils.isEmpty(roomChimeId)) {
      swipeRefreshLayout.setOnRefreshListener(new RoomRefreshListener(this, roomChimeId));
    }

    newMessageButton.setOnClickListener(new SendButtonListener(this, newMessageInput));

    addGroupButton.setOnClickListener(new NewGroupClickListener(this));

    attachmentButton.setOnClickListener(new AttachButtonListener(this));

    // Sets the initial enabled state and tint before the watcher starts reacting to edits.
    updateSendButtonState();
    newMessageInput.addTextChangedListener(new TypingWatcher(this));

    recipientEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

    // The filter gets the current user, domain and invite mode so suggestions exclude the user and
    // follow the invite restrictions.
    recipientSuggestions = new RecipientFilter((ChimeActivityWithConnection) getActivity(),
        contentResolver, currentUserChimeId, currentDomainName, inviteOnly);
    recipientAdapter = new SearchAdapter(getActivity(), recipientSuggestions, true);
    recipientEditText.setAdapter(recipientAdapter);
    // Rejects user suggestions once the participant limit is reached; room and roster suggestions
    // pass.
    recipientEditText.setOnValidateItemListener(new RecipientValidator(this));
    recipientEditText.setOnItemClickListener(
        new RecipientItemClickListener(this, recipientEditText, roster, logger, currentUserChimeId));

    recipientEditText.setOnChipCreatedListener(new RecipientSelectedListener(recipientEditText, recipientAdapter));
  }

  @Override
  public void onResume() {
    super.onResume();
    logger.debug("ConversationContentFragment", "onResume");

    final Activity activity = getActivity();

    // A stored local id with no matching row means the room is gone, so the activity is finished
    // and the setup below is skipped through the isFinishing check.
    if (!Strings.isNullOrEmpty(roomLocalId) && !roster.hasRows(roomUris.getRoomUri(roomLocalId))) {
      // this room may have been deleted
      activity.finish();
    }

    // Everything here is undone in onPause: the watcher, the draft, the current-room marker, the
    // receivers and the room sync.
    if (!activity.isFinishing()) {
      updateRecipientUi();
      // A fresh watcher is built on each resume so it captures the current inviteOnly, action bar
      // and toolbar setter values.
      recipientTextWatcher = new RecipientTextWatcher(this, newMessageInputContainer,
          newMessageInput, addGroupButton, inviteOnly, actionBar, toolbarTitleSetter);
      recipientEditText.addTextChangedListener(recipientTextWatcher);

      // restore the draft
      new DraftManager(newMessageInput, roomUris, contentResolver)
          .loadDraft(roomLocalId);

      // Records the open room globally while the screen is visible; onPause clears it again.
      CurrentRoom.getInstance().setRoomId(roomLocalId);
      localBroadcastManager.registerReceiver(roomLeaveReceiver, roomLeaveFilter);
      localBroadcastManager.registerReceiver(typingReceiver, typingFilter);
      // Starts the room's DownloadMonitorTask; cancelled in onPause and restarted by retryDownload
      // after a download is queued.
      startRoomSync();
    }

  }

  @Override
  public void onPause() {
    logger.debug("ConversationContentFragment", "onPause");

    // Cancels before the rest of the teardown so the monitor task does not keep running while the
    // screen is paused.
    cancelRoomSync();

    // Removing the watcher keeps it from reacting to chip changes while paused and prevents a
    // second copy from being attached on the next resume.
    if (recipientTextWatcher != null) {
      recipientEditText.removeTextChangedListener(recipientTextWatcher);
      recipientTextWatcher = null;
    }

    // save the draft
    new DraftManager(newMessageInput, roomUris, contentResolver).saveDraft(roomLocalId);
    // Clears the marker set in onResume.
    CurrentRoom.getInstance().clearRoomId();

    if (localBroadcastManager != null) {
      localBroadcastManager.unregisterReceiver(roomLeaveReceiver);
    }

    if (localBroadcastManager != null) {
      localBroadcastManager.unregisterReceiver(typingReceiver);
    }

    // Hides the keyboard so it does not stay open over the next screen.
    if (inputMethodManager != null) {
      inputMethodManager.hideSoftInputFromWindow(newMessageInput.getWindowToken(), 0);
    }

    // Records the read position before leaving, then asks for an upload so the read mark and the
    // saved draft reach the sync side.
    markMessagesRead();
    persistenceDb.requestUpload();

    super.onPause();
  }

  @Override
  public void onDestroy() {
    contentAdapter.release();
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Keys mirror restoreState; empty values are skipped so that restoreState keeps the values
    // that came from the arguments.
    if (attachmentUri != null) {
      outState.putString("attachmentUri", attachmentUri.toString());
    }

    if (!TextUtils.isEmpty(roomLocalId)) {
      outState.putString("extraRoomLocalId", roomLocalId);
    }

    if (!TextUtils.isEmpty(userChimeId)) {
      outState.putString("extraUserChimeId", userChimeId);
    }

    if (!TextUtils.isEmpty(currentUserChimeId)) {
      outState.putString("extraCurrentUserChimeId", currentUserChimeId);
    }

    // Lists are saved only when non-empty; an empty list is rebuilt from the arguments on restore.
    if (!participantsChimeIds.isEmpty()) {
      outState.putStringArrayList("extraParticipantsChimeIds", participantsChimeIds);
    }

    if (!inviteeEmails.isEmpty()) {
      outState.putStringArrayList("extraInviteesEmails", inviteeEmails);
    }

    // Written unconditionally, so after recreation restoreState always has the camera flag and the
    // send mode, which default to false and NOTHING_PRESSED.
    outState.putBoolean("attachmentFromCamera", attachmentFromCamera);
    outState.putString("sendMode", sendMode.name());

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    logger.debug("ConversationContentFragment", "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);

    Intent intent;

    // 1100 is the request code used by pickAttachment, launchCamera and pickFile, so this branch
    // handles every attachment source.
    if (requestCode == 1100) {

      if (resultCode == Activity.RESULT_OK) {
        // For a camera result attachmentUri already holds the output file set in launchCamera;
        // only a picker result takes its URI from the returned intent.
        attachmentFromCamera = IntentUtils.isCameraResult(requestCode, resultCode, data);
        if (!attachmentFromCamera) {
          attachmentUri = data != null ? data.getData() : null;
        }
        // Storage permission matters only for non-camera URIs on external storage; see
        // needsStoragePermission.
        if (!needsStoragePermission()) {
          if (attachmentFromCamera) {
            // Camera photos skip the preview and go straight to sending.
            sendPendingAttachment();
          } else if (AttachmentHelper.isImageMimeType(roster.getMimeTypeOr(attachmentUri, "application/octet-stream"))) {
            intent = new Intent(getActivity(), PhotoPreviewActivity.class);
            intent.putExtra("PHOTO_PREVIEW_TOOLBAR_TITLE",
                ((ConversationActivity) getActivity()).getToolbar()
                    .getTitle().toString());

            if (attachmentUri == null) {
              // Without a content uri the preview cannot be shown, so an error is shown instead
              Snackbar.make(emptyView,
                  R.string.conversation_content_fragment_image_loading_failure,
                  Snackbar.LENGTH_LONG).show();
            } else {
              intent.putExtra("PHOTO_PREVIEW_IMAGE_URI", UriUtils.uriToString(attachmentUri));
              // The preview returns with request code 1200; RESULT_OK there sends the attachment.
              startActivityForResult(intent, 1200);
            }
          } else {
            sendPendingAttachment();
          }
        } else if (!PermissionUtils.isDeniedPermanently(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
          PermissionUtils.requestPermissionsFromFragment(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE,
              this, R.string.conversation_content_fragment_image_permission_request_explanation, storageRequestCode);
        } else {
          showStoragePermissionError();
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        setRoomResolved(true);
        sendMode = SendMode.NOTHING_PRESSED;
      }

    } else if (requestCode == 1200) {
      if (resultCode == Activity.RESULT_OK) {
        sendPendingAttachment();
      }

      if (resultCode == 1111) {
        // The photo preview was not able to load the image
        Snackbar.make(emptyView,
            R.string.conversation_content_fragment_image_loading_failure,
            Snackbar.LENGTH_LONG).show();
      }
    } else if (requestCode == 1300 && resultCode == Activity.RESULT_OK) {
      roomType = ConversationType.GROUP.name();
      roomChimeId = data.getStringExtra("ROOM_CHIME_ID");
      Uri room = (Uri) data.getParcelableExtra("ROOM_URI");
      if (room != null) {
        // The local room id is the last path segment of the returned URI; all three room URIs and
        // roomLocalId derive from it.
        roomUri = roomUris.getRoomUri(room.getLastPathSegment());
        participantsUri = roomUris.getRoomParticipantsUri(room.getLastPathSegment());
        roomLocalId = room.getLastPathSegment();
        roomResolved = true;
        openRoom(getActivity(), roomChimeId, roomType, room);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the first permission and result of each response are checked; responses with empty
    // arrays fall through to the log branch.
    if (requestCode == storageRequestCode && permissions.length > 0 && grantResults.length > 0
        && Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])) {
      boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
      logger.debug("ConversationContentFragment",
          "Storage permission was " + (granted ? "granted" : "denied"));

      if (granted) {
        sendPendingAttachment();
      } else {
        showStoragePermissionError();
      }
    } else if (requestCode == cameraRequestCode && permissions.length > 0 && grantResults.length > 0
        && Manifest.permission.CAMERA.equals(permissions[0])) {
      boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
      logger.debug("ConversationContentFragment",
          "Camera permission was " + (granted ? "granted" : "denied"));

      if (granted) {
        // Relaunches the camera with the bottom-sheet view kept when the request started.
        launchCamera(attachFromCameraView);
      } else {
        showCameraPermissionError();
      }
    } else if (requestCode != contactsRequestCode) {
      logger.debug("ConversationContentFragment", "Received an unrecognizable permissions response");
    }
  }

  protected void updateInviteHint() {
    // In invite mode the hint names the organization or a domain, and the message box is prefilled
    // with a canned invite text.
    if (inviteOnly) {
      String domain = settings.getOrganizationName();
      if (Strings.isNullOrEmpty(domain)) {
        // Falls back to the domains table, using it only when it holds exactly one row; with two
        // or more rows the domain stays empty and the generic hint is shown.
        Cursor cursor = contentResolver.query(
            messageUris.getDomainsUri(), null, null, null, null);
        if (cursor != null) {
          domain =
              cursor.getCount() == 1 && cursor.moveToFirst() ? CursorUtils.getString(cursor, "domain") : domain;
          cursor.close();
        }
      }
      if (Strings.isNullOrEmpty(domain)) {
        inviteHint.setText(R.string.invite_hint_detail);
      } else {
        inviteHint.setText(getString(R.string.invite_hint_detail_format, domain));
      }
      // This prefill runs before applyMessageDetails, so prefilled text from the message URI
      // replaces it.
      newMessageInput.setText(R.string.conversation_content_fragment_invite_canned_message);
    }

    // The call-to-action shows only when the stored state equals 1; any other value hides it.
    boolean cta = settings.getInviteCallToActionState() == 1;

    inviteHintContainer.setVisibility(inviteOnly ? View.VISIBLE : View.GONE);
    inviteCallToAction.setVisibility(cta ? View.VISIBLE : View.GONE);
  }

  private boolean needsStoragePermission() {
    // Camera files never need the permission; other URIs need it only when they point to external
    // storage and READ_EXTERNAL_STORAGE is not yet granted.
    return !attachmentFromCamera && UriUtils.isExternalStorageUri(attachmentUri)
        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
  }

  private void showStoragePermissionError() {
    Snackbar
        .make(attachmentButton,
            R.string.conversation_content_fragment_image_permission_missing_error,
            Snackbar.LENGTH_LONG)
        .show();
  }

  private void showCameraPermissionError() {
    Snackbar.make(attachmentButton,
        R.string.conversation_content_fragment_camera_permission_missing_error,
        Snackbar.LENGTH_LONG).show();
  }

  void syncRoomIfNeeded() {

    // Nothing is synced for a room that has no URI yet or for an individual room whose partner is
    // deactivated.
    if (roomUri != null && isPartnerActive()) {
      // Reads the server room id and the fetch flag; a non-zero _fetch_needed means the room's
      // contents were never fully downloaded.
      String[] projection = new String[]{"room_id", "_fetch_needed"};
      String cursorRoomId;
      boolean fetchNeeded;
      Cursor cursor = contentResolver.query(roomUri, projection, null, null, null);

      if (cursor != null) {
        if (cursor.moveToFirst()) {
          cursorRoomId = CursorUtils.getString(cursor, "room_id");
          fetchNeeded = CursorUtils.getInt(cursor, "_fetch_needed") != 0;
          // A room that needs fetching is downloaded whole; otherwise only messages newer than the
          // latest stored one are requested.
          if (fetchNeeded) {
            fetchRoom(cursorRoomId);
          } else if (messagesUri != null) {
            // Takes the newest message flagged continuous; locally inserted messages set
            // continuous to false, so they do not move the catch-up starting point.
            Cursor messagesCursor = contentResolver.query(messagesUri, new String[]{"time_stamp"},
                "continuous <> 0", null, "time_stamp desc");

            if (messagesCursor != null) {

              if (messagesCursor.moveToFirst()) {
                long mostRecentMsgTimeStamp = CursorUtils.getLong(messagesCursor, "time_stamp");
                // A null toStamp leaves the range open-ended, so the fetch covers everything since
                // the newest continuous message.
                fetchMissingMessages(cursorRoomId, new Date(mostRecentMsgTimeStamp), null);
              }
              messagesCursor.close();
            }
          }
        }
        cursor.close();
      }
    }
  }

  void fetchRoom(final String roomId) {
    // Without a server room id the contents request cannot be made, so this returns early.
    if (Strings.isNullOrEmpty(roomId)) {
      logger.warning("ConversationContentFragment", "No room Id found, can't fetch");
      return;
    }

    final ChimeActivityWithConnection activity = (ChimeActivityWithConnection) getActivity();

    if (activity == null) {
      // An activity is required to create this processor
      logger.wtf("ConversationContentFragment", "Not attached to activity during initial fetch.");
    } else {
      ChimeClient chimeClient = activity.getChimeClient();

      if (chimeClient == null) {
        logger.debug("ConversationContentFragment", "Chime client is not available, can't fetch");
      } else {
        try {
          // The processor is given the application context, so it does not hold the activity while
          // the response is pending.
          chimeClient.getRoomContentsAsync(roomId, new RoomContentsResponseProcessor(activity.getApplicationContext(), roomId));
        } catch (ChimeSDKClientNotConnectedException e) {
          logger.warning("ConversationContentFragment", "Chime client is not connected", e);
        }
      }

    }
  }

  private boolean isPartnerActive() {
    // roomType may still be null before the first load, so it is read from the ROOM_TYPE argument
    // and cached.
    if (roomType == null) {
      roomType = getArguments().getString("ROOM_TYPE");
    }

    // Only individual rooms are checked; groups and unknown types fall through to true.
    if ((ConversationType.INDIVIDUAL.name()).equals(roomType)) {
      String roomLocalId = getArguments().getString("ROOM_LOCAL_ID");
      Cursor cursor = contentResolver.query(roomUris.getRoomUri(roomLocalId),
          null, null, null, null);

      if (cursor != null) {
        // The room sync state is a bit mask, this checks whether the partner is deactivated
        boolean activePartner = cursor.moveToFirst()
            ? (CursorUtils.getInt(cursor, "_sync_state")
                & ConversationUris.PartnerFlag.PARTNER_DEACTIVATED.getValue()) == 0
            : false;

        cursor.close();
        return activePartner;
      }
    }

    // Also returned when the room query yields no cursor; a missing room row inside a cursor
    // returns false instead.
    return true;
  }

  void fetchMissingMessages(final String roomId, final Date fromStamp, final Date toStamp) {
    // The activity is read once and captured by the callback, because paging calls this method
    // again from the response.
    final ChimeActivityWithConnection activity = (ChimeActivityWithConnection) getActivity();

    if (activity == null) {
      // An activity is required to create this processor
      logger.wtf("ConversationContentFragment", "Not attached to activity during initial fetch.");
    } else {
      final ChimeClient chimeClient = activity.getChimeClient();

      if (chimeClient == null) {
        logger.debug("ConversationContentFragment", "Chime client is not available, can't fetch");
      } else {
        logger.verbose("ConversationContentFragment",
            "Fetching missing messages for room " + roomId + " between " + fromStamp + " and " + toStamp);
        try {
          // Requests at most 50 messages between fromStamp and toStamp; isLastPage compares the
          // page size against the same 50.
          chimeClient.getRoomContentsAsync(roomId, fromStamp, toStamp, 50,
              new ChimeClient.ResponseCallback<TimestampedValue<ChatRoom>>() {
                @Override
                public void onResponse(final TimestampedValue<ChatRoom> response) {
                  // A new processor handles each page; the false flag is the variant used for
                  // catch-up pages, while fetchRoom uses the two-argument constructor.
                  RoomContentsResponseProcessor processor = new RoomContentsResponseProcessor(activity.getApplicationContext(), roomId, false);

                  processor.onResponse(response);

                  // Paging: with a full page, the createdAt of its last message becomes the next
                  // toStamp while fromStamp stays fixed. For example, 120 missing messages take
                  // pages of 50, 50 and 20, and the 20 ends the recursion.
                  if (!isLastPage(response)) {
                    // a full page was returned, continue fetching before the oldest received message
                    BaseMessage latestMessage = response.value.messages.get(response.value.messages.size() - 1);
                    fetchMissingMessages(roomId, fromStamp, latestMessage.createdAt);
                  }
                }

                @Override
                public void onError(Exception e) {
                  logger.warning("ConversationContentFragment", "Failed to catch up messages for room: " + roomId, e);
                }
              });
        } catch (ChimeSDKClientNotConnectedException e) {
          logger.warning("ConversationContentFragment", "Chime client is not connected", e);
        }
      }

    }
  }

  private boolean isLastPage(final TimestampedValue<ChatRoom> response) {
    // A missing value, missing list or fewer than 50 messages ends paging; exactly 50 triggers one
    // more request, which returns fewer.
    return (response.value == null) || (response.value.messages == null) || (response.value.messages.size() < 50);
  }

  protected void sendPendingAttachment() {
    // Not resuming, so the send passes through shouldBlockSend, which may create the room or show
    // an invite dialog first.
    sendAttachment(false);
  }

  protected void sendAttachment(boolean resuming) {
    // RetrySendListener resumes with true, skipping the gate so the same dialog is not shown
    // again.
    if (!resuming && shouldBlockSend()) {
      return;
    }
    if (attachmentUri != null) {
      logger.debug("ConversationContentFragment", "onActivityResult attachmentUri: " + attachmentUri.toString());

      if (attachmentUri != null) {
        // Unknown types fall back to application/octet-stream, which sends the file through the
        // non-image path.
        String mimeType = roster.getMimeTypeOr(attachmentUri, "application/octet-stream");
        if (AttachmentHelper.isImageMimeType(mimeType)) {
          // MimeTypeMap may return no extension; the name is then used without one.
          String fileExtension = mimeTypeProvider.get().getExtensionFromMimeType(mimeType);

          // A random integer names the copy, so the name can be negative, for example "-42.jpg"
          // for image/jpeg.
          String fileName = String.valueOf(new Random().nextInt());
          if (!Strings.isNullOrEmpty(fileExtension)) {
            fileName += "." + fileExtension;
          }
          // The copy goes into the app's images directory; insertAttachmentMessage later marks it
          // as a temporary file.
          File output = UriUtils.getImagesDir(getActivity(), fileName);

          // The copy, and the JPEG rotation, run off the UI thread; the message row is inserted
          // only when that task finishes.
          new ImageCopyTask(this, roster, output, mimeType).execute();
        } else {
          // Non-image files are handed to AttachmentHelper; an accepted copy becomes an upload
          // message.
          attachmentCopierProvider.get().checkAttachment(mimeType, attachmentUri,
              getActivity(), settings, new AttachmentListener(this));
        }
      }
    }
  }

  /**
   * Bridges AttachmentHelper's callback back to the fragment.
   */
  private static class AttachmentListener implements AttachmentHelper.AttachmentCallback {

    private final ConversationContentFragment fragment;

    public AttachmentListener(ConversationContentFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onAccepted(AttachmentHelper.Attachment attachment) {
      fragment.insertUploadMessage(attachment);
    }

    /**
     * A rejected attachment creates no message and gives no feedback here.
     */
    @Override
    public void onRejected(AttachmentHelper.Attachment attachment) {
    }
  }

  protected void sendMessage() {
    // Called by InviteUsersTask after the room exists, to finish the send that started the invite.
    dispatchSend(false);
  }

  protected void dispatchSend(boolean resuming) {
    // sendMode is set by SendButtonListener for text and by the bottom-sheet items for
    // attachments.
    switch (sendMode) {
      case SEND_TEXT:
        sendTextMessage();
        break;
      case SEND_ATTACHMENT:
        if (attachmentUri != null) {
          sendAttachment(resuming);
        } else {
          // With no attachment chosen yet, the picker is opened instead of sending.
          pickAttachment();
        }
        break;
      case NOTHING_PRESSED:
        // NOTHING_PRESSED is the reset state after a cancelled pick; dispatching in that state
        // only logs.
        logger.error("ConversationContentFragment", "sendMode is incorrectly set to " + sendMode);
        break;
      default:
        logger.error("ConversationContentFragment", "Unknown sending mode in createMessage()");
        break;
    }
  }

  /**
   * Inserts a message with the text typed in the message input and sends it.
   */
  protected void sendTextMessage() {
    // Building the properties may set participantCount from participantsChimeIds, so it runs
    // before both analytics calls.
    Map<String, Object> properties = buildMessageProperties();

    trackMessageSent(properties);
    logMessageSent(properties);

    // The client-generated id identifies the message both in the local row and in the socket send.
    final String messageId = ChimeUtils.randomId();
    String textContent =
        newMessageInput.getEditableText().toString();

    ContentValues messageValues = new ContentValues();
    messageValues.put("actor_id", currentUserChimeId);
    messageValues.put("message_id", messageId);
    messageValues.put("text_content", textContent);
    // _mlocal marks the row as unsent; the messages loader sorts such rows after synced ones, and
    // a successful socket send clears the flag.
    messageValues.put("_mlocal", Boolean.valueOf(true));
    // false keeps this row out of syncRoomIfNeeded's query for the newest continuous message.
    messageValues.put("continuous", Boolean.valueOf(false));
    messageValues.put("message_type", ConversationUris.MessageType.TEXT.name());
    // Stored as a string of the current time, the same form the messages loader reads back from
    // time_stamp.
    messageValues.put("time_stamp", String.valueOf(TimeUtils.now()));
    final Uri messageUri = contentResolver.insert(messagesUri, messageValues);

    // Called even when the insert fails, so a hidden room is unhidden as soon as a send is
    // attempted.
    notifyRoomUnhidden();

    if (messageUri != null) {
      logger.debug("ConversationContentFragment", "Created message with id " + messageId + ": " + messageUri.toString());
      // The sync path is chosen when ids are missing or the client is absent or disconnected; see
      // shouldSendViaSync.
      if (shouldSendViaSync()) {
        // Use the sync adapter to send the message
        markMessageSent(messageId, messageUri, true);
      } else {
        try {
          // Attempt to send the message on the active socket
          logger.debug("ConversationContentFragment", "Attempting to send message on hot socket");
          // A send that throws here falls back to the sync adapter below, so the message is still
          // handed on.
          sendTextOnSocket(messageId, messageUri, textContent);
        } catch (ChimeSDKException e) {
          // The fallback clears the input and the draft through markMessageSent with truncateInput
          // true.
          logger.info("ConversationContentFragment", "Failed to send live, falling back to sync adapter", e);
          markMessageSent(messageId, messageUri, true);
        }
      }
    }

  }


  /**
   * Attempts to send the message to the Chime server using the active chime client, marking the
   * sending status appropriately.
   */
  private void sendTextOnSocket(final String messageId, final Uri messageUri, final String textContent)
      throws ChimeSDKException {

    // Participants are looked up with the server room id, and the user ids taken from them are
    // sent along with the message.
    Cursor room = contentResolver.query(roomUris.getRoomParticipantsUri(roomChimeId), null, null, null, null);

    if (room != null) {
      final List<String> participants = ParticipantUtils.getUserIds(room);
      room.close();

      // The draft is deleted and the input cleared before the network call, so the text is not
      // typed twice while the send is pending.
      contentResolver.delete(roomUris.getRoomDraftsUri(roomLocalId), null, null);
      newMessageInput.setText("");

      ChimeActivityWithConnection chimeActivity = (ChimeActivityWithConnection) getActivity();
      ChimeClient chimeClient = chimeActivity.getChimeClient();

      // For a deactivated partner no request is made, and the row stays marked local.
      if (isPartnerActive()) {
        chimeClient.sendChatMessage(messageId, roomChimeId, participants, textContent,
            new ChimeClient.ResponseCallback<TimestampedValue<UserEntity2>>() {
              @Override
              @SuppressWarnings("TypeMayBeWeakened")
              public void onResponse(TimestampedValue<UserEntity2> response) {
                // On success the room's recent message points to this message and the row gets the
                // server's timestamp with _mlocal cleared.
                updateRecentMessage(messageId);

                ContentValues updateValues = new ContentValues();
                updateValues.put("_mlocal", Boolean.valueOf(false));
                // sent_time_stamp is the server's createdAt in milliseconds, not the local
                // time_stamp written at insert.
                updateValues.put("sent_time_stamp",
                    Long.valueOf(response.createdAt.getTime()));
                contentResolver.update(messageUri, updateValues, null, null);
                logger.debug("ConversationContentFragment", "Message " + messageId + " sent to " + String.valueOf(participants));

                // Sending counts as reading the conversation up to this point.
                markMessagesRead();
              }

              @Override
              public void onError(Exception exception) {
                logger
                    .debug("ConversationContentFragment", "Message " + messageId + " failed to send to " + String.valueOf(participants),
                    exception);
                // After a failed live send, the row is handed to the sync adapter; false leaves
                // the already cleared input untouched.
                markMessageSent(messageId, messageUri, false);
              }
            });
      }

    }
  }

  /**
   * Determines if the message should be sent using the sync adapter or on the active connection.
   */
  private boolean shouldSendViaSync() {
    Bundle arguments = getFragmentArguments();
    ChimeActivityWithConnection chimeActivity = (ChimeActivityWithConnection) getActivity();

    // Any one missing id, a missing activity or client, or a disconnected client sends the message
    // through sync instead of the socket.
    return Strings.isNullOrEmpty(arguments.getString("ROOM_LOCAL_ID"))
        || Strings.isNullOrEmpty(arguments.getString("ROOM_CHIME_ID"))
        || Strings.isNullOrEmpty(roomChimeId)
        || chimeActivity == null
        || chimeActivity.getChimeClient() == null
        || !chimeActivity.getChimeClient().isConnected();
  }

  protected void insertAttachmentMessage(Uri attachmentFileUri, String fileType) {
    // Attachment analytics run before the insert, whether or not the insert then succeeds.
    trackAttachmentSent();

    final String messageId = ChimeUtils.randomId();

    ContentValues messageValues = new ContentValues();
    messageValues.put("actor_id", currentUserChimeId);
    messageValues.put("message_id", messageId);
    messageValues.put("_mlocal", Boolean.valueOf(true));
    messageValues.put("continuous", Boolean.valueOf(false));
    messageValues.put("local_attachment_uri",
        attachmentFileUri.toString());
    messageValues.put("attachment_type", fileType);
    // true because the file is the copy ImageCopyTask made, which is the only caller of this
    // method.
    messageValues.put("temporary_attachment_file", Boolean.valueOf(true));
    messageValues.put("message_type",
        ConversationUris.MessageType.ATTACHMENT
            .name());
    messageValues.put("time_stamp",
        String.valueOf(TimeUtils.now()));
    Uri messageUri = contentResolver.insert(messagesUri, messageValues);

    notifyRoomUnhidden();

    if (messageUri != null) {
      logger
          .debug("ConversationContentFragment", "Created message with id " + messageId + ": " + messageUri.toString());
      // false keeps the message input, since an attachment send does not use the typed text.
      markMessageSent(messageId, messageUri, false);
    }

    // Shows the invite dialog the participants loader prepared, if any; it stays set until
    // DismissDialogListener clears it.
    if (getAlertDialog() != null) {
      getAlertDialog().show();
    }
  }

  protected void insertUploadMessage(AttachmentHelper.Attachment attachment) {
    // Same layout as insertAttachmentMessage, but for non-image files accepted by
    // AttachmentHelper.
    trackAttachmentSent();

    final String messageId = ChimeUtils.randomId();

    ContentValues messageValues = new ContentValues();
    messageValues.put("actor_id", currentUserChimeId);
    messageValues.put("message_id", messageId);
    messageValues.put("_mlocal", Boolean.valueOf(true));
    messageValues.put("continuous", Boolean.valueOf(false));
    messageValues.put("local_attachment_uri",
        attachmentUri.toString());
    messageValues.put("attachment_type", attachment.mimeType);
    // false because the row points at the user's original file, not at a copy made by the app.
    messageValues.put("temporary_attachment_file", Boolean.valueOf(false));
    messageValues.put("message_type",
        ConversationUris.MessageType.ATTACHMENT.name());
    messageValues.put("time_stamp",
        String.valueOf(TimeUtils.now()));
    Uri messageUri = contentResolver.insert(messagesUri, messageValues);

    notifyRoomUnhidden();

    if (messageUri != null) {
      logger.debug("ConversationContentFragment", "Created message with id " + messageId + ": " + messageUri.toString());
      // The upload record is created only when exactly one room row took the new recent message
      // id.
      int messagesUpdated = updateRecentMessage(messageId);
      if (messagesUpdated == 1) {
        markMessagesRead();
        // The local row id, the last path segment of the message URI, links the upload to the
        // message; showUploadDialog and cancelUpload match upload_message_id against
        // localMessageId.
        insertUploadRecord(messageUri.getLastPathSegment(), attachment);
      }
    }

    if (getAlertDialog() != null) {
      getAlertDialog().show();
    }
  }

  private void insertUploadRecord(String messageId, AttachmentHelper.Attachment attachment) {
    logger.debug("ConversationContentFragment", "Creating attachment " + attachment.name + " ["
        + attachment.mimeType + "] from "
        + attachmentUri);

    ContentValues values = new ContentValues();
    // Each upload row carries the message link, the server room id, the source URI and the file
    // metadata needed to upload it.
    values.put("upload_message_id", messageId);
    values.put("upload_room_id", roomChimeId);
    values.put("upload_local_uri", attachmentUri.toString());
    values.put("upload_type", attachment.mimeType);
    values.put("upload_file_name", attachment.name);
    values.put("upload_file_size", Long.valueOf(attachment.size));
    // New uploads start as PENDING; ResendMessageListener and showUploadDialog reset failed ones
    // to the same state.
    values.put("upload_state",
        Integer.valueOf(AttachmentUris.UploadStatus.PENDING.getValue()));
    values.put("upload_created",
        String.valueOf(TimeUtils.now()));
    contentResolver.insert(attachmentUris.getUploadsUri(), values);
    // requestDownload is the trigger used for uploads in this class; ResendMessageListener and
    // showUploadDialog call it after resetting an upload too.
    persistenceDb.requestDownload();
  }

  private void notifyRoomUnhidden() {
    // tell the service to unhide the room as necessary
    Bundle bundle = new Bundle();
    // The provider method receives the local room id in a bundle under the ROOM_ID_LIST key.
    bundle.putString("com.cytaza.chime.persistence.ROOM_ID_LIST", roomLocalId);
    contentResolver.call(roomUris.getRootUri(), "unhide_rooms_method", null, bundle);
  }

  protected void markMessageSent(final String messageId, final Uri messageUri, boolean truncateInput) {
    if (messageUri != null) {
      // The draft is deleted only for text sends; attachment sends pass false.
      if (truncateInput) {
        contentResolver.delete(roomUris.getRoomDraftsUri(roomLocalId), null, null);
      }

      // A row count other than 1 stops here: no read mark, no upload request and no clearing of
      // the input.
      int messagesUpdated = updateRecentMessage(messageId);
      if (messagesUpdated == 1) {
        markMessagesRead();
        // Hands the new local message row to the sync side.
        persistenceDb.requestUpload();

        if (truncateInput) {
          newMessageInput.setText("");
        }
      }
    }
  }

  private int updateRecentMessage(String messageId) {
    // update the room's recent message id
    ContentValues roomValues = new ContentValues();
    roomValues.put("recent_message_id", messageId);

    // Returns the number of room rows updated; callers treat exactly 1 as success.
    return contentResolver.update(roomUri, roomValues, null, null);
  }

  private void inviteUsers(List<String> emails) {
    // Looks the emails up, adds the users to the roster, creates the room and sends, all from
    // InviteUsersTask.
    new InviteUsersTask(this, emails).execute();
  }

  private void addParticipants(List<UserEntity> invitees) {
    // The getter returns the field itself, so the ids are appended in place; setting it back
    // changes nothing.
    final ArrayList<String> convParticipants = getParticipantsChimeIds();
    if (invitees != null) {
      for (UserEntity participant : invitees) {
        convParticipants.add(participant.externalId);
      }
    }
    setParticipantsChimeIds(convParticipants);
  }

  private void trackInviteEmails(List<String> emails) {
    // Called from InviteUsersTask.doInBackground, so these tracking calls run off the UI thread.
    AppsFlyerTracker adXTracker = AppsFlyerTracker.getInstance(getActivity());

    for (String invitee : emails) {
      ImmutableMap invitedEmail = ImmutableMap.of("Invite Email", invitee);
      analytics.track("Invite Sent", invitedEmail);
      adXTracker.trackEvent("af_invite", invitedEmail);
    }
    analytics.identify(currentUserChimeId);
    // One people-property increment counts every email, for example 3 for a three-address invite.
    analytics.incrementPeopleProperty("Invites Sent", emails.size());
  }

  protected void createRoomForRecipients() {
    List<String> participantsChimeIds = getParticipantsChimeIds();

    RoomCreator roomCreator = new RoomCreator(getActivity(), currentUserChimeId);
    // Exactly one recipient makes an individual room; any other count makes a group titled with
    // roomSubject.
    if (participantsChimeIds.size() == 1) {
      roomType = ConversationType.INDIVIDUAL.name();
      roomChimeId = roomCreator.createIndividualRoom(participantsChimeIds.get(0));
      recipientChimeId = participantsChimeIds.get(0);
      // If a room row already exists under the new id and the partner is unverified,
      // shouldBlockSend later shows the already-invited dialog once.
      if (roster.hasRows(roomUris.getRoomUri(roomChimeId))
          && isUnverifiedUser(recipientChimeId)) {
        setNewRoomPending(true);
      }
    } else {
      // createGroupRoom gets false as its third argument.
      roomType = ConversationType.GROUP.name();
      roomChimeId = roomCreator.createGroupRoom(participantsChimeIds, roomSubject, false);
    }

    // saveRoom's URI sets all room fields; if it returns null, no room is opened and messagesUri
    // stays as it was.
    final Uri room = roomCreator.saveRoom();
    if (room != null) {
      roomUri = roomUris.getRoomUri(room.getLastPathSegment());
      participantsUri = roomUris.getRoomParticipantsUri(room.getLastPathSegment());
      roomLocalId = room.getLastPathSegment();
      roomResolved = true;
      openRoom(getActivity(), roomChimeId, roomType, room);
      trackRoomCreated(roomChimeId, roomType, roomSubject);
    }
  }

  private boolean isUnverifiedUser(String recipientChimeId) {
    Uri userUri = messageUris.getUserUri(recipientChimeId);
    // Counts user rows whose verified column is not 1.
    Cursor cursor = contentResolver.query(userUri,
        null, "verified!=1", null, null);
    boolean unverified;

    if (cursor != null) {
      // Exactly one matching row means unverified; no row, or a null cursor, counts as verified.
      unverified = cursor.getCount() == 1;
      cursor.close();
    } else {
      unverified = false;
    }

    return unverified;
  }

  protected void openRoom(Context context, String roomChimeId, String roomType, Uri roomUri) {
    // Opening without a fetch; RoomOpenRunnable and the autocomplete path fetch instead.
    openRoomAndFetch(context, roomChimeId, roomType, roomUri, false);
  }

  /**
   * Posted by RoomLoaderCallbacks once a public group join completes, to reopen the room and
   * download its contents.
   */
  protected static class RoomOpenRunnable implements Runnable {
    private ConversationContentFragment fragment;
    private String roomId;

    public RoomOpenRunnable(ConversationContentFragment fragment, String roomId) {
      this.fragment = fragment;
      this.roomId = roomId;
    }

    @Override
    public void run() {
      // Reopens as a group using the fragment's current roomUri and fetches the whole room.
      fragment.openRoomAndFetch(fragment.getActivity(), roomId, ConversationType.GROUP.name(),
          fragment.roomUri, true);
    }
  }

  protected void openRoomAndFetch(Context context, String roomChimeId, String roomType,
      Uri roomUri, boolean fetchRoom) {
    // The messages URI comes from the last path segment of this URI, while participantsUri is
    // taken from the field as the caller left it.
    this.roomUri = roomUri;

    // Reuses loader id 0 for the room's messages.
    messagesUri = roomUris.getRoomMessagesUri(roomUri.getLastPathSegment());
    startMessagesLoader(createMessagesLoader(messagesUri));
    startParticipantsLoader(createParticipantsLoader(participantsUri));

    // Tells the activity the local room id and type so it can update its title.
    if (conversationListener != null) {
      conversationListener.onChanged(roomUri.getLastPathSegment(), roomType);
    }

    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setOnRefreshListener(new RoomRefreshListener(this, roomChimeId));
    }

    // fetchRoom requests the full contents of the room by its server id.
    if (fetchRoom) {
      // download all the room messages
      fetchRoom(roomChimeId);
    }
  }

  protected boolean syncRoomIfNeededOrInvite() {

    // Only a screen without a room does anything here; an existing room passes straight through
    // with false.
    if (messagesUri == null) {
      List<String> emails = getInviteeEmails();
      if (emails.size() > 0) {
        inviteUsers(emails);
        return true;
      }

      // With no email-only invitees the room is created now, and the send may go ahead in the same
      // call.
      createRoomForRecipients();
    }

    // false lets shouldBlockSend continue; only a started invite returns true.
    return false;
  }

  protected void inviteUsers(RoomDetails roster) {
    // The parameter named roster holds the public room's details; joinPublicGroup returns the
    // local id of the joined room or null.
    String inviteRoomLocalId = GroupUtils.joinPublicGroup(getActivity(), roster);
    if (inviteRoomLocalId != null) {
      if (toolbarTitleSetter != null) {
        toolbarTitleSetter.setSubtitleText(getString(
            R.string.conversation_options_fragment_participants_join_pending_subtitle_text));
      }

      this.roomLocalId = inviteRoomLocalId;

      // The room URIs point to the joined room before the room loader starts, because
      // createRoomLoader needs roomUri.
      roomUri = roomUris.getRoomUri(inviteRoomLocalId);
      participantsUri = roomUris.getRoomParticipantsUri(inviteRoomLocalId);
      // The room loader watches the JOIN_ROOM flag and reopens the room once the join has
      // completed.
      startRoomLoader(createRoomLoader(inviteRoomLocalId));
    }
  }

  protected void resetRoomUris() {
    // All three URIs are cleared first, so a missing roomLocalId leaves no stale room from an
    // earlier call.
    roomUri = null;
    messagesUri = null;
    participantsUri = null;

    if (!TextUtils.isEmpty(roomLocalId)) {
      roomUri = roomUris.getRoomUri(roomLocalId);
      messagesUri = roomUris.getRoomMessagesUri(roomLocalId);
      participantsUri = roomUris.getRoomParticipantsUri(roomLocalId);
    }
  }

  protected void bindViews() {
    // Cast assumes a ChimeActivityWithConnection host.
    actionBar = ((ChimeActivityWithConnection) getActivity()).getSupportActionBar();

    View rootView = getView();
    // Views are looked up from the root created in onCreateView; without a root, all these fields
    // stay null.
    if (rootView != null) {
      emptyView = rootView.findViewById(R.id.conversation_content_fragment_empty);
      participantsInputContainer = rootView.findViewById(R.id.conversation_content_fragment_participants_input_container);
      newMessageInputContainer = rootView.findViewById(R.id.conversation_content_fragment_new_message_input_container);
      addGroupButton = rootView.findViewById(R.id.conversation_content_fragment_add_group_button);

      newMessageButton
          = (ImageButton) rootView.findViewById(R.id.conversation_content_fragment_new_message_button);

      recipientEditText = (ChimeRecipientEditTextView) rootView
          .findViewById(R.id.conversation_content_fragment_recipient_edit_text_view);

      newMessageInput = (EditText) rootView.findViewById(R.id.conversation_content_fragment_new_message_input);

      attachmentButton =
          (ImageButton) rootView.findViewById(R.id.conversation_content_fragment_attachment_button);

      swipeRefreshLayout =
          (SwipeRefreshLayout) rootView.findViewById(R.id.conversation_content_fragment_swipe_refresh_layout);
      inviteHintContainer =
          (LinearLayout) rootView.findViewById(R.id.conversation_content_fragment_invite_hint_container);
      inviteCallToAction =
          (TextView) rootView.findViewById(R.id.conversation_content_fragment_invite_cta);
      inviteHint = (TextView) rootView.findViewById(R.id.conversation_content_fragment_invite_hint);
      createConversationContainer =
          rootView.findViewById(R.id.conversation_content_fragment_create_conversation_container);
      loadingView = rootView.findViewById(R.id.conversation_content_fragment_loading);
    }
  }

  protected void readArguments() {
    // The current user is read from the account each time; restoreState may still override it from
    // saved state.
    currentUserChimeId = AccountUtils.getUserId(getActivity());

    // Reset before reading, so ids missing from the arguments end up null rather than keeping
    // older values.
    currentDomainName = null;
    roomLocalId = null;
    roomChimeId = null;

    Bundle arguments = getFragmentArguments();

    if (arguments != null) {
      roomLocalId = arguments.getString("ROOM_LOCAL_ID");
      roomChimeId = arguments.getString("ROOM_CHIME_ID");
      userChimeId = arguments.getString("USER_ID");
      currentDomainName = arguments.getString("CURRENT_DOMAIN_NAME");
      inviteOnly = arguments.getBoolean("INVITE_ONLY");
      messageUriDetails = (MessageUriUtil.MessageUriDetails) arguments.getParcelable("MESSAGE_URI_DETAILS");
    }

    // A direct conversation with USER_ID starts with that user as its only participant.
    if (!TextUtils.isEmpty(userChimeId)) {
      participantsChimeIds.add(userChimeId);
    }

  }

  protected void restoreState(Bundle savedInstanceState) {
    // Each saved key overrides the argument value only when present; for example, a saved
    // "extraRoomLocalId" of "7" replaces the argument's room id.
    if (savedInstanceState != null) {
      roomLocalId = savedInstanceState.getString("extraRoomLocalId") != null ?
          savedInstanceState.getString("extraRoomLocalId") : roomLocalId;

      userChimeId = savedInstanceState.getString("extraUserChimeId") != null ?
          savedInstanceState.getString("extraUserChimeId") : userChimeId;

      currentUserChimeId = savedInstanceState.getString("extraCurrentUserChimeId") != null ?
          savedInstanceState.getString("extraCurrentUserChimeId") : currentUserChimeId;

      roomSubject = savedInstanceState.getString("extraRoomSubject") != null ?
          savedInstanceState.getString("extraRoomSubject") : roomSubject;

      participantsChimeIds = savedInstanceState.getStringArrayList("extraParticipantsChimeIds") != null ?
          savedInstanceState.getStringArrayList("extraParticipantsChimeIds") : participantsChimeIds;

      inviteeEmails = savedInstanceState.getStringArrayList("extraInviteesEmails") != null ?
          savedInstanceState.getStringArrayList("extraInviteesEmails") : inviteeEmails;

      attachmentUri = savedInstanceState.getString("attachmentUri") != null
          ? Uri.parse(savedInstanceState.getString("attachmentUri"))
          : attachmentUri;

      // The camera flag and send mode are always read; a bundle without them gives false and
      // NOTHING_PRESSED.
      attachmentFromCamera = savedInstanceState.getBoolean("attachmentFromCamera");
      // Parses the name written by onSaveInstanceState, so the mode survives recreation during an
      // attachment flow.
      sendMode =
          SendMode.valueOf(savedInstanceState.getString("sendMode", SendMode.NOTHING_PRESSED.name()));
    }
  }

  protected void applyMessageDetails() {
    if (messageUriDetails != null) {
      if (messageUriDetails.participants != null && !messageUriDetails.participants.isEmpty()) {
        // Posted to the view's message queue, so the chips are appended after onActivityCreated
        // has returned.
        recipientEditText.post(new Runnable() {
          @Override
          public void run() {
            // Emails that match contacts give full users; findGuestUsers adds placeholders for the
            // rest when their domain is installed.
            Map<String, UserEntity> installedRecipients =
                userPrefs.getContactsByEmail(messageUriDetails.participants);
            // Users from both sources are merged in a set, so the same entity is not added twice.
            Collection<UserEntity> installedSentUsers = findGuestUsers(messageUriDetails.participants, installedRecipients);
            Set<UserEntity> allUsers = Sets.newHashSet(installedRecipients.values());
            allUsers.addAll(installedSentUsers);

            for (UserEntity invitee : allUsers) {
              // The current user is never added as a chip, even when listed in the URI.
              if (!TextUtils.equals(invitee.externalId, currentUserChimeId)) {
                String displayName =
                    ParticipantUtils.getDisplayName(recipientEditText.getContext(), invitee, false, false);
                RecipientEntry entry = RecipientEntry.constructEntry(displayName, true, invitee.externalId, invitee.verified,
                    invitee.avatar, invitee.invited);
                ChipAvatarLoader.loadChipAvatar(recipientEditText, invitee, entry);
                recipientEditText.appendRecipientEntry(entry);
              }
            }
          }
        });
      }

      // Prefilled text replaces any canned invite text set by updateInviteHint.
      if (!Strings.isNullOrEmpty(messageUriDetails.text)) {
        newMessageInput.setText(messageUriDetails.text);
      }

      if (!Strings.isNullOrEmpty(messageUriDetails.title)) {
        roomSubject = messageUriDetails.title;
      }
    }
  }

  private Collection<UserEntity> findGuestUsers(List<String> knownEmails, Map<String, UserEntity> installedRecipients) {
    // Guests are keyed by lowercase email, so the same address in different case counts once.
    final List<String> installedDomains = userPrefs.getDomains();
    final Map<String, UserEntity> guests = Maps.newHashMap();
    for (String email : knownEmails) {
      String lowercaseEmail = email.toLowerCase();

      if (installedRecipients.containsKey(lowercaseEmail)) {
        // This email corresponds to an installed user
        continue;
      }

      if (guests.containsKey(lowercaseEmail)) {
        // This email was added as a guest already
        continue;
      }

      // Addresses without a parseable domain are skipped.
      String domainName = TextFormatter.getEmailDomain(lowercaseEmail);

      if (domainName == null) {
        continue;
      }

      // Only domains known to the app produce guests.
      if (installedDomains.contains(domainName)) {
        UserEntity guest = new UserEntity();
        guest.email = lowercaseEmail;
        guests.put(lowercaseEmail, guest);
      }
    }

    return guests.values();
  }

  protected void updateRecipientUi() {
    // A new conversation shows the recipient field and the keyboard; an existing one shows only
    // the message input.
    if (isNewConversation()) {
      // Show the input keyboard for a new conversation
      inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
      participantsInputContainer.setVisibility(View.VISIBLE);

      // The contacts permission request is issued on every resume of a new conversation; its
      // result is ignored in onRequestPermissionsResult.
      PermissionUtils.requestPermissionsFromFragment(participantsInputContainer.getContext(), Manifest.permission.READ_CONTACTS, this,
              R.string.conversation_content_fragment_contacts_permission_request_explanation,
              contactsRequestCode);

      if (inviteOnly) {
        addGroupButton.setVisibility(View.GONE);
      } else {
        addGroupButton.setVisibility(View.VISIBLE);
      }

      // Recipients are either participant ids or email-only invitees.
      boolean hasRecipients = !(participantsChimeIds.isEmpty()) || !(inviteeEmails.isEmpty());

      // Example: no chips, empty input and invite mode off hide the input; invite mode or any
      // typed text shows it.
      if (!inviteOnly && !hasRecipients && newMessageInput.getText().length() <= 0) {
        // We hide the new message panel until there's at least one recipient
        newMessageInputContainer.setVisibility(View.GONE);
      } else {
        newMessageInputContainer.setVisibility(View.VISIBLE);
      }

      // In invite mode the attach button stays disabled until a recipient exists.
      updateAttachButtonState();

      if (inviteOnly) {
        recipientEditText.setHint(R.string.conversation_content_fragment_recipient_invite_only_edit_text_hint);
      } else {
        recipientEditText.setHint(R.string.conversation_content_fragment_recipient_edit_text_hint);
      }

      recipientEditText.requestFocus();
    } else {
      // For a direct conversation opened with USER_ID, the keyboard is forced open so the user can
      // type at once.
      if (!TextUtils.isEmpty(userChimeId)) {
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
      }

      participantsInputContainer.setVisibility(View.GONE);
      newMessageInputContainer.setVisibility(View.VISIBLE);
      addGroupButton.setVisibility(View.GONE);

      newMessageInput.requestFocus();
    }
  }

  /**
   * Enable content refresh
   */
  protected void enableRefresh() {
    swipeRefreshLayout.setEnabled(true);
  }

  /**
   * Disable content refresh
   */
  protected void disableRefresh() {
    swipeRefreshLayout.setEnabled(false);
  }

  protected void setRoomTitleDialog(String title) {
    final Context context = getActivity();
    // The dialog is only built and stored here; it is shown by the participants loader when
    // sending text, or after an attachment insert.
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ChimeAlertDialog);
    builder.setMessage(String.format(getResourceString(R.string.conversation_content_fragment_individual_invitation_dialog_message_text),
        title));
    builder.setPositiveButton(R.string.conversation_content_fragment_invitation_dialog_positive_text, new DismissDialogListener(this));
    // Replaces any earlier stored dialog.
    alertDialog = builder.create();
  }

  protected void showGroupInviteDialog(int invitees) {
    final Context context = getActivity();
    AlertDialog.Builder builder =
        new AlertDialog.Builder(context, R.style.ChimeAlertDialog);
    // Plural text chosen by count; for 3 invitees the "other" form is formatted with 3.
    builder.setMessage(getResources().getQuantityString(
        R.plurals.conversation_content_fragment_group_invitation_dialog_message_text_format, invitees, Integer.valueOf(invitees)));
    builder.setPositiveButton(R.string.conversation_content_fragment_invitation_dialog_positive_text, new DismissDialogListener(this));
    // Stored like setRoomTitleDialog's dialog and shown by the same callers.
    alertDialog = builder.create();
  }

  protected void showIndividualAlreadyInvitedDialog() {
    final Context context = getActivity();
    AlertDialog.Builder builder =
        new AlertDialog.Builder(context, R.style.ChimeAlertDialog);
    builder.setTitle(R.string.conversation_content_fragment_already_invited_dialog_title_text);
    builder.setMessage(R.string.conversation_content_fragment_individual_already_invited_dialog_message_text);
    // Confirming retries the send with resuming true, so shouldBlockSend is skipped; the negative
    // button only closes the dialog.
    builder.setPositiveButton(R.string.conversation_content_fragment_already_invited_dialog_positive_text, new RetrySendListener(this));
    builder.setNegativeButton(R.string.conversation_content_fragment_already_invited_dialog_negative_text, null);
    builder.create().show();
  }

  protected void showGroupAlreadyInvitedDialog() {
    final Context context = getActivity();
    AlertDialog.Builder builder =
        new AlertDialog.Builder(context, R.style.ChimeAlertDialog);
    builder.setTitle(R.string.conversation_content_fragment_already_invited_dialog_title_text);
    builder.setMessage(R.string.conversation_content_fragment_group_already_invited_dialog_message_text);
    builder.setPositiveButton(R.string.conversation_content_fragment_already_invited_dialog_positive_text, new RetrySendListener(this));
    builder.setNegativeButton(R.string.conversation_content_fragment_already_invited_dialog_negative_text, null);
    builder.create().show();
  }

  protected void showTypingIndicator() {
    // The adapter is refreshed only when the flag changes, avoiding a full rebind for each typing
    // event.
    if (!contentAdapter.isTyping()) {
      contentAdapter.setTyping(true);
      contentAdapter.notifyDataSetChanged();
    }
    // The timer restarts on every event, so the indicator hides 6000 ms after the last event;
    // events at 0 s and 4 s hide it at 10 s.
    if (typingTimer == null) {
      typingTimer = new TypingCountDownTimer(this);
    }
    // restart the timer
    typingTimer.cancel();
    // start is called after cancel, so a repeat event resets the countdown instead of starting a
    // second one.
    typingTimer.start();
  }

  protected void hideTypingIndicator() {
    if (contentAdapter.isTyping()) {
      contentAdapter.setTyping(false);
      contentAdapter.notifyDataSetChanged();
    }
  }

  protected static class TypingCountDownTimer extends CountDownTimer {

    private ConversationContentFragment fragment;

    public TypingCountDownTimer(ConversationContentFragment fragment) {
      // Total and interval are both 6000 ms; only onFinish does any work.
      super(6000L, 6000L);
      this.fragment = fragment;
    }

    /**
     * Ticks are ignored.
     */
    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
      fragment.hideTypingIndicator();
    }
  }

  protected void sendTypingNotification() {
    ChimeActivityWithConnection chimeActivity = (ChimeActivityWithConnection) getActivity();
    ChimeClient chimeClient = chimeActivity.getChimeClient();
    // Sent only with a client and a server room id; otherwise the error is logged and nothing is
    // sent.
    if (chimeClient != null && !TextUtils.isEmpty(roomChimeId)) {
      try {
        // fire and forget version of the typing message
        chimeClient.sendTypingNotification(roomChimeId);
      } catch (ChimeSDKClientNotConnectedException e) {
        logger.error("ConversationContentFragment", "Chime Client not connected");
      } catch (ChimeSDKRequestFailedException e) {
        logger.error("ConversationContentFragment", "Fire and forget typing message failed!");
      }
    } else {
      logger.error("ConversationContentFragment", "Chime Client not connected");
    }
  }

  /**
   * Watches the new message input, updating the send button and sending rate limited typing
   * notifications.
   */
  protected static class TypingWatcher implements TextWatcher {

    private RateLimiter rateLimiter;
    private ConversationContentFragment fragment;
    private final Logger2 logger;

    public TypingWatcher(ConversationContentFragment fragment) {
      // Without a limiter, one is created on first use in afterTextChanged.
      this(fragment, null);
    }

    public TypingWatcher(ConversationContentFragment fragment,
      RateLimiter rateLimiter) {
      this.fragment = fragment;
      this.rateLimiter = rateLimiter;
      this.logger = fragment.logger;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      logger.verbose("ConversationContentFragment$MessageEditTextWatcher", "New message text changed");
      // The send button follows every edit, including deletions.
      fragment.updateSendButtonState();
      logger.verbose("ConversationContentFragment$MessageEditTextWatcher", "Send message button state updated");
        // Typing events go only to individual rooms and only while the box is non-empty, so
        // clearing it sends nothing.
        if (ConversationType.INDIVIDUAL.name().equals(fragment.getRoomType())
              && s.toString().length() > 0) {
          if (rateLimiter == null) {
            // 0.5 permits per second allows about one notification every 2 seconds.
            rateLimiter = RateLimiter.create(0.5);
          }
          logger.verbose("ConversationContentFragment$MessageEditTextWatcher", "Acquiring rate limiter lock");
          // tryAcquire does not wait; typing ten characters within one second sends one
          // notification and drops the rest.
          boolean lockAcquired = rateLimiter.tryAcquire();
          logger.verbose("ConversationContentFragment$MessageEditTextWatcher", "Rate limiter lock acquired: " + lockAcquired);
          if (lockAcquired) {
            logger.verbose("ConversationContentFragment$MessageEditTextWatcher", "Sending typing notification");
            fragment.sendTypingNotification();
            logger.verbose("ConversationContentFragment$MessageEditTextWatcher", "Typing notification sent");
          }
      }
    }
  }


  protected void updateSendButtonState() {
    // participantCount counts an existing room's other members, so an open room has recipients
    // even with empty lists.
    boolean hasRecipients = !participantsChimeIds.isEmpty() || !inviteeEmails.isEmpty() || participantCount > 0;
    boolean hasNewMessage = newMessageInput.getText().toString().trim().length() > 0;
    boolean newConversation = isNewConversation();
    // A new conversation needs both text and a recipient; an existing one needs only non-blank
    // text, so spaces alone keep it disabled.
    boolean sendButtonState = newConversation ? (hasNewMessage && hasRecipients) : hasNewMessage;

    if (sendButtonState) {
      newMessageButton.setColorFilter(ContextCompat.getColor(newMessageButton.getContext(), R.color.chime_white));
    } else {
      newMessageButton.setColorFilter(ContextCompat.getColor(newMessageButton.getContext(), R.color.chime_lighter_black));
    }

    setButtonEnabled(newMessageButton, sendButtonState);
  }

  protected void updateAttachButtonState() {
    if (attachmentButton != null) {
      boolean hasRecipients = !participantsChimeIds.isEmpty() || !inviteeEmails.isEmpty();
      // Outside invite mode the attach button is always enabled; in invite mode it needs a
      // recipient.
      boolean buttonState = !inviteOnly || hasRecipients;

      setButtonEnabled(attachmentButton, buttonState);
    }
  }

  protected void setButtonEnabled(ImageButton button, boolean enabled) {
    button.setEnabled(enabled);
    // Disabled buttons are shown at half opacity.
    button.setAlpha(enabled ? 1.0f : 0.5f);
  }

  protected void trackMessageSent(Map<String, Object> messageProperties) {
    // The event needs a known participant count, but the people counter below is incremented for
    // every send.
    if (participantCount > 0) {
      analytics.track("Sent Message", messageProperties);
    }

    analytics.identify(currentUserChimeId);
    // Increments the "Messages Sent" counter by 1.
    analytics.incrementPeopleProperty("Messages Sent", 1.0);
  }

  protected void trackRoomCreated(String roomChimeId, String roomType, String roomTitle) {
    // Starts the JSON properties from null; the returned object collects the rest.
    org.json.JSONObject properties = analytics.addJsonProperty(null, "Room ID", roomChimeId);
    if (roomType != null && roomType.equals(ConversationType.INDIVIDUAL.name())) {
      analytics.addJsonProperty(properties, "Room Type", "Individual");
    } else if (roomType != null && roomType.equals(ConversationType.GROUP.name())) {
      analytics.addJsonProperty(properties, "Room Type", "Private Group");
    }

    // Invitee Count is the number of participant ids, not counting email-only invitees.
    analytics.addJsonProperty(properties, "Invitee Count", String.valueOf(participantsChimeIds.size()));
    analytics.addJsonProperty(properties, "Title Set", String.valueOf(!(TextUtils.isEmpty(roomTitle))));
    analytics.addJsonProperty(properties, "From", "New message To field");
    analytics.track("Created Conversation", properties);
  }

  protected void trackAttachmentSent() {
    analytics.identify(currentUserChimeId);
    analytics.incrementPeopleProperty("Messages Sent", 1.0);

    if (participantCount == 0) {
      // Falls back to the recipient list when the loader has not yet counted participants; the
      // fallback is stored in the field.
      participantCount = participantsChimeIds == null ? 0 : participantsChimeIds.size();
    }

    org.json.JSONObject props = analytics.addJsonProperty(null, "Participant Count", String.valueOf(participantCount));
    analytics.track("Sent Attachment", props);
  }

  protected void logMessageSent(Map<String, Object> messageProperties) {
    AppsFlyerTracker adhocAdXTracker = AppsFlyerTracker.getInstance(getActivity());
    // Sent to AppsFlyer only with a known participant count, like trackMessageSent.
    if (participantCount > 0) {
      adhocAdXTracker.trackEvent("Sent Message", messageProperties);
    }
  }

  protected Map<String, Object> buildMessageProperties() {
    Map<String, Object> messageProperties = Maps.newHashMap();
    messageProperties.put("Room ID", roomChimeId);

    // Same fallback as trackAttachmentSent: with no count loaded, two recipient ids give a
    // Participant Count of 2.
    if (participantCount == 0) {
      participantCount = participantsChimeIds == null ? 0 : participantsChimeIds.size();
    }
    messageProperties.put("Participant Count", participantCount);

    if (roomType != null && roomType.equals(ConversationType.INDIVIDUAL.name())) {
      messageProperties.put("Room Type", "Individual");
      if (recipientChimeId != null) {
        // Presence of the partner; a missing entry or state reports UNKNOWN.
        PresenceEntity.Presence presence = presenceStore.getPresence(recipientChimeId);
        if (presence != null && presence.state != null) {
          messageProperties.put("Recipient Presence", presence.state.mixpanelConstant);
        } else {
          messageProperties.put("Recipient Presence", PresenceEntity.Presence.PresenceState.UNKNOWN.mixpanelConstant);
        }
      } else {
        messageProperties.put("Recipient Presence", PresenceEntity.Presence.PresenceState.UNKNOWN.mixpanelConstant);
      }
    } else if (roomType != null && roomType.equals(ConversationType.GROUP.name())) {
      // Groups report Public or Private from publicRoom; other types get no Room Type at all.
      if (publicRoom) {
        messageProperties.put("Room Type", "Public Group");
      } else {
        messageProperties.put("Room Type", "Private Group");
      }
    }
    return messageProperties;
  }

  /**
   * Marks the messages read once the conversation is scrolled to the bottom.
   */
  private static class ScrollMarkReadListener extends RecyclerView.OnScrollListener {

    private final ConversationContentFragment fragment;

    public ScrollMarkReadListener(ConversationContentFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);

      // Marking waits for the initial scroll and needs the list at rest with no room left to
      // scroll down.
      if (fragment.initialScrollDone && newState == RecyclerView.SCROLL_STATE_IDLE
          && !recyclerView.canScrollVertically(1)) {
        // mark all messages read
        fragment.markMessagesRead();
      }
    }

  }

  protected void markMessagesRead() {
    if (readState != null) {
      // Example: latest others' message m9 at 2000 and last read m5 at 1500 updates the room to m9
      // at 2000; an equal id or a timestamp at or past 2000 skips the write.
      if (readState.latestMessageId != null
          && !readState.latestMessageId.equals(readState.lastReadMessageId)
          && readState.lastReadMessageTimeStamp < readState.latestMessageTimeStamp) {
        ContentValues values = new ContentValues();
        values.put("last_read_message_id", readState.latestMessageId);
        values.put("last_read_message_time_stamp", Long.valueOf(readState.latestMessageTimeStamp));
        // Keeps the loaded flags and adds READ_RECEIPT_UPDATED so the receipt is sent on the next
        // upload.
        values.put("_rlocal",
            Integer.valueOf(readState.flags | ConversationUris.RoomUpdateFlag.READ_RECEIPT_UPDATED.getValue()));

        // Only a single updated room row triggers the unread recount and upload.
        if (contentResolver.update(roomUri, values, null, null) == 1) {
          Bundle extras = new Bundle();
          // The provider recounts unread messages for the room given by this messages URI.
          extras.putString("com.cytaza.chime.persistence.ROOM_MESSAGES_URI", messagesUri.toString());
          contentResolver.call(messagesUri, "update_unread_counts", null, extras);
          persistenceDb.requestUpload();
          allMessagesRead = true;
        } else {
          logger.error("ConversationContentFragment",
              "updateLastMessageRead: LAST_READ_MESSAGE_ID of the room should have been updated");
        }
      } else if (readState.unreadCount > 0) {
        // Nothing to update while the room still reports unread messages, which is logged as
        // inconsistent.
        logger.warning("ConversationContentFragment", "updateLastMessageRead: unreadCount should be 0");
      }
    } else {
      logger.warning("ConversationContentFragment", "updateLastMessageRead called prematurely");
    }
  }

  /**
   * Snapshot of the read position built by the messages loader; latestMessageId is the newest text
   * or attachment from another user.
   */
  protected static class ReadState {

    /**
     * Null when no other user has sent text or an attachment, which stops markMessagesRead from
     * writing.
     */
    final String latestMessageId;
    final long latestMessageTimeStamp;
    final String lastReadMessageId;
    final long lastReadMessageTimeStamp;
    final int unreadCount;
    final int flags;

    private ReadState(String latestMessageId,
        long latestMessageTimeStamp, String lastReadMessageId,
        long lastReadMessageTimeStamp, int unreadCount, int flags) {
      this.latestMessageId = latestMessageId;
      this.latestMessageTimeStamp = latestMessageTimeStamp;
      this.lastReadMessageId = lastReadMessageId;
      this.lastReadMessageTimeStamp = lastReadMessageTimeStamp;
      this.unreadCount = unreadCount;
      this.flags = flags;
    }

  }

  /**
   * Loads the messages of the fragment's room.
   */
  protected static class MessagesLoaderCallbacks
      implements LoaderManager.LoaderCallbacks {

    private ConversationContentFragment fragment;
    private Uri uri;
    private String currentUserId;
    private Logger2 logger;

    /**
     * Last row id seen, so the typing indicator is cleared once per new message rather than on
     * every reload.
     */
    private String lastMessageId;
    /**
     * Pixel offset so the first unread message is not flush with the top edge.
     */
    private final int unreadScrollOffset;

    public MessagesLoaderCallbacks(ConversationContentFragment fragment,
                            Uri uri, String currentUserId, Logger2 logger) {
      this.fragment = fragment;
      this.uri = uri;
      this.currentUserId = currentUserId;
      this.logger = logger;
      this.unreadScrollOffset = fragment.getResources()
          .getDimensionPixelSize(R.dimen.conversation_content_fragment_first_unread_message_offset);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      logger.debug("ConversationContentFragment", "RoomMessagesLoaderCallbacks onCreateLoader");
      // The empty view is shown while loading; onLoadFinished hides it when rows arrive.
      fragment.setEmptyState(true);
      // Eight types match the eight placeholders in the selection below; other message types are
      // not loaded.
      String[] types = {
          ConversationUris.MessageType.TEXT.name(),
          ConversationUris.MessageType.ATTACHMENT.name(),
          ConversationUris.MessageType.ROOM_LEAVE.name(),
          ConversationUris.MessageType.ROOM_JOIN.name(),
          ConversationUris.MessageType.ROOM_INVITE.name(),
          ConversationUris.MessageType.ROOM_SUBJECT_CHANGE.name(),
          ConversationUris.MessageType.ROOM_KICK.name(),
          ConversationUris.MessageType.ROOM_ROLE.name()
      };
      // Sorted synced rows first, then unsent local rows, each by time_stamp ascending, so pending
      // messages stay at the bottom.
      return new CursorLoader(fragment.getActivity(),
          uri, null,
          "message_type in (?, ?, ?, ?, ?, ?, ?, ?)",
          types,
          "(CASE WHEN _mlocal <> 0 THEN 1 ELSE 0 END), time_stamp ASC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
      final Cursor cursor = (Cursor) data;

      logger.debug("ConversationContentFragment", "RoomMessagesLoaderCallbacks onLoadFinished");

      // Every branch below needs at least one row; an empty cursor goes to the else branch.
      if (cursor != null && cursor.moveToFirst()) {
        // The first row's time_stamp, which RoomRefreshListener later uses as the upper bound for
        // older messages.
        String timeStamp = CursorUtils.getString(cursor, "time_stamp");

        // The typing indicator is hidden once the other user's message arrives
        cursor.moveToLast();
        String messageUserId = CursorUtils.getString(cursor, "user_id");
        String messageType = CursorUtils.getString(cursor, "message_type");
        String messageId = CursorUtils.getString(cursor, "message_id");

        // The typing check runs only when the last row has changed since the previous load.
        if (lastMessageId == null || !lastMessageId.equals(messageId)) {
          lastMessageId = messageId;
          // A new text or attachment from another user ends their typing indicator early.
          if (fragment.contentAdapter.isTyping() && !messageUserId.equals(currentUserId)
              && (messageType
              .equals(ConversationUris.MessageType.TEXT.name())
              || messageType
              .equals(ConversationUris.MessageType.ATTACHMENT.name()))) {
            fragment.contentAdapter.setTyping(false);
          }
        }

        // The latest message from another user
        String oldMessageId = null;
        long oldMessageTimeStamp = 0L;
        // Walks back from the last row to find the newest text or attachment whose user_id, held
        // in messageId2, is not the current user.
        do {
          String messageId2 = CursorUtils.getString(cursor, "user_id");
          String messageType2 = CursorUtils.getString(cursor, "message_type");

          // Room events and the user's own messages are passed over; the walk stops at the first
          // match.
          if (!messageId2.equals(currentUserId)
              && (messageType2
              .equals(ConversationUris.MessageType.TEXT.name())
              || messageType2
              .equals(ConversationUris.MessageType.ATTACHMENT.name()))) {
            oldMessageId = CursorUtils.getString(cursor, "message_id");
            oldMessageTimeStamp = CursorUtils.getLong(cursor, "time_stamp");
            break;
          }
        } while (cursor.moveToPrevious());

        // The header indicator shows at the beginning
        cursor.moveToFirst();
        String headerMessageId = null;

        // The header goes on the first row whose type is text, attachment or a room event.
        do {
          String messageId2 = CursorUtils.getString(cursor, "message_type");

          // Here messageId2 holds the message_type value; empty types are skipped.
          if (!Strings.isNullOrEmpty(messageId2)
              && ((ParticipantUtils.isTextType(messageId2) || ParticipantUtils.isAttachmentType(messageId2))
                  || ParticipantUtils.isRoomEventType(messageId2))) {
            headerMessageId = CursorUtils.getString(cursor, "message_id");
            break;
          }
        } while (cursor.moveToNext());

        fragment.contentAdapter.setHeaderMessageId(headerMessageId);

        // Set the unread indicator
        cursor.moveToFirst();
        // Room-level columns are read from the first row of the messages cursor.
        int roomUnreadCount = CursorUtils.getInt(cursor, "room_unread_count");
        String roomChimeId = CursorUtils.getString(cursor, "room_id");
        final int roomFlags = CursorUtils.getInt(cursor, "_rlocal");
        final String lastReadMessageId
            = CursorUtils.getString(cursor, "last_read_message_id");
        final long lastReadMessageTimeStamp
            = CursorUtils.getLong(cursor, "last_read_message_time_stamp");
        final String fetchedAll = CursorUtils.getString(cursor, "_fetched_all");
        // Compared as the string "1"; any other value means a private room.
        final boolean publicRoom =
            CursorUtils.getString(cursor, "public").equals("1");
        final String roomType = CursorUtils.getString(cursor, "room_type");

        // Zero unread disables the first-unread search in findFirstUnread.
        if (roomUnreadCount == 0) {
          fragment.allMessagesRead = true;
        }
        // Rebuilt on every load, so markMessagesRead works with the latest counts.
        fragment.readState = new ReadState(oldMessageId, oldMessageTimeStamp, lastReadMessageId,
            lastReadMessageTimeStamp, roomUnreadCount, roomFlags);

        updateUnreadPosition(cursor, roomUnreadCount, lastReadMessageId);

        // Stores the oldest loaded timestamp for paging, under the pendingRoomId field.
        fragment.setPendingRoomId(timeStamp);
        fragment.setPublicRoom(publicRoom);
        fragment.setRoomChimeId(roomChimeId);
        fragment.setRoomType(roomType);

        // When the room has been fetched completely, pull-to-refresh is disabled.
        if (fetchedAll.equals("1")) {
          fragment.disableRefresh();
        } else {
          fragment.enableRefresh();
        }

        // Opening the room clears its notification.
        showInbox(roomChimeId);
        fragment.setEmptyState(false);
      } else {

          logger.debug("ConversationContentFragment", "RoomMessagesLoaderCallbacks onLoadFinished : Cursor null or empty");
          // The empty cursor is still swapped in so the adapter drops old rows.
          fragment.contentAdapter.swapCursor(cursor);
          fragment.setEmptyState(true);

      }

      // Need to update attach button state since this could
      // become the first message of a conversation
      fragment.updateAttachButtonState();
    }

    @Override
    public void onLoaderReset(Loader loader) {
      logger.debug("ConversationContentFragment", "RoomMessagesLoaderCallbacks onLoaderReset");
      // Releases the cursor from the adapter when the loader resets.
      fragment.setEmptyState(true);
      fragment.contentAdapter.swapCursor((Cursor) null);
    }

    private void updateUnreadPosition(Cursor cursor, int unreadCount, String lastReadId) {
      // The marker and count are set before the cursor swap so the rebind shows them.
      Pair<String, Integer> unreadPosition = findFirstUnread(cursor, unreadCount, lastReadId);
      if (unreadPosition != null) {
        fragment.contentAdapter.setFirstUnreadMessageId(unreadPosition.first);
        fragment.contentAdapter.setUnreadCount(unreadCount);
      } else {
        fragment.contentAdapter.setFirstUnreadMessageId(null);
        fragment.contentAdapter.setUnreadCount(0);
        // With no unread marker to show, everything loaded counts as read.
        fragment.markMessagesRead();
      }

      // The adapter takes the cursor here for every non-empty load.
      fragment.contentAdapter.swapCursor(cursor);

      if (!fragment.initialScrollDone) {
        // The first load jumps to the unread marker if there is one; otherwise stackFromEnd leaves
        // the list at the bottom.
        fragment.initialScrollDone = true;
        if (unreadPosition != null) {
          fragment.layoutManager.scrollToPositionWithOffset(unreadPosition.second.intValue(), unreadScrollOffset);

        }
      } else {
        // Later loads follow new messages only when the user is already at the bottom.
        boolean isScrolledOnBottom = !fragment.conversationRecycler.canScrollVertically(1);
        if (isScrolledOnBottom) {
          fragment.layoutManager.scrollToPosition(fragment.contentAdapter.getItemCount() - 1);
        }
      }
    }

    /**
     * Returns the id and position of the oldest unread message after the last read one. If there
     * is none, {@code null} is returned.
     */
    private Pair<String, Integer> findFirstUnread(Cursor cursor, int unreadCount, String lastReadId) {
      Pair<String, Integer> indexAndPosition = null;

      // The search needs unread messages, a last-read id, and allMessagesRead still false.
      boolean showFirstUnread =
          !fragment.allMessagesRead && unreadCount > 0 && !Strings.isNullOrEmpty(lastReadId);
      if (showFirstUnread) {
        cursor.moveToLast();

        String watermarkId = null;
        int watermarkPosition = -1;
        // Scans from newest to oldest, skipping other types; example: rows 0 to 5 with unread
        // 0,0,0,1,1,1 return row 3; rows 0,1,0 return row 1.
        do {
          String messageId2 = CursorUtils.getString(cursor, "message_type");
          if ((ParticipantUtils.isTextType(messageId2) || ParticipantUtils.isAttachmentType(messageId2))
              || ParticipantUtils.isRoomEventType(messageId2)) {
            // The first read row found after an unread one ends the search and returns that unread
            // row.
            if (CursorUtils.getInt(cursor, "unread") == 0) {
              // We found a read message, so we can stop the search
              if (watermarkPosition != -1) {
                indexAndPosition = new Pair<>(watermarkId, Integer.valueOf(watermarkPosition));
                break;
              }
            } else {
              // Row 0 is never taken as the marker, so an all-unread list ends with no read row
              // and returns null.
              if (!cursor.isFirst()) {
                watermarkId = CursorUtils.getString(cursor, "message_id");
                watermarkPosition = cursor.getPosition();
              }
            }
          }

        } while (cursor.moveToPrevious());

        // The cursor is moved back to the first row before swapping.
        cursor.moveToFirst();
      }

      return indexAndPosition;
    }

    private void showInbox(String roomId) {
      // Clears this room's notification, then refreshes the inbox notification in the background.
      BroadcastSender.clearRoom(fragment.getActivity(), roomId);
      InboxNotifier inbox =
          new InboxNotifier(fragment.getActivity());
      // A new task per call, since each AsyncTask runs once.
      TypingWatcherTask typingWatcherTask = new TypingWatcherTask(inbox);
      try {
        typingWatcherTask.execute();
      } catch (NullPointerException e) {
        // A failed execution is logged and the screen carries on.
        logger.wtf("ConversationContentFragment", "ChimeNotifierShowInboxAsyncTask could not be executed");
      }
    }
  }

  /**
   * Loads the participants of the fragment's room.
   */
  protected static class ParticipantsLoaderCallbacks
      implements LoaderManager.LoaderCallbacks {

    private ConversationContentFragment fragment;
    private Uri uri;
    private String currentUserId;
    private Logger2 logger;

    public ParticipantsLoaderCallbacks(
        ConversationContentFragment fragment, Uri uri, String currentUserId,
        Logger2 logger) {
      this.fragment = fragment;
      this.uri = uri;
      this.currentUserId = currentUserId;
      this.logger = logger;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      logger.debug("ConversationContentFragment", "RoomParticipantsLoaderCallbacks onCreateLoader");
      // Individual rooms include all participant rows; other rooms include only rows with
      // active=1.
      return new CursorLoader(fragment.getActivity(),
          uri,
          null,
          "room_type='" + ConversationType.INDIVIDUAL.name() + "' OR active=1",
          null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

      final Cursor cursor = (Cursor) data;

      logger.debug("ConversationContentFragment", "RoomParticipantsLoaderCallbacks onLoadFinished");

      if (cursor != null && cursor.moveToFirst()) {
        // One row is the current user, so two rows give a count of 1.
        fragment.setParticipantCount(cursor.getCount() - 1);

        String roomType = CursorUtils.getString(cursor, "room_type");
        boolean publicRoom =
            CursorUtils.getInt(cursor, "public") == 1;

        // Partner logic needs exactly two rows, the user and the partner.
        if (roomType.equals(ConversationType.INDIVIDUAL.name()) && cursor.getCount() == 2) {
          UserEntity user;
          UserEntity partner = null;
          String lastReadId = null, lastReadTimeStamp = null, lastReceivedId = null, lastReceivedTimeStamp = null;
          do {
            user = ParticipantUtils.toChimeUser(cursor);

            if (!user.externalId.equals(currentUserId)) {
              partner = user;
              // Read and received receipts are taken only from a verified partner.
              if (user.verified) {
                lastReadId = CursorUtils.getString(cursor, "last_read_id");
                lastReadTimeStamp = CursorUtils.getString(cursor, "last_read_time_stamp");
                lastReceivedId = CursorUtils.getString(cursor, "last_received_id");
                lastReceivedTimeStamp = CursorUtils.getString(cursor, "last_received_time_stamp");
              }

              fragment.contentAdapter.setPartner(user);
              fragment.setRecipientChimeId(user.externalId);
              // An unverified partner makes shouldBlockSend show the individual already-invited
              // dialog.
              fragment.setIndividualInvited(!user.verified);

              // Right after a room is resolved, an unverified partner triggers the invite dialog
              // once.
              if (fragment.isRoomResolved() && !user.verified) {
                fragment.setRoomResolved(false);

                // The dialog is prepared only for a room with no recent message, so nothing has
                // been sent in it yet.
                if (Strings.isNullOrEmpty(CursorUtils.getString(cursor, "recent_message_id"))) {
                  fragment.setRoomTitleDialog(ParticipantUtils.getDisplayName(fragment.getActivity(), user, false, false));
                  // Shown at once for text; for attachments the insert methods show it later.
                  if (fragment.sendMode == SendMode.SEND_TEXT) {
                    fragment.getAlertDialog().show();
                  }
                }
              }

            }

          } while (cursor.moveToNext());

          // After the loop, user is the last row; the partner replaces it when one was found.
          if (partner != null) {
            user = partner;
          }

          // The partner's verified state decides whether message rows show the invitation state.
          if (!user.verified) {
            fragment.contentAdapter.setInvitationState(fragment.getResourceString(R.string.conversation_content_fragment_message_row_invitation_state_text));
          } else {
            fragment.contentAdapter.setInvitationState((String) null);
          }

          // Receipt markers are updated only when the id changes.
          if (lastReceivedId != null && !TextUtils.isEmpty(lastReceivedId)
              && !lastReceivedId.equals(fragment.contentAdapter.getLastReceivedId())) {
            fragment.contentAdapter.setLastReceivedId(lastReceivedId);
            fragment.contentAdapter.setLastReceivedTimeStamp(lastReceivedTimeStamp);
          }

          if (lastReadId != null && !TextUtils.isEmpty(lastReadId)
              && !lastReadId.equals(fragment.contentAdapter.getLastReadId())) {
            fragment.contentAdapter.setLastReadId(lastReadId);
            fragment.contentAdapter.setLastReadTimeStamp(lastReadTimeStamp);
          }

          // A single refresh covers the partner, the invitation state and the receipts.
          fragment.contentAdapter.notifyDataSetChanged();

          updateIndividualStatus(user);
        } else if (roomType.equals(ConversationType.GROUP.name())
            && !publicRoom && !ParticipantUtils.isOnlyUser(cursor, currentUserId)) {
          // Private groups with others: counts unverified members; for example, 2 unverified and 1
          // verified give creatorJoined true and count 2.
          String invitee = null;
          boolean creatorJoined = false;
          int unverifiedUsers = 0;
          do {
            UserEntity user = ParticipantUtils.toChimeUser(cursor);

            // The current user is excluded from both counts.
            if (!user.externalId.equals(currentUserId)) {
              if (user.verified) {
                creatorJoined = true;
              } else {
                unverifiedUsers++;
                invitee = user.email;
              }
            }
          } while (cursor.moveToNext());

          // Any unverified member marks the group as invited and shows the status line.
          if (unverifiedUsers > 0) {
            fragment.setGroupInvited(true);
            updateGroupStatus(creatorJoined, unverifiedUsers);
          } else {
            fragment.setGroupInvited(false);

            // Hides the group status line once every member is verified.
            fragment.getView().findViewById(R.id.conversation_content_fragment_group_room_user_status_view)
                .setVisibility(View.GONE);
          }

          // One invitee is named by email; several are given as a count.
          if (unverifiedUsers == 1) {
            fragment.contentAdapter.setInvitationState(
                fragment.getString(R.string.conversation_content_fragment_message_row_invitation_state_text_single_format,
                invitee));
          } else if (unverifiedUsers > 1) {
            fragment.contentAdapter.setInvitationState(fragment.getString(
                R.string.conversation_content_fragment_message_row_invitation_state_text_multiple_format,
                Integer.valueOf(unverifiedUsers)));
          } else {
            fragment.contentAdapter.setInvitationState((String) null);
          }

          // The group invite dialog follows the same once-after-resolve rule as the individual
          // one.
          if (fragment.isRoomResolved() && unverifiedUsers > 0) {
            fragment.setRoomResolved(false);
            fragment.showGroupInviteDialog(unverifiedUsers);
            if (fragment.sendMode == SendMode.SEND_TEXT) {
              fragment.getAlertDialog().show();
            }
          }
        }
      }
    }

    @Override
    public void onLoaderReset(Loader loader) {
      logger
          .debug("ConversationContentFragment", "RoomParticipantsLoaderCallbacks onLoaderReset");
    }

    private void updateIndividualStatus(UserEntity user) {
      if (fragment.getView() != null) {
        View newMessageInputContainer =
            fragment.getView().findViewById(R.id.conversation_content_fragment_new_message_input_container);

        TextView individualRoomUserStatus =
            (TextView) fragment.getView().findViewById(R.id.conversation_content_fragment_individual_room_user_status_view);
        // A deactivated partner hides the input entirely; an unverified one only adds the hint.
        if (!user.active) {
          newMessageInputContainer.setVisibility(View.GONE);
          individualRoomUserStatus.setVisibility(View.VISIBLE);

          String displayName =
              ParticipantUtils.getDisplayName(fragment.getActivity(), user, false, false);
          individualRoomUserStatus.setText(
              String.format(
                  fragment.getResourceString(R.string.conversation_content_fragment_individual_deactivated_user_hint_format),
                  String.valueOf(displayName)));
        } else if (!user.verified) {
          // The input stays usable while the hint says the partner has not joined yet.
          individualRoomUserStatus.setVisibility(View.VISIBLE);

          String displayName =
              ParticipantUtils.getDisplayName(fragment.getActivity(), user, false, false);
          individualRoomUserStatus.setText(
              String.format(
                  fragment.getResourceString(R.string.conversation_content_fragment_individual_unverified_user_hint_format),
                  String.valueOf(displayName)));
        } else {
          individualRoomUserStatus.setVisibility(View.GONE);
          individualRoomUserStatus.setText(null);
        }
      }
    }

    private void updateGroupStatus(boolean creatorJoined, int unverifiedUsers) {
      if (fragment.getView() != null) {
        TextView groupRoomUserStatus =
            (TextView) fragment.getView().findViewById(R.id.conversation_content_fragment_group_room_user_status_view);
        groupRoomUserStatus.setVisibility(View.VISIBLE);

        // With a verified member the hint gives the plural count; otherwise a general hint is
        // shown.
        if (creatorJoined) {
          String unverifiedUsersText = fragment.getResources().getQuantityString(
              R.plurals.conversation_content_fragment_group_unverified_users_hint_text_format,
              unverifiedUsers, Integer.valueOf(unverifiedUsers));
          groupRoomUserStatus.setText(unverifiedUsersText);
        } else {
          groupRoomUserStatus
              .setText(R.string.conversation_content_fragment_group_unverified_users_hint_text);
        }
      }
    }

  }

  private void startRoomSync() {
    if (!Strings.isNullOrEmpty(roomLocalId)) {
      // A new task from the provider on each start, because an AsyncTask runs once.
      roomSyncTask = roomSyncTaskProvider.get();
      roomSyncTask.execute(new String[]{roomLocalId});
    }
  }

  private void cancelRoomSync() {
    if (roomSyncTask != null) {
      // Cancels with interruption and drops the reference, so a later start makes a new task.
      roomSyncTask.cancel(true);
      roomSyncTask = null;
    }
  }

  private void setEmptyState(boolean show) {
    // The empty view and the list are always shown the other way round from each other.
    emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    conversationRecycler.setVisibility(!show ? View.VISIBLE : View.GONE);
  }

  private void showLoading() {
    // Swaps the create-conversation container for the loading view.
    loadingView.setVisibility(View.VISIBLE);
    createConversationContainer.setVisibility(View.GONE);
  }

  protected boolean shouldBlockSend() {
    // Starts as blocked; only the path through the final else clears it.
    boolean blocked = true;
    if (!syncRoomIfNeededOrInvite()) {
      // A pending new room blocks this attempt once and clears the flag, so the retry from the
      // dialog passes.
      if (isNewRoomPending()) {
        setNewRoomPending(false);
        showIndividualAlreadyInvitedDialog();
      } else {
        // Invite dialogs apply only when the room was not just resolved.
        if (!isRoomResolved()) {
          if (isIndividualInvited()) {
            showIndividualAlreadyInvitedDialog();
            return blocked;
          }
          if (isGroupInvited()) {
            showGroupAlreadyInvitedDialog();
            return blocked;
          }
        }
        // Reached when the room exists, or was just created, and no invite dialog is due.
        blocked = false;
      }
    }
    return blocked;
  }

  protected void pickAttachment() {
    // Cleared so a stale URI is not sent if the picker is cancelled.
    attachmentUri = null;
    Activity activity = getActivity();
    if (activity != null) {
      // Result returns under 1100 to onActivityResult.
      startActivityForResult(IntentUtils.createImagePickerIntent(activity,
          getResourceString(R.string.intent_chooser_title_text_source)), 1100);
    } else {
      logger.warning("ConversationContentFragment", "The fragment is not attached to an activity anymore");
    }
  }

  protected void startCameraAttach(View view) {
    Context context = view.getContext();
    // The camera permission is checked only when the video feature resource is enabled; otherwise
    // the camera launches at once.
    if (context.getResources().getBoolean(R.bool.feature_video_enabled)
        && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      if (!PermissionUtils.isDeniedPermanently(this, Manifest.permission.CAMERA)) {
        PermissionUtils.requestPermissionsFromFragment(context, Manifest.permission.CAMERA, this,
            R.string.conversation_content_fragment_camera_permission_request_explanation,
            cameraRequestCode);
      } else {
        showCameraPermissionError();
      }
    } else {
      // Also reached when the permission is already granted.
      launchCamera(view);
    }
  }

  protected void launchCamera(View view) {
    attachmentUri = null;
    Activity activity = getActivity();
    if (activity != null) {
      // Random name with .jpg; the camera writes into this URI through the file provider.
      Uri outputUri = UriUtils.getFileProviderUri(activity.getApplicationContext(),
          String.valueOf(new Random().nextInt()) + ".jpg");
      if (outputUri != null) {
        setAttachmentUri(outputUri);
        List<Intent> cameraIntents = IntentUtils.createCameraIntents(activity, outputUri);
        // No camera apps gives a snackbar; one is launched directly; several open a chooser.
        if (cameraIntents.isEmpty()) {
          logger.warning("ConversationContentFragment", "No cameras, skipping camera intent");
          Snackbar.make(view, R.string.error_camera_missing, Snackbar.LENGTH_LONG).show();
        } else if (cameraIntents.size() == 1) {
          // 1100 routes the result through onActivityResult.
          startActivityForResult(cameraIntents.get(0), 1100);
        } else {
          // The first intent becomes the chooser's target and the rest are added as initial
          // intents; three intents give one target and two extras.
          Intent chooser = Intent.createChooser(cameraIntents.remove(0),
              getResourceString(R.string.intent_chooser_title_text_source));
          chooser.putExtra("android.intent.extra.INITIAL_INTENTS",
              (Parcelable[]) cameraIntents.toArray(new Intent[cameraIntents.size()]));
          startActivityForResult(chooser, 1100);
        }
      } else {
        logger.error("ConversationContentFragment",
            "Failed to generate output to store the file, skipping camera intent");
        Snackbar.make(view, R.string.error_camera_start, Snackbar.LENGTH_LONG).show();
      }
    } else {
      logger.warning("ConversationContentFragment", "The fragment is not attached to an activity anymore");
    }
  }

  protected void pickFile() {
    // Same flow as pickAttachment, but with a general file picker.
    attachmentUri = null;
    Activity activity = getActivity();
    if (activity != null) {
      startActivityForResult(IntentUtils.createFilePickerIntent(activity,
          getResourceString(R.string.intent_chooser_title_text_source)), 1100);
    } else {
      logger.warning("ConversationContentFragment", "The fragment is not attached to an activity anymore");
    }
  }

  boolean isInviteLimitReached() {
    // Compares against the configured group maximum.
    return checkParticipantLimit(settings.getGroupMaxParticipants());
  }

  private boolean isNewConversation() {
    // New only when both the local room id and the direct user id are empty.
    return TextUtils.isEmpty(roomLocalId) && TextUtils.isEmpty(userChimeId);
  }

  /**
   * Loads the fragment's room and re-opens it when the join flag is cleared.
   */
  protected static class RoomLoaderCallbacks
      implements LoaderManager.LoaderCallbacks {

    /**
     * Tracks whether the JOIN_ROOM flag has been seen, so a reopen follows only a set-then-cleared
     * sequence.
     */
    protected boolean joined;
    private RoomOpenRunnable joinRunnable;
    private ConversationContentFragment fragment;
    private String roomLocalId;
    private Logger2 logger;
    private Handler handler;

    public RoomLoaderCallbacks(ConversationContentFragment fragment,
        String roomLocalId, Logger2 logger) {
      this.fragment = fragment;
      this.roomLocalId = roomLocalId;
      this.logger = logger;
      // The handler is bound to the looper of the thread that creates these callbacks, which
      // receives the posted reopen.
      this.handler = new Handler();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      logger.debug("ConversationContentFragment", "RoomLoaderCallbacks onCreateLoader");

      // Queries the rooms table for the row whose _rid equals the local id.
      return new CursorLoader(fragment.getActivity(),
          fragment.roomUris.getRoomsUri(),
          null,
          "_rid=?",
          new String[]{roomLocalId}, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
      final Cursor cursor = (Cursor) data;

      logger.debug("ConversationContentFragment", "RoomLoaderCallbacks onLoadFinished");

      // Only a single matching row is handled.
      if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
        final int flags = CursorUtils.getInt(cursor, "_rlocal");
        final String roomChimeId = CursorUtils.getString(cursor, "room_id");
        final boolean publicRoom =
            CursorUtils.getString(cursor, "public").equals("1");
        final String roomType = CursorUtils.getString(cursor, "room_type");
        // Join tracking applies only to public groups.
        if (publicRoom && roomType.equals(ConversationType.GROUP.name())) {
          boolean hasJoinFlag = hasJoinFlag(flags);
          // Example: flags with JOIN_ROOM set joined to true; a later load without it clears
          // joined and posts the reopen.
          if (hasJoinFlag && !joined) {
            joined = true;
          } else if (!hasJoinFlag && joined) {
            // Reset so another join cycle can trigger again.
            joined = false;
            // re-open the room once the join completed
            if (lacksJoinFlag(flags)) {
              // The runnable is created once and reused for later joins.
              if (joinRunnable == null) {
                joinRunnable = new RoomOpenRunnable(fragment, roomChimeId);
              }
              // Posted, not run directly, so the reopen happens after this callback returns.
              handler.post(joinRunnable);
            }
          }
        }
      }
    }

    @Override
    public void onLoaderReset(Loader loader) {
      logger.debug("ConversationContentFragment", "RoomLoaderCallbacks onLoadReset");
    }

    protected boolean hasJoinFlag(int flags) {
      // Tests the JOIN_ROOM bit in the room's flags.
      return (ConversationUris.RoomUpdateFlag.JOIN_ROOM.getValue() & flags) != 0;
    }

    protected boolean lacksJoinFlag(int flags) {
      return (ConversationUris.RoomUpdateFlag.JOIN_ROOM.getValue() & flags) == 0;
    }

  }

  private static class NewGroupClickListener implements
      View.OnClickListener {

    private Fragment fragment;

    public NewGroupClickListener(Fragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
      // Result returns to onActivityResult under 1300 with the new room.
      Intent intent
          = IntentUtils.createNewGroupIntent(fragment.getActivity(),
          "New message create group button", false);
      fragment.startActivityForResult(intent, 1300);
    }
  }

  /**
   * Shows the bottom sheet with the attachment options.
   */
  protected static class AttachButtonListener implements
      View.OnClickListener {

    private View sheetView;
    private BottomSheetLayout sheetLayout;
    private final ConversationContentFragment fragment;


    public AttachButtonListener(ConversationContentFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
      View rootView = fragment.getView();
      if (rootView != null) {
        // The sheet is inflated once and reused on later taps.
        if (sheetView == null) {
          initSheet(rootView, v.getContext());
        }
        // Shown only while the fragment has a view.
        sheetLayout.showWithSheetView(sheetView);
      }
    }

    private void initSheet(View rootView, Context context) {
      // Each item listener sets sendMode first, then dismisses the sheet, then starts its own
      // action.
      sheetLayout = (BottomSheetLayout) rootView.findViewById(R.id.conversation_content_fragment_bottom_sheet_layout);

      sheetView = LayoutInflater.from(context).inflate(
          R.layout.view_conversation_content_fragment_bottom_sheet, sheetLayout, false);

      sheetView.findViewById(R.id.view_conversation_content_attach_image).setOnClickListener(new BottomSheetItemListener(fragment, sheetLayout) {
        @Override
        public void onClick(View v) {
          super.onClick(v);
          AttachButtonListener.this.fragment.pickAttachment();
        }
      });
      // Kept on the fragment so a camera permission result can relaunch the camera.
      fragment.attachFromCameraView = sheetView.findViewById(R.id.view_conversation_content_attach_from_camera);
      fragment.attachFromCameraView.setOnClickListener(new BottomSheetItemListener(fragment, sheetLayout) {
        @Override
        public void onClick(View v) {
          super.onClick(v);
          AttachButtonListener.this.fragment.startCameraAttach(v);
        }
      });
      sheetView.findViewById(R.id.view_conversation_content_attach_file).setOnClickListener(new BottomSheetItemListener(fragment, sheetLayout) {
        @Override
        public void onClick(View v) {
          super.onClick(v);
          AttachButtonListener.this.fragment.pickFile();
        }
      });
    }

    private static class BottomSheetItemListener implements View.OnClickListener {
      private final ConversationContentFragment fragment;
      private final BottomSheetLayout sheet;

      private BottomSheetItemListener(ConversationContentFragment fragment, BottomSheetLayout sheet) {
        this.fragment = fragment;
        this.sheet = sheet;
      }

      @Override
      public void onClick(View v) {
        // Marks the flow as an attachment send before any picker opens.
        fragment.sendMode = SendMode.SEND_ATTACHMENT;
        // Dismisses only when the sheet is still showing.
        if (sheet.isSheetShowing()) {
            sheet.dismissSheet();
        }
      }
    }
  }

  /**
   * Sends the typed message, unless it exceeds the character limit.
   */
  protected static class SendButtonListener implements View.OnClickListener {

    ConversationContentFragment fragment;
    private EditText messageInput;

    public SendButtonListener(ConversationContentFragment fragment,
                         EditText messageInput) {
      this.fragment = fragment;
      this.messageInput = messageInput;
    }

    @Override
    public void onClick(View v) {
      // The limit is inclusive: 19,999 characters send, 20,000 show the dialog.
      if (messageInput.getEditableText().toString().length() >= 20000) {
        showCharacterLimitDialog(v.getContext(), 20000);
        return;
      }
      // Set before the gate, so invite dialogs shown by the participants loader know a text send
      // is in progress.
      fragment.sendMode = SendMode.SEND_TEXT;
      // When blocked, the text stays in the box for the retry.
      if (!fragment.shouldBlockSend()) {
        // Empty text is not sent, but the send may still create a room or start invites.
        if (!TextUtils.isEmpty(messageInput.getEditableText().toString())) {
          fragment.sendTextMessage();
        }
        // After a send the input is usually cleared, so this also requests an upload of the new
        // row.
        if (TextUtils.isEmpty(messageInput.getEditableText().toString())) {
          fragment.persistenceDb.requestUpload();
        }
      }
    }

    private void showCharacterLimitDialog(Context context, int limit) {
      // The limit is formatted for the user's locale.
      String errorMsg = context.getString(R.string.message_character_limit_text_format,
              TextFormatter.formatNumber(context, limit));
      new AlertDialog.Builder(context, R.style.ChimeAlertDialog)
              .setTitle(R.string.message_send_error_title)
              .setMessage(errorMsg)
              .setCancelable(false)
              .setPositiveButton(R.string.send_message_character_limit_alert_ok_button, null)
              .show();
    }
  }

  private enum SendMode {
    NOTHING_PRESSED,
    SEND_TEXT,
    SEND_ATTACHMENT
  }

  /**
   * Rejects user suggestions once the participant limit is reached.
   */
  protected static class RecipientValidator implements RecipientEditTextView.OnValidateItemListener {

    private final ConversationContentFragment fragment;

    public RecipientValidator(ConversationContentFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public boolean onValidateItem(ListAdapter adapter, int position) {
      RecipientFilter.Suggestion suggestion =
          (RecipientFilter.Suggestion) ((SearchAdapter) adapter).getSuggestions().get(position);

      // Room and roster suggestions pass; user suggestions pass only below the limit.
      return suggestion.userEntity == null || !fragment.isInviteLimitReached();
    }
  }

  /**
   * Handles a selected recipient suggestion: a user, an existing room or a roster.
   */
  protected static class RecipientItemClickListener implements
      AdapterView.OnItemClickListener {

    private ConversationContentFragment fragment;
    private RecipientEditTextView recipientEditText;
    private SyncUtils roster;
    private Logger2 logger;
    private String currentUserId;

    public RecipientItemClickListener(ConversationContentFragment fragment,
        RecipientEditTextView recipientEditText, SyncUtils roster,
        Logger2 logger, String currentUserId) {
      this.fragment = fragment;
      this.recipientEditText = recipientEditText;
      this.roster = roster;
      this.logger = logger;
      this.currentUserId = currentUserId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      RecipientFilter.Suggestion suggestion =
          (RecipientFilter.Suggestion) ((SearchAdapter) parent.getAdapter()).getSuggestions().get(position);


      // User suggestions are checked against the participant limit before a chip is created.
      if (suggestion.userEntity != null) {
        int participantLimit = fragment.settings.getGroupMaxParticipants();

        if (fragment.checkParticipantLimit(participantLimit)) {
          showParticipantLimitDialog(fragment.getActivity(), participantLimit);
        } else {
          // Pending users are added to the roster first; if that fails, no chip is made.
          if (suggestion.pending) {
            try {
              roster.insertUsers(Lists.newArrayList(suggestion.userEntity), currentUserId);
            } catch (PersistenceException e) {
              logger.error("ConversationContentFragment", "Failed to add a user to the roster while creating a conversation.", e);
              return;
            }
          }
          // The view's own handler creates the chip, which fires RecipientTextWatcher.
          recipientEditText.onItemClick(parent, view, position, id);
        }
      } else if (suggestion.roomModel != null) {
        // Picking an existing room opens it in place, fetching only when the suggestion says so.
        fragment.setRoomLocalId(suggestion.roomModel.rowId);
        Uri roomUri = fragment.roomUris.getRoomUri(suggestion.roomModel.rowId);
        fragment.openRoomAndFetch(view.getContext(), suggestion.roomModel.roomId, suggestion.roomModel.roomType, roomUri,
            suggestion.roomModel.fetchNeeded);
        fragment.autoCompleteTracker.trackFromNotification(suggestion.roomModel, EntryPoint.NewMessageAutoComplete);
      } else if (suggestion.roomDetails != null) {
        // A public group is joined; the room loader reopens it once the join completes.
        fragment.inviteUsers(suggestion.roomDetails);
        fragment.autoCompleteTracker.trackGroupJoined(suggestion.roomDetails, EntryPoint.NewMessageAutoComplete);
      }
    }

    void showParticipantLimitDialog(Context context, int limit) {
      String errorMsg = context.getString(R.string.participant_limit_create_text_format, Integer.valueOf(limit));
      new AlertDialog.Builder(context, R.style.ChimeAlertDialog)
          .setTitle(R.string.participant_limit_create_title)
          .setMessage(errorMsg)
          .setCancelable(false)
          .setPositiveButton(android.R.string.ok, null)
          .show();
    }
  }

  boolean checkParticipantLimit(int limit) {
    // Counts the chips plus participantCount against the limit.
    return GroupUtils.hasExceededLimit(recipientEditText, participantCount, true, limit);
  }

  /**
   * Updates the recipients, the title and the visible containers as chips are added or removed.
   */
  protected static class RecipientTextWatcher implements TextWatcher {

    private ConversationContentFragment fragment;
    private View inviteContainer;
    private EditText messageInput;
    private View createContainer;
    private boolean inviteOnly;
    private ActionBar titleSetter;
    private ChimeToolbar.ToolbarContent subtitleSetter;

    public RecipientTextWatcher(ConversationContentFragment fragment,
        View inviteContainer, EditText messageInput, View createContainer,
        boolean inviteOnly, ActionBar titleSetter, ChimeToolbar.ToolbarContent subtitleSetter) {
      this.fragment = fragment;
      this.inviteContainer = inviteContainer;
      this.messageInput = messageInput;
      this.createContainer = createContainer;
      this.inviteOnly = inviteOnly;
      this.titleSetter = titleSetter;
      this.subtitleSetter = subtitleSetter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // While a "more" span is present the chips are collapsed, so the update is skipped.
      ImageSpan[] recipientSpans = s.getSpans(0, s.length(), ImageSpan.class);
      for (ImageSpan recipient : recipientSpans) {
        if (recipient
            .getClass()
            .getCanonicalName()
            .equals("com.android.ex.chips.RecipientEditTextView.MoreImageSpan")) {
          return;
        }
      }

      // Chips with a lookup key become participants; the rest become email invitees by display
      // name.
      ArrayList<String> validRecipients = new ArrayList<>();
      ArrayList<String> invalidRecipients = new ArrayList<>();
      StringBuilder chimeRecipientsSubtitle = new StringBuilder();

      for (RecipientEntry ise : fragment.recipientEditText.getSelectedRecipients()) {
        String displayName = ise.getDisplayName();
        String email = ise.getLookupKey();
        // Example: chips Ann, with key ann@x, and Bob, with no key, give participants [ann@x],
        // invitees [Bob] and the subtitle "Ann".
        if (email != null) {
          validRecipients.add(email);
          if (chimeRecipientsSubtitle.length() != 0) {
            chimeRecipientsSubtitle.append(", ");
          }
          chimeRecipientsSubtitle.append(displayName);
        } else {
          invalidRecipients.add(displayName);
        }
      }

      // Any chip counts, valid or not.
      boolean hasRecipients = !validRecipients.isEmpty() || !(invalidRecipients.isEmpty());
      // Remote search is suppressed once any chip exists.
      fragment.recipientAdapter.setSuppressRemoteSearch(hasRecipients);

      boolean hasMessage = messageInput.length() > 0;
      // Only show the input container if we have recipients or drafted messages
      if (!hasRecipients && !hasMessage && !inviteOnly) {
        // Hidden only with no recipients, no text and invite mode off.
        inviteContainer.setVisibility(View.GONE);
      } else {
        inviteContainer.setVisibility(View.VISIBLE);
      }

      // Only show the create group button if this is not an invite.
      if (inviteOnly) {
        createContainer.setVisibility(View.GONE);
      } else {
        createContainer.setVisibility(View.VISIBLE);
      }

      // The title reflects invite mode or the number of valid recipients.
      if (inviteOnly) {
        titleSetter.setTitle(fragment.getResourceString(R.string.conversation_activity_action_bar_title_invite));
      } else {
        // Two or more valid chips make the title "new group"; one or none make it "new
        // conversation".
        if (validRecipients.size() > 1) {
          titleSetter.setTitle(fragment.getResourceString(R.string.conversation_activity_action_bar_title_new_group));
        } else {
          titleSetter.setTitle(fragment.getResourceString(R.string.conversation_activity_action_bar_title_new_conversation));
        }
      }

      // Suggestions exclude already chosen users and the invitee names.
      fragment.getRecipientSuggestions().setSelectedUsers(validRecipients);
      fragment.setParticipantsChimeIds(validRecipients);
      fragment.getRecipientSuggestions().setExcludedEmails(invalidRecipients);
      fragment.setInviteeEmails(invalidRecipients);

      // Ensure the last chip added is always in view
      scrollRecipientsIntoView();
      // The buttons are updated after the recipient lists change.
      fragment.updateSendButtonState();
      fragment.updateAttachButtonState();
      // The subtitle lists the valid recipients, or is cleared when there are none.
      if (subtitleSetter != null) {
        if (!TextUtils.isEmpty(chimeRecipientsSubtitle)) {
          subtitleSetter.setSubtitleText(chimeRecipientsSubtitle.toString());
        } else {
          subtitleSetter.setSubtitleText(null);
        }
      }
    }

    private void scrollRecipientsIntoView() {
      RecipientEditTextView inputView = fragment.recipientEditText;
      View root = fragment.emptyView;
      // Example: a chip height of 40 and spacing of 8 give a line height of 48.
      int lineHeight = (int) (inputView.getChipHeight() + inputView.getLineSpacingExtra());
      int inputTop = inputView.getTop();
      int inputBottom = inputView.getHeight() + inputTop - root.getScrollY();
      // With less than one line of space below the input, the view scrolls by 1.5 lines, 72 in the
      // example.
      if ((root.getHeight() - inputBottom) < lineHeight) {
        root.scrollBy(0, (int) (lineHeight * 1.5));
      }
    }
  }

  /**
   * Stores the fetched room contents and stops the refresh indicator.
   */
  protected static class RoomContentsCallback
      implements ChimeClient.ResponseCallback<TimestampedValue<ChatRoom>> {

    private ConversationContentFragment fragment;
    private String roomId;
    private SyncUtils roster;
    private RefreshStopRunnable refreshRunnable;
    private Logger2 logger;

    public RoomContentsCallback(ConversationContentFragment fragment, String roomId) {
      this(fragment, roomId, fragment.roster, new RefreshStopRunnable(fragment));
    }

    public RoomContentsCallback(ConversationContentFragment fragment, String roomId,
        SyncUtils roster, RefreshStopRunnable refreshRunnable) {
      this.fragment = fragment;
      this.roomId = roomId;
      this.roster = roster;
      this.refreshRunnable = refreshRunnable;
      this.logger = fragment.logger;
    }

    @Override
    public void onResponse(TimestampedValue<ChatRoom> response) {
      // A null response skips the store but still stops the refresh spinner.
      if (response != null) {
        try {
          roster.updateRoomRecord(roomId, response, true);
        } catch (PersistenceException | ChimeSDKException e) {
          logger.warning("ConversationContentFragment", "Error during addition of room contents for: " + roomId, e);
        }
      }
      // The spinner is stopped on the UI thread, and only while the fragment is attached.
      if (fragment.getActivity() != null) {
        fragment.getActivity().runOnUiThread(refreshRunnable);
      }
    }

    @Override
    public void onError(Exception e) {
      // Errors also stop the spinner.
      if (fragment.getActivity() != null) {
        fragment.getActivity().runOnUiThread(refreshRunnable);
      }
      logger.warning("ConversationContentFragment", "Error during room contents request paged for: " + roomId, e);
    }
  }

  protected static class RefreshStopRunnable implements Runnable {

    private ConversationContentFragment fragment;

    public RefreshStopRunnable(ConversationContentFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void run() {
      // Stops the pull-to-refresh animation.
      fragment.swipeRefreshLayout.setRefreshing(false);
    }
  }

  /**
   * Fetches older messages of the room when the user swipes to refresh.
   */
  protected static class RoomRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private ConversationContentFragment fragment;
    private String roomId;
    private RoomContentsCallback fetchCallback;
    private Logger2 logger;

    public RoomRefreshListener(ConversationContentFragment fragment,
        String roomId) {
      this(fragment, roomId, new RoomContentsCallback(fragment, roomId));
    }

    public RoomRefreshListener(ConversationContentFragment fragment,
        String roomId, RoomContentsCallback fetchCallback) {
      this.fragment = fragment;
      this.roomId = roomId;
      this.fetchCallback = fetchCallback;
      this.logger = fragment.logger;
    }

    @Override
    public void onRefresh() {
      // No stored timestamp leaves date null, so the request has no upper bound.
      Date date = null;
      String oldestTimeStamp = fragment.getPendingRoomId();
      try {
        // The stored string is parsed as milliseconds; "12345" becomes Date(12345).
        if (!Strings.isNullOrEmpty(oldestTimeStamp)) {
          date = new Date(Long.valueOf(oldestTimeStamp).longValue());
        }

        ChimeActivityWithConnection chimeActivity = (ChimeActivityWithConnection) fragment.getActivity();
        ChimeClient chimeClient = chimeActivity.getChimeClient();

        if (null != chimeClient) {
          // Fetches at most 50 messages older than the oldest loaded one.
          chimeClient.getRoomContentsAsync(roomId, null, date, 50, fetchCallback);
        } else {
          // Without a client the spinner is stopped at once.
          fragment.swipeRefreshLayout.setRefreshing(false);
        }
      } catch (ChimeSDKClientNotConnectedException e) {
        logger.warning("ConversationContentFragment", "Chime Client not connected", e);
        // A disconnected client also stops the spinner.
        fragment.swipeRefreshLayout.setRefreshing(false);
      }
    }
  }

  /**
   * A BroadcastReceiver for room leave events
   */
  protected static class RoomLeaveReceiver extends BroadcastReceiver {

    private ConversationContentFragment fragment;

    public RoomLeaveReceiver(ConversationContentFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // The long extra is compared as a string; 42 matches the local id "42", and the default -1
      // matches no stored id.
      long roomLocalId = intent.getLongExtra("ROOM_LOCAL_ID", -1L);
      // Finishes the screen only when the left room is the one shown.
      if (fragment.getRoomLocalId() != null && fragment.getRoomLocalId()
          .equals(String.valueOf(roomLocalId))) {
        fragment.getActivity().finish();
      }
    }
  }

  /**
   * A BroadcastReceiver showing the typing indicator when the partner of an individual room types.
   */
  protected static class TypingBroadcastReceiver extends BroadcastReceiver {

    private ConversationContentFragment fragment;

    public TypingBroadcastReceiver(ConversationContentFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // Shown only for individual rooms, for a matching room id, and for a sender other than the
      // user.
      String roomChimeId = intent.getStringExtra("ROOM_CHIME_ID");
      String userId = intent.getStringExtra("USER_ID");
      // userId must be present, since the check calls equals on it.
      if (ConversationType.INDIVIDUAL.name().equals(fragment.getRoomType()) && roomChimeId != null
          && fragment.getRoomChimeId() != null && roomChimeId.equals(fragment.getRoomChimeId())
          && !userId.equals(fragment.getCurrentUserChimeId())) {
        fragment.showTypingIndicator();
      }
    }
  }

  /**
   * Enables refreshing and syncs the room when the connection is available.
   */
  public static class ConnectionListener {

    private ConversationContentFragment fragment;

    public ConnectionListener(ConversationContentFragment fragment) {
      this.fragment = fragment;
    }

    public void onConnected() {
      // Refresh is re-enabled when the connection comes back.
      fragment.enableRefresh();
      // Catches up on messages missed while disconnected.
      fragment.syncRoomIfNeeded();
      // Retries the invite that failed while offline.
      if (fragment.inviteRetryNeeded) {
        fragment.inviteUsers((List) fragment.getInviteeEmails());
      }
    }

    public void onDisconnected() {
      // Refresh needs a connection, so it is disabled when the connection drops.
      fragment.disableRefresh();
    }
  }

  /**
   * Runs the notifier's update in the background so the UI thread is not blocked.
   */
  protected static class TypingWatcherTask extends AsyncTask<Void, Void, Void> {

    private InboxNotifier notifier;

    public TypingWatcherTask(InboxNotifier notifier) {
      this.notifier = notifier;
    }

    @Override
    protected Void doInBackground(Void... params) {
      // Refreshes the notifications off the UI thread.
      notifier.updateNotifications();
      return null;
    }
  }

  /**
   * Looks up the invited users, adds them to the roster and creates the room for them.
   */
  protected static class InviteUsersTask extends AsyncTask<Void, Void, TimestampedValue<List<UserEntity>>> {

    private final ConversationContentFragment fragment;
    private final List<String> emails;
    private final ChimeClient chimeClient;

    public InviteUsersTask(ConversationContentFragment fragment, List<String> emails) {
      this.fragment = fragment;
      this.emails = emails;
      // The client instance is taken when the task is built.
      this.chimeClient = ChimeClient.getInstance(fragment.getActivity());
    }

    @Override
    protected TimestampedValue<List<UserEntity>> doInBackground(Void... params) {
      // Connects only if the client was not already connected, and disconnects afterwards only in
      // that case, so a connection owned elsewhere stays open. If getUsers throws, a connection
      // opened here is closed in the error handler.
      boolean connected = chimeClient.isConnected();
      // connected records the state before this task touched the client.
      try {
        if (!connected) {
          chimeClient.connect();
        }
        fragment.trackInviteEmails(emails);
        TimestampedValue<List<UserEntity>> users = chimeClient.getUsers(emails);
        if (!connected) {
          chimeClient.disconnect();
        }
        return users;
      } catch (ChimeSDKConnectFailedException e) {
        // A failed connect returns null, so onPostExecute does nothing.
        fragment.logger.warning("ConversationContentFragment", "Failed to connect", e);
      } catch (ChimeSDKException e) {
        fragment.logger.warning("ConversationContentFragment", "Failed to retrieve users", e);
        // Disconnects only a connection this task opened.
        if (!connected && chimeClient.isConnected()) {
          try {
            chimeClient.disconnect();
          } catch (Exception disconnectError) {
            fragment.logger.warning("ConversationContentFragment", "Failed to disconnect", disconnectError);
          }
        }
      }
      // Every failure path returns null.
      return null;
    }

    @Override
    protected void onPostExecute(TimestampedValue<List<UserEntity>> users) {
      // Nothing happens on null, and inviteRetryNeeded keeps its value.
      if (users != null && users.value != null) {
        // Lists.transform is a lazy view, so invited is set on each element as it is read.
        List<UserEntity> invitees = Lists.transform(users.value, new Function<UserEntity, UserEntity>() {
          @Override
          public UserEntity apply(UserEntity user) {
            user.invited = true;
            return user;
          }
        });
        try {
          // Users are inserted, added as participants, the room is created and the send resumes,
          // in that order.
          fragment.roster.insertUsers(invitees, fragment.currentUserChimeId);
          fragment.addParticipants(invitees);
          fragment.createRoomForRecipients();
          // With the room now set, sendMessage continues the send the invite interrupted.
          fragment.sendMessage();
          // A successful invite clears the retry flag.
          fragment.inviteRetryNeeded = false;
        } catch (Exception e) {
          // Any failure in these steps leaves the retry for the next connection.
          fragment.inviteRetryNeeded = true;
          fragment.logger.wtf("ConversationContentFragment", "The invitees could not be added to the Roster");
        }
      }
    }
  }

  protected static class ImageCopyTask extends AsyncTask<Void, Void, ImageCopyTask.ImageCopyResult> {

    private final ConversationContentFragment fragment;
    private final SyncUtils roster;
    private final Logger2 logger;
    private final File targetFile;
    private final String mimeType;
    private final ContentResolver contentResolver;
    /**
     * The source and camera flag are captured at construction, so later changes to the fragment's
     * fields do not affect this copy.
     */
    private final Uri sourceUri;
    private final boolean fromCamera;
    private final Uri destinationUri;

    /**
     * Snackbars are built in the constructor and shown in onPostExecute.
     */
    private final Snackbar rotatedScaledWarning;
    private final Snackbar memoryErrorWarning;
    private final Snackbar rotateErrorWarning;
    private final Snackbar copyErrorWarning;

    public ImageCopyTask(ConversationContentFragment fragment, SyncUtils roster,
        File targetFile, String mimeType) {
      this.fragment = fragment;
      this.roster = roster;
      this.logger = fragment.logger;
      this.targetFile = targetFile;
      this.mimeType = mimeType;
      this.contentResolver = fragment.contentResolver;
      this.sourceUri = fragment.attachmentUri;
      this.fromCamera = fragment.attachmentFromCamera;
      // The destination URI wraps the target file for the message row.
      this.destinationUri = UriUtils.getUriForFile(fragment.getActivity(), targetFile);
      this.rotatedScaledWarning = Snackbar.make(fragment.attachmentButton,
          R.string.copy_image_rotate_scale_warning,
          Snackbar.LENGTH_LONG);
      this.memoryErrorWarning = Snackbar.make(fragment.attachmentButton,
          R.string.copy_image_memory_error,
          Snackbar.LENGTH_LONG);
      this.rotateErrorWarning = Snackbar.make(fragment.attachmentButton,
          R.string.copy_image_rotate_error,
          Snackbar.LENGTH_LONG);
      this.copyErrorWarning = Snackbar.make(fragment.attachmentButton,
          R.string.copy_image_error,
          Snackbar.LENGTH_LONG);
    }

    @Override
    protected ImageCopyResult doInBackground(Void... params) {
      ImageCopyResult copyResult = new ImageCopyResult();

      try {
        logger
            .debug("ConversationContentFragment", "Copying image data from " + sourceUri + " to " + targetFile);
        // Copies the source into the app file before any rotation.
        UriUtils.copyUriToFile(contentResolver, sourceUri, targetFile);

        // Only JPEGs get their EXIF orientation corrected.
        if ("image/jpeg".equals(mimeType)) {
          copyResult.rotationResult = ExifUtils.correctImageOrientation(targetFile);
        }
      } catch (IOException e) {
        logger.warning("ConversationContentFragment", "Error copying image data", e);
        copyResult.error = e;
      }

      // Carries either the error or the rotation result back to the UI thread.
      return copyResult;
    }

    @Override
    protected void onPostExecute(ImageCopyResult copyResult) {
      super.onPostExecute(copyResult);

      // The camera's temporary file is deleted whatever the outcome.
      if (fromCamera) {
        // Cleanup the temporary image data
        roster.deleteFile(sourceUri.toString());
      }

      // A copy error shows a snackbar and sends nothing.
      if (copyResult.error == null) {
        if (copyResult.rotationResult != null) {
          switch (copyResult.rotationResult) {
            // A rotated-and-scaled image is still sent, with a warning.
            case ROTATED_AND_SCALED:
              rotatedScaledWarning.show();
              break;
            // Memory and unknown failures stop the send.
            case INSUFFICIENT_MEMORY:
              memoryErrorWarning.show();
              return;
            case UNKNOWN_FAILURE:
              rotateErrorWarning.show();
              return;
            default:
              break;
          }
        }
        // Other rotation results, and none, insert the message.
        fragment.insertAttachmentMessage(destinationUri, mimeType);
      } else {
        // Reached when the copy or orientation step threw an IOException.
        copyErrorWarning.show();
      }
    }

    protected static class ImageCopyResult {

      /**
       * Null on success; set when the copy or rotation step threw an IOException.
       */
      private Exception error;
      private ExifUtils.RotationResult rotationResult;
    }
  }

  enum AttachmentStatus {
    /**
     * Only Valid has valid set to true.
     */
    Valid,
    FilePathMissing(R.string.conversation_content_fragment_invalid_attachment, false),
    StorageUnavailable(R.string.conversation_content_fragment_attachment_storage_unavailable, false),
    EncryptionRequired(R.string.conversation_content_fragment_attachment_encryption_required, false),
    /**
     * The only ignorable status: the download can still be started from the warning dialog.
     */
    UnsupportedContentType(R.string.conversation_content_fragment_attachment_type_not_supported, true);

    public final boolean valid;
    /**
     * String resource shown for an invalid status; -1 for Valid.
     */
    public final int messageId;
    /**
     * When true, startDownload offers to download anyway.
     */
    public final boolean ignorable;

    AttachmentStatus() {
      valid = true;
      messageId = -1;
      ignorable = false;
    }

    AttachmentStatus(int messageId, boolean ignorable) {
      valid = false;
      this.messageId = messageId;
      this.ignorable = ignorable;
    }

    public static AttachmentStatus validate(Context context, AppPreferences settings, String filePath, String contentType) {
      // The first failing check wins; an empty path gives FilePathMissing even if storage is also
      // unavailable.
      return Strings.isNullOrEmpty(filePath) ? FilePathMissing
          : context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) == null ? StorageUnavailable
          : Environment.isExternalStorageRemovable() && settings.isClientEncryptionRequired() ? EncryptionRequired
          : !canOpen(context, contentType) ? UnsupportedContentType : Valid;
    }

    private static boolean canOpen(Context context, String contentType) {
      // Checks whether any app can view this content type.
      Intent intent = new Intent(Intent.ACTION_VIEW);
      File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
      boolean handled;
      if (externalFilesDir != null) {
        // Builds a file URI of the downloads directory carrying the type, to ask which apps can
        // handle it.
        intent.setDataAndType(new Uri.Builder().scheme("file").appendPath(externalFilesDir.getAbsolutePath())
            .build(), contentType);
        handled = IntentUtils.canHandle(context, intent);
      } else {
        handled = false;
      }
      return handled;
    }
  }

  /**
   * Deletes a message and updates the room's recent message.
   */
  protected static class DeleteMessageListener implements DialogInterface.OnClickListener {

    private final InteractionInfoModel message;
    private final Context context;
    private final Logger2 logger;
    private final SyncUtils roster;
    private final ConversationUris uris;

    public DeleteMessageListener(InteractionInfoModel message,
        Context context, Logger2 logger, SyncUtils roster) {
      this.message = message;
      this.context = context;
      this.logger = logger;
      this.roster = roster;
      this.uris = new ConversationUris(context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Null when no other message remains, which clears the room's recent message.
      String roomRecentMessageId = null;
      ContentResolver contentResolver = context.getContentResolver();
      Uri roomUri = uris.getRoomUri(message.roomId);
      Uri messagesUri = uris.getRoomMessagesUri(message.roomId);
      // The newest remaining message is found before deleting, to become the new recent message.
      Cursor recentMessageCursor = contentResolver.query(messagesUri,
          null, "message_id!=?",
          new String[]{message.messageId}, "time_stamp desc");

      if (recentMessageCursor != null) {
        if (recentMessageCursor.moveToFirst()) {
          roomRecentMessageId
              = CursorUtils.getString(recentMessageCursor, "message_id");
        }
        recentMessageCursor.close();
      }

      // Removes the roster user tied to the message, if any.
      removeFromRoster();

      // Delete and update go in one batch on the provider's authority.
      ArrayList<ContentProviderOperation> operations = new ArrayList<>();
      operations.add(ContentProviderOperation.newDelete(messagesUri)
          .withSelection("message_id=?",
              new String[]{message.messageId}).build());

      // Updates the room's recent message to the one found above.
      operations.add(ContentProviderOperation.newUpdate(roomUri)
          .withValue("recent_message_id",
              roomRecentMessageId).build());

      try {
        // A failed batch is only logged.
        contentResolver.applyBatch(uris.getAuthority(), operations);
      } catch (RemoteException | OperationApplicationException e) {
        logger.warning("ConversationContentFragment", "Failed to delete message " + message.messageId + " from room " + message.roomId
                + " and update recent to " + roomRecentMessageId, e);
      }
    }

    private void removeFromRoster() {
      String userId = message.rosterUserId;
      // Only messages with a roster user remove one.
      if (!Strings.isNullOrEmpty(userId)) {
        roster.removeUser(userId);
      }
    }
  }

  /**
   * Marks a failed message as pending again so that it is resent.
   */
  protected static class ResendMessageListener implements DialogInterface.OnClickListener {

    private final Logger2 logger;
    private final String roomId;
    private final String messageId;
    private final String uploadId;
    private final AttachmentUris.UploadStatus uploadState;
    private final ContentResolver contentResolver;
    private final SyncManager database;
    private final ConversationUris messageUris;
    private final AttachmentUris uploadUris;

    public ResendMessageListener(InteractionInfoModel message,
        ContentResolver contentResolver, SyncManager database,
        ConversationUris messageUris,
        AttachmentUris uploadUris, Logger2 logger) {
      this.logger = logger;
      this.roomId = message.roomId;
      this.messageId = message.messageId;
      // A non-empty upload id marks a file attachment that may need its upload reset.
      this.uploadId = message.uploadAuid;
      // The upload state is converted once, when the dialog is built.
      this.uploadState = AttachmentUris.UploadStatus.fromValue(message.uploadState);

      this.contentResolver = contentResolver;
      this.database = database;
      this.messageUris = messageUris;
      this.uploadUris = uploadUris;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // The message is reset first, then the upload or message sync is requested.
      resendMessage();
      // An unfinished upload is reset to PENDING and requested through requestDownload, as
      // insertUploadRecord does.
      if (!Strings.isNullOrEmpty(uploadId) && uploadState != AttachmentUris.UploadStatus.COMPLETED) {
        resetUploadState();
        database.requestDownload();
      } else {
        // Plain messages, and completed uploads, only need the message sync.
        database.requestUpload();
      }
    }

    private void resetUploadState() {
      ContentValues values = new ContentValues();
      values.put("upload_state",
          Integer.valueOf(AttachmentUris.UploadStatus.PENDING.getValue()));
      // Resets the single upload row for this id.
      contentResolver.update(uploadUris.getUploadUri(uploadId), values, null, null);
    }

    private void resendMessage() {
      Uri roomUri = messageUris.getRoomUri(roomId);
      Uri messageUri = messageUris.getMessageUri(messageId);

      ContentValues messageValues = new ContentValues();
      // The row returns to PENDING so sync sends it again.
      messageValues.put("_send_state",
          Integer.valueOf(ConversationUris.MessageSendStatus.PENDING.getValue()));
      // The new timestamp moves the resent message to the end of the list.
      messageValues.put("time_stamp", Long.valueOf(TimeUtils.now()));
      // _mlocal set to 1 marks it unsent again.
      messageValues.put("_mlocal", Integer.valueOf(1));

      ContentValues recentMessageValues = new ContentValues();
      recentMessageValues.put("recent_message_id",
          messageId);

      // Message and room updates are applied together in one batch.
      ArrayList<ContentProviderOperation> operations = new ArrayList<>();
      operations.add(ContentProviderOperation.newUpdate(messageUri)
          .withValues(messageValues).build());

      operations.add(ContentProviderOperation.newUpdate(roomUri)
          .withValues(recentMessageValues).build());

      try {
        contentResolver.applyBatch(messageUris.getAuthority(), operations);
      } catch (RemoteException | OperationApplicationException e) {
        logger.warning("ConversationContentFragment", "Failed to update the message " + messageId + " in room " + roomId, e);
      }
    }
  }

  /**
   * Handles swipes and drags on the messages: failed sends, images and file attachments.
   */
  protected static class MessageSwipeCallback extends SwipeCallbackAdapter {

    private final ToolbarCallbacks.SubtitleListener sidebarListener;
    private final ConversationContentFragment fragment;
    private final Logger2 logger;

    public MessageSwipeCallback(ToolbarCallbacks.SubtitleListener sidebarListener,
                                ConversationContentFragment fragment) {
      this.sidebarListener = sidebarListener;
      this.fragment = fragment;
      this.logger = fragment.logger;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, float dX, float dY) {
      // Failed sends take priority over attachment handling.
      if (viewHolder instanceof BaseMessageRow) {
        // A failed attachment also gets the resend dialog.
        if (((BaseMessageRow) viewHolder).isSendFailed()) {
          handleSendFailed((BaseMessageRow) viewHolder);
        } else if (viewHolder instanceof AttachmentMessageRow) {
          handleAttachmentSwiped((AttachmentMessageRow) viewHolder, dX, dY);
        }
      }
    }

    @Override
    public void onDragEnded(RecyclerView.ViewHolder viewHolder, float dX, float dY) {
      // Dragging an attachment row handles it like a swipe.
      if (viewHolder instanceof AttachmentMessageRow) {
        handleAttachmentSwiped((AttachmentMessageRow) viewHolder, dX, dY);
      }
    }

    private void handleAttachmentSwiped(AttachmentMessageRow viewHolder, float dX, float dY) {
      InteractionInfoModel messageDetails = viewHolder.currentMessage;
      String mimeType = messageDetails.mediaType;

      // Images go to the sidebar; files follow their upload or download state.
      switch (messageDetails.attachmentKind) {
        case Image:
          // Show the image in the side bar
          if (!Strings.isNullOrEmpty(messageDetails.localAttachmentUri)) {
            // A local copy is preferred over the remote URL.
            sidebarListener.onChanged(messageDetails.localAttachmentUri, mimeType);
            break;
          }
          // Without a local copy the remote URL is shown.
          sidebarListener.onChanged(messageDetails.attachmentUrl, mimeType);
          break;
        case File:
          // A positive upload state means an upload row exists; otherwise the download path
          // applies.
          if (messageDetails.uploadState > 0) {
            handleUploadStatus(viewHolder, dX, dY);
            break;
          }
          // Files with no upload state go through the download path.
          handleDownloadStatus(viewHolder, dX, dY);
          break;
        default:
          break;
      }
    }

    @SuppressWarnings("fallthrough")
    private void handleUploadStatus(AttachmentMessageRow viewHolder, float dX, float dY) {
      AttachmentUris.UploadStatus status =
          AttachmentUris.UploadStatus.fromValue(viewHolder.currentMessage.uploadState);

      // Pending and running uploads can be cancelled; failed and cancelled ones offer a restart.
      switch (status) {
        case PENDING:
        case RUNNING:
          cancelUpload(viewHolder, dX, dY);
          break;

        // Both share the restart dialog, whose text depends on the status.
        case FAILED:
        case CANCELED:
          showUploadDialog(viewHolder, status);
          break;

        default:
          break;
      }
    }

    private void showUploadDialog(AttachmentMessageRow viewHolder,
        final AttachmentUris.UploadStatus status) {
      Context context = viewHolder.itemView.getContext();
      final InteractionInfoModel message = viewHolder.currentMessage;

      new AlertDialog.Builder(context, R.style.ChimeAlertDialog)
          .setTitle(R.string.conversation_content_fragment_restart_upload_title)
          .setMessage(getUploadFailureMessage(status, message.uploadRejectionReason))
          .setPositiveButton(R.string.conversation_content_fragment_restart_upload_confirm,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Restart resets the upload row, linked by local message id, to PENDING.
                  ContentValues values = new ContentValues();
                  values.put("upload_state",
                      Integer.valueOf(AttachmentUris.UploadStatus.PENDING.getValue()));
                  fragment.contentResolver.update(fragment.attachmentUris.getUploadsUri(), values,
                      "upload_message_id=?",
                      new String[]{message.localMessageId});

                  // The same values object is reused for the message row.
                  values.clear();
                  values.put("_send_state",
                      Integer.valueOf(ConversationUris.MessageSendStatus.PENDING.getValue()));
                  values.put("_mlocal", Boolean.valueOf(true));
                  // The message row, matched by _id, is marked pending and local again.
                  fragment.contentResolver.update(fragment.roomUris.getRoomMessagesUri(message.roomId), values,
                      "_id=?", new String[]{message.localMessageId});

                  // Triggers sync so the restarted upload runs.
                  fragment.persistenceDb.requestDownload();
                }
              })
          .setNegativeButton(R.string.conversation_content_fragment_restart_upload_delete,
              new DeleteMessageListener(message, context, fragment.logger, fragment.roster))
          .setNeutralButton(R.string.conversation_content_fragment_restart_upload_dismiss, null)
          .create()
          .show();
    }

    private int getUploadFailureMessage(AttachmentUris.UploadStatus status, int serverErrorCode) {
      // Cancelled uploads keep this generic restart message.
      int messageResourceId = R.string.conversation_content_fragment_restart_upload_message;
      // Failed uploads map the server error code to a specific message.
      if (status == AttachmentUris.UploadStatus.FAILED) {
        AttachmentUris.UploadError error =
            AttachmentUris.UploadError.fromValue(serverErrorCode);

        switch (error) {
          case INVALID_FILE_NAME:
            messageResourceId =
                R.string.conversation_content_fragment_upload_failed_invalid_filename;
            break;
          case MISSING_CONTENT_TYPE:
            messageResourceId =
                R.string.conversation_content_fragment_upload_failed_missing_content_type;
            break;
          case CONTENT_TYPE_MISMATCH:
            messageResourceId =
                R.string.conversation_content_fragment_upload_failed_content_type_mismatch;
            break;
          case UNABLE_TO_STREAM:
            messageResourceId =
                R.string.conversation_content_fragment_upload_failed_unable_to_stream;
            break;
          case NOT_WHITELISTED_CONTENT_TYPE:
            messageResourceId = R.string
                .conversation_content_fragment_upload_failed_content_type_not_white_listed;
            break;
          case BLACKLISTED_CONTENT_TYPE:
            messageResourceId = R.string
                .conversation_content_fragment_upload_failed_content_type_black_listed;
            break;

          // Unknown errors get the general failure text.
          default:
            messageResourceId = R.string.conversation_content_fragment_upload_failed;
            break;
        }
      }

      return messageResourceId;
    }

    private void handleDownloadStatus(final AttachmentMessageRow viewHolder,
                                      float dX, float dY) {
      AttachmentUris.DownloadStatus status
          = AttachmentUris.DownloadStatus.fromValue(viewHolder.currentMessage.downloadState);
      String messageId = viewHolder.currentMessage.messageId;
      // Decides whether the message id is removed from pendingDownloads after handling.
      boolean shouldUnpressAttachment = true;

      switch (status) {
        case RUNNING:
        case PAUSED:
        case PENDING:
          // Cancelling only counts when the touch lands on the progress view.
          shouldUnpressAttachment = cancelDownload(viewHolder, dX, dY);
          break;
        case COMPLETED:
          // A completed download is opened with ACTION_VIEW.
          openDownloadedFile(viewHolder);
          break;
        case FAILED:
          showDownloadFailed(viewHolder);
          break;
        // No known state yet: starts a download unless one is already being initiated.
        default:
          shouldUnpressAttachment = false;
          // pendingDownloads stops a second tap from starting a parallel download.
          if (fragment.pendingDownloads.contains(messageId)) {
            logger.verbose("ConversationContentFragment",
                "Download initiation already in progress for " + messageId);
            break;
          }
          startDownload(viewHolder);
          break;
      }

      // Finished, failed or cancelled downloads drop out of the pending set.
      if (shouldUnpressAttachment) {
        fragment.pendingDownloads.remove(messageId);
      }
    }

    private void showDownloadFailed(final AttachmentMessageRow viewHolder) {
      // Default text when the reason is not one of the listed DownloadManager errors.
      int messageId = R.string.conversation_content_fragment_download_failed;
      final Context context = viewHolder.itemView.getContext();

      // Maps the DownloadManager failure reason to a message.
      switch (viewHolder.currentMessage.downloadReason) {
        case DownloadManager.ERROR_UNKNOWN:
          messageId = R.string.conversation_content_fragment_download_failed_unknown;
          break;
        case DownloadManager.ERROR_FILE_ERROR:
          messageId = R.string.conversation_content_fragment_download_failed_file_error;
          break;
        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
          messageId = R.string.conversation_content_fragment_download_failed_unhandled_http_code;
          break;
        case DownloadManager.ERROR_HTTP_DATA_ERROR:
          messageId = R.string.conversation_content_fragment_download_failed_http_data_error;
          break;
        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
          messageId = R.string.conversation_content_fragment_download_failed_to_many_redirects;
          break;
        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
          messageId = R.string.conversation_content_fragment_download_failed_insufficient_space;
          break;
        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
          messageId = R.string.conversation_content_fragment_download_failed_device_not_found;
          break;
        case DownloadManager.ERROR_CANNOT_RESUME:
          messageId = R.string.conversation_content_fragment_download_failed_unable_to_resume;
          break;
        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
          messageId = R.string.conversation_content_fragment_download_failed_file_exists;
          break;
        default:
          break;
      }

      // Offers a retry or a cancel.
      new AlertDialog.Builder(context, R.style.ChimeAlertDialog)
          .setTitle(R.string.conversation_content_fragment_open_attachment_failed_title)
          .setMessage(messageId)
          .setPositiveButton(R.string.conversation_content_fragment_open_attachment_warning_download,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  retryDownload(viewHolder);
                }
              })
          .setNegativeButton(R.string.conversation_content_fragment_open_attachment_warning_cancel, null)
          .create()
          .show();
    }

    private void startDownload(final AttachmentMessageRow viewHolder) {
      final Context context = viewHolder.itemView.getContext();
      // Checks the file path, storage, encryption and handlers before starting.
      AttachmentStatus attachmentStatus =
          AttachmentStatus.validate(context,
              fragment.settings,
              viewHolder.currentMessage.filePath,
              viewHolder.currentMessage.mediaType);

      // Invalid statuses show a dialog; only ignorable ones offer a download anyway.
      if (!attachmentStatus.valid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ChimeAlertDialog)
            .setTitle(R.string.conversation_content_fragment_open_attachment)
            .setMessage(attachmentStatus.messageId);

        // UnsupportedContentType lets the user download anyway.
        if (attachmentStatus.ignorable) {
          builder.setPositiveButton(
              R.string.conversation_content_fragment_open_attachment_warning_download,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  retryDownload(viewHolder);
                }
              })
              .setNegativeButton(R.string.conversation_content_fragment_open_attachment_warning_cancel, null);
        } else {
          // Other failures only allow closing the dialog.
          builder.setPositiveButton(R.string.conversation_content_fragment_open_attachment_warning_confirm, null);
        }
        builder.show();
      } else {
        // A valid attachment starts downloading at once.
        retryDownload(viewHolder);
      }
    }

  private void retryDownload(final AttachmentMessageRow viewHolder) {
    final String messageId = viewHolder.currentMessage.messageId;
    // Added before the task starts and removed in onDownloadQueued.
    fragment.pendingDownloads.add(messageId);

    // A fresh initiator task from the provider for each download.
    fragment.downloadTaskProvider.get().execute(new DownloadTarget[]{new DownloadTarget() {
      @Override
      public InteractionInfoModel getAttachment() {
        return viewHolder.currentMessage;
      }

      @Override
      public void onDownloadQueued() {
        // Once queued, the id leaves the pending set.
        fragment.pendingDownloads.remove(messageId);
        // The room sync is restarted so the monitor picks up the new download.
        fragment.cancelRoomSync();
        fragment.startRoomSync();
      }
    }});
  }

  private void openDownloadedFile(AttachmentMessageRow viewHolder) {
      Context context = viewHolder.itemView.getContext();
      InteractionInfoModel messageDetails = viewHolder.currentMessage;

      Intent viewIntent = new Intent(Intent.ACTION_VIEW);
      // Opens the downloaded local URI with the message's media type.
      viewIntent.setDataAndType(Uri.parse(messageDetails.downloadLocalUri),
          messageDetails.mediaType);

      // Starts only if some app can handle the intent.
      if (IntentUtils.canHandle(context, viewIntent)) {
        context.startActivity(viewIntent);
      } else {
        // Without a handler the user is told no app can open it.
        new AlertDialog.Builder(context, R.style.ChimeAlertDialog)
            .setTitle(R.string.conversation_content_fragment_open_attachment)
            .setMessage(context.getString(
                R.string.conversation_content_fragment_no_attachment_handlers,
                context.getString(R.string.app_name)))
            .setPositiveButton(R.string.conversation_content_fragment_open_attachment_warning_confirm, null)
            .create()
            .show();
      }

    }

    private void cancelUpload(AttachmentMessageRow viewHolder, float dX,
                              float dY) {
      InteractionInfoModel messageDetails = viewHolder.currentMessage;
      // Only touches on the progress view cancel.
      if (ViewUtils.isPointInView(viewHolder.fileProgress, dX, dY)) {
        ContentValues values = new ContentValues();
        values.put("upload_state",
            Integer.valueOf(AttachmentUris.UploadStatus.CANCELED.getValue()));
        fragment.contentResolver.update(fragment.attachmentUris.getUploadsUri(), values,
            "upload_message_id=?",
            new String[]{messageDetails.localMessageId});

        // The change is announced so the message rows redraw.
        fragment.contentResolver.notifyChange(fragment.roomUris.getRoomMessagesUri(messageDetails.roomId), null);
      }
    }

    private boolean cancelDownload(AttachmentMessageRow viewHolder, float dX,
                                   float dY) {
      boolean downloadCancelled;
      // Only a touch on the progress view cancels.
      if (ViewUtils.isPointInView(viewHolder.fileProgress, dX, dY)) {
        InteractionInfoModel message = viewHolder.currentMessage;
        // Removes the download from the system DownloadManager.
        fragment.downloadManagerProvider.get().remove(message.downloadManagerId);
        // Deletes the app's download row for this message.
        fragment.contentResolver.delete(fragment.attachmentUris.getDownloadsUri(),
            "download_message_id=?",
            new String[]{message.localMessageId});
        // The change is announced so the message rows redraw.
        fragment.contentResolver.notifyChange(fragment.roomUris.getRoomMessagesUri(message.roomId), null);
        downloadCancelled = true;
      } else {
        downloadCancelled = false;
      }

      return downloadCancelled;
    }

    private void handleSendFailed(BaseMessageRow viewHolder) {
      String roomId = viewHolder.currentMessage.roomId;
      // Needs both ids to build the dialog.
      if (!Strings.isNullOrEmpty(viewHolder.currentMessage.messageId) && !Strings.isNullOrEmpty(roomId)) {
        Context context = viewHolder.itemView.getContext();

        DialogInterface.OnClickListener resendListener =
            new ResendMessageListener(viewHolder.currentMessage,
                fragment.contentResolver, fragment.persistenceDb, fragment.roomUris,
                fragment.attachmentUris, logger);

        // Default action is resend.
        int messageResourceId = R.string.conversations_fragment_resend_message;

        try {
          // Send states above PERMANENT_ERROR replace resend with ignore, a no-op.
          int sendStatus = Integer.parseInt(viewHolder.currentMessage.sendState);
          // Example: a state one above PERMANENT_ERROR gets ignore; PERMANENT_ERROR itself gets
          // resend.
          if (sendStatus > ConversationUris.MessageSendStatus.PERMANENT_ERROR.getValue()) {
            resendListener = new NoOpClickListener();
            messageResourceId = R.string.conversations_fragment_ignore_message;
          } else {
            messageResourceId = R.string.conversations_fragment_resend_message;
          }
        } catch (Exception exception) {
          // An unparseable state keeps the resend option.
          logger.error("ConversationContentFragment", "Invalid send state " + viewHolder.currentMessage.sendState, exception);
        }

        // The dialog offers resend or ignore, and delete.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.ChimeAlertDialog)
            .setCancelable(true)
            .setPositiveButton(messageResourceId, resendListener)
            .setNegativeButton(R.string.conversations_fragment_delete_message,
                new DeleteMessageListener(viewHolder.currentMessage, context, logger, fragment.roster))
            .create();

        // The dialog is placed just below the row on screen.
        int[] viewLocation = new int[2];
        viewHolder.itemView.getLocationOnScreen(viewLocation);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // y is the row's top on screen plus its height.
        layoutParams.y = viewLocation[1] + viewHolder.itemView.getHeight();

        dialog.show();
      }
    }
  }


  /**
   * A listener that does nothing when the dialog button is clicked.
   */
  private static class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * Used for the ignore button on messages that cannot be resent.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // This is intentionally left blank
    }
  }

  /**
   * A Listener which clears the fragment's dialog when called.
   */
  protected static class DismissDialogListener implements DialogInterface.OnClickListener {

    private ConversationContentFragment fragment;

    public DismissDialogListener(ConversationContentFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Clearing the reference stops the insert methods from showing this dialog again.
      fragment.alertDialog = null;

    }
  }

  /**
   * A Listener which cancels the Dialog when called and retries sending the message triggering the
   * dialog.
   */
  protected static class RetrySendListener implements DialogInterface.OnClickListener {

    private ConversationContentFragment fragment;

    public RetrySendListener(ConversationContentFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Closes the dialog before retrying.
      dialog.cancel();
      // Resuming skips shouldBlockSend, so the same already-invited dialog is not shown again.
      fragment.dispatchSend(true);
    }
  }

}
