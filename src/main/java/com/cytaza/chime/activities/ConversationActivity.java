/*
 * Hosts a single conversation screen. It reads the room or user to open from the launching intent,
 * checks the account and resolves an existing room for a one-to-one user. It then places a content
 * fragment and, when a room local id is known, an options fragment in a right-hand drawer. A
 * cursor loader over the room row then drives the drawer lock, the settings menu item and the
 * toolbar title and subtitle. Connection events from the base activity reach fragment listeners
 * that exist only between onResume and onPause, and presence listening follows the same window.
 */
package com.cytaza.chime.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.common.collect.Sets;
import com.cytaza.chime.R;
import com.cytaza.chime.ToolbarCallbacks;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.fragments.ConversationContentFragment;
import com.cytaza.chime.fragments.ConversationOptionsFragment;
import com.cytaza.chime.model.PresenceModel;
import com.cytaza.chime.notifications.BroadcastSender;
import com.cytaza.chime.listeners.PresenceTitleListener;
import com.cytaza.chime.sdk.entity.ConversationType;
import com.cytaza.chime.sdk.util.ChimeUtils;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.MessageUriUtil;
import com.cytaza.chime.utils.NameFormatter;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.RoomViewTracker;
import com.cytaza.chime.utils.UriUtils;
import com.cytaza.chime.views.ChimeToolbar;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.inject.Inject;

public class ConversationActivity extends ChimeActivityWithConnection implements ToolbarCallbacks {

    /**
     * Given the launching intent once in onCreate, after setUpContent has injected it.
     */
    @Inject
    RoomViewTracker intentHandler;

    /**
     * Presence source shared with PresenceTitleListener and RoomLoaderCallbacks. Listening starts
     * in onResume and stops in onPause, watches are refreshed on each client connection, and an
     * individual room's other participant is added when it needs resolving.
     */
    @Inject
    PresenceModel lifecycleHandler;

    protected DrawerLayout drawerLayout;
    /**
     * Controls only whether the settings menu item is enabled; it is true when a room local id
     * exists and the room has no pending join flag.
     */
    protected boolean optionsEnabled;
    private Toolbar toolbar;
    /**
     * Set from intent extras; when either this or openFromShare is true, the Up button starts the
     * main screen before finishing.
     */
    protected boolean openFromNotification;
    protected boolean openFromShare;
    private MenuItem settingsMenuItem;

    protected ToolbarCallbacks.TitleListener roomOptionsListener;
    protected ToolbarCallbacks.SubtitleListener attachmentListener;

    protected ChimeToolbar.ToolbarContent toolbarPresenter;

    protected ConversationContentFragment conversationFragment;
    /**
     * Wraps conversationFragment; it is recreated on each onResume and cleared on onPause, so
     * connection events arriving while paused reach no fragment.
     */
    protected ConversationContentFragment.ConnectionListener conversationFragmentHelper;

    protected ConversationOptionsFragment optionsFragment;
    /**
     * Same lifecycle as conversationFragmentHelper, but RoomOptionsOpener also replaces it when it
     * creates a new options fragment.
     */
    protected ConversationOptionsFragment.ConnectionStateListener resumeStateListener;

    /**
     * Holds the value returned by AccountUtils.readUserId. It is used as the current user's id for
     * room pairing, for the loader's title and subtitle logic and for PresenceTitleListener.
     */
    protected String authToken;

    /**
     * Injector for this activity; it extends the parent activity component, so injected types come
     * from that graph.
     */
    public interface ConversationComponent extends ChimeActivityWithConnection.ActivityComponent {
        void inject(ConversationActivity conversationActivity);
    }

    public static class ConversationComponentBuilder {
    }

    /**
     * Both get and getComponent hand out the same cached conversation component.
     */
    @Override
    public Object get () {
        return getConversationComponent();
    }

    @Override
    public com.cytaza.chime.common.injection.component.ActivityComponent getComponent() {
        return getConversationComponent();
    }

    protected PresenceModel getLifecycleHandler() {
        return lifecycleHandler;
    }

    public void setOptionsFragment(ConversationOptionsFragment fragment) {
        optionsFragment = fragment;
    }

    public void setOptionsFragmentHelper(ConversationOptionsFragment.ConnectionStateListener helper) {
        resumeStateListener = helper;
    }

