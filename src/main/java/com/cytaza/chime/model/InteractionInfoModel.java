package com.cytaza.chime.model;

import android.database.Cursor;

import com.google.common.base.Strings;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.utils.AttachmentHelper;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.ParticipantUtils.RoomParticipantInfo;

import java.util.Collections;
import java.util.List;

/**
 * Row model for one interaction. bind reads the current row and also peeks at the neighbouring
 * rows, so the cursor must be able to move both ways.
 */
public class InteractionInfoModel implements CursorBinder {

  public enum AttachmentKind {
    Image,
    File,
    Invalid,
    NotAttachment
  }

  private final Logger2 logger = new Logger2();

  public int localFlags;
  public String localMessageId;
  public String messageId;
  public UserEntity sender;
  public String rosterUserId;
  public String textContent;
  public String timeStamp;
  /**
   * Local reference to attachment, if any.
   */
  public String localAttachmentUri;

  /**
   * The type of the attachment. Suffices to distinguish images from other attachment types.
   */
  public String attachmentType;
  public String mediaType;
  /**
   * The file name attribute of a file attachment
   */
  public String fileName;

  public String replyText;
  public String attachmentUrl;
  public String sendState;
  public String sendSequence;
  public String readSequence;
  public boolean isHidden;
  public boolean isOwnMessage;
  public String messageType;
  public String roomType;
  public String roomSubject;
  public String roomId;
  public String lastMessageId;
  public List<RoomParticipantInfo> mentionedUsers;
  public boolean isLatestMessage;
  public boolean apartFromNext;
  public boolean apartFromPrevious;
  /**
   * False for room events and when the next interaction is sent by the same user; true otherwise.
   */
  public boolean nextOtherSender;
  /**
   * False for room events and when the previous interaction is sent by the same user; true
   * otherwise.
   */
  public boolean previousOtherSender;
  /**
   * True if this interaction is the first in the cursor.
   */
  public boolean isFirst;
  /**
   * True if this interaction is the last in the cursor.
   */
  public boolean isLast;
  /**
   * True if all interactions of the room were fetched, this interaction is the read marker and it
   * has a reply text.
   */
  public boolean isUnreadMarker;
  public String lastReadMessageId;
  public String lastAckedId;
  public String readMarkerId;
  public AttachmentKind attachmentKind;
  public boolean isLastRead;
  public boolean isLastPendingSend;
  public int displayFlags;
  public UserEntity quotedSender;
  /**
   * The unread count shown on the unread marker row.
   */
  public int roomOrdinal;
  /**
   * Fetched status of the room; 1 when all interactions have been fetched.
   */
  public int fetchedAll;
  public int downloadState;
  /**
   * The download reason.
   */
  public int downloadReason;
  /**
   * The id which downloadManager uses to identify the download.
   */
  public long downloadManagerId;
  /**
   * Path of the downloaded file.
   */
  public String filePath;
  public long transferredBytes;
  public long fileSize;
  public String uploadLocalUri;

  public String uploadAuid;

  public int uploadRejectionReason;
  public int uploadState;
  public String downloadLocalUri;

