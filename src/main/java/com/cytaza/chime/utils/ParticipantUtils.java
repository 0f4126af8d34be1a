/*
 * Turns user and room participant data into display names, pending flags, room titles, sort orders
 * and avatar loads. Room rows carry each participant field as one delimited string column.
 * getParticipants splits these columns in step by index, builds RoomParticipantInfo objects and
 * sorts them with ParticipantComparator. toParticipantInfos uses the same ordering for
 * RoomDetails. The user, participant and cursor display-name entry points all go through one
 * shared builder, which falls back from names to email. The cursor readers use the cursor's
 * current row, so callers must position the cursor before calling them.
 */
package com.cytaza.chime.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.common.collect.Ordering;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.cytaza.chime.R;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.sdk.entity.ConversationType;
import com.cytaza.chime.sdk.entity.RoomDetails;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.sdk.entity.UserInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Utility class for dealing with cursor lists (of rooms/participants).
 */
@SuppressWarnings({"ConstantConditions", "UnusedDeclaration"})
public class ParticipantUtils {

    // Returns true when either leave bit is set in the mask. For example, a mask holding only the
    // LEFT_ROOM bit gives a nonzero AND and so true, while a mask of 0 gives false.
    public static boolean isRoomLeaveMask(final int mask) {
        return (mask & (ConversationUris.RoomUpdateFlag.LEAVE_ROOM.getValue()
                | ConversationUris.RoomUpdateFlag.LEFT_ROOM.getValue())) != 0;
    }

    // The match is exact and case-sensitive against the enum constant's name. A null type gives
    // false.
    public static boolean isTextType(String messageType) {
        return matchesType(ConversationUris.MessageType.TEXT, messageType);
    }

    public static boolean isAttachmentType(String messageType) {
        return matchesType(ConversationUris.MessageType.ATTACHMENT, messageType);
    }

    // Any one of the six room-event names is enough to return true.
    public static boolean isRoomEventType(String messageType) {
        return matchesType(ConversationUris.MessageType.ROOM_LEAVE, messageType)
                || matchesType(ConversationUris.MessageType.ROOM_INVITE, messageType)
                || matchesType(ConversationUris.MessageType.ROOM_JOIN, messageType)
                || matchesType(ConversationUris.MessageType.ROOM_SUBJECT_CHANGE, messageType)
                || matchesType(ConversationUris.MessageType.ROOM_ROLE, messageType)
                || matchesType(ConversationUris.MessageType.ROOM_KICK, messageType);
    }

    // Calling equals on the enum name means a null messageType gives false rather than throwing.
    private static boolean matchesType(ConversationUris.MessageType type, String messageType) {
        return type.name().equals(messageType);
    }
    /**
     * Get the display name for a user.
     */
    public static String getDisplayName(Context context, UserEntity chimeUser, boolean firstNameOnly, boolean showFirstNameNoLastName) {
        // Both arguments are checked before any work is done, even though only the full-name
        // branch of the builder reads the context.
        if (context == null || chimeUser == null) {
            throw new IllegalArgumentException();
        }
        // The user's given and family names play the roles of first and last name.
        return buildDisplayName(context, chimeUser.givenName, chimeUser.familyName, chimeUser.email, firstNameOnly, showFirstNameNoLastName);
    }

    /**
     * Get the display name for a RoomParticipantInfo.
     */
    public static String getDisplayName(Context context, RoomParticipantInfo info, boolean firstNameOnly, boolean showFirstNameNoLastName) {
        if (context == null || info == null) {
            throw new IllegalArgumentException();
        }
        return buildDisplayName(context, info.firstName, info.lastName, info.email, firstNameOnly, showFirstNameNoLastName);
    }

