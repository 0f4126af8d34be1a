/*
 * Serves the app's chat data (rooms, messages, participants, invitees, drafts and inbox entries)
 * from one SQLite database as an Android content provider. onCreate injects the logger, opens the
 * shared writable database and registers URI patterns. Each of insert, query, update and delete
 * maps the URI to a route code and turns that into a table or view plus a where clause built from
 * path segments. Inserts go through upsert helpers, which first swap external Chime IDs in the
 * values for local row IDs, then update the matching row or insert a new one. Changes are
 * announced on the URI unless applyBatch has set the thread-local inBatch flag, in which case one
 * root notification follows the whole batch; call() exposes named maintenance jobs keyed by bundle
 * extras.
 */
package com.cytaza.chime.persistence.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import com.cytaza.chime.common.injection.module.ContextModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.persistence.database.ChimeDatabaseHelper;
import com.cytaza.chime.persistence.schema.SqlHelper;
import com.cytaza.chime.persistence.injection.ContentResolverComponent;
import com.cytaza.chime.persistence.util.SearchQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class ChimeConversationContentProvider extends ContentProvider
{
    /**
     * Built once by buildInjector and reused on later calls.
     */
    ProviderInjector injector;
    /**
     * Filled in by the injector during onCreate, so it must be injected before any other method
     * that logs runs.
     */
    @Inject Logger2 logger;

    private static final String TAG = "ChimeConversationContentProvider";

    /**
     * Method names accepted by call(), each paired with the extras key it reads; the value under
     * ROOM_URI_KEY is a room URI string that is parsed with Uri.parse.
     */
    private static final String UPDATE_RECENT_MESSAGE_METHOD = "update_recent_message";
    private static final String ROOM_URI_KEY = "com.cytaza.chime.persistence.ROOM_URI";

    /**
     * The value under this key is a room's messages URI, either rooms/<row id>/messages or
     * rooms/<Chime ID>/messages.
     */
    private static final String UPDATE_UNREAD_COUNTS_METHOD = "update_unread_counts";
    private static final String ROOM_MESSAGES_URI_KEY = "com.cytaza.chime.persistence.ROOM_MESSAGES_URI";

    /**
     * Needs no extras; call() runs it unconditionally.
     */
    private static final String UPDATE_MESSAGES_SENT_TIMESTAMPS_METHOD = "update_messages_sent_timestamps";

    /**
     * Both the hide and unhide methods read a comma-separated list of room row IDs from
     * ROOM_ID_LIST_KEY.
     */
    private static final String HIDE_ROOMS_METHOD = "hide_rooms_method";

    private static final String UNHIDE_ROOMS_METHOD = "unhide_rooms_method";

    /**
     * Needs both the room row ID list and the current user's ID; without both keys call() falls
     * through to the superclass.
     */
    private static final String MARK_ROOMS_READ_METHOD = "mark_rooms_read_method";
    private static final String ROOM_ID_LIST_KEY = "com.cytaza.chime.persistence.ROOM_ID_LIST";
    private static final String CURRENT_USER_CHIME_ID_KEY = "com.cytaza.chime.persistence.CURRENT_USER_CHIME_ID";

    // Key of the row count in the bundles returned by call()
    private static final String ROWS_UPDATED_KEY = "com.cytaza.chime.persistence.ROWS_UPDATED";

    /**
     * Supplies the authority and every URI used for results and change notifications; created in
     * onCreate.
     */
    private ConversationUris uriFactory;

    /**
     * Single connection shared by every operation. Android nests beginTransaction calls, so the
     * transaction opened by upsert joins any outer one opened by a bulk insert or applyBatch, and
     * the work commits only when the outermost transaction ends successfully.
     */
    private SQLiteDatabase database;

    /**
     * URIs that match no registered pattern return NO_MATCH, which every switch below sends to its
     * throwing default branch.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // Set while applyBatch runs so that single operations skip their change notifications
    private ThreadLocal<Boolean> inBatch = new ThreadLocal<>();

    /**
     * Base URIs that insert extends with a new row ID to build the URI it returns.
     */
    private Uri messagesUri;
    private Uri roomsUri;

    /**
     * Route codes returned by uriMatcher; the values only need to be distinct.
     */
    private static final int ROOMS_PATH                        = 10;
    private static final int ROOMS_ID_PATH                     = 20;
    private static final int ROOMS_CHIME_ID_PATH               = 30;
    private static final int ROOM_PARTICIPANTS_PATH            = 40;
    private static final int MESSAGES_IN_ROOM_PATH             = 50;
    private static final int MESSAGES_ALL_PATH                 = 60;
    private static final int MESSAGES_ID_PATH                  = 70;
    private static final int MESSAGES_CHIME_ID_PATH            = 80;
    private static final int MESSAGES_IN_ROOM_CHIME_ID_PATH    = 90;
    private static final int ROOM_PARTICIPANTS_CHIME_ID_PATH   = 100;
    private static final int INBOX_PATH = 110;
    private static final int ROOM_DRAFTS_PATH = 120;
    private static final int MESSAGE_INVITEES_PATH = 130;
    private static final int MESSAGE_INVITEES_CHIME_ID_PATH = 140;
    private static final int FILTERED_ROOMS = 150;
    private static final int PARTICIPANTS_PATH = 160;

    @Override
    public boolean onCreate()
    {
        Context context = getContext();
        buildInjector(context).inject(this);
        database = ChimeDatabaseHelper.getInstance(context).getWritableDatabase();
        uriFactory = new ConversationUris(context);
        String authority = uriFactory.getAuthority();
        roomsUri = uriFactory.getRoomsUri();
        messagesUri = uriFactory.getMessagesUri();
        // A purely numeric segment such as rooms/42 is treated as a row ID and goes to the #
        // pattern, which is registered before its * twin. Any other segment, such as rooms/abc, is
        // taken as a Chime ID and goes to the * pattern.
        uriMatcher.addURI(authority, "rooms",                   ROOMS_PATH);
        uriMatcher.addURI(authority, "filter/rooms",            FILTERED_ROOMS);
        uriMatcher.addURI(authority, "rooms/#",                 ROOMS_ID_PATH);
        uriMatcher.addURI(authority, "rooms/*",                 ROOMS_CHIME_ID_PATH);
        uriMatcher.addURI(authority, "rooms/#/participants",    ROOM_PARTICIPANTS_PATH);
        uriMatcher.addURI(authority, "rooms/*/participants",    ROOM_PARTICIPANTS_CHIME_ID_PATH);
        uriMatcher.addURI(authority, "rooms/#/messages",        MESSAGES_IN_ROOM_PATH);
        uriMatcher.addURI(authority, "rooms/*/messages",        MESSAGES_IN_ROOM_CHIME_ID_PATH);
        uriMatcher.addURI(authority, "messages",                MESSAGES_ALL_PATH);
        uriMatcher.addURI(authority, "messages/#",              MESSAGES_ID_PATH);
        uriMatcher.addURI(authority, "messages/*",              MESSAGES_CHIME_ID_PATH);
        uriMatcher.addURI(authority, "inbox",                   INBOX_PATH);
        uriMatcher.addURI(authority, "rooms/#/drafts",          ROOM_DRAFTS_PATH);
        uriMatcher.addURI(authority, "messages/#/invitees",     MESSAGE_INVITEES_PATH);
        uriMatcher.addURI(authority, "messages/*/invitees",     MESSAGE_INVITEES_CHIME_ID_PATH);
        uriMatcher.addURI(authority, "participants",            PARTICIPANTS_PATH);
        // This sets the flag only for the thread running onCreate. On other threads get() returns
        // null, which the Boolean.TRUE.equals checks treat the same as false.
        inBatch.set(false);
        return true;
    }

    /**
     * Creates the Dagger component on the first call from the application's
     * ContentResolverComponent and a module wrapping this context, then returns the cached
     * instance.
     */
    private ProviderInjector buildInjector(Context context)
    {
        if (injector == null)
        {
            injector = DaggerConversationComponent.builder()
                .setPersistenceComponent(ComponentUtils.getComponent(context.getApplicationContext(), ContentResolverComponent.class))
                .setModule(new ProviderContextModule(context))
                .build();
        }
        return injector;
    }

    @Override
    public String getType(Uri uri)
    {
        // TODO: Implement this to handle requests for the MIME type of the data
        // at the given URI.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Stores the parent ID taken from the path in the values, then upserts. Message, room and
     * participant inserts return a URI that carries the resulting row ID. For example, inserting
     * into rooms/7/messages sets containing_room_id=7 and returns messages/<row id>. Other routes
     * return the given URI, or the message URI for inbox inserts.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        Uri result;
        switch (uriMatcher.match(uri))
        {
            case ROOM_PARTICIPANTS_PATH:
            {
                // upsertParticipant returns -1 without writing when the participant cannot be
                // resolved; this route ignores the returned value.
                putPathSegmentValue(uri, values, "participating_room_id");
                upsertParticipant(values);
                result = uri;
                break;
            }

            case ROOM_PARTICIPANTS_CHIME_ID_PATH:
            {
                putPathSegmentValue(uri, values, "participating_room_id");
                // For rooms/abc/participants the text "abc" is stored first, then replaced by the
                // _id of the room whose room_id is "abc". If no room matches, the text stays in
                // place and a warning is logged.
                resolveForeignKey(values, "participating_room_id", "rooms", "room_id");
                upsertParticipant(values);
                result = uri;
                break;
            }

            case MESSAGES_IN_ROOM_PATH:
            {
                putPathSegmentValue(uri, values, "containing_room_id");
                // The row ID is the existing row's _id when message_id already exists, otherwise
                // the ID of the newly inserted row.
                long id = upsertMessage(values);
                result = messagesUri.buildUpon().appendPath(Long.toString(id)).build();
                break;

            }
            case MESSAGES_IN_ROOM_CHIME_ID_PATH:
            {
                putPathSegmentValue(uri, values, "containing_room_id");
                resolveForeignKey(values, "containing_room_id", "rooms", "room_id");
                long id = upsertMessage(values);
                result = messagesUri.buildUpon().appendPath(Long.toString(id)).build();
                break;

            }

            case MESSAGES_ALL_PATH:
            {
                long id = upsertMessage(values);
                result = messagesUri.buildUpon().appendPath(Long.toString(id)).build();
                break;
            }

            case ROOMS_PATH:
            {
                long id = upsertRoom(values);
                result = roomsUri.buildUpon().appendPath(Long.toString(id)).build();
                break;
            }

            case INBOX_PATH:
            {
                // CONFLICT_IGNORE skips a row that violates a constraint without raising an error.
                // The returned URI is built from the message_id value whether or not a row was
                // written.
                database.insertWithOnConflict("inbox", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                result = uriFactory.getMessageUri(values.getAsString("message_id"));
                break;
            }

            case ROOM_DRAFTS_PATH:
            {
                // CONFLICT_REPLACE deletes any row that conflicts on a unique constraint before
                // inserting, so saving again overwrites instead of failing.
                putPathSegmentValue(uri, values, "room_id");
                database.insertWithOnConflict("drafts", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
                result = uri;
                break;
            }

            case PARTICIPANTS_PATH:
            {
                long id = upsertParticipant(values);
                result = uriFactory.getParticipantsUri().buildUpon().appendPath(Long.toString(id)).build();
                break;

            }

            case MESSAGE_INVITEES_PATH:
            {
                putPathSegmentValue(uri, values, "status_message_id");
                upsertInvitee(values);
                result = uri;
                break;
            }

            case MESSAGE_INVITEES_CHIME_ID_PATH:
            {
                // Looks up the message row whose message_id equals the parent segment. The lookup
                // yields "-1" when no message matches, and that value is stored as
                // status_message_id.
                values.put("status_message_id", getMessageIdFromUri(uri));
                upsertInvitee(values);
                result = uri;
                break;
            }

            default:
                throw new IllegalArgumentException("Illegal URI for insertion: " + uri);
        }

        // Notifies the requested URI, not the result URI. applyBatch sets inBatch so that it can
        // send one notification for the whole batch instead.
        if (!Boolean.TRUE.equals(inBatch.get()))
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    /**
     * Deletes the matching rooms and, only when at least one row went, removes inbox entries that
     * no longer point at an existing room. Both deletes share one transaction. Any exception is
     * logged and rolls the transaction back, and the method returns -1 if the rooms delete itself
     * throws.
     */
    protected int deleteRooms(String[] selectionArgs, String inboxDeleteClause, String whereClause)
    {
        database.beginTransaction();
        int updateCount = -1;
        try
        {
           updateCount = database.delete("rooms", whereClause, selectionArgs);
           if(updateCount > 0) {
               // The inbox clause runs with no arguments, so callers must pass a self-contained
               // clause.
               database.delete("inbox", inboxDeleteClause, null);
           }

            database.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logger.warning(TAG, "Error occurred deleting rooms", e);
        } finally
        {
           database.endTransaction();
        }



        return updateCount;
    }

    /**
     * Picks a table or view per route and adds route conditions with appendWhere;
     * SQLiteQueryBuilder combines these with the caller's selection using AND. For example,
     * rooms/5/messages reads messages_users_rooms with containing_room_id = 5. Without a route
     * condition, rooms reads the whole rooms_messages_users view.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String table = "rooms_messages_users";
        switch(uriMatcher.match(uri))
        {
            case ROOMS_PATH:
                break;

            case ROOMS_ID_PATH:
            {
                // The _id column is qualified with the view name before being compared with the
                // numeric segment.
                builder.appendWhere(SqlHelper.qualifyColumn("rooms_messages_users", "_id") + "=" + uri.getLastPathSegment());
                break;
            }

            case ROOMS_CHIME_ID_PATH:
            {
                // sqlEscapeString quotes the segment, so the Chime ID is compared as a string
                // literal.
                builder.appendWhere("room_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            }

            case ROOM_PARTICIPANTS_PATH:
            {
                String room = getParentSegment(uri);
                table = "participants_rooms_users";
                // The segment is concatenated unquoted; the # route guarantees it consists of
                // digits.
                builder.appendWhere("participating_room_id = " + room);
                break;
            }

            case MESSAGES_IN_ROOM_PATH:
            {
                String room = getParentSegment(uri);
                table = "messages_users_rooms";
                builder.appendWhere("containing_room_id = " + room);
                break;
            }

            case MESSAGES_ALL_PATH:
            {
                table = "messages_users_rooms";
                break;
            }

            case MESSAGES_ID_PATH:
            {
                table = "messages_users_rooms";
                builder.appendWhere("_mid=" + uri.getLastPathSegment());
                break;
            }

            case MESSAGES_CHIME_ID_PATH:
            {
                table = "messages_users_rooms";
                builder.appendWhere("message_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            }

            case MESSAGES_IN_ROOM_CHIME_ID_PATH:
            {
                String room = getParentSegment(uri);
                table = "messages_users_rooms";
                // lookupId yields -1 when no room has that Chime ID, so the condition becomes
                // containing_room_id = -1.
                builder.appendWhere("containing_room_id = " + lookupId("rooms", "room_id", room));
                break;
            }

            case ROOM_PARTICIPANTS_CHIME_ID_PATH:
            {
                String room = getParentSegment(uri);
                table = "participants_rooms_users";
                builder.appendWhere("participating_room_id = " + lookupId("rooms", "room_id", room));
                break;
            }

            case INBOX_PATH:
            {
                table = "messages_users_rooms";
                // Lists full message rows for every message_id currently present in the inbox
                // table.
                builder.appendWhere("message_id in (select message_id from inbox)");
                break;
            }

            case ROOM_DRAFTS_PATH:
            {
                String room = getParentSegment(uri);
                table = "drafts";
                builder.appendWhere("room_id = " + room);
                break;
            }

            case MESSAGE_INVITEES_PATH:
            {
                String message = getParentSegment(uri);
                table = "participant_status_messages_users";
                builder.appendWhere("status_message_id = " + message);
                break;
            }

            case MESSAGE_INVITEES_CHIME_ID_PATH:
            {
                String message = getParentSegment(uri);
                table = "participant_status_messages_users";
                builder.appendWhere("status_message_id = " + lookupId("messages", "message_id", message));
                break;
            }

            case FILTERED_ROOMS:
            {
                // This route returns straight away, so the projection, selection and sort order
                // are ignored and the cursor gets no notification URI.
                String filterText = uri.getQueryParameter("filterText");
                String filterParticipants = uri.getQueryParameter("filterUserList");
                return queryFilteredRooms(filterText, filterParticipants);
            }

            default:
                throw new IllegalArgumentException("Unknown query URI: " + uri);
        }
        builder.setTables(table);

        Cursor cursor = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        // Lets cursor observers re-query when notifyChange is later called on this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * The inner query keeps rooms with room_type='GROUP' that pass the filters and counts the
     * participant rows that passed, one row per room. The outer query joins each kept room back to
     * all of its participants, folds their fields into group_concat lists, and orders the rooms by
     * that count, smallest first.
     */
    private Cursor queryFilteredRooms(String filterText, String filterParticipants)
    {
        String filteredRoomsQuery =
            "SELECT _rid AS __filtered_room_id, count(participant_id) AS __participant_count FROM participants_rooms_users WHERE room_type='GROUP'";

        List<String> queryArgs = new ArrayList<String>();

        // Search for all rooms with the filtered participants
        if (!Strings.isNullOrEmpty(filterParticipants)) {
            // With filterUserList=u1,u2 the subquery binds both IDs and requires HAVING
            // count(participant_id) >= 2. A room therefore needs at least as many matching
            // participant rows as IDs listed.
            String userIdArray[] = filterParticipants.split(",");

            filteredRoomsQuery +=
                " AND (_rid IN (" +
                    "SELECT _rid " +
                    "FROM participants_rooms_users " +
                    "WHERE user_id IN (" + SearchQuery.placeholders(userIdArray) + ") " +
                    "GROUP BY _rid " +
                    "HAVING count(participant_id) >= " + userIdArray.length +
                "))";
            // Arguments are appended in the order their ? marks appear: user IDs first, then the
            // text-filter arguments.
            queryArgs.addAll(Arrays.asList(userIdArray));
        }

        // Also search for rooms with text filter
        if (!Strings.isNullOrEmpty(filterText)) {
            SearchQuery.WhereClause filterWhereClause = SearchQuery.buildClause(filterText);
            // The room matches when either the SearchQuery clause or a substring match on subject
            // holds. For example, filterText "ann" binds "%ann%". Any % or _ typed by the user
            // also acts as a LIKE wildcard.
            filteredRoomsQuery += " AND (" + filterWhereClause.selection + " OR subject LIKE ?)";
            queryArgs.addAll(Arrays.asList(filterWhereClause.selectionArgs));
            queryArgs.add("%" + filterText + "%");
        }

        // Group by room
        filteredRoomsQuery += " GROUP BY participating_room_id";

        // Text lists are joined with the '-=-=-' separator, while ID and flag lists use
        // group_concat's default comma.
        String roomsQuery =
            "SELECT *" +
            ", group_concat(first_name, '-=-=-') as __first_name_list" +
            ", group_concat(last_name, '-=-=-') as __last_name_list" +
            ", group_concat(title, '-=-=-') as __title_list" +
            ", group_concat(has_muted) as __has_muted_list" +
            ", group_concat(email, '-=-=-') as __email_list" +
            ", group_concat(avatar, '-=-=-') as __avatar_list" +
            ", group_concat(local_avatar_uri, '-=-=-') as __local_avatar_list" +
            ", group_concat(user_id) as __user_id_list" +
            ", group_concat(active) as __active_list" +
            ", group_concat(invited) as __invited_list" +
            ", group_concat(verified) as __verified_list" +
            ", group_concat(imported) as __imported_list" +
            ", group_concat(_abuse_reported) as __abuse_reported_list" +
            ", group_concat(_uid) as __uid_list " +
            "FROM " +
            " (" + filteredRoomsQuery + ") as __filtered_rooms " +
            "LEFT JOIN participants_rooms_users ON __filtered_rooms.__filtered_room_id=_rid " +
            "GROUP BY _rid " +
            "ORDER BY __participant_count ASC";

        return database.rawQuery(roomsQuery, queryArgs.toArray(new String[queryArgs.size()]));
    }

    /**
     * Route conditions are built from the path and joined with the caller's selection. The
     * notification goes to the given URI, except that single-message updates notify the containing
     * room's messages and participant updates by Chime ID notify the room's participants URI.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs)
    {

        int updateCount;
        int matchedRoute = uriMatcher.match(uri);
        Uri notificationUri = uri;
        // The caller's selection is wrapped in parentheses and ANDed onto the route condition.
        // When the selection is empty, selectionArgs are dropped so stray arguments have nothing
        // to bind to.
        String constraintWithParms = TextUtils.isEmpty(selection) ? "" : " and (" + selection + ")";
        if(TextUtils.isEmpty(constraintWithParms))
        {
            selectionArgs = null;
        }
        switch(matchedRoute)
        {
            case MESSAGES_ALL_PATH:
            {
                // The selection is passed straight through, so an empty selection updates every
                // message.
                updateCount = database.update("messages", values, selection, selectionArgs);
                break;
            }

            case MESSAGES_IN_ROOM_PATH:
            {
                // rooms/3/messages with selection "unread=?" becomes "containing_room_id=3 and
                // (unread=?)".
                updateCount = database.update("messages", values, "containing_room_id=" + getParentSegment(uri) + constraintWithParms, selectionArgs);
                break;

            }

            case MESSAGES_ID_PATH:
            {
                String pathRight = uri.getLastPathSegment();
                updateCount = database.update("messages", values, "_id=" + pathRight + constraintWithParms, selectionArgs);
                // Notify the messages of the containing room
                String roomId = getRoomIdByMessageRowId(pathRight);
                if (!Strings.isNullOrEmpty(roomId)) {
                    notificationUri = uriFactory.getRoomMessagesUri(roomId);
                }
                break;
            }
            case MESSAGES_CHIME_ID_PATH:
            {
                String pathRight = uri.getLastPathSegment();
                updateCount = database.update("messages", values, "message_id=" + DatabaseUtils.sqlEscapeString(pathRight) + constraintWithParms, selectionArgs);
                // Notify the messages of the containing room
                String roomId = getRoomIdByMessageId(pathRight);
                if (!Strings.isNullOrEmpty(roomId)) {
                    notificationUri = uriFactory.getRoomMessagesUri(roomId);
                }
                break;
            }
            case ROOMS_ID_PATH:
            {
                String pathRight = uri.getLastPathSegment();
                updateCount = database.update("rooms", values, "_id=" + pathRight + " " + constraintWithParms, selectionArgs);
                break;
            }
            case ROOMS_CHIME_ID_PATH:
            {
                String pathRight = uri.getLastPathSegment();
                updateCount = database.update("rooms", values, "room_id=" + DatabaseUtils.sqlEscapeString(pathRight) + constraintWithParms, selectionArgs);
                break;

            }
            case ROOMS_PATH:
                // As with all messages, an empty selection here updates every room.
                updateCount = database.update("rooms", values, selection, selectionArgs);
                break;

            case ROOM_PARTICIPANTS_CHIME_ID_PATH:
            {
                // Turns the room Chime ID into a row ID in the values, where updateParticipants
                // uses it as the room key; it is also written to that column.
                putPathSegmentValue(uri, values, "participating_room_id");
                resolveForeignKey(values, "participating_room_id", "rooms", "room_id");
                // getRoomIdFromUri gives the room's row ID as text, or "-1" when the Chime ID is
                // unknown.
                notificationUri = uriFactory.getRoomParticipantsUri(getRoomIdFromUri(uri));
                updateCount = updateParticipants(values, selection, selectionArgs);
                break;
            }
            case ROOM_PARTICIPANTS_PATH:
            {
                putPathSegmentValue(uri, values, "participating_room_id");
                updateCount = updateParticipants(values, selection, selectionArgs);
                break;

            }

            default:
                throw new IllegalArgumentException("Illegal URI for update: " + uri);

        }
        if (!Boolean.TRUE.equals(inBatch.get()))
        {
            getContext().getContentResolver().notifyChange(notificationUri, null);
        }
        return updateCount;


    }

    /**
     * Builds where clauses the same way update does. Room deletes go through deleteRooms so that
     * orphaned inbox entries are cleared as well.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int deleteCount;
        int matchedRoute = uriMatcher.match(uri);
        Uri notificationUri = uri;
        String constraintWithParms = TextUtils.isEmpty(selection) ? "" : " and (" + selection + ")";
        if (TextUtils.isEmpty(selection))
        {
            selectionArgs = null;
        }
        switch (matchedRoute)
        {
            case MESSAGES_IN_ROOM_PATH:
            {
                String pathLeft = getParentSegment(uri);
                deleteCount = database.delete("messages", "containing_room_id=" + pathLeft + constraintWithParms, selectionArgs);
                break;
            }
            case ROOM_PARTICIPANTS_CHIME_ID_PATH:
            {
                String pathRight = getRoomIdFromUri(uri);
                // getRoomIdFromUri converts the Chime ID to a row ID, or to "-1", which matches no
                // participants.
                deleteCount = database.delete("room_participants", "participating_room_id=" + pathRight + constraintWithParms, selectionArgs);
                break;
            }
            case ROOM_PARTICIPANTS_PATH:
            {
                String pathLeft = getParentSegment(uri);
                deleteCount = database.delete("room_participants", "participating_room_id=" + pathLeft + constraintWithParms, selectionArgs);
                break;

            }
            case MESSAGES_ALL_PATH:
            {
                deleteCount = database.delete("messages", selection, selectionArgs);
                break;
            }

            case ROOMS_PATH:
                // The caller's selection alone chooses which rooms are deleted. Afterwards, every
                // inbox entry whose room_id no longer exists in rooms is removed.
                deleteCount = deleteRooms(selectionArgs, "room_id not in (select room_id from rooms)" , selection);
                break;


            case PARTICIPANTS_PATH:
                deleteCount = database.delete("room_participants", selection, selectionArgs);
                break;

            case INBOX_PATH:
            {
                deleteCount = database.delete("inbox", selection, selectionArgs);
                break;
            }

            case ROOMS_ID_PATH:
            {
                String pathRight = uri.getLastPathSegment();
                deleteCount = deleteRooms(selectionArgs, "room_id not in (select room_id from rooms)", "_id=" + pathRight + constraintWithParms);
                break;

            }
            case ROOMS_CHIME_ID_PATH:
            {
                String pathRight = uri.getLastPathSegment();
                deleteCount = deleteRooms(selectionArgs, "room_id not in (select room_id from rooms)", "room_id=" + DatabaseUtils.sqlEscapeString(pathRight) + constraintWithParms);
                break;

            }

            case ROOM_DRAFTS_PATH:
            {
                final String pathLeft = getParentSegment(uri);
                final String[] whereArgs = new String[]{pathLeft};
                // Only the room from the path is used; any caller selection is ignored here.
                deleteCount = database.delete("drafts", "room_id=?", whereArgs);
                break;
            }

            default:
                throw new IllegalArgumentException("Unknown URI for deletion: " + uri);

        }
        if (!Boolean.TRUE.equals(inBatch.get()))
        {
            getContext().getContentResolver().notifyChange(notificationUri, null);
        }
        return deleteCount;
    }

    /**
     * Each helper runs its own transaction and returns -1 if a SQLiteException rolled it back. The
     * final notification is sent regardless of inBatch, and the helpers also notify the URI they
     * were given.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valueList)
    {
        String parentSegment = null;
        int matchedRoute = uriMatcher.match(uri);
        Uri notificationUri = uri;
        int rowsInserted;

        switch (matchedRoute)
        {

            case ROOM_PARTICIPANTS_PATH:
                parentSegment = getParentSegment(uri);
                // Participants go into the room given by the numeric parent segment.
                rowsInserted = insertParticipants(uri, valueList, parentSegment);
                break;

            case ROOM_PARTICIPANTS_CHIME_ID_PATH:
                parentSegment = getRoomIdFromUri(uri);
                // Logs the raw Chime ID from the path, while parentSegment already holds the
                // looked-up row ID.
                logger.debug(TAG, "Inserting participants into room " + getParentSegment(uri));
                rowsInserted = insertParticipants(uri, valueList, parentSegment);
                notificationUri = uriFactory.getRoomParticipantsUri(parentSegment);
                break;

            case MESSAGES_IN_ROOM_CHIME_ID_PATH:
                parentSegment = getRoomIdFromUri(uri);
                rowsInserted = insertMessages(uri, valueList, parentSegment);
                notificationUri = uriFactory.getRoomMessagesUri(parentSegment);
                break;

            case MESSAGES_IN_ROOM_PATH:
                parentSegment = getParentSegment(uri);
                rowsInserted = insertMessages(uri, valueList, parentSegment);
                break;

            case ROOMS_PATH:
                // notificationUri equals uri at this point, so the rooms URI is the one notified.
                rowsInserted = insertRooms(notificationUri, valueList);
                break;

            case MESSAGE_INVITEES_CHIME_ID_PATH:
                parentSegment = getMessageIdFromUri(uri);
                logger.debug(TAG, "Inserting invitees for message " + getParentSegment(uri));
                rowsInserted = insertInvitees(uri, valueList, parentSegment);
                notificationUri = uriFactory.getMessageInviteesUri(parentSegment);
                break;

            case MESSAGE_INVITEES_PATH:
                parentSegment = getParentSegment(uri);
                rowsInserted = insertInvitees(uri, valueList, parentSegment);
                break;

            default:
                throw new IllegalArgumentException("Illegal URI for insertion: " + uri);
        }

        getContext().getContentResolver().notifyChange(notificationUri, null);
        return rowsInserted;
    }

    /**
     * Each method returns a Bundle once its required extras are present; for the two update
     * methods the row count is stored under ROWS_UPDATED_KEY. A recognised method with a missing
     * key, or an unknown method, falls through to ContentProvider.call, which returns null by
     * default.
     */
    @Override
    public Bundle call(String methodName, String arg, Bundle extras) {
        logger.debug(TAG, "Calling method " + methodName + " with argument " + arg + " and extras " + extras);
        if (UPDATE_RECENT_MESSAGE_METHOD.equals(methodName)) {
            if (extras.containsKey(ROOM_URI_KEY)) {
                Bundle response = new Bundle();
                long update = updateRecentMessage(Uri.parse(extras.getString(ROOM_URI_KEY)));
                response.putLong(ROWS_UPDATED_KEY, update);
                return response;
            }
        } else if (UPDATE_UNREAD_COUNTS_METHOD.equals(methodName)) {
            if (extras.containsKey(ROOM_MESSAGES_URI_KEY)) {
                Bundle response = new Bundle();
                long update = updateUnreadCount(Uri.parse(extras.getString(ROOM_MESSAGES_URI_KEY)));
                response.putLong(ROWS_UPDATED_KEY, update);
                return response;
            }
        } else if (UPDATE_MESSAGES_SENT_TIMESTAMPS_METHOD.equals(methodName)) {
            updateMessageSentTimestamps();
            return Bundle.EMPTY;
        } else if (HIDE_ROOMS_METHOD.equals(methodName)) {
            if(extras.containsKey(ROOM_ID_LIST_KEY)) {
                hideRooms(extras.getString(ROOM_ID_LIST_KEY));
                return Bundle.EMPTY;
            }
        } else if (UNHIDE_ROOMS_METHOD.equals(methodName)) {
            if(extras.containsKey(ROOM_ID_LIST_KEY)) {
                unhideRooms(extras.getString(ROOM_ID_LIST_KEY));
                return Bundle.EMPTY;
            }
        } else if (MARK_ROOMS_READ_METHOD.equals(methodName)) {
            if(extras.containsKey(ROOM_ID_LIST_KEY) && extras.containsKey(CURRENT_USER_CHIME_ID_KEY)) {
                markRoomsRead(extras.getString(ROOM_ID_LIST_KEY), extras.getString(CURRENT_USER_CHIME_ID_KEY));
                return Bundle.EMPTY;
            }
        }


        return super.call(methodName, arg, extras);
    }

    /**
     * Runs every operation in one transaction. Each apply call goes back into this provider's
     * insert, update or delete, whose notifications are suppressed through inBatch. The results
     * array is passed along so later operations can use back references to earlier results.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
    {
        ContentProviderResult[] result = null;
        try
        {
            inBatch.set(true);
            database.beginTransaction();
            int opCount = operations.size();
            result = new ContentProviderResult[opCount];
            for (int i = 0; i < opCount; i++)
            {
                // yieldIfContendedSafely may commit and reopen the transaction to let other
                // threads use the database, so the batch is atomic only between yield points.
                if (i > 0 && operations.get(i).isYieldAllowed())
                {
                    database.yieldIfContendedSafely();
                }
                // An exception from any operation skips setTransactionSuccessful, so
                // endTransaction rolls back; the finally block clears the flag and the exception
                // propagates without a notification.
                result[i] = operations.get(i).apply(this, result, i);
            }
            database.setTransactionSuccessful();
        } finally
        {
            database.endTransaction();
            inBatch.set(false);
        }
        // Reached only on success; one notification on the root URI covers every URI the batch
        // touched.
        getContext().getContentResolver().notifyChange(uriFactory.getRootUri(), null);
        return result;
    }

    /**
     * Moves all messages' sent timestamps into their timestamps and resets the sent timestamps to zero.
     */
    protected void updateMessageSentTimestamps()
    {
        try
        {
            // A row with time_stamp 1000 and sent_time_stamp 1500 becomes time_stamp 1500 and
            // sent_time_stamp 0. Rows whose sent_time_stamp is already 0 are left untouched.
            database.execSQL("update messages set time_stamp = sent_time_stamp, sent_time_stamp = 0 where sent_time_stamp != 0");
            getContext().getContentResolver().notifyChange(uriFactory.getRootUri(), null);
        }
        catch(Exception e)
        {
            logger.warning(TAG, "Error updating the timestamps", e);
        }

    }

    /**
     * Updates the room's unread count.
     *
     * Unread count is the sum of the unread values of the room's messages that aren't from the logged-in user
     * (logged_in_user != 1).
     *
     * @param messageUri Uri of the room's messages, by room row ID or Chime ID.
     * @return Number of rooms that were updated
     */
    protected int updateUnreadCount(Uri messageUri)
    {
        String roomId = null;
        // Both routes reduce to the room's row ID as text; for the Chime ID route this is "-1"
        // when the room is unknown.
        switch(uriMatcher.match(messageUri)) {
            case MESSAGES_IN_ROOM_PATH:
                roomId = getParentSegment(messageUri);
                break;
            case MESSAGES_IN_ROOM_CHIME_ID_PATH:
                roomId = getRoomIdFromUri(messageUri);
                break;
            default:
                throw new IllegalArgumentException("Illegal URI for updating unread count: " + messageUri);
        }

        Uri roomUri = uriFactory.getRoomUri(roomId);
        int rowsNotified = 0;
        // The same single argument keys both the sum query (_rid) and the rooms update (_id).
        String args[] = new String[] { roomId };
        Cursor cursor = database.rawQuery("select sum(unread) as unread_count from messages_users_rooms" +
                                          " where _rid=? and logged_in_user" +
                                          " != 1", args);
        try
        {
            // An aggregate query returns one row even when the room has no qualifying messages,
            // and the sum is then NULL. Messages whose logged_in_user is NULL are excluded too,
            // because NULL != 1 is not true in SQL.
            if (cursor.moveToFirst())
            {
                ContentValues vals = new ContentValues();
                long unreadCount = cursor.getLong(0);
                vals.put("room_unread_count", unreadCount);

                rowsNotified = database.update("rooms", vals, "_id=?", args);

                getContext().getContentResolver().notifyChange(roomUri, null);

                logger.debug(TAG, "Updated unread count to " + unreadCount + " for room " + roomId + " and notified " + roomUri);
            }
        }
        finally
        {
            cursor.close();
        }
        return rowsNotified;
    }

    /**
     * Sets the room's recent message to its newest message.
     *
     * @param roomUri Uri of the room, by row ID or Chime ID.
     * @return Number of rooms that were updated, or -1 on a database error
     */
    protected int updateRecentMessage(Uri roomUri) {
        // Resolves the room to its row ID and writes the message_id of its newest message, by
        // time_stamp, into recent_message_id. Returns -1 on a SQLiteException.
        int rowsUpdated = 0;
        String roomId = null;
        switch (uriMatcher.match(roomUri))
        {
            case ROOMS_ID_PATH:
                roomId = roomUri.getLastPathSegment();
                break;
            case ROOMS_CHIME_ID_PATH:
                // findRoomId returns "-1" when no room has that Chime ID, and such a room simply
                // has no messages.
                roomId = findRoomId(roomUri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Illegal URI for updateRecentMessage: " + roomUri);
        }
        Cursor cursor = null;
        try {
            roomUri = uriFactory.getRoomUri(roomId);
            String args[] = new String[] { roomId };
            database.beginTransaction();
            cursor = database.rawQuery("select message_id from messages_users_rooms where " +
                                              "_rid = ? order by time_stamp desc", args);
            // The transaction is marked successful only when a message exists. Otherwise
            // endTransaction rolls back, nothing is written, and 0 is returned.
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                String messageId = cursor.getString(0);
                values.put("recent_message_id", messageId);
                rowsUpdated = database.update("rooms", values, "_id=?", args);
                database.setTransactionSuccessful();
                getContext().getContentResolver().notifyChange(roomUri, null);
                logger.debug(TAG, "Updated recent message ID to " + messageId + " for room " + roomId + " and notified " + roomUri);
            }
        }
        catch(SQLiteException e)
        {
            logger.warning(TAG, "Error during recent message update", e);
            return -1;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            database.endTransaction();
        }

        return rowsUpdated;
    }

    /**
     * Upserts every room in one transaction, which the inner upsert transactions join. A
     * SQLiteException rolls the whole list back and returns -1; otherwise the result is the array
     * length, with updates and inserts counted alike.
     */
    private int insertRooms(Uri uri, ContentValues[] valueList)
    {
        try
        {
            database.beginTransaction();
            for (ContentValues values : valueList)
            {
                upsertRoom(values);
            }
            database.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            return valueList.length;
        }
        catch(SQLiteException e)
        {
            return -1;
        }
        finally
        {
            database.endTransaction();
        }
    }

    private int insertMessages(Uri uri, ContentValues[] valueList, String parentSegment)
    {
        try {
            database.beginTransaction();
            for (ContentValues values : valueList)
            {
                // Overwrites any containing_room_id the caller set, and changes the caller's
                // ContentValues objects in place.
                values.put("containing_room_id", parentSegment);
                upsertMessage(values);
            }

            database.setTransactionSuccessful();
            logger.debug(TAG, "Added messages to room " + parentSegment + " and notified " + uri);
            getContext().getContentResolver().notifyChange(uri, null);
            return valueList.length;

        }
        catch(SQLiteException e)
        {
            return -1;
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Unresolvable participants count as failures but do not abort the batch. For example, five
     * values with one unknown user returns 4. A SQLiteException rolls everything back and returns
     * -1.
     */
    private int insertParticipants(Uri uri, ContentValues[] valueList, String parentSegment)
    {

        try {
            int failedCount = 0;
            database.beginTransaction();
            for (ContentValues values : valueList)
            {
                values.put("participating_room_id", parentSegment);
                long row = upsertParticipant(values);
                if(row == -1)
                {
                    failedCount++;
                }
            }

            database.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            return valueList.length - failedCount;
        }
        catch(SQLiteException e)
        {
            return -1;
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Counts failures the same way as insertParticipants, but keys each row on the parent
     * message's row ID.
     */
    private int insertInvitees(Uri uri, ContentValues[] valueList, String parentSegment)
    {

        try {
            int failedCount = 0;
            database.beginTransaction();
            for (ContentValues values : valueList)
            {
                values.put("status_message_id", parentSegment);
                long row = upsertInvitee(values);
                if(row == -1)
                {
                    failedCount++;
                }
            }

            database.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            return valueList.length - failedCount;
        }
        catch(SQLiteException e)
        {
            return -1;
        }
        finally
        {
            database.endTransaction();
        }
    }


    /** Inserts or updates record in room_participant_status after looking up user ID.  If unable to find ID, do nothing.
     *
     *  @param values Values for insert.  Must have two values for upsert to do anything: status_message_id referencing parent message,
     *                and status_participant_id referencing user.
     *  @return Row ID of upsert, or -1 if upsert wasn't done.
     *  @throws SQLiteException Thrown in the case of a database error.
     */
    private long upsertInvitee(ContentValues values) {
        long ret = -1;
        // If status_participant_id is missing or its user cannot be found, the method returns -1
        // without touching the database.
        if (resolveForeignKey(values, "status_participant_id", "users", "user_id")) {
            try {
                ret = upsert("room_participant_status", values, "status_message_id",
                    "status_participant_id");
            }
            catch(SQLiteException e)
            {
                logger.error(TAG, "Error upserting invitee " + values.get("status_participant_id")
                    + " for message " + values.get("status_message_id"));

                throw e;
            }
        }
        return ret;
    }

    /** Inserts or updates record in Messages after looking up actor.
     *
     *  @param values Values for insert.  No actor link will be set if user can't be found.
     *  @return Row ID of upsert.
     *  @throws SQLiteException Thrown in the case of a database error.
     */
    private long upsertMessage(ContentValues values) {
        // The result is ignored: an actor that cannot be resolved stays as text in actor_id and
        // the message is still upserted.
        resolveForeignKey(values, "actor_id", "users", "user_id");
        try
        {
            return upsert("messages", values, "message_id");
        }
        catch(SQLiteException e)
        {
            logger.error(TAG, "Error upserting message " + values.get("message_id"));
            throw e;
        }
    }

    /** Inserts or updates record in Rooms
     *
     *  @param values Values for insert.  Must have value for room_id.
     *  @return Row ID of upsert.
     *  @throws SQLiteException Thrown in the case of a database error.
     */
    private long upsertRoom(ContentValues values) {
        try {
            return upsert("rooms", values, "room_id");
        }
        catch(SQLiteException e)
        {
            logger.error(TAG, "Error upserting room " + values.get("room_id"));
            throw e;
        }
    }

    /**
     * Returns -1 without writing when participant_id is missing or names no known user. Otherwise
     * the row is keyed on the room and participant pair.
     */
    private long upsertParticipant(ContentValues values) {
        // Lookup user
        long ret = -1;
        if (resolveForeignKey(values, "participant_id", "users", "user_id"))
        {
            try {
                ret = upsert("room_participants", values, "participating_room_id",
                    "participant_id");
            }
            catch(SQLiteException e)
            {
                logger.error(TAG, "Error upserting participant " + values.get("participant_id")
                    + " into room " + values.get("participating_room_id"));
                throw e;
            }
        }
        return ret;
    }

    /** Insert which updates a given table row when the given selection clause matches.  If the query doesn't
     * match anything, a new row is inserted, which may throw a constraint exception (if unique constraint on
     * appropriate rows is defined).
     *
     * @param table Target table for insert
     * @param values Values for insert
     * @param selectionKeys Column keys used as part of selection for select query
     * @return Row ID of inserted or updated row
     */
    private long upsert(String table, ContentValues values, String ... selectionKeys)
    {
        // At least one key column is required; the checks throw before any database work.
        Preconditions.checkNotNull(selectionKeys); Preconditions.checkArgument(selectionKeys.length > 0);
        List<String> selectionClauses = new ArrayList<String>(selectionKeys.length);
        List<String> selectionParams = new ArrayList<String>(selectionKeys.length);
        // Note that this is converting all parms to text
        for ( String selectionKey : selectionKeys)
        {
            selectionClauses.add(selectionKey + "=?");
            // A key that is absent from values produces a null argument here.
            selectionParams.add(values.getAsString(selectionKey));
        }

        long ret;
        // Uses its own transaction so that the select and the following write happen together on
        // this connection; inside a caller's transaction it simply nests.
        database.beginTransaction();
        Cursor cursor = null;

        try
        {
            cursor = database.query(table, new String[]{BaseColumns._ID},
                Joiner.on(" AND ").join(selectionClauses), selectionParams.toArray(new String[selectionParams.size()]), null, null, null);
            if (cursor.moveToFirst())
            {
                // Item exists; perform update
                ret = CursorUtils.getLong(cursor, BaseColumns._ID);
                // The update writes every supplied value, key columns included, to the row found
                // by _id.
                database.update(table, values, BaseColumns._ID + "=" + ret, null);
            }
            else
            {
                // Item requires insert
                ret = database.insertOrThrow(table, null, values);
            }

            database.setTransactionSuccessful();
            logger.debug(TAG, "Upserted item with selection " + selectionClauses + " and args [ " + Joiner.on(',')
                .join(selectionParams) + " ], got " + ret);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            database.endTransaction();
        }

        return ret;
    }

    /**
     * Builds the where clause in one of four ways. A resolved participant gives, for example,
     * participating_room_id=3 AND participant_id=12, and the caller's selection is then ignored.
     * An unknown participant returns 0 without writing. With no participant and no selection,
     * every participant of the room is updated. Otherwise the caller's selection is narrowed to
     * the room.
     */
    private int updateParticipants(ContentValues values, String selection, String[] selectionArgs)
    {
        // Updates without a participant ID are allowed; an unresolvable participant ID fails silently.
        String participantIDKey = "participant_id";
        int ret = 0;
        String keysClause;
        List<String> keysArgs = new ArrayList<String>();
        if ( resolveForeignKey(values, participantIDKey, "users", "user_id"))
        {
            // key name must match value in participants table, not users table
            keysClause = "participating_room_id=? AND participant_id=?";
            // Both values are read back as text; the participant is the row ID that
            // resolveForeignKey has just stored.
            keysArgs.add(values.getAsString("participating_room_id"));
            keysArgs.add(values.getAsString(participantIDKey));
        }
        else if (values.containsKey(participantIDKey))
        {
            // We encountered an invalid user ID, silently fail
            return ret;
        }
        else if (Strings.isNullOrEmpty(selection))
        {
            keysClause = "participating_room_id=?";
            keysArgs.add(values.getAsString("participating_room_id"));
        }
        else
        {
            // We need to add room ID to keys
            if (selectionArgs != null)
            {
                // The caller's arguments must come first because their ? marks precede the room ?
                // in keysClause.
                Collections.addAll(keysArgs, selectionArgs);
            }
            keysArgs.add(values.getAsString("participating_room_id"));
            keysClause = selection + " AND participating_room_id=?";
        }

        try {
            ret = database.update("room_participants", values, keysClause, keysArgs.toArray(new String[keysArgs.size()]));
        }
        catch(SQLiteException e)
        {
            if (values.containsKey(participantIDKey))
            {
                logger.error(TAG, "Error updating participant " + values.get(participantIDKey) + " in room "
                    + values.get("participating_room_id"));
            }
            else
            {
                logger.error(TAG, "Error updating participants in room " + values.get("participating_room_id"));
            }

            throw e;
        }

        return ret;
    }

    /**
     * Does nothing when the URI has fewer than two segments or the parent segment is empty, so a
     * value already present in the ContentValues is kept.
     */
    private void putPathSegmentValue(Uri uri, ContentValues values, String key)
    {
        String roomId = getParentSegment(uri);
        if (!TextUtils.isEmpty(roomId))
        {
            values.put(key, roomId);
        }
    }

    /**
     * Returns the second-to-last path segment: rooms/7/messages gives "7", messages/abc/invitees
     * gives "abc", and a single segment such as rooms gives null.
     */
    private String getParentSegment(Uri uri)
    {
        List<String> segments = uri.getPathSegments();
        int segmentCount = segments.size();
        String parentName = null;
        if (segmentCount > 1)
        {
            parentName = segments.get(segmentCount - 2);
        }
        return parentName;
    }

    /** Resolve foreign key with key column in new entry
     * Look up foreign key with key present in given content values.  If value can't be found, log it.
     *
     * @param values Values to search.
     * @param key Column used for lookup.
     * @param foreignTable Foreign table.
     * @param foreignKeyColumn Column of foreign table containing key value.
     * @return true if a foreign key was found; false otherwise.
     */
    private boolean resolveForeignKey(ContentValues values, String key, String foreignTable, String foreignKeyColumn) {
        // Returns false when the key is absent. A Long, an Integer or a digits-only string is
        // taken as a row ID as it is, without a lookup, so a Chime ID made only of digits is never
        // looked up.
        if (values.containsKey(key)) {
            // Optimization: First, check if value is an int; if so, we're all set.
            Object obj = values.get(key);
            if (obj instanceof Long || obj instanceof Integer || (obj instanceof String && ((String) obj).matches("^[0-9]+$"))) {
                return true;
            } else {
                String id = values.getAsString(key);
                long rowId = lookupId(foreignTable, foreignKeyColumn, id);
                if (rowId != -1) {
                    // Put row ID in connector used in replacement query
                    values.put(key, rowId);
                    return true;
                } else {
                    logger.warning(TAG, "Failed to locate " + key + " (" + id + ") in " + foreignTable);
                }
            }
        }
        return false;
    }


    /** Used by resolveForeignKey to resolve actual link.
     *
     * @param foreignTable Target table to get ID from
     * @param foreignKeyColumn Column in target table that we want an ID for
     * @param id Key that we want to look up
     * @return Row ID of key, or -1 if not found in table
     */
    private long lookupId(String foreignTable, String foreignKeyColumn, String id) {
        // Only the _id of the first matching row is read; the cursor is closed before returning.
        Cursor c = database.query(foreignTable, null, foreignKeyColumn + "=?", new String[]{id}, null, null, null);
        long rowId = -1;
        if (c.moveToFirst()) {
            rowId = CursorUtils.getLong(c, BaseColumns._ID);
        }
        c.close();
        return rowId;
    }

    /** Get row ID for a given room's Chime ID
     *
     * @param roomId Room's Chime ID
     * @return Row ID for room
     */
    private String findRoomId(String roomId) {
        // The row ID comes back as text, and is "-1" when no room matches.
        return Long.toString(lookupId("rooms", "room_id", roomId));
    }

    private String getRoomIdFromUri(Uri uri) {
        return findRoomId(getParentSegment(uri));
    }

    private String getMessageIdFromUri(Uri uri) {
        return Long.toString(lookupId("messages", "message_id", getParentSegment(uri)));
    }

    private String getRoomIdByMessageRowId(String messageRowId) {
        // Returns the message's containing_room_id, or "" when no message has that row ID.
        return readContainingRoomId(database.query("messages", null, BaseColumns._ID + "=?", new String[]{messageRowId}, null, null, null));
    }

    private String getRoomIdByMessageId(String messageId) {
        return readContainingRoomId(database.query("messages", null, "message_id=?", new String[]{messageId}, null, null, null));
    }

    private String readContainingRoomId(Cursor c) {
        String roomId = "";
        if (c.moveToFirst()) {
            roomId = CursorUtils.getString(c, "containing_room_id");
        }
        c.close();
        return roomId;
    }

    /**
     * "4, 5 ,6" becomes ["4","5","6"]. Empty entries, such as those from a trailing comma, stay in
     * the array as empty strings.
     */
    private static String[] splitRowIds(String rowIds) {
        String[] ids = rowIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
        }
        return ids;
    }

   private void hideRooms(String rowIds) {
       String[] ids = splitRowIds(rowIds);
       String idPlaceholders = SearchQuery.placeholders(ids);
       // OR sets the HIDE_ROOM bit and keeps the other _rlocal flags.
       String updateHiddenStatusSql = "update rooms set _rlocal = _rlocal | " + ConversationUris.RoomUpdateFlag.HIDE_ROOM.getValue() + " where _id in (" + idPlaceholders + ")";
       String deleteInboxQuerySql = "delete from inbox where room_id in ( SELECT room_id from rooms where _id in (" + idPlaceholders + ") )";

       try
       {
           database.beginTransaction();
           // Both statements take the same ids array because each has the same number of
           // placeholders. The inbox entries of the hidden rooms are removed in the same
           // transaction.
           database.execSQL(updateHiddenStatusSql, ids);
           database.execSQL(deleteInboxQuerySql, ids);
           database.setTransactionSuccessful();
           getContext().getContentResolver().notifyChange(uriFactory.getRootUri(), null);
       } catch(Exception e)
       {
           logger.warning(TAG, "Error hiding the rooms", e);
       } finally
       {
           database.endTransaction();
       }
    }

    private void unhideRooms(String rowIds) {
       String[] ids = splitRowIds(rowIds);
       // AND NOT clears only the HIDE_ROOM bit. The statement also resets hidden to 0 and leaves
       // the inbox as it is.
       String unhideRoomQuerySql = "update rooms set _rlocal = _rlocal & ~" + ConversationUris.RoomUpdateFlag.HIDE_ROOM.getValue() + ", " +
                                                                                                  "hidden = 0" +
                                                                                            " where _id in (" + SearchQuery.placeholders(ids) + ")";

       try {
          // A single statement, so no explicit transaction is opened; errors are only logged.
          database.execSQL(unhideRoomQuerySql, ids);
          getContext().getContentResolver().notifyChange(uriFactory.getRootUri(), null);
       } catch(Exception e) {
           logger.warning(TAG, "Error unhiding the rooms", e);
       }
    }

    /**
     * Marks the given rooms read, updating the read receipts only of rooms that have unread messages from other users.
     */
    private void markRoomsRead(String roomIds, String sessionId) {
        String[] ids = splitRowIds(roomIds);
        String idPlaceholders = SearchQuery.placeholders(ids);
        String deleteInboxQuerySql = "delete from inbox where room_id in ( SELECT room_id from rooms where _id in (" + idPlaceholders + ") )";
        // The arguments follow the ? order: the room IDs, then the current user's ID for user_id
        // != ?, then the two allowed message types.
        List<String> unreadArgs = new ArrayList<String>(Arrays.asList(ids));
        unreadArgs.add(sessionId);
        unreadArgs.add(ConversationUris.MessageType.ATTACHMENT.name());
        unreadArgs.add(ConversationUris.MessageType.TEXT.name());
        // grab all messages that are not of current user and in the list of rooms and has unread count greater than 0
        Cursor unreadMessagesCursor = database.query("messages_users_rooms",
            new String[] {
                "_rid",
                "message_id as last_read_message_id",
                "max(time_stamp) as last_read_message_time_stamp",
                "_rlocal" },
                "_rid in (" + idPlaceholders + ") and room_unread_count > 0 and user_id != ? and message_type in (?,?)",
                unreadArgs.toArray(new String[unreadArgs.size()]), "_rid", null,
                "time_stamp desc" );
        try {
            database.beginTransaction();
            // Only rooms with room_unread_count > 0 produce a row. When none qualify, nothing is
            // committed, the inbox is left as it is, and no notification is sent.
            if (unreadMessagesCursor.moveToFirst()) {
                do {
                    ContentValues vals = new ContentValues();
                    // In SQLite, a bare column used next to a single max() aggregate takes its
                    // value from the row holding that maximum. message_id is therefore the newest
                    // qualifying message of the room.
                    String lastMessageId = CursorUtils.getString(unreadMessagesCursor, "last_read_message_id");
                    String lastMessageTimestamp = CursorUtils.getString(unreadMessagesCursor, "last_read_message_time_stamp");
                    int lastRlocal = CursorUtils.getInt(unreadMessagesCursor, "_rlocal");
                    long roomRowId =  CursorUtils.getLong(unreadMessagesCursor, "_rid");
                    vals.put("room_unread_count", 0);
                    vals.put("last_read_message_id", lastMessageId);
                    vals.put("last_read_message_time_stamp", lastMessageTimestamp);
                    // OR adds the READ_RECEIPT_UPDATED flag while keeping the room's existing
                    // _rlocal bits.
                    vals.put("_rlocal", ConversationUris.RoomUpdateFlag.READ_RECEIPT_UPDATED.getValue() | lastRlocal);
                    // roomRowId is read from the cursor as a long, so the concatenated clause is
                    // always numeric.
                    database.update("rooms", vals, "_id = " + roomRowId, null);

                    } while (unreadMessagesCursor.moveToNext());

              // Inbox entries are removed for every listed room, including those that had no
              // unread row, inside the same transaction.
              database.execSQL(deleteInboxQuerySql, ids);
              database.setTransactionSuccessful();
              getContext().getContentResolver().notifyChange(uriFactory.getRootUri(), null);
            }
        }
        catch(Exception e) {
            logger.warning(TAG, "Error hiding the rooms", e);
        }
        finally {
            // The cursor was opened before the transaction began and is closed only after the
            // transaction ends.
            database.endTransaction();
            unreadMessagesCursor.close();
        }
    }

    public interface ProviderInjector
    {
        void inject(ChimeConversationContentProvider provider);
    }

    /**
     * Hands the provider's context to ContextModule so the component can supply it.
     */
    public static class ProviderContextModule extends ContextModule
    {
        public ProviderContextModule(Context context)
        {
            super(context);
        }
    }
}
