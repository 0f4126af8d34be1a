/*
 * Pushes locally queued conversation changes to the Chime service and pages room lists from the
 * service into the content provider. onPerformSync checks backend compatibility, gets a credential
 * and connects the client. It then runs syncConversations, whose steps each query rows carrying a
 * pending bit in _rlocal, _plocal or _mlocal, call the service, and clear that bit only after the
 * call succeeds. Except on upload-only syncs it then runs syncRooms, which fetches one page of
 * rooms per run using bounds persisted in AppPreferences and requests another sync while pages
 * remain. Most step failures either stop that step, counted in SyncResult, or propagate and end
 * the run, and the client is disconnected whenever it reports being connected.
 */
package com.cytaza.chime.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.ConversationActivity;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.common.store.TimeUtils;
import com.cytaza.chime.notifications.InboxNotifier;
import com.cytaza.chime.persistence.exception.PersistenceException;
import com.cytaza.chime.persistence.util.SearchQuery;
import com.cytaza.chime.persistence.util.SyncManager;
import com.cytaza.chime.receivers.AsyncErrorBroadcastReceiver.AsyncError;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.client.ChimeService;
import com.cytaza.chime.sdk.client.ReceiptStatus;
import com.cytaza.chime.sdk.client.RequestException;
import com.cytaza.chime.sdk.entity.ChatMembers;
import com.cytaza.chime.sdk.entity.ChatRoom;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.exceptions.ChimeSDKChatPartnerDeactivatedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKInvalidAuthException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKParticipantLimitException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestUnauthorizedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKRequestUndeliverableException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKResponseTimeoutException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKServiceConflictException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKServiceErrorException;
import com.cytaza.chime.sdk.exceptions.rest.chime.ChimeRestApiBadRequestException;
import com.cytaza.chime.sdk.exceptions.rest.chime.ChimeRestApiException;
import com.cytaza.chime.sdk.exceptions.rest.chime.ChimeRestApiNetworkException;
import com.cytaza.chime.sdk.exceptions.rest.chime.ChimeRestApiResourceNotFoundException;
import com.cytaza.chime.sdk.exceptions.rest.chime.ChimeRestApiUnauthorizedException;
import com.cytaza.chime.sdk.exceptions.rest.chime.ChimeRestApiUserNotInRoomException;
import com.cytaza.chime.sdk.models.payloads.HideInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.JoinInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.JoinInteractionResponsePayload;
import com.cytaza.chime.sdk.models.payloads.LeaveInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.MuteUnmuteInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.SubjectInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.TextInteractionRequestPayload;
import com.cytaza.chime.sdk.models.payloads.owner.EditOwnersRequestPayload;
import com.cytaza.chime.sdk.models.response.Room;
import com.cytaza.chime.sdk.util.ChimeUtils;
import com.cytaza.chime.sdk.util.DateFormatter;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.UpdateCheckUtils;
import com.cytaza.chime.utils.UserEntityMapper;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

/**
 * The only mutable state is the paging window syncFromDate/syncToDate. syncRooms reloads it from
 * syncStateStore at the start of every call, so nothing carries over between runs except what is
 * persisted there.
 */
public class ConversationSyncAdapter extends AbstractThreadedSyncAdapter {
  private final Logger2 syncLogger;
  private final ChimeClient chimeApi;
  private final ChimeService interactionService;
  /**
   * This SyncUtils instance does more than manage credentials. It also writes rooms, participants
   * and room records, builds message operations, uploads images, deletes files and maps user ids
   * to row ids for the steps below.
   */
  private final SyncUtils credentialManager;
  private final ContentResolver contentResolver;
  private final ConversationUris conversationUris;
  private final RosterUris userUris;
  private final AttachmentUris messageUris;
  private final UpdateCheckUtils versionChecker;
  private final InboxNotifier notifier;
  /**
   * Persists the room paging window (sync since and sync before) and the time of the last
   * completed first sync, all read and written by syncRooms.
   */
  private final AppPreferences syncStateStore;

  /**
   * Parses the Timestamp response header after a text message is sent. A ParseException is only
   * logged, and the message is still marked SUCCESS.
   */
  private final DateFormatter dateParser = new DateFormatter();

  /**
   * When both bounds are null, no paging is in progress, and syncRooms treats the call as a first
   * sync.
   */
  private Date syncFromDate;
  private Date syncToDate;

  /**
   * Takes every collaborator explicitly so each can be replaced; the public constructor below
   * supplies the defaults.
   */
  protected ConversationSyncAdapter(
      Context context, boolean autoInitialize,
      ConversationUris conversationUris, RosterUris userUris,
      AttachmentUris messageUris, ChimeClient chimeApi,
      ChimeService interactionService, ContentResolver contentResolver,
      SyncUtils credentialManager, Logger2 errorManager,
      UpdateCheckUtils versionChecker, InboxNotifier notifier,
      AppPreferences syncStateStore) {
    super(context, autoInitialize);

    this.conversationUris = conversationUris;
    this.userUris = userUris;
    this.messageUris = messageUris;
    this.chimeApi = chimeApi;
    this.interactionService = interactionService;
    this.contentResolver = contentResolver;
    this.credentialManager = credentialManager;
    this.syncLogger = errorManager;
    this.versionChecker = versionChecker;
    this.notifier = notifier;
    this.syncStateStore = syncStateStore;
  }

  /**
   * Builds the default collaborators from the context. The client, service, update checker and
   * preferences come from getInstance, while the URI helpers, SyncUtils, logger and notifier are
   * created new for each adapter.
   */
  public ConversationSyncAdapter(Context context, boolean autoInitialize) {
    this(context,
        autoInitialize,
        new ConversationUris(context),
        new RosterUris(context),
        new AttachmentUris(context),
        ChimeClient.getInstance(context),
        ChimeService.getInstance(context),
        context.getContentResolver(),
        new SyncUtils(context),
        new Logger2(),
        UpdateCheckUtils.getInstance(context),
        new InboxNotifier(context),
        AppPreferences.getInstance(context)
    );
  }

  /**
   * The stats written into syncResult tell the framework how the run ended:
   * numConflictDetectedExceptions for an incompatible backend, numAuthExceptions when no
   * credential is available, numIoExceptions for service failures, and databaseError for
   * persistence or unexpected failures.
   */
  @Override
  public void onPerformSync(Account account, Bundle extras, String authority,
      ContentProviderClient provider, SyncResult syncResult) {
    syncLogger.debug("ChimeConversationSyncAdapter", "Starting sync: " + extras);

    // check if we are compatible
    if (versionChecker.isUpdateNecessary2()) {
      // Returns before any credential or network work, so the conflict count is the only trace of
      // this case.
      syncResult.stats.numConflictDetectedExceptions++;
      syncLogger.warning(
          "ChimeConversationSyncAdapter", "Incompatible backend version detected");
      return;
    }

    // check if we should invalidate the token
    if (versionChecker.isTokenRefreshNecessary()) {
      // The token is invalidated before getCredential is called, not after the sync.
      credentialManager.invalidateToken(account);
    }

    // get the credential
    ChimeAuthCredential credential = credentialManager.getCredential(account, syncResult);
    if (credential != null) {
      try {
        // The order matters. The credential is set before connect, the refresher is attached once
        // connected, and the latency-based offset is set before syncConversations, which reads
        // TimeUtils.now() for message age checks and retry timestamps.
        chimeApi.setAuthCredential(credential);
        chimeApi.connect();
        chimeApi.setRefresher(ReauthHelper.getInstance(getContext()));
        TimeUtils.setTimeOffset(chimeApi.measureLatency());
        // Local changes are pushed on every run, including upload-only syncs.
        syncConversations(credential.getChimeUserId(), syncResult);

        // Room pages are fetched only when the extras lack SYNC_EXTRAS_UPLOAD. The FULL_SYNC extra
        // makes a first sync start from the epoch instead of the last sync date.
        if (!extras.containsKey(ContentResolver.SYNC_EXTRAS_UPLOAD)) {
          boolean force = extras.getBoolean("com.cytaza.chime.persistence.FULL_SYNC", false);

          syncRooms(force);
        }

        if (extras.getBoolean("SHOW_NOTIFICATION", false)) {
          notifier.updateNotifications();
        }

      } catch (ChimeSDKInvalidAuthException sdkae) { // look for invalid auth credentials
        // Invalid auth, and response timeouts below, are caught ahead of the general
        // ChimeSDKException so they can also invalidate the stored token. The running I/O count
        // goes into the log message.
        syncResult.stats.numIoExceptions++;
        syncLogger.warning("ChimeConversationSyncAdapter",
            "Auth token is invalid (" + syncResult.stats.numIoExceptions + "), asking for refresh", sdkae);
        credentialManager.invalidateToken(account);
      } catch (ChimeSDKResponseTimeoutException sdkse) {
        syncResult.stats.numIoExceptions++;
        syncLogger.warning("ChimeConversationSyncAdapter",
            "Possible stale endpoints (" + syncResult.stats.numIoExceptions + "), asking for refresh", sdkse);
        credentialManager.invalidateToken(account);
      } catch (ChimeSDKException sdkse) {
        syncResult.stats.numIoExceptions++;
        syncLogger.warning("ChimeConversationSyncAdapter",
            "Error syncing the conversations (" + syncResult.stats.numIoExceptions + ")", sdkse);
      } catch (PersistenceException pe) {
        // Persistence failures, and any other exception below, are reported as databaseError
        // rather than as I/O errors.
        syncResult.databaseError = true;
        syncLogger.warning("ChimeConversationSyncAdapter",
            "Error connecting to content provider", pe);
      } catch (Exception e) {
        syncResult.databaseError = true;
        syncLogger.warning("ChimeConversationSyncAdapter",
            "Unexpected exception", e);
      } finally {
        // Disconnects whenever the client reports a connection, whatever the outcome. A
        // not-connected exception from disconnect is swallowed, so cleanup never fails the run.
        try {
          if (chimeApi.isConnected()) {
            chimeApi.disconnect();
          }
        } catch (ChimeSDKClientNotConnectedException cncse) {
          /* ignore */
        }
      }
    } else {
      // A null credential skips all network work and is counted as an auth failure.
      syncResult.stats.numAuthExceptions++;

      syncLogger.error("ChimeConversationSyncAdapter", "Auth token is not available");
    }
  }

