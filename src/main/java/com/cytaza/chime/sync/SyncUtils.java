/*
 * Moves chat data between the ChimeClient and the local content providers: it turns users, rooms,
 * participants, messages, invitees and domains into ContentValues and writes them through the
 * ContentResolver by bulk insert, single update or applyBatch. Before participant or message rows
 * are written, filterUnknownUsers looks the ids up locally, fetches the absent or pending ones
 * from the client, inserts them, and returns the ids still without a local row so that their rows
 * are dropped. Client work that needs a connection goes through connectIfNeeded, which retries
 * once with a credential reread from the AccountManager; methods that open a connection themselves
 * close it in a finally block. The rest uploads images, scaling them by a power-of-two sample size
 * when a positive limit is set, resolves mime types and deletes files or content rows.
 */
package com.cytaza.chime.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.webkit.MimeTypeMap;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Closeables;
import com.google.gson.Gson;
import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.R;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.ChimeAuthCredential;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.persistence.exception.PersistenceException;
import com.cytaza.chime.persistence.util.SearchQuery;
import com.cytaza.chime.sdk.client.ChimeClient;
import com.cytaza.chime.sdk.client.ReceiptStatus;
import com.cytaza.chime.sdk.client.RequestException;
import com.cytaza.chime.sdk.entity.AudioMessage;
import com.cytaza.chime.sdk.entity.BaseMessage;
import com.cytaza.chime.sdk.entity.ChatRoom;
import com.cytaza.chime.sdk.entity.DetailedEntity;
import com.cytaza.chime.sdk.entity.FileMessage;
import com.cytaza.chime.sdk.entity.FlaggedEntry;
import com.cytaza.chime.sdk.entity.GroupMessage;
import com.cytaza.chime.sdk.entity.ImageMessage;
import com.cytaza.chime.sdk.entity.MediaInfo;
import com.cytaza.chime.sdk.entity.ReadReceipt2;
import com.cytaza.chime.sdk.entity.ReceiptBase;
import com.cytaza.chime.sdk.entity.ReceivedReceipt2;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.entity.RoomRoleUpdate;
import com.cytaza.chime.sdk.entity.SimpleEntity;
import com.cytaza.chime.sdk.entity.TextContent;
import com.cytaza.chime.sdk.entity.TextMessage;
import com.cytaza.chime.sdk.entity.TimestampedValue;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.entity.UserInfo;
import com.cytaza.chime.sdk.entity.VideoMessage;
import com.cytaza.chime.sdk.exceptions.ChimeSDKClientNotConnectedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKConnectFailedException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKException;
import com.cytaza.chime.sdk.exceptions.ChimeSDKMalformedAuthException;
import com.cytaza.chime.sdk.network.GsonProvider;
import com.cytaza.chime.sdk.util.ProgressListener;
import com.cytaza.chime.sdk.util.StreamWriter;
import com.cytaza.chime.sdk.util.UploadHelper;
import com.cytaza.chime.sdk.models.response.RoomRoleInteractionContents;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.UriUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sync helper functions
 */
public class SyncUtils {
  private final AccountManager accountManager;
  private final RosterUris userUris;
  private final ConversationUris roomUris;
  private final ContentResolver resolver;
  private final ChimeClient chimeClient;
  /**
   * Gson instance from GsonProvider; the protected constructor sets it, so every public
   * constructor gets it the same way.
   */
  private final Gson eventBus;
  /**
   * Compared with participant names and message author ids to decide which values go on the room
   * record and whether a message counts as new, so it must be non-null for those paths.
   */
  private final String currentUserId;
  private final Logger2 logger;
  /**
   * Account whose stored credential connectIfNeeded rereads when the first connect attempt fails.
   */
  private final Account account;
  /**
   * Shared preferences read by isSyncComplete for the two last-sync times.
   */
  private final SharedPreferences preferences;
  /**
   * Authority that deleteByAuthority compares against, ignoring case, before it deletes a content
   * URI.
   */
  private final String contentAuthority;
  /**
   * Only the Context constructor fills this field and the two below; an instance built from an
   * Application or through the protected constructor has them null, so getMimeTypeOr's extension
   * lookup, uploadImage and storeImage need a Context-built instance.
   */
  MimeTypeMap mimeTypes;
  /**
   * Uploader used for raw uploads in uploadImage and storeImage and for the scaled stream in
   * decodeAndStore.
   */
  UploadHelper imageUploader;
  /**
   * Source of the image scaling size; uploadImage rescales only when it reports a value above
   * zero.
   */
  AppPreferences imageLimits;