    protected void setOptionsEnabled(boolean enabled) {
        this.optionsEnabled = enabled;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Builds the component on the first call and caches it. The parent's component is passed in as
     * a dependency, so super.getComponent() must return a
     * ChimeActivityWithConnection.ActivityComponent or the cast fails.
     */
    public ConversationComponent getConversationComponent() {
        if (conversationComponent == null) {
            conversationComponent = DaggerConversationComponent.builder()
                    .component((ChimeActivityWithConnection.ActivityComponent) super.getComponent())
                    .build();
        }
        return conversationComponent;
    }

    private ConversationComponent conversationComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUpContent injects the fields, so trackFromIntent must come after it; intentHandler is
        // null until injection.
        setUpContent(savedInstanceState);

        intentHandler.trackFromIntent(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume builds fresh listeners around whichever fragments the fields hold at that
        // moment.
        if (conversationFragment != null) {
            conversationFragmentHelper = new ConversationContentFragment.ConnectionListener(conversationFragment);
        }

        if (optionsFragment != null) {
            resumeStateListener = new ConversationOptionsFragment.ConnectionStateListener(optionsFragment);
        }

        if (lifecycleHandler != null) {
            lifecycleHandler.startListening();
        }
    }

    @Override
    protected void onPause() {
        // Undoes what onResume set up, before the base pause runs.
        if (lifecycleHandler != null) {
            lifecycleHandler.stopListening();
        }
        conversationFragmentHelper = null;
        resumeStateListener = null;
        super.onPause();
    }

    @Override
    protected void onClientConnected() {
        // After the base handling, presence watches are refreshed first and then the options and
        // content listeners are told. Either listener is null while paused or when its fragment
        // was never created.
        super.onClientConnected();

        if (lifecycleHandler != null) {
            lifecycleHandler.refreshWatch();
        }

        if (resumeStateListener != null) {
            resumeStateListener.onConnected();
        }

        if (conversationFragmentHelper != null) {
            conversationFragmentHelper.onConnected();
        }
    }

    @Override
    protected void onClientConnectionLost() {
        // Mirrors onClientConnected for a lost connection but leaves presence alone.
        super.onClientConnectionLost();

        if (resumeStateListener != null) {
            resumeStateListener.onDisconnected();
        }

        if (conversationFragmentHelper != null) {
            conversationFragmentHelper.onDisconnected();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_conversation_activity, menu);

        settingsMenuItem = menu.findItem(R.id.action_settings_conversation_activity_menu);
        // optionsEnabled is kept in step with the drawer lock mode by setUpContent,
        // updateLockState and RoomOptionsOpener. The item is hidden while
        // drawerLayout.isDrawerOpen(Gravity.RIGHT) returns true.
        settingsMenuItem.setVisible(drawerLayout == null || !drawerLayout.isDrawerOpen(Gravity.RIGHT));
        // Disabled while no room local id is known or a join is pending, so the drawer cannot be
        // toggled from the menu in those states.
        settingsMenuItem.setEnabled(optionsEnabled);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after invalidateOptionsMenu from the drawer listener or updateLockState, so
        // the settings item hides when the drawer opens and reappears when it closes.
        settingsMenuItem.setVisible(!drawerLayout.isDrawerOpen(Gravity.RIGHT));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up first closes an open drawer. finish only runs if the second check finds the
                // drawer no longer reporting open.
                if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
                if (drawerLayout == null || !drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    // A screen opened from a notification or a share starts the main screen before
                    // finishing, so Up leads there.
                    if (openFromNotification || openFromShare) {
                        startActivity(IntentUtils.createMainIntent(this));
                    }
                    finish();
                }
                break;

            case R.id.action_settings_conversation_activity_menu:
                // Toggles the right drawer; with no drawer the item is still consumed and nothing
                // happens.
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }
                break;

            default:
                // Only unknown items fall through to the base class; home and settings are always
                // reported as consumed.
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override
    public void onBackPressed() {
        // When drawerLayout.isDrawerOpen(Gravity.RIGHT) is true, closeDrawer(Gravity.RIGHT) takes the back press
        // instead of the default handling.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Title and subtitle are saved only when non-empty, under the keys that setUpContent reads
        // back on recreation.
        if (!TextUtils.isEmpty(getSupportActionBar().getTitle()))
            savedInstanceState.putString("extraToolBarTitle", getSupportActionBar().getTitle().toString());

        if (!TextUtils.isEmpty(getSupportActionBar().getSubtitle()))
            savedInstanceState.putString("extraToolBarSubTitle", getSupportActionBar().getSubtitle().toString());

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public ChimeToolbar.ToolbarContent getToolbarListener() {
        return toolbarPresenter;
    }

    @Override
    public ToolbarCallbacks.TitleListener getTitleListener() {
        return roomOptionsListener;
    }

    @Override
    public ToolbarCallbacks.SubtitleListener getSubtitleListener() {
        return attachmentListener;
    }

    /**
     * Reads and validates the intent, resolves the account and room, and creates the fragments and
     * toolbar listeners. It also sets the first drawer lock and title. It stops early with
     * finish() when the account or user id is missing, and throws after finish() when the intent
     * names more than one target.
     */
    private void setUpContent(Bundle savedInstanceState) {
        // Inject dependencies before any other setup
        getConversationComponent().inject(this);

        setContentView(R.layout.activity_conversation);

        toolbar = (Toolbar) findViewById(R.id.chime_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.conversation_activity_drawer_layout);
        // The drawer listener hides the keyboard and refreshes the menu each time the drawer opens
        // or closes.
        drawerLayout.setDrawerListener(new DrawerStateListener(this));

        String roomType = getIntent().getStringExtra("ROOM_TYPE");
        String roomLocalId = getIntent().getStringExtra("ROOM_LOCAL_ID");
        String roomChimeId = getIntent().getStringExtra("ROOM_CHIME_ID");
        boolean isRoomPublic = getIntent().getBooleanExtra("ROOM_IS_PUBLIC", false);

        openFromNotification = getIntent().getBooleanExtra("OPEN_FROM_NOTIFICATION", false);
        openFromShare = getIntent().getBooleanExtra("OPEN_FROM_SHARE", false);

        // If we came from a notification, clear the notifications
        if (openFromNotification) {
            BroadcastSender.clearRooms(this);
        }

        String userChimeId = getIntent().getStringExtra("USER_ID");
        String userName = getIntent().getStringExtra("USER_NAME");
        boolean inviteOnly = getIntent().getBooleanExtra("INVITE_ONLY", false);
        // A message URI, when parseMessageUri finds one, counts as a fourth way of choosing the
        // conversation.
        MessageUriUtil.MessageUriDetails messageUriDetails =
                MessageUriUtil.parseMessageUri(getIntent());

        // Simple sanity check to make sure we don't get multiple parameters in the intent that we
        // can't understand.
        int paramCount = 0;
        if (!TextUtils.isEmpty(roomLocalId)) paramCount++;
        if (!TextUtils.isEmpty(userChimeId)) paramCount++;
        if (inviteOnly) paramCount++;
        if (messageUriDetails != null) paramCount++;
        // Example: an intent with both ROOM_LOCAL_ID and USER_ID gives paramCount 2, so the
        // activity finishes and throws. An intent with none of the four gives 0 and falls through
        // to the new-conversation branch below.
        if (paramCount > 1) {
            finish();
            throw new IllegalArgumentException("Can't start ConversationActivity " +
                    "with more than one of roomLocalId, userChimeId, inviteOnly, or message URI");
        }

        AccountManager accountManager = AccountManager.get(this);

        Account account = AccountUtils.findAccount(this, accountManager);

        // With no account, the bootstrap screen is started and setup stops before any fragment or
        // toolbar listener is created.
        if (account == null) {
            startActivity(IntentUtils.createBootstrapIntent(this));
            finish();
            return;
        }

        String domainNameWithInstanceInfo = AccountUtils.formatAccountName(account);

        // Stash this on the activity so we can use it anywhere in the class.
        authToken = AccountUtils.readUserId(accountManager, account);
        if (TextUtils.isEmpty(authToken)) {
            // Without a user id, close the activity and don't go any further.
            Toast.makeText(this, getString(R.string.conversation_activity_account_error_toast_message_text), Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        // A user id without a room local id means a one-to-one chat. The room chime id is derived
        // from the current user id and the other user's id, and the room table is queried for it.
        if (!TextUtils.isEmpty(userChimeId) && TextUtils.isEmpty(roomLocalId)) {
            try {
                roomChimeId = ChimeUtils.pairId(authToken, userChimeId);

                Uri attachmentUri = UriUtils.getRoomUri(this, roomChimeId);
                Cursor crsr = getContentResolver().query(attachmentUri, null, null, null, null);
                if (crsr != null) {
                    // Is the room already in the db?
                    if (crsr.moveToFirst()) {
                        // A matching row switches to the existing room. Its local id, type and
                        // public flag replace the intent values, and clearing userChimeId makes
                        // the arguments describe that room rather than a user.
                        roomLocalId = CursorUtils.getString(crsr, "_rid");
                        roomType = CursorUtils.getString(crsr, "room_type");
                        isRoomPublic = CursorUtils.getInt(crsr, "public") == 1;
                        userChimeId = null;
                    }
                    crsr.close();
                }

            } catch (NoSuchAlgorithmException | UnsupportedEncodingException nsae) {
                // On failure, roomChimeId keeps the intent value and userChimeId stays set.
                logger.error("ConversationActivity", "Individual room id could not be created");
            }
        }

        // Both fragments created below get this same bundle; values absent from the intent are
        // stored as null or false.
        Bundle arguments = new Bundle();
        arguments.putString("ROOM_LOCAL_ID", roomLocalId);
        arguments.putString("ROOM_CHIME_ID", roomChimeId);
        arguments.putString("ROOM_TYPE", roomType);
        arguments.putBoolean("ROOM_IS_PUBLIC", isRoomPublic);
        arguments.putString("USER_ID", userChimeId);
        arguments.putString("CURRENT_DOMAIN_NAME", domainNameWithInstanceInfo);
        arguments.putBoolean("INVITE_ONLY", inviteOnly);
        arguments.putParcelable("MESSAGE_URI_DETAILS", messageUriDetails);

        final int pixelSize = getResources().getDimensionPixelSize(R.dimen.conversation_activity_subtitle_icon_size);
        // Toolbar text goes through PresenceTitleListener, which gets the presence model and
        // current user id. The loader callbacks later push title and subtitle through it.
        toolbarPresenter = new PresenceTitleListener(this, lifecycleHandler, authToken,
                new ChimeToolbar.ToolbarTextUpdater(toolbar, pixelSize));
        roomOptionsListener = new RoomOptionsOpener(getFragmentManager(), this, drawerLayout);
        attachmentListener = new AttachmentOpener(this);

        // On recreation the fragment manager restores the tagged content fragment, so a new one is
        // added only the first time; the restored fragment keeps its original arguments.
        conversationFragment = (ConversationContentFragment) getFragmentManager().findFragmentByTag("CONVERSATION_CONTENT_FRAGMENT");

        if (conversationFragment == null) {
            conversationFragment = new ConversationContentFragment();
            conversationFragment.setArguments(arguments);

            getFragmentManager().beginTransaction().
                    replace(R.id.conversation_activity_content_frame_layout, conversationFragment, "CONVERSATION_CONTENT_FRAGMENT").commit();
        }

        // With a known room, the untagged options fragment is put in the drawer on every setup,
        // including recreation. The drawer is unlocked and the room loader started;
        // RoomLoaderCallbacks may lock the drawer again if a join is pending.
        if (!TextUtils.isEmpty(roomLocalId)) {
            optionsFragment = new ConversationOptionsFragment();
            optionsFragment.setArguments(arguments);

            getFragmentManager().beginTransaction().
                    replace(R.id.conversation_activity_drawer_frame_layout, optionsFragment).commit();

            optionsEnabled = true;
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            writeReportText(roomLocalId);

        } else {
            // The drawer stays locked closed until RoomOptionsOpener receives a local id.
            optionsEnabled = false;
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            final String title;

            // The subtitle from USER_NAME is shown only for a new conversation, not for the invite
            // title.
            if (!inviteOnly) {
                title = getResourceString(R.string.conversation_activity_action_bar_title_new_conversation);

                if (!TextUtils.isEmpty(userName))
                    getSupportActionBar().setSubtitle(userName);
            } else {
                title = getResourceString(R.string.conversation_activity_action_bar_title_invite);
            }

            getSupportActionBar().setTitle(title);
        }

        // Saved toolbar text, passed through NameFormatter, overrides the titles set above after
        // recreation.
        if (savedInstanceState != null) {
            String toolbarTitle = savedInstanceState.getString("extraToolBarTitle");
            if (!TextUtils.isEmpty(toolbarTitle))
                getSupportActionBar().setTitle(NameFormatter.format(toolbarTitle));

            String toolbarSubTitle = savedInstanceState.getString("extraToolBarSubTitle");
            if (!TextUtils.isEmpty(toolbarSubTitle))
                getSupportActionBar().setSubtitle(NameFormatter.format(toolbarSubTitle));
        }
    }

    /**
     * Loads the room row for one local id and turns it into drawer lock state plus toolbar title
     * and subtitle. The same steps run again for every cursor the loader delivers.
     */
    protected static class RoomLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        private ConversationActivity activity;
        private Uri roomUri;
        private DrawerLayout drawerLayout;
        private Logger2 lgr;
        private String currentUserId;
        private ChimeToolbar.ToolbarContent toolbarPresenter;

        public RoomLoaderCallbacks(ConversationActivity activity,
                                   String roomLocalId,
                                   DrawerLayout drawerLayout,
                                   Logger2 logger,
                                   String currentUserId,
                                   ChimeToolbar.ToolbarContent toolbarPresenter) {
            super();
            this.activity = activity;
            this.roomUri = UriUtils.getRoomUri(this.activity, roomLocalId);
            this.drawerLayout = drawerLayout;
            this.lgr = logger;
            this.currentUserId = currentUserId;
            this.toolbarPresenter = toolbarPresenter;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            lgr.debug("ConversationActivity", "RoomLoaderCallbacks onCreateLoader");
            return new CursorLoader(activity, roomUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            onRoomLoaded(loader, cursor);
        }

        public void onRoomLoaded(Loader<Cursor> loader, Cursor cursor) {
            lgr.debug("ConversationActivity", "RoomLoaderCallbacks onLoadFinished");

            String subject = null;
            String roomType = null;
            boolean isPublic = false;
            int roomFlags = 0;
            List<ParticipantUtils.RoomParticipantInfo> participantList;

            // Updates happen only when the cursor has exactly one row; a null, empty or multi-row
            // result leaves the toolbar and drawer as they were.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
                roomFlags = CursorUtils.getInt(cursor, "_rlocal");
                subject = CursorUtils.getString(cursor, "subject");
                roomType = CursorUtils.getString(cursor, "room_type");
                isPublic = CursorUtils.getInt(cursor, "public") == 1;

                // Build the participant list
                participantList = ParticipantUtils.getParticipants(cursor, null,
                        roomType.equals(ConversationType.GROUP.name()));

                // Lock state is set first; it invalidates the options menu so the settings item
                // picks up the new optionsEnabled.
                updateLockState(roomFlags);
                updateTitle(participantList, subject, roomType);
                updateSubtitle(participantList, roomType, isPublic, roomFlags);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            lgr.debug("ConversationActivity", "RoomLoaderCallbacks onLoaderReset");
        }

        protected void updateLockState(int roomFlags) {
            if (isJoinPending(roomFlags)) {
                activity.setOptionsEnabled(false);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                activity.setOptionsEnabled(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            activity.invalidateOptionsMenu();
        }

        protected void updateTitle(List<ParticipantUtils.RoomParticipantInfo> participantList, String subject, String roomType) {
            String title;

            // A non-empty subject wins; otherwise ParticipantUtils builds a title from the
            // participants, room type and current user id.
            if (!TextUtils.isEmpty(subject)) {
                title = subject;
            } else {
                title = ParticipantUtils.buildRoomTitle(activity, participantList, roomType, currentUserId);
            }

            toolbarPresenter.setTitleText(title);
        }

        /**
         * Only an individual room with exactly two participants or a public group room can produce
         * a subtitle; every other case sends null to the toolbar.
         */
        protected void updateSubtitle(List<ParticipantUtils.RoomParticipantInfo> participantList, String roomType, boolean isPublic, int roomFlags) {
            String subtitle = null;
            if (roomType.equals(ConversationType.INDIVIDUAL.name()) && participantList.size() == 2) {
                ParticipantUtils.RoomParticipantInfo participant;
                // Find the participant that isn't the current user
                if (!participantList.get(0).userId.equals(currentUserId)) {
                    participant = participantList.get(0);
                } else if (!participantList.get(1).userId.equals(currentUserId)) {
                    participant = participantList.get(1);
                } else {
                    // Reached when both entries carry the current user id; the subtitle then stays
                    // null.
                    participant = null;
                }

                if (participant != null) {
                    // Request this participant to be resolved
                    if (participant.active && participant.needsResolve) {
                        // An active participant that still needs resolving is added to the
                        // presence model's watch set.
                        activity.getLifecycleHandler().watch(Sets.newHashSet(new String[]{participant.userId}));

                    }

                    // Update subtitle based on participants info
                    if (!participant.active) {
                        // Checks run in order: deactivated, then muted, then non-empty status
                        // text. A participant matching none of them leaves the subtitle null.
                        subtitle = activity.getResourceString(R.string.conversation_options_fragment_participants_deactivated_subtitle_text);
                    } else if (participant.hasMuted) {
                        subtitle = activity.getResourceString(R.string.conversation_options_fragment_participants_has_muted_subtitle_text);
                    } else if (!TextUtils.isEmpty(participant.statusText)) {
                        subtitle = participant.statusText;
                    }
                }
            } else if (roomType.equals(ConversationType.GROUP.name()) && isPublic) {
                // For a public group, the pending-join text takes priority; otherwise the member
                // count is shown. For example, five participants select the plural form for 5 and
                // format it with 5.
                subtitle = isJoinPending(roomFlags)?
                        activity.getResourceString(R.string.conversation_options_fragment_participants_join_pending_subtitle_text)
                        : activity.getResources().getQuantityString(
                        R.plurals.conversation_options_fragment_participants_members_subtitle_text_format, participantList.size(),
                        participantList.size());
            }

            toolbarPresenter.setSubtitleText(subtitle);
        }

        protected boolean isJoinPending(int roomFlags) {
            // True when the JOIN_ROOM bit is set in the flags, whatever other bits are set; a
            // flags value of 0 is never pending.
            return (ConversationUris.RoomUpdateFlag.JOIN_ROOM.getValue() & roomFlags) != 0;
        }

    }
    /**
     * Starts the room loader with id 0 and no args. Its callbacks are bound to the given room plus
     * this activity's drawer, logger, current user id and toolbar presenter.
     */
    protected void writeReportText(String roomLocalId) {
        RoomLoaderCallbacks roomLoaderCallbacks = new RoomLoaderCallbacks(this, roomLocalId, drawerLayout, logger, authToken, toolbarPresenter);
        getLoaderManager().initLoader(0, null, roomLoaderCallbacks);
    }

    /**
     * Title listener that takes over once a room gets a local id. It enables options, unlocks the
     * drawer, installs a fresh options fragment with its connection listener and starts the room
     * loader. Calls with an empty local id do nothing.
     */
    protected static class RoomOptionsOpener implements ToolbarCallbacks.TitleListener {
        private FragmentManager fragmentManager;
        private ConversationActivity activity;
        private DrawerLayout drawerLayout;

        public RoomOptionsOpener(FragmentManager fragmentManager, ConversationActivity activity,
                                 DrawerLayout drawerLayout) {
            this.fragmentManager = fragmentManager;
            this.activity = activity;
            this.drawerLayout = drawerLayout;
        }

        @Override
        public void onChanged(String roomLocalId, String roomType) {
            if (!TextUtils.isEmpty(roomLocalId)) {
                activity.setOptionsEnabled(true);
                // Refreshing the menu lets the settings item pick up the new optionsEnabled value.
                activity.supportInvalidateOptionsMenu();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                Bundle args = new Bundle();
                args.putString("ROOM_LOCAL_ID", roomLocalId);
                args.putString("ROOM_TYPE", roomType);

                ConversationOptionsFragment fragment = new ConversationOptionsFragment();

                // Registered here so connection events reach the new fragment without waiting for
                // the next onResume.
                ConversationOptionsFragment.ConnectionStateListener helper =
                        new ConversationOptionsFragment.ConnectionStateListener(fragment);
                activity.setOptionsFragmentHelper(helper);

                fragment.setArguments(args);
                fragmentManager.beginTransaction().
                        replace(R.id.conversation_activity_drawer_frame_layout, fragment).commit();
                activity.setOptionsFragment(fragment);

                activity.writeReportText(roomLocalId);
            }
        }
    }

    /**
     * Subtitle listener that opens ImageViewActivity, passing the given URL and MIME type as
     * extras.
     */
    protected static class AttachmentOpener implements ToolbarCallbacks.SubtitleListener {
        private Context openAttachment;

        public AttachmentOpener(Context openAttachment){
            this.openAttachment = openAttachment;
        }

        @Override
        public void onChanged(String url, String type) {
            Intent intent = new Intent(openAttachment, ImageViewActivity.class);
            intent.putExtra("ATTACHMENT_URL", url);
            intent.putExtra("ATTACHMENT_MIME_TYPE", type);
            openAttachment.startActivity(intent);
        }
    }

    /**
     * Hides the soft keyboard and refreshes the options menu whenever the drawer finishes opening
     * or closing; slide and state changes are ignored.
     */
    protected static class DrawerStateListener implements DrawerLayout.DrawerListener {
        private ConversationActivity activity;
        private InputMethodManager inputMethodManager;

        public DrawerStateListener (ConversationActivity activity) {
            this.activity = activity;
            inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
            activity.invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
            activity.invalidateOptionsMenu();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    }
}