  @Override
  public void bind(final Cursor cursor) {
    this.isOwnMessage = CursorUtils.getInt(cursor, "logged_in_user") == 0;
    this.localMessageId = CursorUtils.getString(cursor, "_mid");
    this.messageId = CursorUtils.getString(cursor, "message_id");
    this.textContent = CursorUtils.getString(cursor, "text_content");
    this.timeStamp = CursorUtils.getString(cursor, "time_stamp");
    this.attachmentType = CursorUtils.getString(cursor, "attachment_type");
    this.attachmentUrl = CursorUtils.getString(cursor, "attachment_url");
    this.localAttachmentUri = CursorUtils.getString(cursor, "local_attachment_uri");
    this.sendState = CursorUtils.getString(cursor, "_send_state");
    this.messageType = CursorUtils.getString(cursor, "message_type");
    this.roomType = CursorUtils.getString(cursor, "room_type");
    this.localFlags = CursorUtils.getInt(cursor, "_mlocal");
    this.roomSubject = CursorUtils.getString(cursor, "room_subject");
    this.fetchedAll = CursorUtils.getInt(cursor, "_fetched_all");
    this.roomId = CursorUtils.getString(cursor, "_rid");
    this.mentionedUsers = readMentionedUsers(cursor);
    this.sender = ParticipantUtils.toChimeUser(cursor);
    // -1 is the default when the column is absent. Only positive values count as an upload, so
    // both 0 and -1 fall through to the download columns.
    this.uploadState = CursorUtils.getInt(cursor, "upload_state", -1);
    if (uploadState > 0) {
      this.fileName = CursorUtils.getString(cursor, "upload_file_name");
      this.mediaType = CursorUtils.getString(cursor, "upload_type");
      this.fileSize = CursorUtils.getLong(cursor, "upload_file_size");
      this.transferredBytes = CursorUtils.getLong(cursor, "uploaded_byte_count");
      this.uploadRejectionReason = CursorUtils.getInt(cursor, "upload_rejection_reason");
      this.uploadAuid = CursorUtils.getString(cursor, "_auid");
      this.uploadLocalUri = CursorUtils.getString(cursor, "upload_local_uri");
    } else {
      this.fileName = CursorUtils.getString(cursor, "file_name");
      this.fileSize = CursorUtils.getLong(cursor, "file_size");
      this.mediaType = CursorUtils.getString(cursor, "attachment_type");
      this.filePath = CursorUtils.getString(cursor, "file_path");
      // -1 means there is no download row. bind does not reset transferredBytes and the other
      // download fields, so they keep any values they held before.
      this.downloadState = CursorUtils.getInt(cursor, "download_state", -1);
      if (downloadState >= 0) {
        this.transferredBytes = CursorUtils.getLong(cursor, "downloaded_byte_count");
        this.downloadManagerId = CursorUtils.getLong(cursor, "download_manager_id");
        this.downloadReason = CursorUtils.getInt(cursor, "download_reason");
        this.downloadLocalUri = CursorUtils.getString(cursor, "download_local_uri");
      }
    }
    // isFirst and isLast must be set before the neighbour checks below, which use them to avoid
    // moving past either end.
    this.isFirst = cursor.isFirst();
    this.isLast = cursor.isLast();
    this.apartFromPrevious = computeApartFromPrevious(cursor);
    this.apartFromNext = computeApartFromNext(cursor);
    this.nextOtherSender = computeNextOtherSender(cursor);
    this.previousOtherSender = computePreviousOtherSender(cursor);
    // bind does not set readMarkerId or replyText. messageId.equals needs a non-null message_id,
    // or it throws NullPointerException.
    this.isUnreadMarker =
        fetchedAll == 1
            && messageId.equals(readMarkerId)
            && !Strings.isNullOrEmpty(replyText);
    isLatestMessage = messageId.equals(lastMessageId);
    // Must run after messageId is read. bind does not set lastReadMessageId, lastAckedId or the
    // sequences.
    updateReadFlags();
    resolveAttachmentKind();
  }

  /**
   * Recomputes isLastRead and isLastPendingSend from the current field values. A pending send also
   * needs a newer send sequence.
   */
  protected void updateReadFlags() {
    isLastRead = messageId.equals(lastReadMessageId);
    isLastPendingSend = messageId.equals(lastAckedId) && !isLastRead && hasNewerSequence();
  }

  /**
   * Example: sendSequence "12" and readSequence "10" give 12 > 10, which is true; equal sequences
   * give false. Text that reaches parseLong and is not numeric throws NumberFormatException.
   */
  private boolean hasNewerSequence() {
    long sent = Strings.isNullOrEmpty(sendSequence) ? -1 : Long.parseLong(sendSequence);
    long read = Strings.isNullOrEmpty(readSequence) ? -1 : Long.parseLong(readSequence);
    return sent > read;
  }

  /**
   * Starts as NotAttachment. The File test runs before the image test, so an image with a file
   * path, or with an upload state other than UNKNOWN, is classed as File. An image also needs one
   * of the two attachment locations to be non-empty; otherwise it is logged and marked
   * Invalid.
   */
  protected void resolveAttachmentKind() {
    attachmentKind = AttachmentKind.NotAttachment;
    if (!Strings.isNullOrEmpty(attachmentType)) {
      if ((uploadState != AttachmentUris.UploadStatus.UNKNOWN.getValue())
          || !Strings.isNullOrEmpty(filePath)) {
        attachmentKind = AttachmentKind.File;
        return;
      }
      if (AttachmentHelper.isImageMimeType(attachmentType)
          && (!Strings.isNullOrEmpty(this.attachmentUrl)
          || !Strings.isNullOrEmpty(this.localAttachmentUri))) {
        attachmentKind = AttachmentKind.Image;
      } else {
        logger.error(
            "InteractionInfoModel", "Invalid attachment detected for interaction " + this.messageId);
        attachmentKind = AttachmentKind.Invalid;
      }
    }
  }

