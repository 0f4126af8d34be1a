/*
 * Lets the user pick where content shared from another app should go, then stores it as a
 * conversation message and opens that conversation. Tabs in a ViewPager offer the targets, and a
 * ShareBroadcastReceiver built from the launching intent listens for "SHARE_TARGET_SELECTED" local
 * broadcasts, but only while the activity is resumed. startShare runs ShareMessageTask, which
 * reads the target and content from the extras on a background thread. It applies the room,
 * participant, message and room-update operations as one provider batch, adding an upload row for
 * non-image files. On the UI thread it then starts the conversation or shows a failure toast, and
 * finishes this activity either way.
 */
package com.cytaza.chime.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.cytaza.chime.R;
import com.cytaza.chime.adapters.ShareTargetPagerAdapter;
import com.cytaza.chime.model.EntryPoint;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.store.TextFormatter;
import com.cytaza.chime.common.store.TimeUtils;
import com.cytaza.chime.persistence.util.SyncManager;
import com.cytaza.chime.receivers.ShareBroadcastReceiver;
import com.cytaza.chime.sdk.entity.ConversationType;
import com.cytaza.chime.sdk.util.ChimeUtils;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AttachmentHelper;

import java.util.ArrayList;

/**
 * Activity that handles a target selection when another
 * app would like to share something through Chime
 *
 */
public class ShareTargetActivity extends ChimeActivity {

    public static class ComponentHolder {}

    /**
     * Injection component whose inject call fills this activity's injected members; onCreate calls
     * it before the logger is first used.
     */
    public interface ShareTargetComponent extends ActivityComponent {
        void inject(ShareTargetActivity activity);
    }

    private TabLayout tabLayout;
    /**
     * Registered with the LocalBroadcastManager only between onResume and onPause, so selections
     * broadcast while paused are not received.
     */
    private final IntentFilter shareFilter = new IntentFilter("SHARE_TARGET_SELECTED");
    /**
     * Built in onCreate from the launching intent; onDestroy reads its data URI back.
     */
    private ShareBroadcastReceiver shareReceiver;

    /**
     * Built lazily by getShareTargetComponent and cached for the activity's lifetime.
     */
    private ShareTargetComponent component;

    @Override
    public Object get() {
        return getShareTargetComponent();
    }

    @Override
    public com.cytaza.chime.common.injection.component.ActivityComponent getComponent() {
        return getShareTargetComponent();
    }