  /**
   * Handles one page per call, with 25 passed to getRooms as the page size, and persists the
   * window so the next run can resume. Example: with no saved window and lastSync T, the request
   * covers since T with no before bound. If that page is not the last, updatedAt becomes the saved
   * before bound and another sync is requested, which reloads since T and before updatedAt.
   */
  private void syncRooms(boolean fullSync)
      throws ChimeSDKException, PersistenceException, RemoteException, OperationApplicationException {
    Date lastSync = syncStateStore.getConversationsLastSync();
    syncToDate = syncStateStore.getConversationsSyncBefore();
    syncFromDate = syncStateStore.getConversationsSyncSince();

    // A first sync is any call made while no window is persisted. That is the case on the very
    // first run and again after a pass has finished and cleared both bounds.
    boolean firstSync = syncToDate == null && syncFromDate == null;
    if (firstSync) {
      // A forced full sync, or an account that has never synced, starts from new Date(0L).
      // Otherwise only rooms since the last completed first sync are requested.
      if (fullSync || lastSync == null) {
        syncFromDate = new Date(0L);
      } else {
        syncFromDate = lastSync;
      }
    }

    TimestampedValue<List<RoomDetails>> roomDetails =
        chimeApi.getRooms(syncFromDate, syncToDate, 25);

    // A null result changes nothing, leaving the saved window in place for the next run.
    if (roomDetails != null) {
      // add to the store
      syncStateStore.setConversationsSyncSince(syncFromDate);
      credentialManager.insertRooms(roomDetails.value);
      // Only the first page of a pass records lastSync, taken from the server's createdAt, and
      // sends the local SYNC_PROGRESS_UPDATE broadcast. Later pages keep that lastSync.
      if (firstSync) {
        // save the last sync date
        syncStateStore.setConversationsLastSync(roomDetails.createdAt);
        LocalBroadcastManager.getInstance(getContext())
            .sendBroadcast(new Intent("SYNC_PROGRESS_UPDATE"));
      }

      if (!isLastPage(roomDetails)) {
        syncLogger.debug("ChimeConversationSyncAdapter", "Have more rooms to load");
        // The current page's updatedAt becomes the next page's upper bound. Paging continues only
        // through the sync requested just below, because this method fetches a single page.
        syncToDate = roomDetails.updatedAt;
        syncStateStore.setConversationsSyncBefore(syncToDate);
        SyncManager.getInstance(getContext()).requestUpload("force");
      } else {
        syncLogger.debug("ChimeConversationSyncAdapter", "Done loading rooms");
        // Clearing both fields and both stored bounds makes the next run a first sync again,
        // starting from the lastSync recorded at the start of this pass.
        syncFromDate = null;
        syncToDate = null;
        syncStateStore.setConversationsSyncBefore((Date) null);
        syncStateStore.setConversationsSyncSince((Date) null);
      }
    }
  }

  /**
   * A page is last when updatedAt and deletedAt are both null, or both set and equal. Example:
   * equal Dates give true. updatedAt set with deletedAt null gives false, so syncRooms keeps
   * paging.
   */
  protected boolean isLastPage(TimestampedValue<List<RoomDetails>> roomDetails) {
    return (roomDetails.updatedAt == null && roomDetails.deletedAt == null) || (
        roomDetails.updatedAt != null && roomDetails.deletedAt != null
            && roomDetails.updatedAt.equals(roomDetails.deletedAt));
  }

  /**
   * Runs the push steps in a fixed order. sendPendingMessages skips messages in rooms whose
   * JOIN_ROOM bit is still set, so joining first lets messages for newly joined rooms go out in
   * the same run. leaveRooms runs last and deletes left rooms, so the earlier steps still see
   * them. An exception rethrown by any step skips all later steps, while a step that only stops
   * its own loop lets the rest run.
   */
  private void syncConversations(String currentUserId, SyncResult syncResult)
      throws ChimeSDKException, PersistenceException, RemoteException, OperationApplicationException {
    joinRooms(syncResult);

    kickParticipants(syncResult);

    editOwners(syncResult);

    inviteParticipants(syncResult);

    updateSubjects(syncResult);

    sendPendingMessages(currentUserId, syncResult);

    sendReadReceipts(syncResult);

    updateMuteStates(syncResult);

    downloadRoomContents(syncResult);

    hideRooms(syncResult);

    leaveRooms(syncResult);
  }

  /**
   * Unlike the other steps, a successful leave overwrites _rlocal with the LEFT_ROOM value alone,
   * dropping any other pending bits. The finally block then deletes every room carrying LEFT_ROOM,
   * even when a failure stopped the loop or was rethrown.
   */
  private void leaveRooms(SyncResult syncResult) throws ChimeSDKException {
    Uri roomsUri = conversationUris.getRoomsUri();
    int flag = ConversationUris.RoomUpdateFlag.LEAVE_ROOM.getValue();
    Cursor roomsCursor = contentResolver.query(
        roomsUri,
        null,
        "_rlocal & " + flag + " != 0",
        null, null);
    if (roomsCursor != null) {
      try {
        if (roomsCursor.moveToFirst()) {
          boolean stop = false;
          do {
            ContentValues values = new ContentValues();
            values.put("_rlocal", ConversationUris.RoomUpdateFlag.LEFT_ROOM.getValue());

            String roomId = CursorUtils.getString(roomsCursor, "room_id");
            try {
              LeaveInteractionRequestPayload payload = new LeaveInteractionRequestPayload();
              payload.room = roomId;
              interactionService.leaveInteraction(ChimeUtils.randomId(), payload);
              // The local update follows the server call, so a failed leave keeps LEAVE_ROOM set
              // and is retried on a later sync.
              contentResolver.update(conversationUris.getRoomUri(roomId), values, null, null);
            } catch (ChimeSDKRequestUndeliverableException
                | ChimeSDKRequestUnauthorizedException csde) {
                // Undeliverable and unauthorized requests are rethrown and end the whole sync.
                // Other SDK failures count one I/O error and stop only this step's loop. The other
                // push steps split errors the same way.
                syncLogger.warning("ChimeConversationSyncAdapter", "Failed to leave room " + roomId, csde);
                throw csde;

            } catch (ChimeSDKException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter", "Failed to leave room " + roomId, csde);
              syncResult.stats.numIoExceptions++;
              stop = true;
            }
          } while (!stop && roomsCursor.moveToNext());
        }
      } finally {
        roomsCursor.close();

        // we get rid of all rooms that have been left
        int rowsDeleted = contentResolver.delete(
            conversationUris.getRoomsUri(),
            "_rlocal & " + ConversationUris.RoomUpdateFlag.LEFT_ROOM.getValue() + " != 0",
            null
        );
        syncLogger.debug("ChimeConversationSyncAdapter", "Deleted " + rowsDeleted + " rooms that were left");
      }
    }
  }

