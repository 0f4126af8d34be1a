/*
 * Builds the content URIs for rooms, participants, messages, inbox and filtered rooms under one
 * authority, and defines the status codes and bit flags tied to conversation rows. The authority
 * is read from a resource, with a fixed fallback, and a path-less root URI is built from it. Every
 * collection URI is derived from that root by replacing its path. Per-room and per-message URIs
 * are created fresh on each call by appending encoded segments to the rooms or messages URI. The
 * flag enums check in their constructors that each value is a single bit, so the values can be
 * ORed into one int.
 */
package com.cytaza.chime.common.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.cytaza.chime.common.R;
import com.cytaza.chime.common.store.NumberUtils;

public class ConversationUris {
    private final String authority;
    private final Uri rootUri;
    private final Uri roomsUri;
    private final Uri participantsUri;
    private final Uri filterRoomsUri;
    private final Uri messagesUri;
    private final Uri inboxUri;

    /**
     * UNKNOWN is -1 here, so 0 decodes as PENDING; codes from 1000 upward form a separate group of
     * statuses.
     */
    public enum MessageSendStatus {
        UNKNOWN(-1),
        PENDING(0),
        SUCCESS(1),
        ERROR(2),
        RETRYING(3),
        PERMANENT_ERROR(1000),
        DEACTIVATED_CHAT_PARTNER(1001),
        PERMANENT_AUTHENTICATION_FAILURE(1002);

        private final int value;

        private MessageSendStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * An unlisted code returns UNKNOWN instead of throwing.
         */
        public static MessageSendStatus fromValue(final int value) {
            for (MessageSendStatus s : MessageSendStatus.values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * This enum carries no explicit value, so any numeric form comes from ordinal(), and
     * reordering the constants changes those numbers.
     */
    public enum MessageType {
        TEXT,
        ATTACHMENT,
        ROOM_INVITE,
        ROOM_LEAVE,
        ROOM_MUTE,
        ROOM_UNMUTE,
        ROOM_JOIN,
        ROOM_SUBJECT_CHANGE,
        ROOM_ROLE,
        ROOM_KICK
    }

    public enum PartnerFlag {
        PARTNER_DEACTIVATED(1);

        private final int value;

        /**
         * A value that is not a power of two throws during enum initialization, which makes the
         * whole enum type unusable.
         */
        private PartnerFlag(int value) {
            if (!NumberUtils.isPowerOfTwo(value)) {
                throw new IllegalArgumentException("Value must be a power of two");
            }
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Bit flags for room updates; each value must be a power of two.
     */
    public enum RoomUpdateFlag {
        /**
         * The values can be combined with bitwise OR; for example,
         * SUBJECT_UPDATED|PARTICIPANTS_ADDED gives 12, and each flag is tested with a mask.
         */
        READ_RECEIPT_UPDATED(1),
        MUTE_STATE_UPDATED(2),
        SUBJECT_UPDATED(4),
        PARTICIPANTS_ADDED(8),
        FETCH_HISTORY_UPON_UPLOAD(16),
        JOIN_ROOM(32),
        LEAVE_ROOM(64),
        LEFT_ROOM(128),
        HIDE_ROOM(256),
        PARTICIPANTS_KICKED(512),
        PARTICIPANTS_PROMOTED(1024),
        PARTICIPANTS_DEMOTED(2048);

        private final int value;

        private RoomUpdateFlag(int value) {
            if (!NumberUtils.isPowerOfTwo(value)) {
                throw new IllegalArgumentException("Value must be a power of two");
            }
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * This enum also holds single-bit values, so PARTICIPANT_ADDED|PARTICIPANT_DEMOTED gives 9.
     */
    public enum ParticipantChangeFlag {
        PARTICIPANT_ADDED(1),
        PARTICIPANT_KICKED(2),
        PARTICIPANT_PROMOTED(4),
        PARTICIPANT_DEMOTED(8);

        private final int value;

        private ParticipantChangeFlag(int value) {
            if (!NumberUtils.isPowerOfTwo(value)) {
                throw new IllegalArgumentException("Value must be a power of two");
            }
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * If the resource or the R class is missing, the fixed authority is used, so construction does
     * not fail.
     */
    public ConversationUris(final Context context) {
        String authority;
        try {
            authority = context.getString(R.string.chime_content_authority_conversation);
        } catch (NoClassDefFoundError | Resources.NotFoundException e) {
            authority = "com.cytaza.chime.conversation";
        }

        this.authority = authority;

        // The root has no path, so the path() calls below set, rather than extend, each collection
        // path.
        rootUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(this.authority)
                .build();

        roomsUri = rootUri.buildUpon()
                .path("rooms")
                .build();

        participantsUri = rootUri.buildUpon()
                .path("participants")
                .build();

        filterRoomsUri = rootUri.buildUpon()
                .path("filter")
                .appendPath("rooms")
                .build();

        messagesUri = rootUri.buildUpon()
                .path("messages")
                .build();

        inboxUri = rootUri.buildUpon()
                .path("inbox")
                .build();
    }

    public String getAuthority() {
        return authority;
    }

    public Uri getRoomsUri() {
        return roomsUri;
    }

    public Uri getFilterRoomsUri() {
        return filterRoomsUri;
    }

    public Uri getMessagesUri() {
        return messagesUri;
    }

    public Uri getInboxUri() {
        return inboxUri;
    }

    /**
     * Each call builds a new Uri; the room ID becomes one encoded segment, so "a/b" cannot add a
     * level.
     */
    public Uri getRoomUri(final String roomId) {
        return roomsUri.buildUpon()
                .appendPath(roomId)
                .build();
    }

    public Uri getMessageUri(final String messageId) {
        return messagesUri.buildUpon()
                .appendPath(messageId)
                .build();
    }

    public Uri getRoomParticipantsUri(final String roomId) {
        return roomsUri.buildUpon()
                .appendPath(roomId)
                .appendPath("participants")
                .build();
    }

    public Uri getRoomMessagesUri(final String roomId) {
        return roomsUri.buildUpon()
                .appendPath(roomId)
                .appendPath("messages")
                .build();
    }

    public Uri getRoomDraftsUri(final String roomId) {
        return roomsUri.buildUpon()
                .appendPath(roomId)
                .appendPath("drafts")
                .build();
    }

    public Uri getMessageInviteesUri(final String messageId) {
        return messagesUri.buildUpon()
                .appendPath(messageId)
                .appendPath("invitees")
                .build();
    }

    public Uri getRootUri() {
        return this.rootUri;
    }

    public Uri getParticipantsUri() {
        return participantsUri;
    }
}