    /**
     * The first call builds the component on top of the parent activity component, and every later
     * call returns the same cached instance, so get and getComponent share it.
     */
    public ShareTargetComponent getShareTargetComponent() {
        if (component == null) {
            component = com.cytaza.chime.activities.ShareTargetComponent.builder()
                    .component((ActivityComponent) super.getComponent())
                    .build();
        }
        return component;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must happen before logger.debug below, which relies on the injected logger.
        getShareTargetComponent().inject(this);
        setContentView(R.layout.activity_share_target);
        logger.debug("ShareTargetActivity", "Started with extras: " + getIntent().getExtras());

        ViewPager viewPager = (ViewPager) findViewById(R.id.share_target_activity_view_pager);
        tabLayout = (TabLayout) findViewById(R.id.share_target_activity_tab_layout);
        final ShareTargetPagerAdapter adapter = new ShareTargetPagerAdapter(this);

        viewPager.setAdapter(adapter);

        // connect the Viewpager with the TabLayout
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the icon highlight in step with swipes; setupWithViewPager only links the
        // selection.
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));

        // set the tab titles and icons
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(adapter.getTabTitleRes(i));
            tab.setIcon(adapter.getTabIconRes(i));
        }

        // mark the active tab
        highlightTab(0);

        // setup the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.chime_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Created last, after the UI is set up; onResume registers it, so it must exist before the
        // first resume.
        shareReceiver = new ShareBroadcastReceiver(getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(shareReceiver, shareFilter);
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, mirroring the registration that follows
        // super.onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shareReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // When the receiver holds a data URI, deleteByAuthority is called on it before the
        // activity is destroyed; this runs on every destroy, including the finish after a share.
        final Uri uri = shareReceiver.getDataUri();
        if (uri != null) {
            final SyncUtils syncUtils = new SyncUtils(this);
            syncUtils.deleteByAuthority(uri);
        }
        super.onDestroy();
    }

    /**
     * Selected tab icon gets alpha 255 (opaque) and all others 178, which is about 70 percent of
     * 255, so exactly one icon stands out.
     */
    private void highlightTab(int position) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (i == position) {
                tab.getIcon().setAlpha(255);
            } else {
                tab.getIcon().setAlpha(178);
            }
        }
    }

    /**
     * Entry point for a chosen target; the task shows a blocking spinner and finishes this
     * activity when done.
     */
    public void startShare(Bundle extras) {
        // display a spinner and create the room
        ShareMessageTask task = new ShareMessageTask(this, extras, logger);
        task.execute();
    }

    /**
     * Creates the room if needed and the shared message in the background,
     * then opens the conversation.
     */
    protected static class ShareMessageTask extends AsyncTask<Void, Void,
            Intent> {
        /**
         * Created and shown in onPreExecute, dismissed in onPostExecute, so it is touched only on
         * the UI thread.
         */
        private ProgressDialog progressDialog;
        private final Activity activity;
        private final Bundle extras;
        private final Logger2 logger;

        /**
         * These fields are all filled by readExtras at the start of doInBackground and read only
         * after that.
         */
        private String comment;
        private String subject;
        private String text;
        private Uri dataUri;
        private String mimeType;
        private String roomId;
        /**
         * Starts as the extra's value, but buildRoomValues overwrites it with the new room's type
         * when the room did not exist yet.
         */
        private String roomType;
        private String targetUserId;
        private String targetUserIdList;
        private String senderId;
        private String fileName;
        /**
         * -1 when the extra is absent; non-image attachments need a value above zero or the share
         * fails.
         */
        private long fileSize;

        public ShareMessageTask(Activity activity, Bundle extras, Logger2 logger) {
            this.activity = activity;
            this.extras = extras;
            this.logger = logger;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss the spinner while the batch is still
            // being written.
            progressDialog.setCancelable(false);

            progressDialog.setMessage(activity.getString(
                    R.string.share_target_activity_progress_dialog_message_text));

            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Intent intent) { // must be GUI thread
            super.onPostExecute(intent);

            if (intent != null) {
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, R.string.share_target_activity_create_failed,
                        Toast.LENGTH_LONG).show();
            }

            progressDialog.dismiss();
            activity.finish();
        }

        @Override
        protected Intent doInBackground(Void... params) {
            // Must run first: createRoomAndMessage and its helpers read only the fields it fills.
            readExtras();

            return createRoomAndMessage();
        }

        /**
         * Returns the conversation intent on success, or null after logging a RemoteException,
         * OperationApplicationException or IllegalArgumentException; any other exception is not
         * caught here.
         */
        private Intent createRoomAndMessage() {
            try {

                // room values insert
                final SyncUtils syncUtils = new SyncUtils(activity);
                final ConversationUris conversationUris = new ConversationUris(activity);
                final Uri roomUri;
                final ContentResolver contentResolver = activity.getContentResolver();
                final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                // Stays 0 unless a new group room is created, and is written into _rlocal by the
                // room update op.
                int roomFlags = 0;
                // A non-empty id list means a group: "u1,u2" gives GROUP, while null or "" gives
                // INDIVIDUAL and the single targetUserId is used.
                final ConversationType conversationType = (com.google.common.base.Strings.isNullOrEmpty(targetUserIdList))
                        ? ConversationType.INDIVIDUAL : ConversationType.GROUP;

                // Null when a row for roomId already exists; then no room or participant inserts
                // are queued and only the message and room update are added.
                final ContentValues roomValues = buildRoomValues(syncUtils, conversationUris, roomId,
                        conversationType);

                if (roomValues != null) {
                    logger.debug("ShareTargetActivity", "Creating room[" + conversationType + "] with id " + roomId
                            + " with sender " + senderId);

                    // This insert must stay at index 0, because every participant insert below
                    // back-references result 0 for its room id.
                    ops.add(ContentProviderOperation.newInsert(conversationUris.getRoomsUri())
                            .withValues(roomValues)
                            .build());

                    final Uri participantUri = conversationUris.getParticipantsUri();

                    // add the sender as a participant
                    ops.add(ContentProviderOperation.newInsert(participantUri)
                            .withValueBackReference("participating_room_id", 0)
                            .withValue("participant_id", senderId)
                            .build());

                    if (ConversationType.GROUP.equals(conversationType)) {
                        // split the target list to individuals and add as participants
                        final String[] individuals = targetUserIdList.split(",");
                        logger.debug("ShareTargetActivity", "Adding " + individuals.length + " participants");
                        roomFlags = ConversationUris.RoomUpdateFlag.PARTICIPANTS_ADDED.getValue();

                        for (String psid : individuals) {
                            ops.add(ContentProviderOperation.newInsert(participantUri)
                                    .withValueBackReference("participating_room_id", 0)
                                    .withValue("participant_id", psid)
                                    .withValue("_plocal", 1)
                                    .build());
                        }
                    } else {
                        logger.debug("ShareTargetActivity", "Adding participant " + targetUserId);
                        ops.add(ContentProviderOperation.newInsert(participantUri)
                                .withValueBackReference("participating_room_id", 0)
                                .withValue("participant_id", targetUserId)
                                .build());
                    }
                }

                // room message insert
                final String messageId;
                // Built whether or not the room was just created, because the final update op
                // always targets it.
                roomUri = conversationUris.getRoomUri(roomId);// for update later
                final Uri messageUri = conversationUris.getRoomMessagesUri(roomId);

                boolean hasAttachment = false;
                // No data URI gives a text message; an image MIME type gives a local attachment
                // message with no upload row; any other type requires fileSize > 0 and alone sets
                // hasAttachment.
                if (dataUri != null) {
                    if (AttachmentHelper.isImageMimeType(mimeType)) {
                        messageId = addLocalAttachmentMessage(ops, messageUri, senderId);
                    } else {
                        if (fileSize <= 0) {
                            // Caught below as IllegalArgumentException, so the share ends in the
                            // failure toast.
                            throw new IllegalArgumentException("File size is invalid");
                        }
                        messageId = addAttachmentMessage(ops, messageUri, senderId);
                        hasAttachment = true;
                    }
                } else {
                    messageId = addTextMessage(ops, messageUri, senderId);
                }

                // room update
                ops.add(ContentProviderOperation.newUpdate(roomUri)
                        .withValue("recent_message_id", messageId)
                        .withValue("_rlocal", roomFlags)
                        .build());

                // save the inserts/updates
                contentResolver.applyBatch(conversationUris.getAuthority(), ops);

                // file upload
                if (hasAttachment) {
                    // create the upload record
                    final long localMessageId = syncUtils.getMessageId(messageId);
                    if (localMessageId == -1) {
                        throw new OperationApplicationException(
                                "Failed to locate the newly created message " + messageId);
                    }

                    AttachmentUris attachmentUris = new AttachmentUris(activity);
                    final Uri uploadUri = attachmentUris.getUploadsUri();
                    final ContentValues values = new ContentValues();
                    values.put("upload_message_id", localMessageId);
                    values.put("upload_room_id", roomId);
                    values.put("upload_local_uri", com.cytaza.chime.utils.UriUtils.uriToString(dataUri));
                    values.put("upload_type", mimeType);
                    values.put("upload_file_name", fileName);
                    values.put("upload_file_size", fileSize);
                    // Upload rows start PENDING, linked to the message by its local id, not its
                    // generated id.
                    values.put("upload_state", AttachmentUris.UploadStatus.PENDING.getValue());
                    values.put("upload_created", TimeUtils.now());

                    contentResolver.insert(uploadUri, values);

                    // notify the content change
                    final Uri uri = conversationUris.getRoomMessagesUri(Long.toString(syncUtils.getRoomId(roomId)));
                    contentResolver.notifyChange(uri, null);

                    // Non-image attachment shares call requestDownload after writing the upload
                    // row; text and image shares call requestUpload.
                    SyncManager.getInstance(activity).requestDownload();
                } else {
                    SyncManager.getInstance(activity).requestUpload();
                }

                // make the conversation intent
                final Intent intent = new Intent(activity, ConversationActivity.class);

                intent.putExtra("OPEN_FROM_SHARE", true);
                intent.putExtra("ROOM_CHIME_ID", roomId);
                intent.putExtra("ROOM_TYPE", roomType);
                // ROOM_TYPE carries the type set by buildRoomValues when the room was just
                // created, and the local id is looked up after the batch so a new room already has
                // one.
                intent.putExtra("ROOM_LOCAL_ID", Long.toString(syncUtils.getRoomId(roomId)));
                intent.putExtra("ROOM_VIEWED_FROM", EntryPoint.Share);
                // NEW_TASK is added to the flags because the activity that started this share
                // finishes right after in onPostExecute.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                return intent;

            } catch (RemoteException re) {
                logger.error("ShareTargetActivity", "Failed to create the message", re);
            } catch (OperationApplicationException oae) {
                logger.error("ShareTargetActivity", "Failed to create the message", oae);
            } catch (IllegalArgumentException iae) {
                logger.error("ShareTargetActivity", "Failed to create the message", iae);
            }
            return null;
        }

        /**
         * Missing string extras become null; only the file size has an explicit default.
         */
        private void readExtras() {
            //  target selection stuff
            comment = extras.getString("SHARE_COMMENT");
            subject = extras.getString("SHARE_SUBJECT");
            text = extras.getString("SHARE_TEXT");
            dataUri = extras.getParcelable("SHARE_DATA_URI");
            mimeType = extras.getString("SHARE_MIME_TYPE");
            roomId = extras.getString("SHARE_TARGET_ROOM_ID");
            roomType = extras.getString("SHARE_TARGET_ROOM_TYPE");
            targetUserId = extras.getString("SHARE_TARGET_USER_ID");
            targetUserIdList = extras.getString("SHARE_TARGET_USER_ID_LIST");
            senderId = extras.getString("SHARE_SENDER_ID");
            fileName = extras.getString("SHARE_FILE_NAME");
            fileSize = extras.getLong("SHARE_FILE_SIZE", -1);
        }

        /**
         * The message body joins subject, text and comment through joinNonEmpty; the random id is
         * returned so the room update can reference it.
         */
        private String addTextMessage(final ArrayList<ContentProviderOperation> ops, final Uri uri,
                              final String senderId) {
            final String messageId = ChimeUtils.randomId();
            ops.add(ContentProviderOperation.newInsert(uri)
                    .withValue("message_id", messageId)
                    .withValue("actor_id", senderId)
                    .withValue("text_content",
                            TextFormatter.joinNonEmpty(subject, text, comment))
                    .withValue("_mlocal", true)
                    .withValue("continuous", false)
                    .withValue("message_type", ConversationUris.MessageType.TEXT.name())
                    .withValue("time_stamp", TimeUtils.now())
                    .build());
            return messageId;
        }

        /**
         * The row carries only the MIME type; the file URI, name and size go into the upload row
         * created after the batch.
         */
        private String addAttachmentMessage(final ArrayList<ContentProviderOperation> ops, final Uri uri,
                              final String senderId) {
            final String messageId = ChimeUtils.randomId();
            ops.add(ContentProviderOperation.newInsert(uri)
                    .withValue("message_id", messageId)
                    .withValue("actor_id", senderId)
                    .withValue("attachment_type", mimeType)
                    .withValue("_mlocal", true)
                    .withValue("continuous", false)
                    .withValue("message_type", ConversationUris.MessageType.ATTACHMENT.name())
                    .withValue("time_stamp", TimeUtils.now())
                    .build());
            return messageId;
        }

        /**
         * Used for images: the row stores the local URI itself and is marked as a temporary
         * attachment file, so no upload row is created.
         */
        private String addLocalAttachmentMessage(final ArrayList<ContentProviderOperation> ops, final Uri uri,
                              final String senderId) {
            final String messageId = ChimeUtils.randomId();
            ops.add(ContentProviderOperation.newInsert(uri)
                    .withValue("message_id", messageId)
                    .withValue("actor_id", senderId)
                    .withValue("local_attachment_uri",
                            com.cytaza.chime.utils.UriUtils.uriToString(dataUri))
                    .withValue("attachment_type", mimeType)
                    .withValue("temporary_attachment_file", true)
                    .withValue("_mlocal", true)
                    .withValue("continuous", false)
                    .withValue("message_type", ConversationUris.MessageType.ATTACHMENT.name())
                    .withValue("time_stamp", TimeUtils.now())
                    .build());
            return messageId;
        }

        /**
         * Returns null if the room already has rows. Otherwise it returns the values for a new
         * room and sets the task's roomType to the created type; a new group is also flagged
         * PARTICIPANTS_ADDED.
         */
        private ContentValues buildRoomValues(SyncUtils syncUtils, ConversationUris conversationUris, String roomId,
                                                     ConversationType conversationType) {
            ContentValues roomValues = null;
            if (!syncUtils.hasRows(conversationUris.getRoomUri(roomId))) {
                // Update the roomType to the type of the room being created
                this.roomType = conversationType.name();
                roomValues = new ContentValues();
                roomValues.put("room_id", roomId);
                roomValues.put("room_type", conversationType.name());

                // we created it locally so we know we need to add the participants
                if (ConversationType.GROUP.equals(conversationType)) {
                    roomValues.put("_rlocal", ConversationUris.RoomUpdateFlag.PARTICIPANTS_ADDED.getValue());
                }

            }
            return roomValues;
        }
    }

    /**
     * Forwards page selection to highlightTab so the icon alpha follows swipes as well as tab
     * taps.
     */
    private class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final ShareTargetActivity activity;

        public TabPageChangeListener(ShareTargetActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            activity.highlightTab(position);
        }
    }
}