  /**
   * Joins each room whose JOIN_ROOM bit is set and replaces its stored participants with those the
   * join returns. It then clears only that bit, with and-not on the value read from the row.
   * Example: _rlocal 0b0110 with a flag of 0b0010 becomes 0b0100, so the other pending work is
   * kept.
   */
  private void joinRooms(SyncResult syncResult) throws PersistenceException, ChimeSDKException {
    Uri roomsUri = conversationUris.getRoomsUri();
    int flag = ConversationUris.RoomUpdateFlag.JOIN_ROOM.getValue();
    Cursor roomsCursor = contentResolver.query(
        roomsUri,
        null,
        "_rlocal & " + flag + " != 0",
        null, null);
    if (roomsCursor != null) {
      try {
        if (roomsCursor.moveToFirst()) {
          boolean stop = false;
          do {
            ContentValues values = new ContentValues();
            int roomsLocal = CursorUtils.getInt(roomsCursor, "_rlocal");
            values.put("_rlocal", roomsLocal & ~flag);

            String roomId = CursorUtils.getString(roomsCursor, "room_id");
            String roomLocalId = CursorUtils.getString(roomsCursor, "_rid");
            try {
              JoinInteractionRequestPayload payload = new JoinInteractionRequestPayload();
              payload.room = roomId;
              // The join response's participants are mapped through UserEntityMapper for this room
              // before they replace the stored list.
              List participants = ((JoinInteractionResponsePayload) interactionService
                  .joinInteraction(ChimeUtils.randomId(), payload).responsePayload()).participants;

              credentialManager.replaceParticipants(roomId,
                  Lists.transform(participants, new UserEntityMapper(roomId)), null);
              contentResolver.update(conversationUris.getRoomUri(roomId), values, null, null);
            } catch (ChimeSDKParticipantLimitException cspe) {
              syncLogger.warning(
                  "ChimeConversationSyncAdapter", "Participant limit reached for room " + roomId, cspe);
              // The room's JOIN_ROOM bit is still set here, so showParticipantLimitError deletes
              // the room and notifies the user. The loop carries on with the next room.
              showParticipantLimitError(roomLocalId, false);

            } catch (ChimeSDKRequestUndeliverableException
                | ChimeSDKRequestUnauthorizedException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter", "Failed to join room " + roomId, csde);
              throw csde;
            } catch (ChimeSDKException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter", "Failed to join room " + roomId, csde);
              syncResult.stats.numIoExceptions++;
              stop = true;
            }
          } while (!stop && roomsCursor.moveToNext());
        }
      } finally {
        roomsCursor.close();
      }
    }
  }

  /**
   * Fetches full contents for rooms flagged FETCH_HISTORY_UPON_UPLOAD, skipping rooms whose
   * _sync_state marks a deactivated partner. Each result is stored through updateRoomRecord with
   * true as its last argument, and the flag is cleared only after the store succeeds.
   */
  private void downloadRoomContents(SyncResult syncResult)
      throws ChimeSDKException, PersistenceException {
    Uri roomsUri = conversationUris.getRoomsUri();
    int flag = ConversationUris.RoomUpdateFlag.FETCH_HISTORY_UPON_UPLOAD.getValue();
    int flag2 = ConversationUris.PartnerFlag.PARTNER_DEACTIVATED.getValue();
    Cursor roomsCursor = contentResolver.query(
        roomsUri,
        null,
        "_rlocal & " + flag + " != 0"
            + " AND _sync_state & " + flag2 + " = 0",
        null, null);
    if (roomsCursor != null) {
      try {
        if (roomsCursor.moveToFirst()) {
          boolean stop = false;
          do {
            ContentValues values = new ContentValues();
            int roomsLocal = CursorUtils.getInt(roomsCursor, "_rlocal");
            values.put("_rlocal", roomsLocal & ~flag);

            String roomId = CursorUtils.getString(roomsCursor, "room_id");
            try {
              // Only the room id is passed here, whereas addRoomInteractions passes bounds and a
              // count of 15.
              TimestampedValue<ChatRoom> chatRoom = chimeApi.getRoomContents(roomId);
              credentialManager.updateRoomRecord(roomId, chatRoom, true);
              contentResolver.update(conversationUris.getRoomUri(roomId), values, null, null);
            } catch (ChimeSDKRequestUndeliverableException
                | ChimeSDKRequestUnauthorizedException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Failed to download contents of room " + roomId, csde);
              throw csde;
            } catch (ChimeSDKException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Failed to download contents of room " + roomId, csde);
              syncResult.stats.numIoExceptions++;
              stop = true;
            }
          } while (!stop && roomsCursor.moveToNext());
        }
      } finally {
        roomsCursor.close();
      }
    }
  }

  /**
   * Uploads locally created messages. The query selects rows with _mlocal=1 and a _send_state
   * numerically below PERMANENT_ERROR, in rooms with no pending join and no deactivated partner.
   * Each message is addressed to its room's active participants, and the outcome is written back
   * to that message row. Send failures go through handleSendFailure, whose return value can stop
   * the loop.
   */
  private void sendPendingMessages(String currentUserId, SyncResult syncResult)
      throws ChimeSDKException {
    Uri uri = conversationUris.getMessagesUri();
    int flag = ConversationUris.PartnerFlag.PARTNER_DEACTIVATED.getValue();
    Cursor messageCursor = contentResolver.query(
        uri,
        null,
        "_mlocal=1 AND _send_state< " + ConversationUris.MessageSendStatus.PERMANENT_ERROR.getValue()
            + " AND _rlocal & " + ConversationUris.RoomUpdateFlag.JOIN_ROOM.getValue() + " = 0"
            + " AND _sync_state & " + flag + " = 0",
        null,
        null);
    if (messageCursor != null) {
      try {
        if (messageCursor.moveToFirst()) {
          boolean stop = false;
          do {
            // _rid is the local room id, used here to look up that room's participants.
            long id = CursorUtils.getLong(messageCursor, "_rid");
            Cursor participantsCursor = contentResolver.query(
                conversationUris.getRoomParticipantsUri(Long.toString(id)),
                null, /* all columns */
                "active=1",
                null,
                null
            );

            if (participantsCursor == null) {
              syncLogger.warning("ChimeConversationSyncAdapter", "Skipping message upload because participantsCursor is null.");
              // Inside a do-while, continue jumps to the loop condition, so this message is
              // skipped and the next row is read.
              continue;
            }

            String roomId = CursorUtils.getString(messageCursor, "room_id");
            String roomType = CursorUtils.getString(messageCursor, "room_type");
            String messageId = CursorUtils.getString(messageCursor, "message_id");
            String org = CursorUtils.getString(messageCursor, "org_id");
            boolean isPublic = CursorUtils.getInt(messageCursor, "public") == 1;
            int authErrorCount = CursorUtils.getInt(messageCursor, "_auth_error_count");
            String type = CursorUtils.getString(messageCursor, "message_type");
            List<String> recipients = ParticipantUtils.getUserIds(participantsCursor);

            // A message needs at least one active participant to address, unless its room is
            // public and has an organisation id.
            boolean validMessage = !recipients.isEmpty() || (isPublic && !Strings.isNullOrEmpty(org));
            if (!validMessage) {
              syncLogger.wtf("ChimeConversationSyncAdapter",
                  "Skipping room " + roomId + " with messages and no participants");
              participantsCursor.close();
              continue;
            }

            boolean isTextMessage = ConversationUris.MessageType.TEXT.name().equals(type);

            int sendState = CursorUtils.getInt(messageCursor, "_send_state");
            long messageTime = CursorUtils.getLong(messageCursor, "time_stamp");
            // A message whose time_stamp is more than 1800000 behind TimeUtils.now() is not sent.
            // It becomes ERROR with _mlocal=0, so the send query no longer selects it.
            if (messageTime < TimeUtils.now() - 1800000L) {
              ContentValues values = new ContentValues();
              values.put("_mlocal", 0);
              values.put("_send_state", ConversationUris.MessageSendStatus.ERROR.getValue());
              contentResolver.update(uri.buildUpon().appendPath(messageId).build(), values, null, null);
            } else if (Room.INDIVIDUAL_TYPE.equalsIgnoreCase(roomType) && recipients.size() == 1
                && recipients.get(0).equals(currentUserId)) {
              // do not update a timestamp in this case
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Attempting to send a message to an individual chat with inactive user");

              // Setting _mlocal=0 removes the message from future send queries, and the send state
              // records the deactivated partner without any service call.
              ContentValues values = new ContentValues();
              values.put("_mlocal", 0);
              values.put("_send_state",
                  ConversationUris.MessageSendStatus.DEACTIVATED_CHAT_PARTNER.getValue());
              contentResolver.update(uri.buildUpon().appendPath(messageId).build(), values, null, null);
            } else if (isTextMessage) {
              String content = CursorUtils.getString(messageCursor, "text_content");
              syncLogger.debug("ChimeConversationSyncAdapter",
                  "Sending message " + messageId + " with text '" + content + "' to room " + roomId);
              // A state above PENDING means an earlier attempt failed. The row moves to RETRYING
              // and its time_stamp is reset to now, which also restarts the age limit checked
              // above.
              if (sendState > ConversationUris.MessageSendStatus.PENDING.getValue()) {
                ContentValues values = new ContentValues();
                values.put("_send_state",
                    ConversationUris.MessageSendStatus.RETRYING.getValue());
                values.put("time_stamp", TimeUtils.now());
                contentResolver.update(uri.buildUpon().appendPath(messageId).build(), values, null, null);
              }
              try {
                TextInteractionRequestPayload payload = new TextInteractionRequestPayload();
                payload.room = roomId;
                payload.recipients = recipients;
                payload.text = content;
                // The message id is passed where other service calls pass ChimeUtils.randomId(). A
                // conflict on that id is resolved in handleSendFailure by giving the message a new
                // id.
                Response response = interactionService.sendText(messageId, payload);

                syncLogger.debug("ChimeConversationSyncAdapter", "Message " + messageId + " sent successfully");
                ContentValues values = new ContentValues();
                values.put("_mlocal", 0);
                values.put("_send_state",
                    ConversationUris.MessageSendStatus.SUCCESS.getValue());

                // sent_time_stamp is written only from a non-empty Timestamp header that parses;
                // otherwise this update leaves the column alone.
                if (response != null && response.headers() != null) {
                  String timestampStr = response.headers().get("Timestamp");
                  if (!Strings.isNullOrEmpty(timestampStr)) {
                    try {
                      values.put("sent_time_stamp",
                          dateParser.parse(timestampStr).getTime());
                    } catch (ParseException pe) {
                      syncLogger.info("ChimeConversationSyncAdapter",
                          "Invalid timestamp in response: " + timestampStr, pe);
                    }
                  }
                }

                contentResolver.update(uri.buildUpon().appendPath(messageId).build(), values, null, null);
              } catch (ChimeSDKException csde) {
                stop = handleSendFailure(syncResult, uri, roomId, messageId, participantsCursor, recipients,
                    authErrorCount, csde);
              }
            } else if (ConversationUris.MessageType.ATTACHMENT.name().equals(type)) {
              String uriString = CursorUtils.getString(messageCursor, "local_attachment_uri");
              String contentType = CursorUtils.getString(messageCursor, "attachment_type");

              int temporary = CursorUtils.getInt(messageCursor, "temporary_attachment_file");
              int attUploadState = CursorUtils.getInt(messageCursor, "upload_state", 0);

              String attUploadPath = CursorUtils.getString(messageCursor, "upload_file_path");
              String attUploadId = CursorUtils.getString(messageCursor, "_auid");
              long attUploadSize = CursorUtils.getLong(messageCursor, "upload_file_size");
              String attUploadName = CursorUtils.getString(messageCursor, "upload_file_name");

              // Image file
              if (contentType.startsWith("image/")) {
                stop = sendTemporaryAttachment(syncResult, uri, stop, participantsCursor, roomId, messageId,
                    authErrorCount, recipients, uriString, contentType, temporary);
              } else if (attUploadState == AttachmentUris.UploadStatus.COMPLETED.getValue()) {
                stop = sendUploadedAttachment(syncResult, uri, stop, participantsCursor, roomId, messageId,
                    authErrorCount, recipients, attUploadPath, contentType, attUploadId, attUploadName,
                    attUploadSize);
              }
            }

            participantsCursor.close();
          } while (!stop && messageCursor.moveToNext());
        }
      } finally {
        // update the sent timestamps of the messages
        if (messageCursor.getCount() > 0) {
          // The provider method runs once after the loop whenever the query returned rows, even if
          // sending stopped early or an exception is propagating.
          contentResolver.call(conversationUris.getRootUri(),
              "update_messages_sent_timestamps",
              null, Bundle.EMPTY
          );
        }

        messageCursor.close();
      }
    }
  }

