/*
 * Serves the users and domains tables of the shared database through a content provider. User
 * inserts act as upserts keyed by user_id. onCreate injects the logger, opens the writable
 * database and registers four patterns. Code 10 is all users, 20 is one user by numeric _id, 30 is
 * one user by user_id text and 40 is domains. Single and bulk user inserts both go through
 * upsertUser, and bulkInsert wraps its batch in one transaction. Successful writes notify
 * observers of the URI passed in, and query cursors watch that same URI.
 */
package com.cytaza.chime.persistence.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.cytaza.chime.common.injection.module.ContextModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.persistence.database.ChimeDatabaseHelper;
import com.cytaza.chime.persistence.injection.ContentResolverComponent;

public class ChimeRosterContentProvider extends ContentProvider
{
    /**
     * Filled in onCreate. The switches in every operation depend on its codes.
     */
    private UriMatcher uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
    private SQLiteDatabase database;
    /**
     * Base URI for the return value of insert. It is used for domain inserts as well as user
     * inserts.
     */
    private Uri usersUri;

    protected RosterInjector component;

    /**
     * Set by RosterProviderMembersInjector when onCreate calls inject. bulkInsertRows uses it to
     * log SQLite errors.
     */
    Logger2 logger;

    @Override
    public boolean onCreate()
    {
        final Context context = getContext();

        // Injection runs first so that logger is set before any operation can log.
        RosterInjector local = getComponent( context );
        local.inject( this );

        database = ChimeDatabaseHelper.getInstance( context ).getWritableDatabase();

        final RosterUris uris = new RosterUris( context );
        String authority = uris.getAuthority();
        usersUri = uris.getUsersUri();

        uriMatcher.addURI( authority, "users", 10 );
        uriMatcher.addURI( authority, "users/#", 20 );
        // UriMatcher tries child patterns in the order they were added. A numeric segment such as
        // users/42 therefore gives 20, and users/abc gives 30.
        uriMatcher.addURI( authority, "users/*", 30 );
        uriMatcher.addURI( authority, "domains", 40 );

        return true;
    }

    /**
     * Builds the injector lazily with a RosterModule around this context and the application-level
     * ContentResolverComponent.
     */
    private RosterInjector getComponent( Context context )
    {
        if( component == null )
        {
            component = DaggerRosterComponent.builder()
                .setPersistenceComponent(
                    ComponentUtils.getComponent( context.getApplicationContext(), ContentResolverComponent.class ) )
                .setModule( new RosterModule( context ) )
                .build();
        }
        return component;
    }

    @Override
    public String getType( final Uri uri )
    {
        throw new UnsupportedOperationException( "Not yet implemented" );
    }

    @Override
    public Uri insert( final Uri uri, final ContentValues values )
    {
        long rowId;
        // Only the users and domains collections accept inserts. Row URIs such as users/5 or
        // users/abc throw.
        switch( uriMatcher.match( uri ) )
        {
            case 10:
                // Yields the existing _id when user_id is already stored, or the id of the newly
                // inserted row.
                rowId = upsertUser( values );
                break;
            case 40:
                // CONFLICT_REPLACE deletes any row that clashes on a unique or primary key and
                // inserts the new one in its place.
                rowId =
                    database.insertWithOnConflict( "domains",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE );
                break;
            default:
                throw new IllegalArgumentException( "Illegal URI for insertion: " + uri );
        }

        getContext().getContentResolver().notifyChange( uri, null );

        // For example, row 12 becomes the users base URI with /12 appended.
        return usersUri.buildUpon().appendPath( Long.toString( rowId ) ).build();
    }

    @Override
    public Cursor query( final Uri uri,
        final String[] projection,
        final String selection,
        final String[] selectionArgs,
        final String sortOrder )
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int match = uriMatcher.match( uri );

        // users is the default table. Only code 40 switches to domains.
        queryBuilder.setTables( "users" );

        switch( match )
        {
            case 10:
                break;
            case 20:
                queryBuilder.appendWhere( "_id=" + uri.getLastPathSegment() );
                break;
            case 30:
                // user_id is text, so sqlEscapeString wraps it in single quotes and doubles any
                // inner quote. For example, o'neil becomes 'o''neil'.
                queryBuilder.appendWhere( "user_id=" + DatabaseUtils.sqlEscapeString( uri.getLastPathSegment() ) );
                break;
            case 40:
                queryBuilder.setTables( "domains" );
                break;
            default:
                throw new IllegalArgumentException( "Unknown URI: " + uri );
        }

        // Any condition appended above is ANDed with the caller's selection.
        Cursor cursor = queryBuilder.query( database, projection, selection, selectionArgs, null, null, sortOrder );