    /**
     * Get the display name for a RoomParticipantInfo, same as {@link #getDisplayName(android.content.Context, com.cytaza.chime.utils.ParticipantUtils.RoomParticipantInfo, boolean, boolean)}.
     */
    public static String getParticipantDisplayName(Context context, RoomParticipantInfo info, boolean firstNameOnly, boolean showFirstNameNoLastName) {
        if (context == null || info == null) {
            throw new IllegalArgumentException();
        }
        return buildDisplayName(context, info.firstName, info.lastName, info.email, firstNameOnly, showFirstNameNoLastName);
    }

    // Reads the first_name, last_name and email columns of whatever row the cursor is on, so the
    // caller must have moved it to a row.
    public static String getDisplayNameFromCursor(Context context, Cursor cursor, boolean firstNameOnly, boolean showFirstNameNoLastName) {
        if (context == null || cursor == null) {
            throw new IllegalArgumentException();
        }
        String firstName = CursorUtils.getString(cursor, "first_name");
        String lastName = CursorUtils.getString(cursor, "last_name");
        String email = CursorUtils.getString(cursor, "email");
        return buildDisplayName(context, firstName, lastName, email, firstNameOnly, showFirstNameNoLastName);
    }

    // Picks a name by these rules. If both names are empty, it uses the email, or only its local
    // part when showFirstNameNoLastName is set, or an empty string when there is no email. A first
    // name alone, or any first name when firstNameOnly is set, is used as it stands. Both names go
    // through the full_name format resource, and a last name alone is used as it stands. For
    // example, first "Ann" and last "Lee" with firstNameOnly false give full_name filled with Ann
    // and Lee. With no names and email "ann@host", showFirstNameNoLastName gives "ann".
    private static String buildDisplayName(Context context, String firstName, String lastName, String email, boolean firstNameOnly, boolean showFirstNameNoLastName) {
        String displayName = "";
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            if (!TextUtils.isEmpty(email)) {
                // In this branch the showFirstNameNoLastName flag only decides whether the email
                // keeps its domain.
                displayName = showFirstNameNoLastName ? ParticipantUtils.stripEmailDomain(email) : email;
            }
        } else if (!TextUtils.isEmpty(firstName) && (firstNameOnly || TextUtils.isEmpty(lastName))) {
            displayName = firstName;
        } else if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            // First and last name are passed in that order as format arguments, and the resource
            // decides where each one appears.
            displayName = context.getString(R.string.full_name, firstName, lastName);
        } else if (TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            displayName = lastName;
        }
        // Every branch, including the empty result, goes through NameFormatter before returning.
        return NameFormatter.format(displayName);
    }

    public static boolean isPendingUser(UserEntity user) {
        if (user == null) {
            throw new IllegalArgumentException();
        }
        // A user is pending if inactive, or if imported but not yet verified. For example, active,
        // imported and unverified gives true, while active and not imported gives false.
        return !user.active || (user.imported && !user.verified);
    }

    public static boolean isInvitePendingUser(UserEntity user, boolean showPendingSuffix) {
        if (user == null) {
            throw new IllegalArgumentException();
        }
        // A verified user is never invite-pending. Otherwise an invited user is, and so is an
        // inactive one when showPendingSuffix is set.
        return !user.verified && (user.invited || (showPendingSuffix && !user.active));
    }

    public static boolean isPendingParticipant(RoomParticipantInfo info) {
        if (info == null) {
            throw new IllegalArgumentException();
        }
        // Uses the same rule as isPendingUser, applied to a participant's fields.
        return !info.active || (info.imported && !info.verified);
    }

    public static boolean isInvitePendingParticipant(RoomParticipantInfo info, boolean showPendingSuffix) {
        if (info == null) {
            throw new IllegalArgumentException();
        }
        // Uses the same rule as isInvitePendingUser, applied to a participant's fields.
        return !info.verified && (info.invited || (showPendingSuffix && !info.active));
    }

    public static boolean isOnlyUser(final Cursor cursor, final String userId) {
        // The count check runs first, so the row is only read when the cursor holds exactly one
        // row. The cursor must already be on that row, because toChimeUser reads the current
        // position.
        return cursor.getCount() == 1 && toChimeUser(cursor).externalId.equals(userId);
    }

    // Strips the domain only when splitting on "@" gives exactly two parts. "a@b@c" keeps all of
    // its text. "a@" also comes back unchanged, because String.split drops the trailing empty part
    // and leaves one element.
    private static String stripEmailDomain(String email) {
        String[] splitEmail = email.split("@");
        return splitEmail.length == 2 ? splitEmail[0] : email;
    }

    // The constructor sets every field except needsResolve and statusText, which are the only
    // fields that can change afterwards.
    public static class RoomParticipantInfo {
        public final String firstName;
        public final String lastName;
        public final String title;
        public final String email;
        public final String avatar;
        public final String localAvatar;
        public final String userId;
        public final String role;
        public final boolean invited;
        public final boolean hasMuted;
        public final long localUserId;
        public final boolean active;
        public final boolean verified;
        public final boolean imported;
        public final int abuseReported;
        public boolean needsResolve;
        public String statusText;

        /**
         * The parameters run user_id, then uid, then role, so the string parameters must be passed
         * in exactly this order. The uid must be numeric.
         */
        public RoomParticipantInfo(String f_name, String l_name, String title, String email, String avatar,
                                   String local_avatar, String user_id, String uid, String roomRole, boolean active, boolean invited,
                                   boolean hasMuted, boolean verified, boolean imported, int report_abuse) {
            this.firstName = f_name;
            this.lastName = l_name;
            this.title = title;
            this.email = email;
            this.avatar = avatar;
            this.localAvatar = local_avatar;
            this.userId = user_id;
            this.role = roomRole;
            this.invited = invited;
            this.hasMuted = hasMuted;
            // Long.parseLong throws NumberFormatException on null, empty or non-numeric text, so
            // every caller must supply a parsable uid. toParticipantInfos passes "0" for this
            // reason.
            this.localUserId = Long.parseLong(uid);
            this.active = active;
            this.verified = verified;
            this.imported = imported;
            this.abuseReported = report_abuse;
        }

        /**
         * The output covers every field except needsResolve and statusText.
         */
        @Override
        public String toString() {
            return "RoomParticipantInfo{" +
                    "firstName='" + firstName + '\'' +
                    ", lastName='" + lastName + '\'' +
                    ", title='" + title + '\'' +
                    ", email='" + email + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", localAvatar='" + localAvatar + '\'' +
                    ", userId='" + userId + '\'' +
                    ", role='" + role + '\'' +
                    ", localUserId=" + localUserId +
                    ", active=" + active +
                    ", invited=" + invited +
                    ", hasMuted=" + hasMuted +
                    ", verified=" + verified +
                    ", imported=" + imported +
                    ", abuseReported=" + abuseReported +
                    '}';
        }
    }

    // A single comparator instance is shared by both sorting paths. It holds no state, so sharing
    // it across calls is fine.
    private static final Ordering<RoomParticipantInfo> PARTICIPANT_ORDER = new ParticipantComparator();

    /**
     * Get the sorted list of participants of the room at the cursor's current row.
     */
    public static List<RoomParticipantInfo> getParticipants(Cursor proxied) {
        // With no current user id and includeOnlyActive false, nobody is filtered out, and
        // inactive participants are kept.
        return getParticipants(proxied, null, false);
    }

    // The user id list sets the participant count, and it must be non-null because it is split
    // directly. Every other list is read at the same index, so each must have as many entries as
    // the user id list, or be null so that splitOrFill pads it. The title column fills each
    // participant's title.
    public static List<RoomParticipantInfo> getParticipants(Cursor proxied, String currentUserId, boolean includeOnlyActive) {
        final String firstNameList = CursorUtils.getString(proxied, "__first_name_list");
        final String lastNameList = CursorUtils.getString(proxied, "__last_name_list");
        final String sequenceIdList = CursorUtils.getString(proxied, "__title_list");
        final String emailList = CursorUtils.getString(proxied, "__email_list");
        final String avatarList = CursorUtils.getString(proxied, "__avatar_list");
        final String localAvatarList = CursorUtils.getString(proxied, "__local_avatar_list");
        final String userIdList = CursorUtils.getString(proxied, "__user_id_list");
        final String uidList = CursorUtils.getString(proxied, "__uid_list");
        final String activeList = CursorUtils.getString(proxied, "__active_list");
        final String invitedList = CursorUtils.getString(proxied, "__invited_list");
        final String verifiedList = CursorUtils.getString(proxied, "__verified_list");
        final String hasMutedList = CursorUtils.getString(proxied, "__has_muted_list");
        final String importedList = CursorUtils.getString(proxied, "__imported_list");
        final String reportList = CursorUtils.getString(proxied, "__abuse_reported_list");
        final String roleList = CursorUtils.getString(proxied, "__role_list");

        // arrays for room participant meta-data
        final String[] userIds = userIdList.split(",", -1);
        // use different delimiters for a few cases where comma may be present
        final String[] firstNames = splitOrFill(firstNameList, userIds.length, "-=-=-");
        final String[] lastNames = splitOrFill(lastNameList, userIds.length, "-=-=-");
        final String[] sequenceIds = splitOrFill(sequenceIdList, userIds.length, "-=-=-");
        final String[] emails = splitOrFill(emailList, userIds.length, "-=-=-");
        final String[] avatars = splitOrFill(avatarList, userIds.length, "-=-=-");
        final String[] localAvatars = splitOrFill(localAvatarList, userIds.length, "-=-=-");
        // The uid, flag, count and role columns use a plain comma delimiter.
        final String[] userUids = splitOrFill(uidList, userIds.length);
        final String[] activeStatuses = splitOrFill(activeList, userIds.length);
        final String[] invitedStatuses = splitOrFill(invitedList, userIds.length);
        final String[] verifiedStatuses = splitOrFill(verifiedList, userIds.length);
        final String[] hasMutedStatuses = splitOrFill(hasMutedList, userIds.length);
        final String[] importedStatuses = splitOrFill(importedList, userIds.length);
        final String[] reportAbuse = splitOrFill(reportList, userIds.length);
        final String[] roomRoles = splitOrFill(roleList, userIds.length);

        final ImmutableList.Builder<RoomParticipantInfo> participants = ImmutableList.builder();
        for (int i = 0; i < userIds.length; i++) {
            // A flag is true only for the exact text "1". Any other value, including the "" used
            // to pad a missing column, reads as false.
            boolean active = "1".equals(activeStatuses[i]);
            boolean invited = "1".equals(invitedStatuses[i]);
            boolean verified = "1".equals(verifiedStatuses[i]);
            boolean hasMuted = "1".equals(hasMutedStatuses[i]);
            boolean imported = "1".equals(importedStatuses[i]);
            // Unlike the boolean columns, this value is read as a number. An empty entry, such as
            // a padded one, is read as 0.
            int report_abuse = Strings.isNullOrEmpty(reportAbuse[i]) ? 0 : Integer.parseInt(reportAbuse[i]);

            // Only a non-empty currentUserId removes anyone. For example, a null id leaves every
            // row in, while "u7" drops the row whose user id is "u7".
            boolean matchesCurrentUserId = !Strings.isNullOrEmpty(currentUserId) && currentUserId.equals(userIds[i]);
            // When includeOnlyActive is false, every row passes this test.
            boolean matchesActive = !includeOnlyActive || active;

            if (!matchesCurrentUserId && matchesActive) {
                participants.add(new RoomParticipantInfo(firstNames[i], lastNames[i], sequenceIds[i], emails[i],
                        avatars[i], localAvatars[i], userIds[i], userUids[i], roomRoles[i], active, invited, hasMuted, verified, imported, report_abuse));
            }
        }
        // The result is sorted by ParticipantComparator, so the order of entries in the cursor
        // columns does not carry through.
        return PARTICIPANT_ORDER.sortedCopy(participants.build());
    }

    /**
     * Returns the first participant whose user id differs from the given one.
     */
    public static RoomParticipantInfo findParticipant(List<RoomParticipantInfo> participants, String userId) {
        // A null list yields null rather than throwing.
        if (participants != null) {
            for (RoomParticipantInfo info : participants) {
                // userId must be non-null because equals is called on it. A participant with a
                // null userId counts as different. For example, participants "me" and "you"
                // searched with "me" return "you".
                if (!userId.equals(info.userId)) {
                    return info;
                }
            }
        }
        return null;
    }

    public static List<String> getRecentParticipantIds(Cursor proxied) {
        // Returns an empty list when the column is null.
        final String recentParticipantIdList = CursorUtils.getString(proxied, "recent_participant_ids");
        if (recentParticipantIdList != null) {
            // Guava's Splitter neither trims nor drops empty pieces here, so "a,,b" gives three
            // ids, the middle one "".
            return ImmutableList.copyOf(com.google.common.base.Splitter.on(',').split(recentParticipantIdList));
        } else {
            return Collections.<String>emptyList();
        }
    }

    // Uses a comma delimiter for single-value columns.
    private static String[] splitOrFill(final String list, final int size) {
        return splitOrFill(list, size, ",");
    }

    // The regex argument is treated as a regular expression. The size is used only for a null
    // list, which becomes size copies of "" so that index-based reads stay in range. A non-null
    // list is split with limit -1, so its length comes from its own contents.
    public static String[] splitOrFill(final String list, final int size, final String regex) {
        String[] arr;

        if (list == null) {
            // fill value
            arr = new String[size];
            Arrays.fill(arr, "");
        } else {
            arr = list.split(regex, -1);
        }

        return arr;
    }

    public static UserEntity toChimeUser(Cursor cursor) {
        // Reads every value from the cursor's current row.
        UserEntity retVal = new UserEntity();
        retVal.externalId = CursorUtils.getString(cursor, "user_id");
        retVal.givenName = CursorUtils.getString(cursor, "first_name");
        retVal.familyName = CursorUtils.getString(cursor, "last_name");
        retVal.formattedName = CursorUtils.getString(cursor, "formatted_name");
        String localAvatar = CursorUtils.getString(cursor, "local_avatar_uri");
        // A local avatar URI takes priority over the remote avatar. When both are empty, avatar is
        // left unset.
        if (!Strings.isNullOrEmpty(localAvatar)) {
            retVal.avatar = localAvatar;
        } else {
            String avatar = CursorUtils.getString(cursor, "avatar");
            if (!Strings.isNullOrEmpty(avatar)) {
                retVal.avatar = avatar;
            }
        }
        retVal.email = CursorUtils.getString(cursor, "email");
        retVal.title = CursorUtils.getString(cursor, "title");
        retVal.department = CursorUtils.getString(cursor, "department");
        retVal.mobilePhoneNumber = CursorUtils.getString(cursor, "phone_number");
        retVal.workPhoneNumber = CursorUtils.getString(cursor, "work_phone_number");
        // The active flag is read as the text "1", while the other flags below are read as
        // integers equal to 1.
        retVal.active = "1".equals(CursorUtils.getString(cursor, "active"));
        retVal.verified = CursorUtils.getInt(cursor, "verified") == 1;
        retVal.edited = CursorUtils.getInt(cursor, "edited") == 1;
        retVal.invited = CursorUtils.getInt(cursor, "invited") == 1;
        retVal.imported = CursorUtils.getInt(cursor, "imported") == 1;

        // A timestamp of 0 means absent, so the matching date field is left unset. The same rule
        // applies to the modified and verified timestamps.
        long createdMillis = CursorUtils.getLong(cursor , "created");

        if (createdMillis != 0) {
            retVal.publishedAt = new Date(createdMillis);
        }

        long modifiedMillis = CursorUtils.getLong(cursor , "modified");

        if (modifiedMillis != 0) {
            retVal.updatedAt = new Date(modifiedMillis);
        }

        long verifiedTimestamp = CursorUtils.getLong(cursor , "verified_timestamp");

        if (verifiedTimestamp != 0) {
            retVal.verifiedAt = new Date(verifiedTimestamp);
        }

        return retVal;
    }

    public static RoomParticipantInfo toRoomParticipant(Cursor cursor) {
        // An empty or null _uid returns null before the constructor runs, which also keeps
        // Long.parseLong away from an unparsable value.
        String uid = CursorUtils.getString(cursor, "_uid");
        if (!Strings.isNullOrEmpty(uid)) {
            return new RoomParticipantInfo(CursorUtils.getString(cursor, "first_name"),
                    CursorUtils.getString(cursor, "last_name"),
                    CursorUtils.getString(cursor, "title"),
                    CursorUtils.getString(cursor, "email"),
                    CursorUtils.getString(cursor, "avatar"),
                    CursorUtils.getString(cursor, "local_avatar_uri"),
                    CursorUtils.getString(cursor, "user_id"),
                    CursorUtils.getString(cursor, "_uid"),
                    "",   // role
                    "1".equals(CursorUtils.getString(cursor, "active")),
                    CursorUtils.getInt(cursor, "invited") == 1,
                    false, // hasMuted
                    CursorUtils.getInt(cursor, "verified") == 1,
                    CursorUtils.getInt(cursor, "imported") == 1,
                    0);
        }
        return null;
    }

    public static void loadAvatar(Context context, ImageView avatarView, UserEntity user, boolean includePendingSuffix,
                                  int textSize, boolean useBorderline, float desiredWidth, float desiredHeight) {

        // isPendingUser throws IllegalArgumentException on a null user before the context is
        // touched.
        boolean pending = ParticipantUtils.isPendingUser(user);
        boolean invitePending = ParticipantUtils.isInvitePendingUser(user, includePendingSuffix);
        // The placeholder is built from the pending flags plus the name and email fields. It is
        // handed to the image load below.
        Drawable placeholder = ViewUtils.createAvatarDrawable(context.getApplicationContext(), textSize, useBorderline, pending, invitePending, user.givenName, user.familyName, user.email);

        // The border is zero unless useBorderline is set, in which case it uses the
        // regular_border_size dimension.
        float borderSize = useBorderline ? context.getResources().getDimension(R.dimen.regular_border_size) : 0;

        // The pending flag is passed both into the placeholder and into the image call itself.
        GlideImageUtils.displayImage(context.getApplicationContext(), user.avatar, avatarView, placeholder, borderSize, desiredWidth, desiredHeight, true, pending);
    }

    public static void loadAvatar(Context context, ImageView avatarView, RoomParticipantInfo userInfo, boolean includePendingSuffix,
                                  int textSize, boolean useBorderline, float desiredWidth, float desiredHeight) {

        // Works like the UserEntity overload, but uses the participant versions of the pending
        // checks.
        boolean pending = ParticipantUtils.isPendingParticipant(userInfo);
        boolean invitePending = ParticipantUtils.isInvitePendingParticipant(userInfo, includePendingSuffix);
        Drawable placeholder = ViewUtils.createAvatarDrawable(context.getApplicationContext(), textSize, useBorderline, pending, invitePending, userInfo.firstName, userInfo.lastName, userInfo.email);

        float borderSize = useBorderline ? context.getResources().getDimension(R.dimen.regular_border_size) : 0;

        GlideImageUtils.displayImage(context.getApplicationContext(), userInfo.avatar, avatarView, placeholder, borderSize, desiredWidth, desiredHeight, true, pending);
    }

    // Checks whether the first timestamp is more than five minutes after the second. The direction
    // matters: an earlier t1 gives false however large the gap.
    public static boolean isMoreThanFiveMinutesApart(final String timestamp1, final String timestamp2) {
        long t1 = 0;
        long t2 = 0;

        // t1 is parsed before t2. If timestamp1 fails, both stay 0 and the result is false. If
        // only timestamp2 fails, t2 stays 0, and any t1 above 300000 gives true. A null string
        // also throws NumberFormatException and is caught here.
        try {
            t1 = Long.parseLong(timestamp1);
            t2 = Long.parseLong(timestamp2);
        } catch (NumberFormatException e) {
            // values not parsed so far stay 0
        }

        // Five minutes is 1000 * 60 * 5 = 300000 milliseconds. For example, t1 = 400000 and t2 =
        // 50000 gives 400000 > 350000, so true.
        return t1 > t2 + 1000 * 60 * 5L;
    }

    // conversationType must be non-null. Types other than INDIVIDUAL and GROUP fall through both
    // branches and give "".
    public static String buildRoomTitle(Context context, List<RoomParticipantInfo> participants, String conversationType, String currentUserId) {
        String title = "";
        final boolean isIndividualChat = conversationType.equals(ConversationType.INDIVIDUAL.name());
        final boolean isMultipartyChat = conversationType.equals(ConversationType.GROUP.name());

        for (RoomParticipantInfo participant : participants) {
            boolean isAnotherUser = participant.userId != null && !participant.userId.equals(currentUserId);
            // In an individual chat, the first participant with a non-null id different from
            // currentUserId supplies the title as a full name, not first name only.
            if (isIndividualChat && isAnotherUser) {
                title = getDisplayName(context, participant, false, false);
                break;
            }

            // Inactive participants never contribute to a group title. The size checks below use
            // the size of the whole list, not the number of active participants.
            if (participant.active && isMultipartyChat) {
                if (participants.size() == 1) {
                    title = context.getString(R.string.conversation_content_fragment_empty_group_room_title_text);
                    break;
                } else if (participants.size() == 2 || participants.size() > 2 && isAnotherUser) {
                    // Adds a separator only after the first name, so the names come out
                    // comma-joined with no leading comma.
                    if (!TextUtils.isEmpty(title)) {
                        title = title + ", ";
                    }
                    // Participant name in titles are always first name only
                    title = title + getParticipantDisplayName(context, participant, true, true);
                }
            }
        }
        return title;
    }

    // Sorts participants first by which name parts they have, then alphabetically without regard
    // to case.
    public static class ParticipantComparator extends Ordering<RoomParticipantInfo> {
        @Override
        public int compare(final RoomParticipantInfo info, final RoomParticipantInfo secondInfo) {
            return compareParticipants(info, secondInfo);
        }

        /**
         * Each side gets a score: 1 for a blank first name plus 2 for a blank last name. Lower
         * scores sort first, so the order is both names (0), last name only (1), first name only
         * (2), then neither (3). For example, "Ann"/"" scores 2 and sorts after ""/"Lee", which
         * scores 1.
         */
        public int compareParticipants(final RoomParticipantInfo info, RoomParticipantInfo secondInfo) {
            final int NO_FIRST = 1;
            final int NO_LAST = 2;
            int found1 = 0;
            int found2 = 0;

            if (Strings.isNullOrEmpty(info.firstName)) {
                found1 += NO_FIRST;
            }
            if (Strings.isNullOrEmpty(info.lastName)) {
                found1 += NO_LAST;
            }
            if (Strings.isNullOrEmpty(secondInfo.firstName)) {
                found2 += NO_FIRST;
            }
            if (Strings.isNullOrEmpty(secondInfo.lastName)) {
                found2 += NO_LAST;
            }
            if (found1 > found2) {
                return 1;
            } else if (found1 < found2) {
                return -1;
            } else {
                // The scores are equal here, so the branch can compare only fields that both sides
                // actually have.
                switch (found1) {
                    case 3:     // Both last name and first name blank, order by email
                        // Both emails must be non-null for rows that reach this case.
                        return info.email.compareToIgnoreCase(secondInfo.email);

                    case 2:     // last name blank, order by first name, email
                        int compare = info.firstName.compareToIgnoreCase(secondInfo.firstName);
                        return compare != 0 ? compare : info.email.compareToIgnoreCase(secondInfo.email);

                    case 1:     // first name blank, order by last name, email
                        compare = info.lastName.compareToIgnoreCase(secondInfo.lastName);
                        return compare != 0 ? compare : info.email.compareToIgnoreCase(secondInfo.email);

                    // Both names are present, so the order is last name, then first name, then
                    // email, all without regard to case.
                    default:    // NAMES exist, order by lastname, first, email
                        compare = info.lastName.compareToIgnoreCase(secondInfo.lastName);
                        if (compare == 0) {
                            compare = info.firstName.compareToIgnoreCase(secondInfo.firstName);
                            if (compare == 0) {
                                compare = info.email.compareToIgnoreCase(secondInfo.email);
                            }
                        }
                        return compare;
                }
            }
        }
    }

    public static String getParticipantSortOrder() {
        return getParticipantSortOrder(false);
    }

    // Builds an SQL ORDER BY clause as text. The logged-in user comes first when requested, then
    // the most recently verified. Next come rows with a last name (bucket 0), rows with only a
    // first name (bucket 1), and rows with neither (bucket 2). Last name, first name and email,
    // all ascending, settle the rest. Unlike ParticipantComparator, this clause puts rows with a
    // missing first name in the same bucket as rows with full names.
    public static String getParticipantSortOrder(final boolean sortLoggedInFirst) {
        final StringBuilder orderBy = new StringBuilder();
        if( sortLoggedInFirst ){
            orderBy.append("logged_in_user").append(" DESC, ");
        }
        orderBy.append("verified_timestamp").append(" DESC, ")
                // make empty last names come last in the list
                .append("(CASE WHEN ")
                .append("(").append("last_name").append(" IS NULL OR ").append("last_name").append(" ='') AND (")
                .append("first_name").append(" IS NULL OR ").append("first_name").append("  ='') THEN 2 WHEN (")
                .append("last_name").append(" IS NULL OR ").append("last_name").append(" ='') AND (")
                .append("first_name").append(" NOT NULL AND ").append("first_name").append(" !='') THEN 1 ELSE 0 END), ")
                .append("last_name")
                .append(" ASC, ")
                .append("first_name")
                .append(" ASC, ")
                .append("email")
                .append(" ASC");
        return orderBy.toString();
    }

    public static List<String> getUserIds(final Cursor cursor) {
        // Returns the user_id column values as a list, leaving the traversal of the cursor to
        // CursorUtils.
        return CursorUtils.getStringList(cursor, "user_id");
    }

    // Looks up each participant of the room details by UserInfo.name in the users map.
    // Participants missing from the map are skipped.
    public static List<RoomParticipantInfo> toParticipantInfos(final RoomDetails result, final Map<String, UserEntity> users) {
        final ImmutableList.Builder<RoomParticipantInfo> participants = ImmutableList.builder();
        for (final UserInfo user : result.participants) {
            if (users.containsKey(user.name)) {
                UserEntity entity = users.get(user.name);

                // This path has no local avatar, role or abuse count, so those are fixed. The uid
                // "0" keeps the numeric parse valid, and the participant's pinned flag fills the
                // hasMuted slot.
                final RoomParticipantInfo info = new RoomParticipantInfo(entity.givenName,
                        entity.familyName,
                        entity.title,
                        entity.email,
                        entity.avatar,
                        "",
                        entity.externalId,
                        "0",
                        "",
                        entity.active,
                        entity.invited,
                        user.pinned,
                        entity.verified,
                        entity.imported,
                        0);

                participants.add(info);
            }
        }
        // Sorted with the same comparator as getParticipants, so both paths give the same order.
        return PARTICIPANT_ORDER.sortedCopy(participants.build());
    }
}