  /**
   * Uploads the local image, attaches the result to the room, and deletes the local file when
   * temporary_attachment_file was 1. It then marks the message sent, with its attachment_url and
   * the server's createdAt. On success it returns the stop value it was given; on failure it
   * returns the verdict of handleSendFailure.
   */
  private boolean sendTemporaryAttachment(
      SyncResult results,
      Uri messagesUri, boolean stop, Cursor participants, String roomId,
      String messageId, int authErrorCount,
      List<String> recipients, String attUriString,
      String attContentType, final int temporaryAttFile)
      throws ChimeSDKException {
    StringBuilder builder = new StringBuilder();
    builder.append("Sending message ").append(messageId).append(" with ");
    if (temporaryAttFile == 1) {
      builder.append("a temporary ");
    }
    builder.append("attachment ").append(attUriString);
    builder.append(" of type ").append(attContentType).append(" to room ").append(roomId);
    syncLogger.debug("ChimeConversationSyncAdapter", builder.toString());

    try {
      SyncUtils.UploadResult uploadResult =
          credentialManager.uploadImage(Uri.parse(attUriString), attContentType, roomId);
      String url = uploadResult.url;
      // The upload result's mimeType field is what attachToChat receives as its key argument.
      String key = uploadResult.mimeType;

      TimestampedValue response =
          chimeApi.attachToChat(messageId, roomId, recipients, key, attContentType);

      // delete temp attachment file
      if (temporaryAttFile == 1) {
        if (!credentialManager.deleteFile(attUriString)) {
          syncLogger.warning("ChimeConversationSyncAdapter", "Failed to remove the temporary file");
        }
      }

      ContentValues values = new ContentValues();
      values.put("_mlocal", 0);
      values.putNull("local_attachment_uri");
      values.put("_send_state", ConversationUris.MessageSendStatus.SUCCESS.getValue());
      values.put("temporary_attachment_file", 0);
      values.put("attachment_url", url);
      values.put("sent_time_stamp", response.createdAt.getTime());
      contentResolver.update(messagesUri.buildUpon().appendPath(messageId).build(), values, null, null);
    } catch (ChimeSDKException csde) {
      stop = handleSendFailure(results, messagesUri, roomId, messageId, participants, recipients,
          authErrorCount, csde);
    }
    return stop;
  }

  /**
   * Attaches an already uploaded file by its upload path, passing the master token from
   * AccountUtils, then writes the file name, path and size into the message row. The upload row
   * identified by _auid is deleted only when exactly one message row was updated, so it remains if
   * the message row was not found.
   */
  private boolean sendUploadedAttachment(
      SyncResult syncResult, Uri messagesUri, boolean stop, Cursor participantsCursor,
      String roomId, String messageId, int authErrorCount, List<String> recipients,
      String attUploadPath, String attContentType, String attUploadId,
      String attUploadName, long attUploadSize)
      throws ChimeSDKException {
    StringBuilder builder = new StringBuilder();
    builder.append("Sending message ").append(messageId).append(" with ");
    builder.append("attachment ").append(attUploadPath);
    builder.append(" of type ").append(attContentType).append(" to room ").append(roomId);
    syncLogger.debug("ChimeConversationSyncAdapter", builder.toString());

    try {
      String lgMasterToken = AccountUtils.getLgMasterToken(getContext());
      TimestampedValue response = chimeApi.attachToChat(
          messageId,
          roomId,
          recipients,
          attUploadPath,
          attContentType,
          lgMasterToken);

      ContentValues values = new ContentValues();
      values.put("_mlocal", 0);
      values.putNull("local_attachment_uri");
      values.put("_send_state", ConversationUris.MessageSendStatus.SUCCESS.getValue());
      values.put("temporary_attachment_file", 0);
      values.put("sent_time_stamp", response.createdAt.getTime());
      values.put("file_name", attUploadName);
      values.put("file_path", attUploadPath);
      values.put("file_size", attUploadSize);

      int updated = contentResolver
          .update(messagesUri.buildUpon().appendPath(messageId).build(), values, null, null);
      if (updated == 1) {
        contentResolver.delete(messageUris.getUploadUri(attUploadId), null, null);
      }
    } catch (ChimeSDKException csde) {
      stop = handleSendFailure(syncResult, messagesUri, roomId, messageId, participantsCursor,
          recipients, authErrorCount, csde);
    }
    return stop;
  }