  /**
   * Builds every collaborator from the application, but, unlike the Context constructor, leaves
   * mimeTypes, imageUploader and imageLimits unset.
   */
  public SyncUtils(Application app) {
    this(AccountManager.get(app), new RosterUris(app), new ConversationUris(app),
        app.getContentResolver(), ChimeClient.getInstance(app), AccountUtils.getUserId(app),
        AccountUtils.getAccount(app), new Logger2(),
        app.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE),
        app.getString(R.string.chime_content_authority_files));
  }

  /**
   * Delegates the shared setup and then takes the mime map, uploader and scaling settings from the
   * application component, looked up through the application context.
   */
  public SyncUtils(Context ctx) {
    this(AccountManager.get(ctx), new RosterUris(ctx), new ConversationUris(ctx),
        ctx.getContentResolver(), ChimeClient.getInstance(ctx), AccountUtils.getUserId(ctx),
        AccountUtils.getAccount(ctx), new Logger2(),
        ctx.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE),
        ctx.getString(R.string.chime_content_authority_files));

    // The component is resolved from getApplicationContext, so any Context, such as a service or
    // activity, yields the same component.
    ChimeApplication.AppComponent component = ComponentUtils.getComponent(ctx.getApplicationContext(),
        ChimeApplication.AppComponent.class);
    mimeTypes = component.getMimeTypeMap();
    imageUploader = component.getRequestHelper();
    imageLimits = component.getTokenStore();
  }

  /**
   * Takes every collaborator directly, so callers can supply their own; only the Gson instance is
   * not a parameter.
   */
  protected SyncUtils(AccountManager accountManager, RosterUris rosterUris, ConversationUris conversationUris,
      ContentResolver resolver, ChimeClient chimeClient, String currentUserId, Account account, Logger2 logger,
      SharedPreferences preferences, String contentAuthority) {
    this.accountManager = accountManager;
    userUris = rosterUris;
    roomUris = conversationUris;
    this.resolver = resolver;
    this.chimeClient = chimeClient;
    eventBus = GsonProvider.getInstance().getGson();
    this.currentUserId = currentUserId;
    this.logger = logger;
    this.account = account;
    this.preferences = preferences;
    this.contentAuthority = contentAuthority;
  }

  /**
   * Return auth credentials after authorizing with the Account Manager
   *
   * @return ChimeAuthCredential or null if the auth failed
   */
  public ChimeAuthCredential getCredential(Account newAccount, SyncResult syncResult) {
    ChimeAuthCredential chimeAuthCredential = null;
    try {
      // notifyAuthFailure is false, so a failed lookup raises no user notification and surfaces
      // only as an exception or an empty token.
      String token = accountManager.blockingGetAuthToken(newAccount,
          "FULL ACCESS", false);
      // A null or empty token is counted and logged, but the stored credential is still
      // read and returned.
      if (Strings.isNullOrEmpty(token)) {
        if (syncResult != null) {
          syncResult.stats.numAuthExceptions++;
        }
        logger.warning("SyncUtils", "Auth token is empty");
      }

      // The credential comes from AccountUtils.readCredential on the account, not from the token
      // just fetched, so the token only serves as the check above.
      chimeAuthCredential = AccountUtils.readCredential(accountManager, newAccount);
    } catch (final OperationCanceledException e) {
      if (syncResult != null) {
        syncResult.stats.numIoExceptions++;
      }
      logger.error("SyncUtils", "Auth token retrieval cancelled", e);
    } catch (final IOException e) {
      if (syncResult != null) {
        syncResult.stats.numIoExceptions++;
      }
      logger.error("SyncUtils", "Connection error retrieving the token", e);
    } catch (final AuthenticatorException e) {
      if (syncResult != null) {
        syncResult.stats.numAuthExceptions++;
      }
      logger.error("SyncUtils", "Failed to retrieve the auth token", e);
    }
    return chimeAuthCredential;
  }

  /**
   * Overload without sync statistics; connectIfNeeded uses it for its retry.
   */
  public ChimeAuthCredential getCredential(Account account) {
    return getCredential(account, null);
  }

  /**
   * Looks up the cached FULL ACCESS token with peekAuthToken, which does not contact the
   * authenticator, and invalidates it so the next blockingGetAuthToken asks again.
   */
  public void invalidateToken(Account account) {
    accountManager.invalidateAuthToken(account.type,
        accountManager.peekAuthToken(account, "FULL ACCESS"));
  }

  /**
   * Builds one row per user and writes them all in one bulkInsert; an empty list writes nothing.
   * The currentUserId parameter, not the field, decides logged_in_user, and each externalId must
   * be non-null because equals is called on it.
   */
  public void insertUsers(List<UserEntity> users, String currentUserId)
      throws PersistenceException {
    if (!users.isEmpty()) {
      // The size sizes the array passed to toArray so the built list fills it exactly.
      int usersSize = users.size();
      ImmutableList.Builder<ContentValues> roster = ImmutableList.builder();

      for (UserEntity u : users) {
        ContentValues values = new ContentValues();

        values.put("email", u.email);
        values.put("user_id", u.externalId);
        values.put("verified", u.verified);
        values.put("active", u.active);
        values.put("invited", u.invited);
        values.put("imported", u.imported);
        values.put("edited", u.edited);
        // Exactly the row whose externalId equals currentUserId gets true; duplicates of that id
        // in the list each get true.
        values.put("logged_in_user", u.externalId.equals(currentUserId));
        // Avatar and both name parts become empty strings when null, while formatted_name and the
        // two phone numbers are stored as given, null included.
        values.put("avatar", Strings.nullToEmpty(u.avatar));
        values.put("first_name", Strings.nullToEmpty(u.givenName));
        values.put("last_name", Strings.nullToEmpty(u.familyName));
        values.put("formatted_name", u.formattedName);
        // Title and department are stored as an empty string, not NULL, when they are null or
        // empty.
        if (!Strings.isNullOrEmpty(u.title)) {
          values.put("title", u.title);
        } else {
          values.put("title", "");
        }

        if (!Strings.isNullOrEmpty(u.department)) {
          values.put("department", u.department);
        } else {
          values.put("department", "");
        }

        values.put("phone_number", u.mobilePhoneNumber);
        values.put("work_phone_number", u.workPhoneNumber);

        // Dates are stored as epoch milliseconds from getTime, and a missing date is written as an
        // explicit NULL rather than left out.
        if (u.publishedAt != null) {
          values.put("created", u.publishedAt.getTime());
        } else {
          values.putNull("created");
        }

        if (u.updatedAt != null) {
          values.put("modified", u.updatedAt.getTime());
        } else {
          values.putNull("modified");
        }

        if (u.verifiedAt != null) {
          values.put("verified_timestamp", u.verifiedAt.getTime());
        } else {
          values.putNull("verified_timestamp");
        }

        roster.add(values);
      }

      Uri rosterUri = userUris.getUsersUri();
      int inserted = resolver.bulkInsert(rosterUri,
          roster.build().toArray(new ContentValues[usersSize]));

      // Only -1 counts as failure; a count smaller than usersSize is not checked.
      if (inserted == -1) {
        throw new PersistenceException("Bulk insert to " + rosterUri + " failed");
      }
    }
  }

  /**
   * Writes the time and the id independently, each only when non-null; a receipt with a time but
   * no id sets only timeColumn.
   */
  private void putReceipt(ContentValues on, ReceiptBase other, String idColumn, String timeColumn) {
    if (other.createdAt != null) {
      on.put(timeColumn, other.createdAt.getTime());
    }

    if (other.receiptId != null) {
      on.put(idColumn, other.receiptId);
    }
  }

  /**
   * Only the receipt values are read, not the map keys. Read receipts go to the participant's
   * columns, and also to the room's columns when the participant is the current user; received
   * receipts go only to the participant's columns; any other receipt type is ignored.
   */
  private void putParticipantReceipts(UserInfo participant, ContentValues participantRecord,
      ContentValues roomMembership) {
    Map<String, ReceiptBase> receipts = participant.receipts;
    if (receipts != null) {

      for (Map.Entry<String, ReceiptBase> e : receipts.entrySet()) {
        ReceiptBase value = e.getValue();

        // A receipt without createdAt is skipped entirely, even when it carries a receiptId.
        if (value.createdAt != null) {
          if (value instanceof ReadReceipt2) {
            // each participant's read receipt goes on the membership record
            putReceipt(participantRecord, value, "last_read_id",
                "last_read_time_stamp");

            // read receipt from the current user goes on the room record
            if (participant.name.equals(currentUserId)) {
              putReceipt(roomMembership, value, "last_read_message_id",
                  "last_read_message_time_stamp");
            }
          } else if (value instanceof ReceivedReceipt2) {
            // each participant's received receipt goes on the membership record
            putReceipt(participantRecord, value, "last_received_id",
                "last_received_time_stamp");
          }
        }

      }
    }
  }

  /**
   * Persist room participants
   *
   * @param entity room details with all participants
   */
  public void applyRoomParticipants(RoomDetails entity)
      throws PersistenceException, ChimeSDKException {
    // The room's tags list is passed on as the recent participant ids.
    replaceParticipants(entity.externalId, entity.participants, entity.tags);
  }

  /**
   * Deletes all existing participants and replaces the list of participants for the room, also
   * updates the list of recent participants in a room
   *
   * @param roomId the unique identifier of the room
   * @param participants all current participants
   * @param recentParticipants participants to highlight
   * @throws com.cytaza.chime.sdk.exceptions.ChimeSDKException
   * @throws com.cytaza.chime.persistence.exception.PersistenceException
   */
  public void replaceParticipants(String roomId, List<UserInfo> participants,
      List<String> recentParticipants) throws ChimeSDKException, PersistenceException {
    // Builds one batch in this order: delete every participant row of the room, insert the
    // resolvable participants plus the room update from buildParticipantOps, then set
    // recent_participant_ids. With null or empty participants the room ends up with no participant
    // rows. filterUnknownUsers inside buildParticipantOps may contact the server and insert users
    // before this batch runs.
    final Uri roomUri = roomUris.getRoomUri(roomId);
    final Uri participantsUri = roomUris.getRoomParticipantsUri(roomId);

    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    // The delete goes first so the inserts that follow replace the old participant set instead of
    // adding to it.
    ops.add(ContentProviderOperation.newDelete(participantsUri).build());

    if (participants != null && !participants.isEmpty()) {
      buildParticipantOps(roomId, participants, ops);
    }

    ContentValues values = new ContentValues();
    putRecentParticipants(recentParticipants, values);
    // This update is added on every call, after any room update that buildParticipantOps added,
    // and a null or empty recentParticipants writes NULL.
    ops.add(ContentProviderOperation.newUpdate(roomUri).withValues(values).build());

    try {
      resolver.applyBatch(roomUris.getAuthority(), ops);
    } catch (RemoteException | OperationApplicationException e) {
      logger.error("SyncUtils", "Participant update failed", e);
      throw new PersistenceException("Bulk insert to " + participantsUri + " failed", e);
    }
  }

  /**
   * Inserts a list of participants for the room
   *
   * @param roomId the unique identifier of the room
   * @param participants participants to insert
   * @throws ChimeSDKException
   * @throws PersistenceException
   */
  public void insertParticipants(String roomId, List<UserInfo> participants)
      throws ChimeSDKException, PersistenceException {
    // Unlike replaceParticipants, nothing is deleted and recent participants are untouched; null
    // or empty participants skip the batch entirely.
    final Uri participantsUri = roomUris.getRoomParticipantsUri(roomId);

    if (participants != null && !participants.isEmpty()) {
      ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
      buildParticipantOps(roomId, participants, ops);

      try {
        resolver.applyBatch(roomUris.getAuthority(), ops);
      } catch (RemoteException | OperationApplicationException e) {
        logger.error("SyncUtils", "Participant update failed", e);
        throw new PersistenceException("Bulk insert to " + participantsUri + " failed", e);
      }
    }
  }

  /**
   * Adds the operations that insert the given room participants
   *
   * @throws ChimeSDKException
   * @throws PersistenceException
   */
  private void buildParticipantOps(String roomId, List<UserInfo> participants,
      ArrayList<ContentProviderOperation> ops) throws ChimeSDKException, PersistenceException {
    // Appends one insert per resolvable participant to ops and, when the current user is among
    // them, one room update at the end; the caller applies ops. Room values build up from the
    // current user's entry and read receipt.
    final Uri roomUri = roomUris.getRoomUri(roomId);
    final Uri participantsUri = roomUris.getRoomParticipantsUri(roomId);

    ContentValues roomValues = new ContentValues();

    // Guava's ImmutableSet drops duplicate names, so each id is looked up once, and it rejects a
    // null name with an exception.
    Set<String> participantIds =
        ImmutableSet.copyOf(Lists.transform(participants, new Function<UserInfo, String>() {
          @Override public String apply(UserInfo input) {
            return input.name;
          }
        }));

    boolean addedCurrentUser = false;
    // May connect, fetch and insert users before any op here runs; ids still without a local row
    // come back in this set.
    Set<String> unresolvable = filterUnknownUsers(participantIds);

    // The loop is over the list, not the set, so a participant listed twice gets two insert ops.
    for (UserInfo p : participants) {
      if (!unresolvable.contains(p.name)) {
        ContentValues participantValues = new ContentValues();

        participantValues.put("participant_id", p.name);
        participantValues.put("has_muted", p.pinned);
        participantValues.put("owner", p.blocked);
        participantValues.put("unread_count", p.unreadCount);
        // Also writes the current user's read receipt into roomValues, which the room update below
        // carries.
        putParticipantReceipts(p, participantValues, roomValues);

        // The current user's unread count, pinned and archived state go on the room row as
        // room_unread_count, muted and hidden.
        if (p.name.equals(currentUserId)) {
          roomValues.put("room_unread_count", p.unreadCount);
          roomValues.put("muted", p.pinned);
          roomValues.put("hidden", p.archived);

          addedCurrentUser = true;
        }

        ops.add(ContentProviderOperation.newInsert(participantsUri)
            .withValues(participantValues)
            .build());
      } else {
        logger.warning("SyncUtils", "Dropped unresolvable participant " + p.name);
      }
    }

    // Update the receipts for the room if we added the current user
    if (addedCurrentUser) {
      // Added after all participant inserts, so it runs after them in the batch.
      ops.add(ContentProviderOperation.newUpdate(roomUri).withValues(roomValues).build());
    }
  }

  /**
   * Persist mute state to the given participant
   *
   * @param roomId the room's identifier
   * @param participantId the participant's identifier
   * @param muted is the participant muted
   * @throws ChimeSDKException
   * @throws PersistenceException
   */
  public void setParticipantMuted(final String roomId, final String participantId,
      final boolean muted) throws ChimeSDKException, PersistenceException {
    // Resolves the participant first, which may fetch them from the server; an id that stays
    // without a local row is logged and nothing is written.
    final Uri participantUri = roomUris.getRoomParticipantsUri(roomId);

    Set<String> unresolvable =
        filterUnknownUsers(ImmutableSet.of(participantId));

    if (!unresolvable.contains(participantId)) {
      ContentValues updateValue = new ContentValues();
      updateValue.put("participant_id", participantId);
      updateValue.put("has_muted", muted);
      // The update has no selection and carries participant_id in the values; any count other than
      // 1, including 0, raises PersistenceException.
      if (resolver.update(participantUri, updateValue, null, null) != 1) {
        throw new PersistenceException("Update mute status for " + participantUri + " failed");
      }
    } else {
      logger.warning("SyncUtils", "Dropped unresolvable participant " + participantId);
    }
  }

  /**
   * Persist a list of UserRole updates
   *
   * @param roomId the unique identifier of the room
   * @param roles the room roles
   * @throws PersistenceException
   */
  public void insertUserRoles(String roomId, List<RoomRoleInteractionContents.UserRole> roles)
      throws PersistenceException {
    // One row per role, owner 1 for OWNER and 0 for any other role; unlike the participant paths,
    // ids are not checked against local users, and an empty list bulk inserts an empty array.
    List<ContentValues> participants = new ArrayList<ContentValues>();
    for (RoomRoleInteractionContents.UserRole role : roles) {
      ContentValues participant = new ContentValues();

      // contains the participant's user id
      participant.put("participant_id", role.userId);
      participant.put("owner",
          role.role == RoomRoleInteractionContents.GroupRole.OWNER ? 1 : 0);

      participants.add(participant);
    }

    final Uri roomUri = roomUris.getRoomUri(roomId);
    final Uri participantsUri = roomUris.getRoomParticipantsUri(roomId);
    int inserted = resolver.bulkInsert(participantsUri,
        participants.toArray(new ContentValues[participants.size()]));
    if (inserted == -1) {
      throw new PersistenceException("Bulk insert to " + roomUri + " failed");
    }
  }

  /**
   * Removes a participant from a room
   *
   * @param participantId the unique identifier of the participant
   * @param roomId the unique identifier of the room
   */
  public void removeParticipant(String participantId, String roomId) {
    // Deletes by the local row id of the user, not the external id: a user stored with _id 7 gives
    // the selection participant_id=7. A user with no local row leaves the room unchanged.
    int participcantDbId = getUserRowId(participantId);

    if (participcantDbId == -1) {
      logger.debug("SyncUtils", "User " + participantId + " is not known locally, nothing to do");
    } else {
      final Uri participantsUri = roomUris.getRoomParticipantsUri(roomId);
      final int deleted = resolver.delete(participantsUri,
          "participant_id=" + participcantDbId, null);

      logger.debug("SyncUtils", "Deleted " + deleted + " participants from room " + roomId);
    }
  }

  /**
   * Persist room muted state
   *
   * @param roomId the unique identifier of the room
   * @param muted is the room muted
   */
  public void setRoomMuted(final String roomId, final boolean muted) {
    // The update count is not checked, so a room with no local row fails silently.
    Uri roomUri = roomUris.getRoomUri(roomId);

    ContentValues values = new ContentValues();
    values.put("muted", muted);
    resolver.update(roomUri, values, null, null);
  }

  /**
   * Persist current user's group role
   *
   * @param roomId the unique identifier of the room
   * @param role the new role
   */
  public void setMyGroupRole(final String roomId, RoomRoleInteractionContents.UserRole role) {
    // Updates the room's participant rows with no selection, taking participant_id from
    // role.userId rather than from currentUserId; a result of -1 is logged only, nothing is
    // thrown.
    final Uri memberUri = roomUris.getRoomParticipantsUri(roomId);
    ContentValues participant = new ContentValues();
    participant.put("participant_id", role.userId);
    participant.put("owner",
        role.role == RoomRoleInteractionContents.GroupRole.OWNER ? 1 : 0);
    int updated = resolver.update(memberUri, participant, null, null);

    if (updated == -1) {
      logger.error("SyncUtils", "setMyGroupRole failed in room:" + roomId);
    }
  }

  /**
   * Persist messages
   *
   * @param messages the messages
   * @param roomUri room this message belongs to
   * @throws PersistenceException
   * @throws ChimeSDKException
   */
  public void insertMessages(final List<BaseMessage> messages, final Uri roomUri)
      throws PersistenceException, ChimeSDKException {
    // Order: resolve authors and invitees, bulk insert the message rows, ask the provider to
    // update unread counts, then write invitee, role and status rows. An empty list does nothing,
    // not even the unread update.
    if (!messages.isEmpty()) {
      // Group message recipients are collected with the authors, so one filterUnknownUsers call
      // and at most one server fetch cover both.
      Set<String> unknownUsers = collectSenderIds(messages);
      unknownUsers = filterUnknownUsers(unknownUsers);

      ImmutableList<ContentValues> values = buildMessageValues(messages, unknownUsers);
      int inserted = resolver.bulkInsert(roomUri, values.toArray(new ContentValues[values.size()]));
      if (inserted == -1) {
        throw new PersistenceException("Bulk insert to " + roomUri + " failed");
      }

      // Runs after the insert so the provider call sees the new rows.
      updateUnreadCounts(roomUri);

      // store invitees, roles and status participants after the messages
      for (BaseMessage message : messages) {
        if (message instanceof GroupMessage) {
          // Passing unknownUsers lets insertInvites drop recipients that could not be resolved.
          insertInvites(message.externalId, ((GroupMessage) message).recipients, unknownUsers);
        } else if (message instanceof RoomRoleUpdate) {
          insertRoleMessages(message.externalId, ((RoomRoleUpdate) message).roles);
        } else if (message instanceof AudioMessage) {
          // The transcript is stored as the single status participant id of that message.
          insertStatusMessage(message.externalId, ((AudioMessage) message).transcript);
        }
      }
    }
  }

  /**
   * Returns a List of operations required to insert the list of messages
   *
   * @param messages the messages
   * @param roomUri the Uri to insert into
   * @return a list of operations to apply
   * @throws com.cytaza.chime.persistence.exception.PersistenceException
   * @throws com.cytaza.chime.sdk.exceptions.ChimeSDKException
   */
  public List<ContentProviderOperation> buildMessageOps(final List<BaseMessage> messages,
      final Uri roomUri) throws PersistenceException, ChimeSDKException {
    // Same resolution and row values as insertMessages, but returned as insert ops for the caller
    // to apply. Only group invites are added after the messages; no role or status rows and no
    // unread update. filterUnknownUsers still runs now, so users may be fetched and written before
    // the ops are applied.
    ImmutableList.Builder<ContentProviderOperation> ops = ImmutableList.builder();

    if (!messages.isEmpty()) {
      Set<String> unknownUsers = collectSenderIds(messages);
      unknownUsers = filterUnknownUsers(unknownUsers);

      ImmutableList<ContentValues> values = buildMessageValues(messages, unknownUsers);

      for (ContentValues value : values) {
        ops.add(ContentProviderOperation.newInsert(roomUri).withValues(value).build());
      }

      // do any invites post-message
      for (BaseMessage message : messages) {
        if (message instanceof GroupMessage) {
          ops.addAll(buildInviteOps(message.externalId, ((GroupMessage) message).recipients, unknownUsers));
        }
      }
    }

    return ops.build();
  }

  /**
   * Asks the provider through ContentResolver.call with method update_unread_counts, passing the
   * messages URI both as the call target and as a string extra.
   */
  protected void updateUnreadCounts(Uri roomUri) {
    // update unread counts
    final Bundle b = new Bundle();
    b.putString("com.cytaza.chime.persistence.ROOM_MESSAGES_URI", UriUtils.uriToString(roomUri));
    resolver.call(roomUri, "update_unread_counts", null, b);
  }

  /**
   * roomId here is the message id that the invitee rows belong to. Every caller shown passes
   * message.externalId.
   */
  protected List<ContentProviderOperation> buildInviteOps(String roomId, List<String> recipients,
      Set<String> unknownUsers) {
    ImmutableList.Builder<ContentProviderOperation> ops = ImmutableList.builder();
    // The invitees URI is keyed by the message id passed as roomId, so the ops attach invitees to
    // that message.
    Uri inviteUri = roomUris.getMessageInviteesUri(roomId);
    List<ContentValues> values = buildInviteValues(recipients, unknownUsers);
    for (ContentValues value : values) {
      ops.add(ContentProviderOperation.newInsert(inviteUri).withValues(value).build());
    }

    return ops.build();
  }

  /**
   * Writes one invitee row whose status_participant_id is the given text; the insert result is not
   * checked and a null status is stored as NULL.
   */
  protected void insertStatusMessage(String roomId, String status)
      throws PersistenceException {
    Uri inviteeUri = roomUris.getMessageInviteesUri(roomId);

    ContentValues values = new ContentValues();
    values.put("status_participant_id", status);

    resolver.insert(inviteeUri, values);
  }

  /**
   * One row per role with its userId and role.role.toString(); ids are not checked against local
   * users, and -1 from bulkInsert raises PersistenceException.
   */
  protected void insertRoleMessages(String roomId, List<RoomRoleInteractionContents.UserRole> roles)
      throws PersistenceException {
    Uri inviteeUri = roomUris.getMessageInviteesUri(roomId);

    List<ContentValues> values = buildRoleValues(roles);

    int inserted = resolver.bulkInsert(inviteeUri,
        values.toArray(new ContentValues[values.size()]));

    if (inserted == -1) {
      throw new PersistenceException("Bulk insert to " + inviteeUri + " failed");
    }
  }

  /**
   * Same filtering as buildInviteOps, but writes at once with bulkInsert and throws when it
   * returns -1.
   */
  protected void insertInvites(String roomId, List<String> recipients, Set<String> unknownUsers)
      throws PersistenceException {
    Uri inviteeUri = roomUris.getMessageInviteesUri(roomId);

    List<ContentValues> values = buildInviteValues(recipients, unknownUsers);

    int inserted = resolver.bulkInsert(inviteeUri,
        values.toArray(new ContentValues[values.size()]));

    if (inserted == -1) {
      throw new PersistenceException("Bulk insert to " + inviteeUri + " failed");
    }
  }

  /**
   * Recipients must be non-null; unknown ids are logged and skipped, and a recipient listed twice
   * yields two rows.
   */
  private List<ContentValues> buildInviteValues(List<String> recipients, Set<String> unknownUsers) {
    ImmutableList.Builder<ContentValues> invitees = ImmutableList.builder();

    for (String id : recipients) {
      if (!unknownUsers.contains(id)) {
        ContentValues value = new ContentValues();

        value.put("status_participant_id", id);

        invitees.add(value);
      } else {
        logger.warning("SyncUtils", "Dropped unresolvable invitee " + id);
      }
    }

    return invitees.build();
  }

  /**
   * No filtering: every role becomes a row in list order.
   */
  private List<ContentValues> buildRoleValues(List<RoomRoleInteractionContents.UserRole> roles) {
    ImmutableList.Builder<ContentValues> roleValues = ImmutableList.builder();

    for (RoomRoleInteractionContents.UserRole role : roles) {
      {
        ContentValues value = new ContentValues();

        value.put("status_participant_id", role.userId);
        value.put("role", role.role.toString());

        roleValues.add(value);
      }
    }

    return roleValues.build();
  }

  /**
   * Collects authors plus group recipients into a set. Example: a message from A, another from A,
   * and a group message from B to A and C give A, B, C. Guava's builder rejects a null id with an
   * exception.
   */
  protected Set<String> collectSenderIds(List<BaseMessage> messages) {
    ImmutableSet.Builder<String> senders = ImmutableSet.builder();
    for (BaseMessage message : messages) {
      senders.add(message.authorId);

      if (message instanceof GroupMessage) {
        senders.addAll(((GroupMessage) message).recipients);
      }
    }

    return senders.build();
  }

  /*
   * Converts the messages to values, dropping those from unresolvable senders
   */
  private ImmutableList<ContentValues> buildMessageValues(List<BaseMessage> messages,
      Set<String> unresolvable) {
    ImmutableList.Builder<ContentValues> values = ImmutableList.builder();
    for (BaseMessage m : messages) {
      if (!unresolvable.contains(m.authorId)) {
        values.add(messageToValues(m));
      } else {
        logger.warning("SyncUtils", "Dropped message from unresolvable user " + m.authorId);
      }
    }

    return values.build();
  }

  /**
   * The first matching instanceof branch sets message_type, so the order of checks decides the
   * type; a message matching none gets no message_type column.
   */
  private ContentValues messageToValues(BaseMessage message) {
    ContentValues values = new ContentValues();

    values.put("actor_id", message.authorId);
    values.put("message_id", message.externalId);

    if (message.createdAt != null) {
      values.put("time_stamp", message.createdAt.getTime());
    } else {
      values.putNull("time_stamp");
    }

    // Set nulls to clear previous contents
    values.putNull("text_content");
    values.putNull("attachment_type");
    values.putNull("attachment_url");

    if (message instanceof FlaggedEntry) {
      FlaggedEntry fe = (FlaggedEntry) message;
      // continuous comes from the flagged field of the entry.
      values.put("continuous", fe.flagged);

      // Depending on whether the thumbnail is null or empty, either attachment_url or the file_name,
      // file_path and file_size columns are set, never both.
      if (fe.item instanceof SimpleEntity) {
        // A simple entity puts its caption in text_content and is typed TEXT.
        SimpleEntity eb = (SimpleEntity) fe.item;

        values.put("text_content", eb.caption);
        values.put("message_type", ConversationUris.MessageType.TEXT.name());
      } else if (fe.item instanceof DetailedEntity) {
        // A detailed entity stores its label as attachment_type and is typed ATTACHMENT.
        DetailedEntity de = (DetailedEntity) fe.item;

        values.put("attachment_type", de.label);
        values.put("message_type", ConversationUris.MessageType.ATTACHMENT.name());

        // With an empty thumbnail the url goes to attachment_url; otherwise file_name takes the
        // description, file_path the thumbnail and file_size the expiresAt value.
        if (Strings.isNullOrEmpty(de.thumbnail)) {
          values.put("attachment_url", de.url);
        } else {
          values.put("file_name", de.description);
          values.put("file_path", de.thumbnail);
          values.put("file_size", de.expiresAt);
        }
      }
    } else if (message instanceof GroupMessage) {
      values.put("message_type", ConversationUris.MessageType.ROOM_INVITE.name());
    } else if (message instanceof VideoMessage) {
      values.put("message_type", ConversationUris.MessageType.ROOM_LEAVE.name());
    } else if (message instanceof TextContent) {
      values.put("message_type", ConversationUris.MessageType.ROOM_SUBJECT_CHANGE.name());

      TextContent wie = (TextContent) message;
      values.put("room_subject", wie.text);
    } else if (message instanceof TextMessage) {
      values.put("message_type", ConversationUris.MessageType.ROOM_MUTE.name());
    } else if (message instanceof ImageMessage) {
      values.put("message_type", ConversationUris.MessageType.ROOM_UNMUTE.name());
    } else if (message instanceof FileMessage) {
      values.put("message_type", ConversationUris.MessageType.ROOM_JOIN.name());
    } else if (message instanceof RoomRoleUpdate) {
      values.put("message_type", ConversationUris.MessageType.ROOM_ROLE.name());
    } else if (message instanceof AudioMessage) {
      values.put("message_type", ConversationUris.MessageType.ROOM_KICK.name());
    }

    return values;
  }

  /**
   * Filters out the participant ids that can not be added to a room.
   *
   * If the user is unknown locally and unknown remote, they will not be added. If they are unknown
   * locally and known remote, then we will add them to the local database.
   *
   * @param participants the participant ids to check
   */
  protected Set<String> filterUnknownUsers(Set<String> participants) throws ChimeSDKException,
      PersistenceException {
    // Two filters share the users URI: existsAsUser matches ids with no local row or a pending
    // row, missingUser matches only ids with no row. Example: A stored normally, B pending, C
    // absent gives missing B and C; if the server returns only B, C still has no row and the
    // result is {C}. Each id costs one query per filter pass.
    final Uri usersUri = userUris.getUsersUri();

    UserExistsFilter existsAsUser = new UserExistsFilter(resolver, usersUri, false);
    UserExistsFilter missingUser = new UserExistsFilter(resolver, usersUri, true);

    List<String> missing = Lists.newArrayList(Iterables.filter(participants, existsAsUser));

    ImmutableSet<String> unknown;
    // When every id already has a non-pending row, no connection or server call is made.
    if (missing.isEmpty()) {
      unknown = ImmutableSet.of();
    } else {
      // The connection state is read first, so only a connection opened here is closed in the
      // finally block.
      boolean needtoConnect = !chimeClient.isConnected();

      if (needtoConnect) {
        connectIfNeeded();
      }

      try {
        // An exception from getUsers or insertUsers propagates after the finally block
        // disconnects, and the unknown set is not computed.
        TimestampedValue<List<UserEntity>> users = chimeClient.getUsers(missing);

        insertUsers(users.value, currentUserId);
      } finally {
        if (needtoConnect) {
          disconnect();
        }
      }

      // Recomputed after the insert; a pending row still present counts as known here.
      unknown = ImmutableSet.copyOf(Iterables.filter(participants, missingUser));
    }

    return unknown;
  }

  /**
   * Searches the server for ids matching the query, keeps those with no local row (a pending row
   * counts as present), fetches them and inserts them with the field currentUserId.
   */
  public void syncRoomParticipants(String query) throws ChimeSDKException, PersistenceException {
    final Uri usersUri = userUris.getUsersUri();

    UserExistsFilter missingUser = new UserExistsFilter(resolver, usersUri, true);

    // A connection opened here is closed in the finally block below, whether or not the search
    // succeeds.
    boolean needtoConnect = !chimeClient.isConnected();

    if (needtoConnect) {
      connectIfNeeded();
    }

    try {
      TimestampedValue<List<String>> possible = chimeClient.searchUsers(query);
      // Only ids absent locally are fetched; if none are, getUsers is not called.
      List<String> missing = Lists.newArrayList(Iterables.filter(possible.value, missingUser));

      if (!missing.isEmpty()) {
        TimestampedValue<List<UserEntity>> users = chimeClient.getUsers(missing);

        insertUsers(users.value, currentUserId);
      }
    } finally {
      if (needtoConnect) {
        disconnect();
      }
    }
  }

  /**
   * True only when someone other than the current user wrote the message and no row with its
   * message_id exists under baseUri; a null cursor gives false.
   */
  private boolean isNewMessage(Uri baseUri, BaseMessage message) {
    boolean changed = false;

    if (!currentUserId.equals(message.authorId)) {
      Cursor cursor = resolver.query(baseUri, null, "message_id=?",
              new String[]{ message.externalId }, null
      );

      if (cursor != null) {
        changed = cursor.getCount() == 0;
        cursor.close();
      }
    }

    return changed;
  }

  /**
   * Persist the given messages and send a received receipt for the given message if it is new
   *
   * @param targetMessage message just received from Chime
   * @param roomUri uri
   * @param messages list of the entity to persist
   * @param roomId the unique identifier of the room
   * @throws PersistenceException
   * @throws ChimeSDKException
   */
  public void receiveMessage(BaseMessage targetMessage, Uri roomUri, List<BaseMessage> messages,
      String roomId) throws PersistenceException, ChimeSDKException {

    // Checked before the insert, because once insertMessages writes the row the lookup would find
    // it and report the message as not new.
    boolean notify = isNewMessage(roomUri, targetMessage);

    insertMessages(messages, roomUri);

    // A received receipt is sent only if the client is connected now; this method never connects.
    if (notify && chimeClient.isConnected()) {
      BaseMessage message = targetMessage;

      chimeClient.sendReceipt(message.externalId, message.createdAt, roomId, ReceiptStatus.RECEIVED);
    }

    // update the room last message
    final Uri baseUri = roomUris.getRoomUri(roomId);
    notifyRecentMessage(baseUri);

    // clear hidden state of the room
    clearHiddenFlag(baseUri);
  }

  /**
   * Persist hidden status of room
   */
  private void clearHiddenFlag(Uri baseUri) {
    // Written without checking the update count.
    ContentValues values = new ContentValues();
    values.put("hidden", false);
    resolver.update(baseUri, values, null, null);
  }

  /**
   * Check hidden status of room
   */
  public boolean isRoomHidden(Uri baseUri) {
    // Reads only the first row; the room counts as hidden only when the column is exactly 1, and
    // no row or a null cursor gives false.
    boolean hidden = false;
    Cursor cursor = resolver.query(baseUri, null, null, null, null);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        int hiddenNum = CursorUtils.getInt(cursor, "hidden");
        hidden = hiddenNum == 1 ? true : false;
      }

      cursor.close();
    }

    return hidden;
  }

  /**
   * Notify that there is a new most recent message
   */
  private void notifyRecentMessage(Uri baseUri) throws PersistenceException, ChimeSDKException {
    // update the room last message
    final Bundle b = new Bundle();
    // The provider call update_recent_message gets the room URI both as the target and as a string
    // extra.
    b.putString("com.cytaza.chime.persistence.ROOM_URI", UriUtils.uriToString(baseUri));
    resolver.call(baseUri, "update_recent_message", null, b);
  }

  /**
   * Insert the subject change message and apply the new subject to the room
   */
  public void applySubjectChange(TextContent wie, String roomId)
      throws RemoteException, OperationApplicationException {
    // Builds the subject-change message insert and the room subject update into one batch, with
    // the update always last.
    ArrayList<ContentProviderOperation> ops = Lists.newArrayList();

    Uri uri = roomUris.getRoomMessagesUri(roomId);

    // If building the message ops fails, the error is logged and the batch still applies the
    // subject update alone; the same happens when the author cannot be resolved and the message is
    // dropped.
    try {
      List<BaseMessage> messages = ImmutableList.of(wie);
      ops.addAll(buildMessageOps(messages, uri));
    } catch (PersistenceException e) {
      logger.error("SyncUtils", "Provider exception applying entity " + wie + " to room id " + roomId, e);
    } catch (ChimeSDKException e) {
      logger.error("SyncUtils", "SDK exception applying entity " + wie + " to room id " + roomId, e);
    }

    ops.add(ContentProviderOperation.newUpdate(roomUris.getRoomUri(roomId))
        .withValue("subject", wie.text).build());
    // RemoteException and OperationApplicationException from the batch are not caught here and
    // reach the caller.
    resolver.applyBatch(roomUris.getAuthority(), ops);
  }

  /**
   * True when the query returns at least one row; a null cursor gives false.
   */
  public boolean hasRows(Uri uri) {
    boolean hasRows = false;

    Cursor cursor = resolver.query(uri, null, null, null, null);

    if (cursor != null) {
      hasRows = cursor.getCount() > 0;
      cursor.close();
    }

    return hasRows;
  }

  /**
   * Maps the external room id to the local _rid column of the first matching row, or -1 when there
   * is none or the cursor is null.
   */
  public long getRoomId(String roomId) {
    long dbId = -1;
    Uri uri = roomUris.getRoomsUri();

    Cursor cursor = resolver
        .query(uri, null, "room_id=?", new String[] { roomId }, null);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        dbId = CursorUtils.getLong(cursor, "_rid");
      }
      cursor.close();
    }

    return dbId;
  }

  /**
   * Reads _mid from the first row of the message URI, or returns -1.
   */
  public long getMessageId(String messageId) {
    long dbId = -1;
    Uri messageUri = roomUris.getMessageUri(messageId);

    Cursor cursor = resolver.query(messageUri, null, null, null, null);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        dbId = CursorUtils.getLong(cursor, "_mid");
      }
      cursor.close();
    }

    return dbId;
  }

  /**
   * Any matching row counts, including a pending user.
   */
  public boolean hasUser(String userId) {
    boolean hasUser = false;
    final Uri usersUri = userUris.getUsersUri();

    Cursor c = resolver.query(usersUri, null, "user_id=?",
            new String[] { userId }, null
    );

    if (c != null) {
      hasUser = c.getCount() > 0;
      c.close();
    }

    return hasUser;
  }

  /**
   * Returns the local database id of the user, or -1 if the user is not known locally
   */
  public int getUserRowId(String userId) {
    int dbId = -1;
    final Uri usersUri = userUris.getUsersUri();

    Cursor c = resolver.query(usersUri, null, "user_id=?",
            new String[] { userId }, null
    );

    if (c != null) {
      if (c.moveToFirst()) {
        // This _id is the value removeParticipant puts into its selection.
        dbId = CursorUtils.getInt(c, "_id");
      }
      c.close();
    }

    return dbId;
  }

  /**
   * Deletes a locally stored user
   *
   * @param userId unique id of this user
   */
  public void removeUser(final String userId) {
    // Deletes every row with this user_id; the count is ignored.
    resolver.delete(userUris.getUsersUri(), "user_id=?", new String[] { userId });
  }

  /**
   * Returns a locally stored user
   *
   * @param userId unique id of this user
   * @return user read from disk or null
   */
  public UserEntity getUser(final String userId) {
    // Converted with ParticipantUtils.toChimeUser from the first row; null when nothing matches or
    // the cursor is null.
    UserEntity acUser = null;
    final Uri usersUri = userUris.getUsersUri();

    Cursor c = resolver.query(usersUri, null, "user_id=?",
            new String[] { userId }, null
    );

    if (c != null) {
      if (c.moveToFirst()) {
        acUser = ParticipantUtils.toChimeUser(c);
      }
      c.close();
    }

    return acUser;
  }

  /**
   * Persist rooms along with their participants and recent messages
   */
  public void insertRooms(List<RoomDetails> roomDetails)
      throws PersistenceException, ChimeSDKException, RemoteException, OperationApplicationException {
    // Two passes over the rooms: first note which recent messages are new, then build one batch
    // with, per room, the room insert, its participant ops and its recent message insert. Receipts
    // for the new messages are sent only after the batch succeeds and only if connected.
    if (!roomDetails.isEmpty()) {
      ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

      final Uri uri = roomUris.getRoomsUri();

      ImmutableList.Builder<RoomDetails> updatedMessages = ImmutableList.builder();
      for (RoomDetails entity : roomDetails) {
        // Runs before the batch, because afterwards the recent message rows would exist and none
        // would count as new.
        if (entity.parent != null
            && isNewMessage(roomUris.getRoomMessagesUri(entity.externalId), entity.parent)) {
          updatedMessages.add(entity);
        }
      }

      for (RoomDetails entity : roomDetails) {
        ContentProviderOperation.Builder roomBuilder = ContentProviderOperation.newInsert(uri);
        // Taken before the add, so it is the position of this room's insert in ops. Example: the
        // first room's insert is at 0; if its participant and message ops take 1 to 5, the next
        // room's insert is at 6.
        final int currentIndex = ops.size();
        // Each room insert is marked as a yield point, so the provider may yield between rooms in
        // this long batch.
        roomBuilder.withValues(roomToValues(entity)).withYieldAllowed(true);
        ops.add(roomBuilder.build());

        // Added even when participants is null, so the room's participant rows are still deleted.
        addParticipantOps(ops, entity.participants, currentIndex);

        if (entity.parent != null) {
          addMessageOp(ops, entity.parent, currentIndex);
        }
      }

      // One batch for all rooms; the back references resolve to ids produced by the room inserts
      // earlier in this same batch.
      resolver.applyBatch(roomUris.getAuthority(), ops);

      // send a receipt for the updated room
      ImmutableList<RoomDetails> updated = updatedMessages.build();
      // Receipts go out per room whose recent message was new, with the message id, its time and
      // the room's external id.
      if (!updated.isEmpty() && chimeClient.isConnected()) {
        for (RoomDetails details : updated) {
          chimeClient
              .sendReceipt(details.parent.externalId, details.parent.createdAt,
                  details.externalId, ReceiptStatus.RECEIVED);
        }
      }
    }
  }

  /**
   * Resolves the author (and recipients of a group message), then appends one insert on the global
   * messages URI whose containing_room_id is the id returned by the op at index. A dropped author
   * adds no op, and no invitee, role or status rows are made here.
   */
  private void addMessageOp(ArrayList<ContentProviderOperation> ops, BaseMessage message,
      int index) throws ChimeSDKException, PersistenceException {
    ContentProviderOperation.Builder messagesBuilder = ContentProviderOperation
            .newInsert(roomUris.getMessagesUri());

    Set<String> unresolvable = collectSenderIds(ImmutableList.of(message));
    unresolvable = filterUnknownUsers(unresolvable);

    ImmutableList.Builder<ContentValues> messageValues = ImmutableList.builder();
    if (!unresolvable.contains(message.authorId)) {
      ContentValues value = messageToValues(message);
      messageValues.add(value);

      // The back reference fills containing_room_id with the row id from the room insert at index
      // when the batch runs.
      messagesBuilder.withValues(value).withValueBackReference(
          "containing_room_id", index);

      ops.add(messagesBuilder.build());
    } else {
      logger.warning("SyncUtils", "Dropped message from unresolvable user " + message.authorId);
    }
  }

  /**
   * Appends a delete of the room's old participant rows, one insert per resolvable participant,
   * and, when needed, an update of that room row, all tied to the room insert at index through
   * back references.
   */
  private void addParticipantOps(ArrayList<ContentProviderOperation> ops,
      List<UserInfo> participants, int index) throws ChimeSDKException, PersistenceException {
    ContentValues roomValues = new ContentValues();

    final Uri uri = roomUris.getParticipantsUri();
    ContentProviderOperation.Builder participantsBuilder = ContentProviderOperation
            .newDelete(uri);

    // The one-slot array is a placeholder: withSelectionBackReference fills argument 0 with the
    // room id from the op at index.
    participantsBuilder.withSelection("participating_room_id"
            + "=?", new String[1]).withSelectionBackReference(0, index);

    ops.add(participantsBuilder.build());

    if (participants != null && !participants.isEmpty()) {
      Set<String> participantIds = ImmutableSet.copyOf(Lists.transform(participants,
          new Function<UserInfo, String>() {
            @Override public String apply(UserInfo input) {
              return input.name;
            }
          }));

      // May fetch and insert unknown users from the server before the batch is applied.
      Set<String> unresolvable = filterUnknownUsers(participantIds);

      for (UserInfo p : participants) {
        if (!unresolvable.contains(p.name)) {
          ContentValues participantValues = new ContentValues();

          participantsBuilder = ContentProviderOperation.newInsert(uri);

          participantValues.put("participant_id", p.name);
          participantValues.put("has_muted", p.pinned);
          participantValues.put("unread_count", p.unreadCount);
          participantValues.put("owner", p.blocked);
          putParticipantReceipts(p, participantValues, roomValues);

          if (p.name.equals(currentUserId)) {
            roomValues.put("room_unread_count", p.unreadCount);
            roomValues.put("muted", p.pinned);
            roomValues.put("hidden", p.archived);
          }

          // participating_room_id is filled at apply time from the room insert's result.
          participantsBuilder.withValues(participantValues).withValueBackReference(
              "participating_room_id", index);

          ops.add(participantsBuilder.build());
        } else {
          logger.warning("SyncUtils", "Dropped unresolvable participant " + p.name);
        }
      }

      // roomValues only gets keys from the current user's entry, so the update is added only when
      // that user is among the resolvable participants.
      if (!roomValues.keySet().isEmpty()) {
        ContentProviderOperation.Builder roomBuilder = ContentProviderOperation
                .newUpdate(roomUris.getRoomsUri());
        roomBuilder.withValues(roomValues).withSelection("_id=?", new String[1])
                .withSelectionBackReference(0, index);
        ops.add(roomBuilder.build());
      }
    }
  }

  /**
   * room.type must be non-null because its name() is stored; recent_message_id is left out, not
   * nulled, when there is no recent message.
   */
  public ContentValues roomToValues(RoomDetails room) {
    ContentValues values = new ContentValues();
    values.put("room_id", room.externalId);
    values.put("room_type", room.type.name());
    values.put("public", room.isPublic);

    if (room.parent != null) {
      values.put("recent_message_id", room.parent.externalId);
    }

    if (room.created != null) {
      values.put("published", room.created.getTime());
    } else {
      values.putNull("published");
    }

    if (room.modified != null) {
      values.put("updated", room.modified.getTime());
    } else {
      values.putNull("updated");
    }

    // When the subject is null or empty, a private room stores NULL. A public room leaves the
    // key out, so an update keeps whatever subject is already stored.
    if (Strings.isNullOrEmpty(room.name)) {
      if (!room.isPublic) {
        values.putNull("subject");
      }
    } else {
      values.put("subject", room.name);
    }

    // A null or empty topic stores NULL in org_id.
    if (!Strings.isNullOrEmpty(room.topic)) {
      values.put("org_id", room.topic);
    } else {
      values.putNull("org_id");
    }

    putRecentParticipants(room.tags, values);

    return values;
  }

  /**
   * Joins with commas: a list of a and b gives a,b; null or empty stores NULL, clearing any
   * earlier value.
   */
  private void putRecentParticipants(List<String> recentParticipants, ContentValues values) {
    if (recentParticipants != null && !recentParticipants.isEmpty()) {
      values.put("recent_participant_ids",
          Joiner.on(",").join(recentParticipants));
    } else {
      values.putNull("recent_participant_ids");
    }
  }

  /*
    * Values that do not modify anything else within the record
    */
  public ContentValues timestampValues(ChatRoom room) {
    // Carries only published and updated, so an update with these values leaves the other room
    // columns as they are.
    ContentValues values = new ContentValues();

    if (room.created != null) {
      values.put("published", room.created.getTime());
    } else {
      values.putNull("published");
    }

    if (room.modified != null) {
      values.put("updated", room.modified.getTime());
    } else {
      values.putNull("updated");
    }

    return values;
  }

  /**
   * Delete a conversation
   */
  public void deleteRoom(String roomId) {
    // Deletes through the room URI; the count is ignored.
    final Uri uri = roomUris.getRoomUri(roomId);
    resolver.delete(uri, null, null);
  }

  /**
   * Insert mapping of messageId to roomId
   */
  public void linkMessageToRoom(String messageId, String roomId) {
    // Writes one inbox row linking the message id to the room id; the insert result is not
    // checked.
    ContentValues inbox = new ContentValues();
    inbox.put("message_id", messageId);
    inbox.put("room_id", roomId);

    resolver.insert(roomUris.getInboxUri(), inbox);
  }

  /**
   * Get the unread count for the user in the given room
   */
  public int getRoomUnreadCount(String roomId) {
    // Returns -1 when the room has no row or the cursor is null, so -1 is distinct from a real
    // count of 0.
    int unreadCount = -1;
    Uri uri = roomUris.getRoomUri(roomId);

    Cursor cursor = resolver.query(uri, null, null, null, null);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        unreadCount = CursorUtils.getInt(cursor, "room_unread_count");
      }
      cursor.close();
    }

    return unreadCount;
  }


  /**
   * Connects the client, retrying once with fresh credentials if the first attempt fails
   *
   * @throws ChimeSDKConnectFailedException
   * @throws ChimeSDKMalformedAuthException
   */
  public void connectIfNeeded() throws ChimeSDKConnectFailedException, ChimeSDKMalformedAuthException {
    // On a failed connect, the credential is read again from the account and one retry is made. If
    // no credential can be read, the first failure is rethrown.
    try {
      // connect is called on every entry; callers in this class check isConnected first. A second
      // failure after the retry propagates.
      chimeClient.connect();
    } catch (ChimeSDKConnectFailedException e) {
      // Uses the field account and no SyncResult, so failures here are only logged.
      ChimeAuthCredential chimeAuthCredential = getCredential(account);
      if (chimeAuthCredential != null) {
        chimeClient.setAuthCredential(chimeAuthCredential);
        chimeClient.connect();
      } else {
        throw e;
      }
    }
  }

  /**
   * Disconnects the client
   *
   * @throws ChimeSDKClientNotConnectedException
   */
  public void disconnect() throws ChimeSDKClientNotConnectedException {
    // Callers in this class call it only when they opened the connection themselves.
    chimeClient.disconnect();
  }

  /**
   * Update the changed times and add all messages in the value. This marks the room as having been
   * synced.
   */
  public void updateRoomRecord(String roomId, TimestampedValue<ChatRoom> value, boolean allMessages)
      throws PersistenceException, ChimeSDKException {
    // Nothing is written when the value or its message list is null.
    if (value.value != null
        && value.value.messages != null) {

      final Uri messagesUri = roomUris.getRoomMessagesUri(roomId);
      if (!value.value.messages.isEmpty()) {
        insertMessages(value.value.messages, messagesUri);
      }

      // The room row is looked up after the messages are inserted, and the update URI is built
      // from the local row id, not the external id.
      long dbId = getRoomId(roomId);
      // update the room data
      if (dbId != -1) {
        ContentValues values = timestampValues(value.value);

        // Example: with allMessages true, 30 messages set _fetch_needed to 0 and _fetched_all to
        // 1, while 50 or more leave both unchanged.
        if (allMessages && value.value.messages.size() < 50) {
          values.put("_fetch_needed", 0);
          values.put("_fetched_all", 1);
        }

        resolver.update(roomUris.getRoomUri(Long.toString(dbId)), values, null, null);
      }
    }
  }

  /**
   * Uploads the image at the given uri as the user's identity image
   *
   * @param imageUri the local uri of the image
   * @return the web url for this image
   */
  public String resolveAvatarUrl(String imageUri) throws ChimeSDKException {
    // The mime type may be null when neither the resolver nor the extension gives one; it is
    // passed on as is.
    Uri avatarUri = Uri.parse(imageUri);

    return storeImage(avatarUri, getMimeTypeForString(imageUri));
  }

  protected String getMimeTypeForString(String uri) {
    return getMimeType(Uri.parse(uri));
  }

  public UploadResult uploadImage(Uri imageToRead, String originalMime, String roomId)
      throws ChimeSDKException {

    // Asks the client for an upload URL for this room and mime type before reading the image.
    TimestampedValue<MediaInfo> value = chimeClient.getChatImageUploadUrl(roomId, originalMime);
    URL localImageUrl = value.value.url;

    int maxSize = imageLimits.getImageScalingSize();
    // A positive scaling size decodes and rescales the image before upload; zero or less uploads
    // the original bytes.
    if (maxSize > 0) {
      decodeAndStore(imageToRead, originalMime, localImageUrl, maxSize, maxSize);
    } else {
      imageUploader.upload(imageToRead, localImageUrl, originalMime);
    }

    // The returned URL is the upload URL itself, converted to a Uri string.
    String imageUrl = UriUtils.uriToString(UriUtils.fromUrl(localImageUrl));

    // return the mime type recorded by the server
    return new UploadResult(imageUrl, value.value.mimeType);
  }

  /**
   * Reads the image twice: once for its dimensions only, once to decode at the chosen sample size.
   * An OutOfMemoryError in the second decode or in the upload, and unknown dimensions, both end as
   * ChimeSDKException.
   */
  private void decodeAndStore(Uri imageToRead, String originalMime, URL localImageUrl,
      int maxWidth,
      int maxHeight) throws ChimeSDKException {
    // first - get the image size
    BitmapFactory.Options o = new BitmapFactory.Options();
    // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
    // outHeight.
    o.inJustDecodeBounds = true;
    try {
      InputStream boundsStream = openStream(imageToRead);
      try {
        BitmapFactory.decodeStream(boundsStream, null, o);
      } finally {
        Closeables.closeQuietly(boundsStream);
      }
      // BitmapFactory leaves -1 in the dimensions when it cannot read the image, which is turned
      // into a RequestException here.
      if (o.outHeight != -1 && o.outWidth != -1) {
        // second - create option to scale the image
        o.inJustDecodeBounds = false;
        o.inSampleSize = calculateSampleSize(maxWidth, maxHeight, o.outWidth, o.outHeight);

        try {
          // third - drop the bitmap into the stream writer
          InputStream bitmapStream = openStream(imageToRead);
          Bitmap bitmap;
          try {
            bitmap = BitmapFactory.decodeStream(bitmapStream, null, o);
          } finally {
            Closeables.closeQuietly(bitmapStream);
          }
          // The bitmap is compressed only when the uploader writes the stream, so an
          // OutOfMemoryError there is also caught below.
          StreamWriter writer = new BitmapCompressor(bitmap, originalMime);

          // last upload the stream writer
          imageUploader.uploadStream(writer, localImageUrl, originalMime);
        } catch (OutOfMemoryError e) {
          throw new RequestException("Image is too large", e);
        }
      } else {
        throw new RequestException("Failed to get bitmap size");
      }
    } catch (RequestException e) {
      throw new ChimeSDKException("Failed to upload the image", e);
    }
  }

  /**
   * Every exception from opening the stream, FileNotFoundException included, becomes a
   * RequestException.
   */
  protected InputStream openStream(Uri imageToRead) throws RequestException {
    try {
      return resolver.openInputStream(imageToRead);
    } catch (Exception e) {
      throw new RequestException("Failed to read the attachment", e);
    }
  }

  /**
   * Doubles the factor until both sides fit, using integer division. Example: maximum 1024 and a
   * 4000 by 3000 image: 4000 is too wide at 1 and at 2 (2000), and at 4 gives 1000 by 750, so 4 is
   * returned. decodeAndStore only reaches it with a positive maximum.
   */
  protected static int calculateSampleSize(int maxWidth, int maxHeight, int width, int height) {
    int inSampleSize = 1;
    if (height > maxHeight || width > maxWidth) {

      while ((height / inSampleSize) > maxHeight || (width / inSampleSize) > maxWidth) {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }

  protected String storeImage(Uri imageToRead, String originalMime) throws ChimeSDKException {
    // Uses the identity image upload URL and uploads without any rescaling, unlike uploadImage.
    TimestampedValue<MediaInfo> value = chimeClient.getIdentityImageUploadUrl(originalMime);
    URL localImageUrl = value.value.url;

    imageUploader.upload(imageToRead, localImageUrl, originalMime);

    return UriUtils.uriToString(UriUtils.fromUrl(localImageUrl));
  }

  /**
   * Determine the mime type. The type reported by the resolver is used first; if there is none,
   * the file extension of the Uri is examined.
   *
   * @param uri with a filename or content provider
   * @return the mime type, or null if it could not be determined
   */
  public String getMimeType(Uri uri) {
    // Passes null as the fallback, so a type that cannot be determined comes back as null.
    return getMimeTypeOr(uri, null);
  }

  /**
   * The type reported by the resolver wins. When it is null or empty, the type is looked up
   * from the file extension of the Uri string. The fallback is returned only when both lookups
   * give null or empty.
   */
  public String getMimeTypeOr(Uri uri, String fallback) {
    String mimeType = resolver.getType(uri);

    if (Strings.isNullOrEmpty(mimeType)) {
      // The extension is taken from the full URI string, so a content URI whose path has no
      // extension gives no match.
      String extension = MimeTypeMap.getFileExtensionFromUrl(
          UriUtils.uriToString(uri));
      mimeType = mimeTypes.getMimeTypeFromExtension(extension);
    }

    if (Strings.isNullOrEmpty(mimeType)) {
      return fallback;
    }

    return mimeType;
  }

  public boolean deleteFile(String localUri) {
    // file URIs are deleted on disk, content URIs through the resolver, and any other scheme, a
    // missing one included, throws IllegalArgumentException.
    Uri original = Uri.parse(localUri);

    String scheme = original.getScheme();
    boolean deleted = false;

    if (ContentResolver.SCHEME_FILE.equals(scheme)) {
      File file = new File(original.getPath());
      if (!file.exists()) {
        // A file that is already gone counts as deleted.
        deleted = true;
      } else {
        deleted = file.delete();
      }
    } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
      // Any result other than -1 counts as deleted, so a delete of 0 rows still returns true.
      deleted = resolver.delete(original, null, null) != -1;
    } else {
      throw new IllegalArgumentException("Unsupported scheme " + scheme);
    }

    return deleted;
  }

  public void deleteContentUri(String uri) {
    deleteByAuthority(Uri.parse(uri));
  }

  public void deleteByAuthority(Uri toDelete) {
    // Only URIs of the configured files authority are deleted, ignoring case; others, and URIs
    // with no authority, are skipped without notice.
    if (contentAuthority.equalsIgnoreCase(toDelete.getAuthority())) {
      resolver.delete(toDelete, null, null);
    }
  }

  /**
   * Tests the shared preferences to determine if the application has completed the initial syncing
   * phase, checking both conversation and roster times.
   */
  public boolean isSyncComplete() {
    // A missing key reads as -1 and a stored 0 also fails the check, so both times must be
    // positive.
    long rosterSyncTime = preferences.getLong("roster_last_sync", -1);
    long convoSyncTime = preferences.getLong("conversations_last_sync", -1);

    return (rosterSyncTime > 0 && convoSyncTime > 0);
  }

  /**
   * Persist a list of domains and remove any previous ones not included in this list
   *
   * @param validDomains the local database list of valid domains to update
   * @throws com.cytaza.chime.persistence.exception.PersistenceException an error persisting the list of domains
   */
  public void insertDomains(Collection<String> validDomains) throws PersistenceException {
    // One batch deletes every stored domain not in the list and then inserts each listed domain.
    // Example: stored a and b with list b and c deletes a and inserts b and c.
    final Uri domainsUri = userUris.getDomainsUri();

    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

    // clear out any previous local domain list
    {
      String[] valuesArray = new String[validDomains.size()];
      // toArray fills valuesArray in place, so the same array gives both the placeholder count and
      // the bind arguments.
      validDomains.toArray(valuesArray);
      ops.add(ContentProviderOperation.newDelete(domainsUri).withSelection(
          "domain not in (" + SearchQuery.placeholders(valuesArray) + ")",
          valuesArray).build());
    }

    // apply the list values as additional add operations
    for (String domain : validDomains) {
      ContentValues domainValues = new ContentValues();
      domainValues.put("domain", domain);
      ops.add(ContentProviderOperation.newInsert(domainsUri).withValues(domainValues).build());
    }

    try {
      resolver.applyBatch(userUris.getAuthority(), ops);
    } catch (RemoteException | OperationApplicationException e) {
      logger.error("SyncUtils", "Adding domains failed", e);
      throw new PersistenceException("Failed to add domains", e);
    }
  }

  public List<Long> getUserIds(List<String> userIds) {
    final String[] params = new String[userIds.size()];
    // toArray(params) fills params in place, so params serves as the selection arguments for the
    // query below.
    final String placeholders = SearchQuery.placeholders(userIds.toArray(params));

    // The result lists local _id values in cursor order; ids with no local row are left out, so it
    // can be shorter than the input.
    ArrayList<Long> rowIds = new ArrayList<Long>(params.length);
    Cursor cursor = resolver.query(userUris.getUsersUri(), null,
            "user_id in (" + placeholders + ")", params, null);

    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          do {
            rowIds.add(CursorUtils.getLong(cursor, "_id"));
          } while (cursor.moveToNext());
        }
      } finally {
        cursor.close();
      }
    }

    return rowIds;
  }

  /**
   * Pairs the uploaded image's URL with the mime type the server reported for the upload, which
   * may differ from the one sent.
   */
  public static class UploadResult {
    public final String url;
    public final String mimeType;

    public UploadResult(String url, String mimeType) {
      this.url = url;
      this.mimeType = mimeType;
    }
  }

  /**
   * Returns true if a user's data is unresolvable in the local storage
   */
  private static class UserExistsFilter implements Predicate<String> {
    private final ContentResolver resolver;
    private final Uri uri;
    private final boolean invert;

    private UserExistsFilter(ContentResolver resolver, Uri uri, boolean invert) {
      this.resolver = resolver;
      this.uri = uri;
      this.invert = invert;
    }

    /**
     * With invert false, this matches ids that have no local row or whose row is a pending user.
     * With invert true, it matches only ids with no local row. Null or empty ids, and
     * any lookup that returns a null cursor, never match, so they are treated as known.
     */
    @Override public boolean apply(String input) {
      boolean match = false;

      if (!Strings.isNullOrEmpty(input)) {
        Cursor cursor = resolver.query(uri, null, "user_id=?",
            new String[] { input }, null);

        if (cursor != null) {
          // Only the first matching row is examined.
          boolean hasRow = cursor.moveToFirst();
          if (hasRow && !invert) {
            // Only in the non-inverted mode is the row itself read and tested with
            // ParticipantUtils.isPendingUser.
            match = ParticipantUtils.isPendingUser(ParticipantUtils.toChimeUser(cursor));
          } else {
            match = !hasRow;
          }

          cursor.close();
        }
      }

      return match;
    }
  }

  /**
   * Compresses a decoded bitmap straight into the upload stream and recycles it afterwards, so
   * each instance can be written once.
   */
  protected static class BitmapCompressor implements StreamWriter {
    private final Bitmap bitmap;
    private final String mimeType;

    public BitmapCompressor(Bitmap bitmap, String mimeType) {
      this.bitmap = bitmap;
      this.mimeType = mimeType;
    }

    @Override public void writeTo(OutputStream sink) throws IOException, RequestException {
      // Quality 100 is passed; the PNG format ignores the quality value.
      bitmap.compress(formatFor(mimeType), 100, sink);
      bitmap.recycle();
    }

    @Override
    public void writeTo(OutputStream sink, ProgressListener progressListener) throws IOException,
        RequestException {
      // The progress-reporting variant is not supported and always throws.
      throw new UnsupportedOperationException();
    }

    /**
     * Only image/png, compared ignoring case, selects PNG; any other type, null included, is
     * written as JPEG, so image/gif becomes JPEG.
     */
    private Bitmap.CompressFormat formatFor(String mimeType) {
      Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

      if("image/png".equalsIgnoreCase(mimeType)) {
        format = Bitmap.CompressFormat.PNG;
      }

      return format;
    }
  }
}