  /**
   * Only the __user_id_list column decides whether participants are parsed; otherwise this returns
   * the immutable Collections.emptyList().
   */
  protected List<RoomParticipantInfo> readMentionedUsers(Cursor cursor) {
    if (Strings.isNullOrEmpty(CursorUtils.getString(cursor, "__user_id_list"))) {
      return Collections.emptyList();
    } else {
      return ParticipantUtils.getParticipants(cursor);
    }
  }

  /**
   * Peeks at the previous row and moves back, so the cursor ends on the bound row. The first row,
   * or a room event before it, keeps the default of true.
   */
  private boolean computeApartFromPrevious(Cursor cursor) {
    boolean isApart = true; // default to apart
    if (!isFirst) {
      cursor.moveToPrevious();

      if (ParticipantUtils.isRoomEventType(
          CursorUtils.getString(cursor, "message_type"))) {
        cursor.moveToNext();
      } else {
        String previousTimeStamp = CursorUtils.getString(cursor, "time_stamp");
        cursor.moveToNext();

        // Passes this row's timestamp first and the previous one second; the next-row check passes
        // next first and this row second.
        isApart = ParticipantUtils.isMoreThanFiveMinutesApart(timeStamp, previousTimeStamp);
      }
    }
    return isApart;
  }

  /**
   * Mirrors computeApartFromPrevious one row ahead. The last row, or a room event after it, keeps
   * the default of true.
   */
  private boolean computeApartFromNext(Cursor cursor) {
    boolean isApart = true; // default to apart
    if (!isLast) {
      cursor.moveToNext();

      if (ParticipantUtils.isRoomEventType(
          CursorUtils.getString(cursor, "message_type"))) {
        cursor.moveToPrevious();
      } else {
        String nextTimeStamp = CursorUtils.getString(cursor, "time_stamp");
        cursor.moveToPrevious();

        isApart = ParticipantUtils.isMoreThanFiveMinutesApart(nextTimeStamp, timeStamp);
      }
    }
    return isApart;
  }

  /**
   * Always false for room events. Stays true on the last row or before a room event. Otherwise it
   * is false only when the next user_id equals sender.externalId, which must be non-null.
   */
  private boolean computeNextOtherSender(Cursor cursor) {
    boolean isNextOtherSender = true;
    if (ParticipantUtils.isRoomEventType(this.messageType)) {
      isNextOtherSender = false;
    } else if (!isLast) {
      cursor.moveToNext();

      if (ParticipantUtils.isRoomEventType(
          CursorUtils.getString(cursor, "message_type"))) {
        cursor.moveToPrevious();
      } else {
        String nextSenderId = CursorUtils.getString(cursor, "user_id");
        cursor.moveToPrevious();

        if (sender.externalId.equals(nextSenderId)) {
          isNextOtherSender = false;
        }
      }
    }
    return isNextOtherSender;
  }

  /**
   * Follows the same rules as computeNextOtherSender for the previous row. The cursor returns to
   * the bound row on every path.
   */
  private boolean computePreviousOtherSender(Cursor cursor) {
    boolean isPreviousOtherSender = true;
    if (ParticipantUtils.isRoomEventType(this.messageType)) {
      isPreviousOtherSender = false;
    } else if (!isFirst) {
      cursor.moveToPrevious();

      if (ParticipantUtils.isRoomEventType(
          CursorUtils.getString(cursor, "message_type"))) {
        cursor.moveToNext();
      } else {
        String previousSenderId = CursorUtils.getString(cursor, "user_id");
        cursor.moveToNext();

        if (sender.externalId.equals(previousSenderId)) {
          isPreviousOtherSender = false;
        }
      }
    }
    return isPreviousOtherSender;
  }
}