  /**
   * Picks a recovery for each exception kind and returns whether the send loop should stop.
   * Conflicts and deactivated partners return false. Auth failures throw while retries remain, and
   * a RequestException cause fails just this message. Anything else marks all pending messages as
   * ERROR and returns true.
   */
  private boolean handleSendFailure(SyncResult syncResult, Uri uri, String roomId,
      String messageId, Cursor participantsCursor, List<String> recipients,
      int authErrorCount, ChimeSDKException csde)
      throws ChimeSDKException {
    ContentValues values;
    boolean stop = false;
    // duplicate message id in that chat
    if (csde instanceof ChimeSDKServiceConflictException) {
      syncLogger.info("ChimeConversationSyncAdapter",
          "Duplicate message id " + messageId + " in room " + roomId, csde);

      // A fresh random message_id replaces the duplicate while _mlocal stays 1, so the message is
      // sent again under the new id on a later pass.
      values = new ContentValues();
      values.put("message_id", ChimeUtils.randomId());
      contentResolver.update(uri.buildUpon().appendPath(messageId).build(), values, null, null);

      syncResult.stats.numSkippedEntries++;
      syncResult.stats.numIoExceptions++;
    } else if (csde instanceof ChimeSDKChatPartnerDeactivatedException) {
      syncLogger.info("ChimeConversationSyncAdapter", "Chat partner for message " + messageId + " in room "
          + roomId + " deactivated", csde);

      values = new ContentValues();
      values.put("_send_state", ConversationUris.MessageSendStatus.DEACTIVATED_CHAT_PARTNER.getValue());
      contentResolver.update(uri.buildUpon().appendPath(messageId).build(), values, null, null);

      // The participant at index 1 of the recipients list is the one marked inactive in the
      // roster.
      values = new ContentValues();
      values.put("active", 0);
      contentResolver.update(userUris.getUserUri(recipients.get(1)), values, null, null);

      // mark the room as disabled
      values = new ContentValues();
      // _sync_state is overwritten with PARTNER_DEACTIVATED. The send, download, read receipt,
      // mute, invite and hide queries all test that bit and skip the room.
      values.put("_sync_state", ConversationUris.PartnerFlag.PARTNER_DEACTIVATED.getValue());
      contentResolver.update(conversationUris.getRoomUri(roomId), values, null, null);
      syncResult.stats.numIoExceptions++;
    }
    // invalid auth
    else if (csde instanceof ChimeSDKRequestUndeliverableException
        || csde instanceof ChimeSDKRequestUnauthorizedException) {
      syncLogger.warning("ChimeConversationSyncAdapter", "Failed to send message " + messageId + " to room " + roomId,
          csde);

      participantsCursor.close();

      values = new ContentValues();
      // Example: at _auth_error_count 0 or 1, the message records ERROR with the count
      // incremented, and the exception is rethrown to end the sync. At 2 it becomes
      // PERMANENT_AUTHENTICATION_FAILURE with _mlocal=0 and the count reset to 0, and the loop
      // continues. A message is therefore tried through three auth failures before it gives up.
      boolean canRetry = authErrorCount < 2;
      if (canRetry) {
        values.put("_send_state", ConversationUris.MessageSendStatus.ERROR.getValue());
        values.put("_auth_error_count", authErrorCount + 1);
      } else {
        values.put("_send_state", ConversationUris.MessageSendStatus.PERMANENT_AUTHENTICATION_FAILURE.getValue());
        values.put("_auth_error_count", 0);
        values.put("_mlocal", 0);
      }
      contentResolver.update(uri.buildUpon().appendPath(messageId).build(), values, null, null);

      // Mark the rest of messages as retryable instead of try them.
      if (canRetry) {
        // The remaining PENDING messages are switched to ERROR before the rethrow, so they show as
        // retryable instead of being attempted in this run.
        markPendingMessagesFailed();
        throw csde;
      }
    } else if (csde.getCause() instanceof RequestException) {
      syncLogger.warning("ChimeConversationSyncAdapter", "Failed to send message " + messageId + " to room " + roomId,
          csde);

      // A RequestException cause fails only this message, and _mlocal=0 keeps it from being
      // resent. The loop goes on with stop still false.
      values = new ContentValues();
      values.put("_send_state", ConversationUris.MessageSendStatus.ERROR.getValue());
      values.put("_mlocal", 0);
      contentResolver.update(uri.buildUpon().appendPath(messageId).build(), values, null, null);

      syncResult.stats.numIoExceptions++;
      syncResult.stats.numSkippedEntries++;
    } else {
      syncLogger.warning("ChimeConversationSyncAdapter", "Failed to send message " + messageId + " to room " + roomId,
          csde);

      participantsCursor.close();
      // For any other failure, every pending message is marked ERROR and true stops the send loop.
      // syncConversations then moves on to its next step.
      markPendingMessagesFailed();
      syncResult.stats.numIoExceptions++;

      stop = true;
    }
    return stop;
  }

  /**
   * Moves every local PENDING message to ERROR in one update. It then notifies the message URI of
   * each room that has local ERROR messages so observers refresh. The distinct projection yields
   * one row per room.
   */
  private void markPendingMessagesFailed() {
    Uri uri = conversationUris.getMessagesUri();

    // mark the rest as retryable
    ContentValues values;
    values = new ContentValues();
    values.put("_send_state", ConversationUris.MessageSendStatus.ERROR.getValue());
    contentResolver.update(uri, values, "_mlocal=1 AND _send_state=" + ConversationUris.MessageSendStatus.PENDING
        .getValue(), null);

    // notify of the changes
    Cursor messageCursor = contentResolver.query(
        uri,
        new String[]{"distinct _rid"},
        "_mlocal=1 AND _send_state=" + ConversationUris.MessageSendStatus.ERROR.getValue(),
        null,
        null);
    if (messageCursor != null) {
      if (messageCursor.moveToFirst()) {
        int index = messageCursor.getColumnIndex("_rid");
        do {
          contentResolver.notifyChange(conversationUris.getRoomMessagesUri(messageCursor.getString(index)), null, false);
        } while (messageCursor.moveToNext());
      }

      messageCursor.close();
    }
  }

  /**
   * For each room with READ_RECEIPT_UPDATED and no deactivated partner, sends a READ receipt for
   * last_read_message_id at last_read_message_time_stamp, then clears the flag. A failure keeps
   * the flag for the next sync.
   */
  private void sendReadReceipts(SyncResult syncResult) throws ChimeSDKException {
    Uri roomsUri = conversationUris.getRoomsUri();
    int flag = ConversationUris.RoomUpdateFlag.READ_RECEIPT_UPDATED.getValue();
    int flag2 = ConversationUris.PartnerFlag.PARTNER_DEACTIVATED.getValue();
    Cursor roomsCursor = contentResolver.query(
        roomsUri,
        null,
        "_rlocal & " + flag + " != 0 AND _sync_state & " + flag2 + " = 0",
        null, null);
    if (roomsCursor != null) {
      try {
        if (roomsCursor.moveToFirst()) {
          boolean stop = false;
          do {
            ContentValues values = new ContentValues();
            int roomsLocal = CursorUtils.getInt(roomsCursor, "_rlocal");
            values.put("_rlocal", roomsLocal & ~flag);

            String roomId = CursorUtils.getString(roomsCursor, "room_id");
            String messageId = CursorUtils.getString(roomsCursor, "last_read_message_id");
            long lastReadTime = CursorUtils.getLong(roomsCursor, "last_read_message_time_stamp");
            try {
              // The stored long is turned back into a Date for the receipt time.
              chimeApi.sendReceipt(messageId, new Date(lastReadTime), roomId, ReceiptStatus.READ);
              contentResolver.update(conversationUris.getRoomUri(roomId), values, null, null);
            } catch (ChimeSDKRequestUndeliverableException
                | ChimeSDKRequestUnauthorizedException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Failed to send the read receipt for message " + messageId + " in room " + roomId, csde);
              throw csde;
            } catch (ChimeSDKException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Failed to send the read receipt for message " + messageId + " in room " + roomId, csde);
              syncResult.stats.numIoExceptions++;
              stop = true;
            }
          } while (!stop && roomsCursor.moveToNext());
        }
      } finally {
        roomsCursor.close();
      }
    }
  }

  /**
   * Pushes each flagged room's current muted column to the service, where non-zero means muted.
   * The value is read at send time, so several local toggles before a sync become one call
   * carrying the latest state.
   */
  private void updateMuteStates(SyncResult syncResult) throws ChimeSDKException {
    Uri roomsUri = conversationUris.getRoomsUri();
    int flag = ConversationUris.PartnerFlag.PARTNER_DEACTIVATED.getValue();
    int flag2 = ConversationUris.RoomUpdateFlag.MUTE_STATE_UPDATED.getValue();
    Cursor roomsCursor = contentResolver.query(
        roomsUri,
        null,
        "_rlocal & " + flag2 + " != 0 AND _sync_state & " + flag + " = 0",
        null, null);
    if (roomsCursor != null) {
      try {
        if (roomsCursor.moveToFirst()) {
          boolean stop = false;
          do {
            ContentValues values = new ContentValues();
            int roomsLocal = CursorUtils.getInt(roomsCursor, "_rlocal");
            values.put("_rlocal", roomsLocal & ~flag2);

            String roomId = CursorUtils.getString(roomsCursor, "room_id");
            String roomLocalId = CursorUtils.getString(roomsCursor, "_rid");
            boolean muted = CursorUtils.getInt(roomsCursor, "muted") != 0;
            try {
              MuteUnmuteInteractionRequestPayload payload = new MuteUnmuteInteractionRequestPayload();
              payload.room = roomId;
              // Only after setMuted returns is MUTE_STATE_UPDATED cleared, so a failure leaves the
              // room flagged.
              interactionService.setMuted(ChimeUtils.randomId(), payload, muted);
              contentResolver.update(conversationUris.getRoomUri(roomId), values, null, null);
            } catch (ChimeSDKParticipantLimitException cspe) {
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Participant limit reached for room " + roomId, cspe);
              showParticipantLimitError(roomLocalId, false);
            } catch (ChimeSDKRequestUndeliverableException
                | ChimeSDKRequestUnauthorizedException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Failed to set the mute state of the room " + roomId + " to " + muted, csde);
              throw csde;
            } catch (ChimeSDKException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Failed to set the mute state of the room " + roomId + " to " + muted, csde);
              syncResult.stats.numIoExceptions++;
              stop = true;
            }
          } while (!stop && roomsCursor.moveToNext());
        }
      } finally {
        roomsCursor.close();
      }
    }
  }