        // Tell the cursor what URI to watch, so it knows when its source data changes
        cursor.setNotificationUri( getContext().getContentResolver(), uri );
        return cursor;
    }

    @Override
    public int update( final Uri uri, final ContentValues values, final String selection, String[] selectionArgs )
    {
        int count;
        int match = uriMatcher.match( uri );

        String whereString;
        // An empty selection drops the arguments, so none are bound when the clause has no
        // placeholders.
        if( TextUtils.isEmpty( selection ) )
        {
            whereString = "";
            selectionArgs = null;
        }
        else
        {
            whereString = " and (" + selection + ")";
        }

        switch( match )
        {
            case 10:
                // A collection update uses the caller's selection alone, and a null selection
                // updates every user.
                count = database.update( "users", values, selection, selectionArgs );
                break;
            case 20:
                // For example, users/9 with "name=?" becomes "_id=9 and (name=?)".
                count =
                    database.update( "users",
                        values,
                        "_id=" + uri.getLastPathSegment() + whereString,
                        selectionArgs );
                break;
            case 30:
                // The quoted user_id is followed by the same optional " and (selection)" part.
                count =
                    database.update( "users",
                        values,
                        "user_id=" + DatabaseUtils.sqlEscapeString( uri.getLastPathSegment() ) + whereString,
                        selectionArgs );
                break;
            default:
                throw new IllegalArgumentException( "Illegal URI for update: " + uri );
        }

        getContext().getContentResolver().notifyChange( uri, null );

        return count;
    }

    @Override
    public int delete( final Uri uri, final String selection, final String[] selectionArgs )
    {
        // Users and domains are deleted by the caller's selection and observers are notified.
        switch( uriMatcher.match( uri ) )
        {
            case 10:
                // A null selection deletes every row of the table.
                int count = database.delete( "users", selection, selectionArgs );
                getContext().getContentResolver().notifyChange( uri, null );
                return count;
            case 40:
                int deleted = database.delete( "domains", selection, selectionArgs );
                getContext().getContentResolver().notifyChange( uri, null );
                return deleted;
            default:
                throw new IllegalArgumentException( "Illegal URI for deletion: " + uri );
        }
    }

    @Override
    public int bulkInsert( final Uri uri, final ContentValues[] valuesArray )
    {
        // Only the users collection takes bulk inserts. Other URIs throw instead of being inserted
        // row by row.
        switch( uriMatcher.match( uri ) )
        {
            case 10:
                return bulkInsertRows( uri, valuesArray );
            default:
                throw new IllegalArgumentException( "Illegal URI for insertion: " + uri );
        }
    }

    /**
     * Runs each upsert inside one transaction, so the batch is committed or rolled back as a
     * whole.
     */
    private int bulkInsertRows( Uri uri, ContentValues[] valuesArray )
    {
        try
        {
            database.beginTransaction();
            for( final ContentValues values : valuesArray )
            {
                upsertUser( values );
            }

            // Success is marked before the notification. The commit itself happens in
            // endTransaction in the finally block.
            database.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange( uri, null );
            // The array length is returned, counting inserted, updated and unchanged rows alike.
            return valuesArray.length;
        }
        catch( SQLiteException e )
        {
            // On SQLiteException the transaction ends without success, so the whole batch is
            // rolled back, no notification is sent and -1 is returned.
            logger.error( "ChimeRosterContentProvider", "Error during insert", e );
            return -1;
        }
        finally
        {
            // Commits if setTransactionSuccessful was reached and rolls back otherwise, including
            // when some other exception is propagating.
            database.endTransaction();
        }
    }

    // Updates the user row unless it has local changes, or inserts it if it does not exist yet
    private long upsertUser( ContentValues values )
    {
        long rowId;
        final Cursor existingCursor =
            database.query( "users",
                new String[] { "_id" },
                "user_id=?",
                new String[] { values.getAsString( "user_id" ) },
                null,
                null,
                null );

        try
        {
            // When a row exists, its _id is the result even if the update below changes nothing.
            if( existingCursor.moveToFirst() )
            {
                rowId = CursorUtils.getLong( existingCursor, "_id" );
                // Rows whose _ulocal is not 0 fail this condition, so their stored values stay as
                // they are.
                database.update( "users",
                    values,
                    "user_id=? AND _ulocal=0",
                    new String[] { values.getAsString( "user_id" ) } );
            }
            else
            {
                // insertOrThrow throws instead of returning -1. Inside bulkInsertRows, an
                // SQLiteException from here rolls back the whole batch.
                rowId = database.insertOrThrow( "users", null, values );
            }
        }
        finally
        {
            // Closed in finally so the cursor is released even when the update or insert throws.
            existingCursor.close();
        }
        return rowId;
    }

    /**
     * Module handed to DaggerRosterComponent. It only passes the context to ContextModule.
     */
    public static class RosterModule extends ContextModule
    {
        public RosterModule( Context context )
        {
            super( context );
        }
    }

    /**
     * Implemented by DaggerRosterComponent. onCreate calls inject to fill the logger field.
     */
    public interface RosterInjector
    {
        void inject( ChimeRosterContentProvider provider );
    }
}