  /**
   * Sends the stored subject of each SUBJECT_UPDATED room, with the org only for public rooms that
   * have a non-empty org id. Each room gets its own batch. The flag-clearing update is added only
   * after setSubject succeeds, but recent messages are added and the batch applied either way. A
   * recoverable failure therefore still refreshes messages while leaving the flag for a retry.
   */
  private void updateSubjects(SyncResult syncResult)
      throws ChimeSDKException, RemoteException, OperationApplicationException {
    Uri roomsUri = conversationUris.getRoomsUri();
    int flag = ConversationUris.RoomUpdateFlag.SUBJECT_UPDATED.getValue();
    Cursor roomsCursor = contentResolver.query(
        roomsUri,
        null,
        "_rlocal & " + flag + " != 0",
        null, null);
    if (roomsCursor != null) {
      try {
        if (roomsCursor.moveToFirst()) {
          boolean stop = false;
          do {
            ArrayList<ContentProviderOperation> contentOperations = Lists.newArrayList();
            int rlocal = CursorUtils.getInt(roomsCursor, "_rlocal");

            String roomId = CursorUtils.getString(roomsCursor, "room_id");
            String roomLocalId = CursorUtils.getString(roomsCursor, "_rid");
            String subject = CursorUtils.getString(roomsCursor, "subject");
            String org = CursorUtils.getString(roomsCursor, "org_id");
            boolean isPublic = CursorUtils.getInt(roomsCursor, "public") == 1;

            SubjectInteractionRequestPayload payload = new SubjectInteractionRequestPayload();
            payload.room = roomId;
            payload.subject = subject;
            try {
              // reflect it on the server
              if (isPublic && !Strings.isNullOrEmpty(org)) {
                payload.org = org;
              }
              payload.isPublic = isPublic;
              // A random request id is used, so a retry of the same subject change is a new
              // request.
              interactionService.setSubject(ChimeUtils.randomId(), payload);

              ContentProviderOperation update = ContentProviderOperation.newUpdate(conversationUris.getRoomUri(roomId))
                  .withValue("_rlocal", rlocal & ~flag).build();
              contentOperations.add(update);
            } catch (ChimeSDKParticipantLimitException cspe) {
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Participant limit reached for room " + roomId, cspe);
              showParticipantLimitError(roomLocalId, false);
            } catch (ChimeSDKRequestUndeliverableException
                | ChimeSDKRequestUnauthorizedException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Failed to set the subject of the room " + roomId + " to '" + subject + "'", csde);
              throw csde;
            } catch (ChimeSDKException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Failed to set the subject of the room " + roomId + " to '" + subject + "'", csde);
              syncResult.stats.numIoExceptions++;
              stop = true;
            }

            try {
              // A persistence failure while building message operations is only logged, and the
              // batch is still applied.
              addRoomInteractions(roomId, roomLocalId, contentOperations);
            } catch (PersistenceException pe) {
              syncLogger.info("ChimeConversationSyncAdapter", "Failed to add room interactions", pe);
            }

            // apply most of the updated properties in one go.
            contentResolver.applyBatch(conversationUris.getAuthority(), contentOperations);
          } while (!stop && roomsCursor.moveToNext());
        }
      } finally {
        roomsCursor.close();
      }
    }
  }

  /**
   * For each PARTICIPANTS_KICKED room, removes every active participant whose _plocal has
   * PARTICIPANT_KICKED by calling fetchRoomInfo with the room and user ids, which must answer HTTP
   * 204. A successful kick deletes the participant row at once. Unauthorized and network failures
   * also notify the user and queue a clear of the kicked bit. The room flag is then cleared and
   * recent messages are added, all applied as one batch.
   */
  private void kickParticipants(SyncResult syncResult)
      throws ChimeSDKException, RemoteException, OperationApplicationException {
    Uri roomsUri = conversationUris.getRoomsUri();
    int flag = ConversationUris.RoomUpdateFlag.PARTICIPANTS_KICKED.getValue();
    Cursor roomsCursor = contentResolver.query(
        roomsUri,
        null,
        "_rlocal & " + flag + " != 0",
        null, null);
    if (roomsCursor != null) {
      try {
        if (roomsCursor.moveToFirst()) {
          boolean stop = false;
          do {
            int rlocal = CursorUtils.getInt(roomsCursor, "_rlocal");
            String roomId = CursorUtils.getString(roomsCursor, "room_id");
            long id = CursorUtils.getLong(roomsCursor, "_rid");

            Uri participantsUri = conversationUris.getRoomParticipantsUri(Long.toString(id));
            int flag2 = ConversationUris.ParticipantChangeFlag.PARTICIPANT_KICKED.getValue();
            Cursor participantsCursor = contentResolver.query(
                participantsUri,
                null,
                "active=1 AND _plocal & " + flag2 + " != 0",
                null, null);
            ArrayList<ContentProviderOperation> contentOperations = new ArrayList<>();

            if (participantsCursor != null) {
              if (participantsCursor.moveToFirst()) {
                do {
                  long rid = CursorUtils.getLong(participantsCursor, "participant_id");
                  String userId = CursorUtils.getString(participantsCursor, "user_id");
                  try {
                    Response result = interactionService.fetchRoomInfo(roomId, userId);
                    // Any status other than 204 becomes a ChimeSDKException thrown inside the try.
                    // It lands in the last catch below, which closes the participants cursor and
                    // rethrows, ending the sync.
                    if (result.code() != HttpURLConnection.HTTP_NO_CONTENT) {
                      String errorMessage = "Illegal response from the server when kicking "
                          + "participant " + userId + " from room " + roomId + " error code " + result.code();
                      syncLogger.wtf("ChimeConversationSyncAdapter", errorMessage);
                      throw new ChimeSDKException(new ChimeSDKServiceErrorException(errorMessage,
                          new ChimeRestApiException(result.message())));
                    }
                    contentResolver.delete(participantsUri, "participant_id=" + rid, null);
                  } catch (ChimeRestApiUserNotInRoomException
                      | ChimeRestApiBadRequestException
                      | ChimeRestApiResourceNotFoundException crxe) {
                    // These REST errors are only logged: the participant row and its kicked bit
                    // stay, yet the room flag is still cleared below.
                    syncLogger.warning("ChimeConversationSyncAdapter",
                        "Failed to kick participant " + userId + " from room " + roomId, crxe);
                  } catch (ChimeRestApiUnauthorizedException crxe) {
                    showKickError(R.string.conversation_content_fragment_error_could_not_kick_unauthorized,
                        participantsCursor, roomsCursor, participantsUri, userId, contentOperations);
                    syncLogger.warning("ChimeConversationSyncAdapter", "Failed to kick participant " + userId
                        + " from room " + roomId + " (not authorized)", crxe);
                  } catch (ChimeRestApiNetworkException crxe) {
                    showKickError(R.string.conversation_content_fragment_error_could_not_kick_network_issue,
                        participantsCursor, roomsCursor, participantsUri, userId, contentOperations);
                    syncLogger.warning("ChimeConversationSyncAdapter", "Failed to kick participant " + userId
                        + " from room " + roomId + " (network error)", crxe);
                  } catch (ChimeSDKException csde) {
                    syncLogger.warning("ChimeConversationSyncAdapter",
                        "Failed to kick participant " + userId + " from room " + roomId, csde);
                    participantsCursor.close();
                    throw csde;
                  }
                } while (participantsCursor.moveToNext());
              }

              participantsCursor.close();

              // This update addresses the room by its local _rid.
              ContentProviderOperation update = ContentProviderOperation.newUpdate(conversationUris.getRoomUri(Long.toString(id)))
                  .withValue("_rlocal", rlocal & ~flag)
                  .build();
              contentOperations.add(update);

              try {
                // Fetching recent messages is the only part of this batch that can fail here.
                // Undeliverable and unauthorized errors end the sync before the batch is applied,
                // while other SDK errors stop the room loop after this room's batch.
                addRoomInteractions(roomId, Long.toString(id), contentOperations);
              } catch (PersistenceException pe) {
                syncLogger.info("ChimeConversationSyncAdapter", "Failed to add room interactions", pe);
              } catch (ChimeSDKRequestUndeliverableException
                  | ChimeSDKRequestUnauthorizedException csde) {
                syncLogger.warning("ChimeConversationSyncAdapter",
                    "Failed to update room contents after kicking participants from the room " + roomId,
                    csde);
                throw csde;
              } catch (ChimeSDKException csde) { // other recoverable error
                syncLogger.warning("ChimeConversationSyncAdapter",
                    "Failed to update room contents after kicking participants from the room " + roomId,
                    csde);
                syncResult.stats.numIoExceptions++;
                stop = true;
              }

              // apply most of the updated properties in one go.
              contentResolver.applyBatch(conversationUris.getAuthority(), contentOperations);
            }
          } while (!stop && roomsCursor.moveToNext());
        }
      } finally {
        if (roomsCursor != null) {
          roomsCursor.close();
        }
      }
    }
  }

  /**
   * Reads the current row of both cursors, so it must be called while they point at the
   * participant and the room being handled. The message is built from errorFormat with the
   * participant's display name and the room subject, or a fallback name when the subject is empty,
   * and broadcast under the app permission. An update clearing PARTICIPANT_KICKED from the
   * participant's _plocal is appended to the caller's batch.
   */
  private void showKickError(int errorFormat, Cursor participantsCursor,
      Cursor roomsCursor, Uri participantsUri, String userId, List<ContentProviderOperation> contentOperations) {
    Context context = getContext();
    String userName = ParticipantUtils.getDisplayName(context,
        ParticipantUtils.toChimeUser(participantsCursor), true, false);

    String roomName = CursorUtils.getString(roomsCursor, "subject");
    if (Strings.isNullOrEmpty(roomName)) {
      roomName = context.getString(R.string.conversation_content_fragment_error_fallback_room_name);
    }

    String title = context.getString(R.string.conversation_content_fragment_error_title);
    String message = context.getString(errorFormat, userName, roomName);

    context.sendBroadcast(IntentUtils.createAsyncErrorIntent(new AsyncError.Builder()
        .message(title)
        .detail(message)
        .build()), "com.cytaza.chime.permission");

    // remove the flag from the database
    ContentProviderOperation.Builder updateBuilder = ContentProviderOperation.newUpdate(participantsUri);
    int plocal = CursorUtils.getInt(participantsCursor, "_plocal");
    ContentValues values = new ContentValues();
    // The participant is identified inside the values by the row id that getUserRowId returns for
    // the user id.
    values.put("participant_id", credentialManager.getUserRowId(userId));
    values.put("_plocal", plocal & ~ConversationUris.ParticipantChangeFlag.PARTICIPANT_KICKED.getValue());
    contentOperations.add(updateBuilder.withValues(values).build());
  }

  /**
   * For each room with a promote or demote bit, sends both lists in one editOwners call that must
   * answer HTTP 204. Known REST errors are logged and treated as done, so the bits are cleared
   * anyway. Any other SDK failure, including a non-204 reply, is rethrown and ends the sync. The
   * batch clears both room bits and both participant bits, and adds recent messages.
   */
  private void editOwners(SyncResult syncResult)
      throws ChimeSDKException, RemoteException, OperationApplicationException {
    Uri roomsUri = conversationUris.getRoomsUri();
    int promote = ConversationUris.RoomUpdateFlag.PARTICIPANTS_PROMOTED.getValue();
    int demote = ConversationUris.RoomUpdateFlag.PARTICIPANTS_DEMOTED.getValue();
    Cursor roomsCursor = contentResolver.query(
        roomsUri,
        null,
        "_rlocal & " + promote + " != 0 OR _rlocal & " + demote + " != 0",
        null, null);
    if (roomsCursor != null) {
      try {
        if (roomsCursor.moveToFirst()) {
          boolean stop = false;
          do {
            int rlocal = CursorUtils.getInt(roomsCursor, "_rlocal");
            String roomId = CursorUtils.getString(roomsCursor, "room_id");
            String id = Long.toString(CursorUtils.getLong(roomsCursor, "_rid"));

            // Either list may be empty when only one kind of change is pending.
            List<String> addedOwners =
                getParticipantIds(id, ConversationUris.ParticipantChangeFlag.PARTICIPANT_PROMOTED);
            List<String> removedOwners =
                getParticipantIds(id, ConversationUris.ParticipantChangeFlag.PARTICIPANT_DEMOTED);

            try {
              EditOwnersRequestPayload payload = new EditOwnersRequestPayload(addedOwners, removedOwners);
              Response result = interactionService.editOwners(roomId, payload);

              if (result.code() != HttpURLConnection.HTTP_NO_CONTENT) {
                String errorMessage = "Illegal response from the server when editing "
                    + "owners in room " + roomId + " error code " + result.code();
                syncLogger.wtf("ChimeConversationSyncAdapter", errorMessage);
                throw new ChimeSDKException(new ChimeSDKServiceErrorException(errorMessage,
                    new ChimeRestApiException(result.message())));
              }

            } catch (ChimeRestApiUserNotInRoomException
                | ChimeRestApiBadRequestException
                | ChimeRestApiResourceNotFoundException
                | ChimeRestApiUnauthorizedException crxe) {
              syncLogger.warning("ChimeConversationSyncAdapter", "Failed to edit owners in room "
                  + roomId, crxe);
            } catch (ChimeSDKException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter", "Failed to edit owners in room "
                  + roomId, csde);
              throw csde;
            }

            ArrayList<ContentProviderOperation> contentOperations = new ArrayList<>();
            ContentProviderOperation update = ContentProviderOperation.newUpdate(conversationUris.getRoomUri(id))
                .withValue("_rlocal", rlocal & ~(promote | demote)).build();
            contentOperations.add(update);

            // remove the promote and demote bits from the participants' _plocal
            int ownerFlags = ConversationUris.ParticipantChangeFlag.PARTICIPANT_PROMOTED.getValue()
                | ConversationUris.ParticipantChangeFlag.PARTICIPANT_DEMOTED.getValue();
            Uri participantsUri = conversationUris.getRoomParticipantsUri(id);
            // Here the flag mask is bound as a selection argument, whereas the other queries
            // concatenate it into the selection text.
            Cursor participantsCursor = contentResolver.query(participantsUri, null,
                "_plocal & ? != 0", new String[]{Integer.toString(ownerFlags)}, null);
            if (participantsCursor != null) {
              while (participantsCursor.moveToNext()) {
                contentOperations.add(ContentProviderOperation.newUpdate(participantsUri)
                    .withValue("participant_id", CursorUtils.getLong(participantsCursor, "participant_id"))
                    .withValue("_plocal", CursorUtils.getInt(participantsCursor, "_plocal") & ~ownerFlags)
                    .build());
              }
              participantsCursor.close();
            }

            try {
              addRoomInteractions(roomId, id, contentOperations);
            } catch (PersistenceException pe) {
              syncLogger.info("ChimeConversationSyncAdapter", "Failed to add room interactions", pe);
            } catch (ChimeSDKRequestUndeliverableException
                | ChimeSDKRequestUnauthorizedException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Failed to update room contents after editing owners in room: " + roomId, csde);
              throw csde;
            } catch (ChimeSDKException csde) { // other recoverable error
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Failed to update room contents after editing owners in room: " + roomId, csde);
              syncResult.stats.numIoExceptions++;
              stop = true;
            }

            // apply most of the updated properties in one go.
            contentResolver.applyBatch(conversationUris.getAuthority(), contentOperations);
          } while (!stop && roomsCursor.moveToNext());
        }
      } finally {
        if (roomsCursor != null) {
          roomsCursor.close();
        }
      }
    }
  }

  /**
   * Invites the room's active participants that still have any _plocal bit set, using the org
   * overload for public rooms with an org id. The call is made even when the list is empty, after
   * a warning. The batch clears PARTICIPANTS_ADDED, sets _plocal to 0 through an update on the
   * room's participants URI with no selection, deletes the users returned in admins, and adds
   * recent messages.
   */
  private void inviteParticipants(SyncResult syncResult)
      throws ChimeSDKException, RemoteException, OperationApplicationException {
    Uri roomsUri = conversationUris.getRoomsUri();
    int flag = ConversationUris.PartnerFlag.PARTNER_DEACTIVATED.getValue();
    int flag2 = ConversationUris.RoomUpdateFlag.PARTICIPANTS_ADDED.getValue();
    Cursor roomsCursor = contentResolver.query(
        roomsUri,
        null,
        "_rlocal & " + flag2 + " != 0"
            + " AND _sync_state & " + flag + " = 0",
        null, null);
    if (roomsCursor != null) {
      try {
        if (roomsCursor.moveToFirst()) {
          boolean stop = false;
          do {
            int rlocal = CursorUtils.getInt(roomsCursor, "_rlocal");
            String roomId = CursorUtils.getString(roomsCursor, "room_id");
            String roomLocalId = CursorUtils.getString(roomsCursor, "_rid");
            String org = CursorUtils.getString(roomsCursor, "org_id");
            boolean isPublic = CursorUtils.getInt(roomsCursor, "public") == 1;

            String id = Long.toString(CursorUtils.getLong(roomsCursor, "_rid"));
            Uri participantsUri = conversationUris.getRoomParticipantsUri(id);
            Cursor participantsCursor = contentResolver.query(
                participantsUri,
                null,
                "active=1 AND _plocal != 0",
                null,
                null);
            // Any non-zero _plocal counts as a new invitee here, not only a specific bit.
            List<String> recipients = ParticipantUtils.getUserIds(participantsCursor);

            if (recipients.isEmpty()) {
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Not inviting anybody to room " + roomId + " because there are no new recipients");
            }

            try {
              TimestampedValue<ChatMembers> info;

              if (isPublic && !Strings.isNullOrEmpty(org)) {
                info = chimeApi.inviteToChat(roomId, org, recipients);
              } else {
                info = chimeApi.inviteToChat(roomId, recipients);
              }

              ArrayList<ContentProviderOperation> contentOperations = new ArrayList<>();

              ContentProviderOperation update = ContentProviderOperation.newUpdate(conversationUris.getRoomUri(id))
                  .withValue("_rlocal", rlocal & ~flag2).build();
              contentOperations.add(update);

              // remove the _plocal flag
              update = ContentProviderOperation.newUpdate(participantsUri)
                  .withValue("_plocal", 0).build();
              contentOperations.add(update);

              // if there are some rejects, remove them from the list.
              if (info.value.admins != null && !info.value.admins.isEmpty()) {
                // Users returned in admins are treated as rejected. getUserIds maps them to row
                // ids, Guava's Longs converter run in reverse turns those into strings, and the
                // strings are bound as placeholders in one delete.
                List rejected = credentialManager.getUserIds(info.value.admins);
                String[] params = Iterables.toArray(com.google.common.primitives.Longs.stringConverter().reverse().convertAll(rejected), String.class);
                // delete the rejected participant
                ContentProviderOperation deletion = ContentProviderOperation.newDelete(participantsUri)
                    .withSelection("participant_id in (" + SearchQuery
                        .placeholders(params) + ")", params).build();
                contentOperations.add(deletion);

                syncLogger.debug("ChimeConversationSyncAdapter", "Deleting rejected participants "
                    + info.value.admins);
              }

              try {
                addRoomInteractions(roomId, id, contentOperations);
              } catch (PersistenceException pe) {
                syncLogger.info("ChimeConversationSyncAdapter", "Failed to add room interactions", pe);
              }

              // apply most of the updated properties in one go.
              contentResolver.applyBatch(conversationUris.getAuthority(), contentOperations);
            } catch (ChimeSDKParticipantLimitException cspe) {
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Participant limit reached for room " + roomId, cspe);
              // Passing true selects the wording about adding participants.
              // showParticipantLimitError also deletes the pending participants and clears
              // PARTICIPANTS_ADDED, because a room reaching this step is not pending a join.
              showParticipantLimitError(roomLocalId, true);
            } catch (ChimeSDKRequestUndeliverableException
                | ChimeSDKRequestUnauthorizedException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Failed to invite participants to the room " + roomId, csde);
              // The cursor is closed here because the rethrow skips the close at the end of the
              // loop body.
              participantsCursor.close();
              throw csde;
            } catch (ChimeSDKException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter",
                  "Failed to invite participants to the room " + roomId, csde);
              syncResult.stats.numIoExceptions++;
              stop = true;
            }

            participantsCursor.close();
          } while (!stop && roomsCursor.moveToNext());
        }
      } finally {
        roomsCursor.close();
      }
    }
  }

  /**
   * Hides each HIDE_ROOM room on the service, then marks it hidden and clears the bit in one local
   * update. Rooms with a deactivated partner are skipped.
   */
  private void hideRooms(SyncResult syncResult) throws ChimeSDKException {
    Uri roomsUri = conversationUris.getRoomsUri();
    int flag = ConversationUris.PartnerFlag.PARTNER_DEACTIVATED.getValue();
    int flag2 = ConversationUris.RoomUpdateFlag.HIDE_ROOM.getValue();
    Cursor roomsCursor = contentResolver.query(
        roomsUri,
        null,
        "_rlocal & " + flag2 + " != 0"
            + " AND _sync_state & " + flag + " = 0",
        null, null);
    if (roomsCursor != null) {
      try {
        if (roomsCursor.moveToFirst()) {
          boolean stop = false;
          do {
            ContentValues values = new ContentValues();
            int roomsLocal = CursorUtils.getInt(roomsCursor, "_rlocal");
            values.put("_rlocal", roomsLocal & ~flag2);
            // Setting hidden is part of the same update as clearing the flag, so the room is not
            // marked hidden locally unless the service call succeeded.
            values.put("hidden", true);

            String roomId = CursorUtils.getString(roomsCursor, "room_id");
            try {
              HideInteractionRequestPayload payload = new HideInteractionRequestPayload();
              payload.room = roomId;
              interactionService.hideInteraction(ChimeUtils.randomId(), payload);
              contentResolver.update(conversationUris.getRoomUri(roomId), values, null, null);
            } catch (ChimeSDKRequestUndeliverableException
                | ChimeSDKRequestUnauthorizedException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter", "Failed to hide the room " + roomId, csde);
              throw csde;
            } catch (ChimeSDKException csde) {
              syncLogger.warning("ChimeConversationSyncAdapter", "Failed to hide the room " + roomId, csde);
              syncResult.stats.numIoExceptions++;
              stop = true;
            }
          } while (!stop && roomsCursor.moveToNext());
        }
      } finally {
        roomsCursor.close();
      }
    }
  }

  /**
   * Rolls back the local change that hit the participant limit and tells the user. Participants
   * with a non-zero _plocal are deleted. A room still waiting to be joined is deleted outright;
   * otherwise only its PARTICIPANTS_ADDED bit is cleared. Nothing happens when roomLocalId is
   * null.
   */
  private void showParticipantLimitError(String roomLocalId, boolean invitingParticipants) {
    if (roomLocalId != null) {
      // remove all _plocal participants
      Uri participantsUri = conversationUris.getRoomParticipantsUri(roomLocalId);
      contentResolver.delete(participantsUri, "_plocal != 0", null);

      String roomName = null;

      // remove the flag if the user was invited, or remove the room if the user had not joined it yet
      Uri roomUri = conversationUris.getRoomUri(roomLocalId);
      // The subject is read here, before any deletion below, so the message can still name the
      // room.
      Cursor roomsCursor = contentResolver.query(roomUri, null, null, null, null);

      if (roomsCursor != null) {
        if (roomsCursor.moveToFirst()) {
          roomName = CursorUtils.getString(roomsCursor, "subject");

          int flags = CursorUtils.getInt(roomsCursor, "_rlocal");

          boolean joinPending = (ConversationUris.RoomUpdateFlag.JOIN_ROOM.getValue() & flags) != 0;
          if (joinPending) { // room was not joined yet, remove it
            contentResolver.delete(roomUri, null, null);
          } else {
            int value = ConversationUris.RoomUpdateFlag.PARTICIPANTS_ADDED.getValue();
            ContentValues values = new ContentValues();
            values.put("_rlocal", flags & ~value);
            contentResolver.update(roomUri, values, null, null);
          }
        }

        roomsCursor.close();
      }

      String title;
      String text;
      String summary;

      Context context = getContext();
      // The summary names the room when a subject is known, while the detail text is always the
      // generic one. true selects the add wording. joinRooms, updateMuteStates and updateSubjects
      // pass false and get the join wording.
      if (invitingParticipants) { // if we are inviting a user
        title = context.getString(R.string.participant_limit_add_title);
        if (!Strings.isNullOrEmpty(roomName)) {
          summary = context.getString(R.string.participant_limit_add_text_format, roomName);
        } else {
          summary = context.getString(R.string.participant_limit_add_text);
        }
        text = context.getString(R.string.participant_limit_add_text);
      } else { // if we are joining the room
        title = context.getString(R.string.participant_limit_join_title);
        if (!Strings.isNullOrEmpty(roomName)) {
          summary = context.getString(R.string.participant_limit_join_text_format, roomName);
        } else {
          summary = context.getString(R.string.participant_limit_join_text);
        }
        text = context.getString(R.string.participant_limit_join_text);
      }

      Intent intent = new Intent(context, ConversationActivity.class);
      // Tapping the error opens ConversationActivity with the room's local id under ROOM_LOCAL_ID.
      intent.putExtra("ROOM_LOCAL_ID", roomLocalId);

      // send a broadcast with the error.
      AsyncError error = new AsyncError.Builder()
          .message(title)
          .detail(text)
          .dismissable(true)
          .summary(summary)
          .contentIntent(intent)
          .build();

      // Only receivers holding the app permission receive this error broadcast.
      getContext().sendBroadcast(IntentUtils.createAsyncErrorIntent(error), "com.cytaza.chime.permission");
    }
  }

  /**
   * Fetches recent room contents, passing null bounds and 15 as the count, and appends the
   * operations built for the room's local messages URI to the caller's batch. Nothing is written
   * until the caller applies that batch. A result without messages adds nothing.
   */
  private void addRoomInteractions(String roomId, String roomLocalId,
      ArrayList<ContentProviderOperation> contentOperations)
      throws ChimeSDKException, PersistenceException {
    TimestampedValue<ChatRoom> chatRoom =
        chimeApi.getRoomContents(roomId, null, null, 15);

    if (chatRoom.value != null && chatRoom.value.messages != null) {
      contentOperations.addAll(credentialManager.buildMessageOps(chatRoom.value.messages,
          conversationUris.getRoomMessagesUri(roomLocalId)));
    }
  }

  /**
   * Collects user_id for each of the room's participants whose _plocal has the given bit. Rows
   * without a user_id are logged and skipped, and a null cursor yields an empty list, so callers
   * always get a non-null list.
   */
  private List<String> getParticipantIds(String roomLocalId, ConversationUris.ParticipantChangeFlag pd) {
    Uri participantsUri = conversationUris.getRoomParticipantsUri(roomLocalId);
    int flag = pd.getValue();
    Cursor participantsCursor = contentResolver.query(
        participantsUri,
        null,
        "_plocal & " + flag + " != 0",
        null, null);
    List<String> consolidateIds;
    if (participantsCursor != null) {
      consolidateIds = new ArrayList<>(participantsCursor.getCount());
      while (participantsCursor.moveToNext()) {
        String userId = CursorUtils.getString(participantsCursor, "user_id");
        if (userId != null) {
          consolidateIds.add(userId);
        } else {
          syncLogger.wtf("ChimeConversationSyncAdapter", "could not retrieve user id, must be wrong cursor.");
        }
      }
      participantsCursor.close();
    } else {
      syncLogger.error("ChimeConversationSyncAdapter", "could not get user ids from null cursor");
      consolidateIds = new ArrayList<>();
    }
    return consolidateIds;
  }
}
