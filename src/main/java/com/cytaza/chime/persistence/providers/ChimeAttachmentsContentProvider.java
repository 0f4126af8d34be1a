/*
 * Serves the uploads and downloads tables of the shared app database through a content provider.
 * onCreate must run first. It injects the provider, opens the writable database and registers four
 * URI patterns. Their match codes are 10 and 20 for uploads and 30 and 40 for downloads, where 20
 * and 40 name a single row. These codes steer insert, query, update and delete. tableForMatch maps
 * a code to its table, and selectionForMatch adds an _id filter for row URIs. buildSelection
 * merges that filter with the caller's selection for update and delete. When a Context is
 * available, writes notify observers of the URI passed in, and query makes its cursor watch that
 * same URI.
 */
package com.cytaza.chime.persistence.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.cytaza.chime.common.injection.module.ContextModule;
import com.cytaza.chime.common.providers.AttachmentUris;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.persistence.database.ChimeDatabaseHelper;
import com.cytaza.chime.persistence.injection.ContentResolverComponent;

public class ChimeAttachmentsContentProvider extends ContentProvider
{
    /**
     * Starts with no patterns, and onCreate fills it. An unregistered URI yields
     * UriMatcher.NO_MATCH, which every operation here rejects with IllegalArgumentException.
     */
    private UriMatcher uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
    /**
     * One writable handle from the shared database helper, opened in onCreate and used by every
     * operation.
     */
    private SQLiteDatabase database;

    /**
     * Base URIs that insert extends with the new row id to build its return value.
     */
    private Uri uploadsUri;
    private Uri downloadsUri;

    /**
     * A value assigned before onCreate is kept by getComponent. Only a null field makes it build a
     * new one.
     */
    protected AttachmentsInjector component;

    @Override
    public boolean onCreate()
    {
        final Context context = getContext();

        // Injection happens before the database is opened or any pattern is registered.
        AttachmentsInjector local = getComponent( context );
        local.inject( this );

        database = ChimeDatabaseHelper.getInstance( context ).getWritableDatabase();

        // The authority used for matching and the base URIs returned by insert all come from one
        // AttachmentUris built on this context.
        final AttachmentUris uris = new AttachmentUris( context );

        String authority = uris.getAuthority();
        uploadsUri = uris.getUploadsUri();
        downloadsUri = uris.getDownloadsUri();

        // Code 10 is the uploads collection and 20 is one upload by id. Code 30 is the downloads
        // collection and 40 is one download by id. The # wildcard matches digits only, and the
        // switches below depend on these numbers.
        uriMatcher.addURI( authority, "uploads", 10 );
        uriMatcher.addURI( authority, "uploads/#", 20 );
        uriMatcher.addURI( authority, "downloads", 30 );
        uriMatcher.addURI( authority, "downloads/#", 40 );


        return true;
    }

    /**
     * Builds the injector lazily from the application-level ContentResolverComponent and an
     * AttachmentsModule that wraps this context. The builder throws if either part is missing.
     */
    private AttachmentsInjector getComponent( Context context )
    {
        if( component == null )
        {
            component =
                DaggerAttachmentsComponent.builder()
                    .setPersistenceComponent(
                        ComponentUtils.getComponent( context.getApplicationContext(), ContentResolverComponent.class ) )
                    .setModule( new AttachmentsModule( context ) )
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
        Uri baseUri;
        // Only the collection codes accept inserts. A row URI such as uploads/5 falls to the
        // default case and throws.
        switch( uriMatcher.match( uri ) )
        {
            case 10:
                // The row id returned here is -1 when the row could not be added, and it becomes
                // the last segment of the URI built below.
                rowId = database.insert( "uploads", null, values );
                baseUri = uploadsUri;
                break;
            case 30:
                rowId = database.insert( "downloads", null, values );
                baseUri = downloadsUri;
                break;
            default:
                throw new IllegalArgumentException( "Illegal URI for insertion: " + uri );
        }

        final Context context = getContext();

        // Notification is skipped when the provider has no Context.
        if( context != null )
        {

            context.getContentResolver().notifyChange( uri, null );
        }
        // For example, row 12 inserted through the uploads URI returns the uploads base URI with
        // /12 appended.
        return baseUri.buildUpon().appendPath( Long.toString( rowId ) ).build();
    }

    @Override
    public Cursor query( final Uri uri,
        final String[] projection,
        final String selection,
        final String[] selectionArgs,
        final String sortOrder )
    {
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // An unmatched URI yields a code that tableForMatch maps to null, so the check below
        // throws.
        final int match = uriMatcher.match( uri );

        final String table = tableForMatch( match );
        final String where = selectionForMatch( uri, match );

        if( Strings.isNullOrEmpty( table ) )
        {
            throw new IllegalArgumentException( "Query: invalid Uri " + uri );
        }
        queryBuilder.setTables( table );

        if( !Strings.isNullOrEmpty( where ) )
        {
            // For uploads/7 this adds _id=7. SQLiteQueryBuilder ANDs appended WHERE text with the
            // caller's selection.
            queryBuilder.appendWhere( where );
        }

        // Projection, selection, arguments and sort order pass straight through, with no GROUP BY
        // or HAVING.
        final Cursor cursor = queryBuilder.query( database, projection, selection, selectionArgs, null, null, sortOrder );

        final Context context = getContext();

        // Tell the cursor what URI to watch, so it knows when its source data changes
        if( context != null )
        {
            cursor.setNotificationUri( context.getContentResolver(), uri );
        }
        return cursor;
    }

    @Override
    public int update( final Uri uri, final ContentValues values, final String selection, String[] selectionArgs )
    {
        int count = 0;

        final int match = uriMatcher.match( uri );

        String whereString;
        // An empty selection also drops any selection arguments, so no values are bound to a WHERE
        // clause that has no placeholders.
        if( TextUtils.isEmpty( selection ) )
        {
            whereString = "";
            selectionArgs = null;
        }
        else
        {
            // The leading " and " lets the caller's selection be appended to the row clause. For
            // example, uploads/7 with "state=?" becomes "_id=7 and (state=?)".
            whereString = " and (" + selection + ")";
        }

        final String table = tableForMatch( match );
        // For a row URI the result is "_id=<id>" followed by whereString. For a collection URI it
        // is the caller's selection unchanged, and a null selection updates every row of the
        // table.
        final String where = buildSelection( uri, selection, match, whereString );

        if( Strings.isNullOrEmpty( table ) )
        {
            throw new IllegalArgumentException( "Update: invalid Uri " + uri );
        }
        // Returns the number of rows changed.
        count = database.update( table, values, where, selectionArgs );


        final Context context = getContext();

        if( context != null )
        {
            context.getContentResolver().notifyChange( uri, null );
        }
        return count;
    }

    @Override
    public int delete( final Uri uri, final String selection, String[] selectionArgs )
    {
        String whereString;
        int count = 0;

        final int match = uriMatcher.match( uri );

        // Same selection handling as update. For example, downloads/3 with "state=?" deletes where
        // "_id=3 and (state=?)".
        if( TextUtils.isEmpty( selection ) )
        {
            whereString = "";
            selectionArgs = null;
        }
        else
        {
            whereString = " and (" + selection + ")";
        }

        final String table = tableForMatch( match );
        final String where = buildSelection( uri, selection, match, whereString );

        if( Strings.isNullOrEmpty( table ) )
        {
            throw new IllegalArgumentException( "Delete: invalid Uri " + uri );
        }
        // Like insert and update, delete notifies the URI that was passed.
        count = database.delete( table, where, selectionArgs );

        final Context context = getContext();

        if( context != null )
        {
            context.getContentResolver().notifyChange( uri, null );
        }
        return count;
    }

    // Combines the row selection implied by the Uri with the caller's selection
    private String buildSelection( final Uri uri, final String selection, final int match, final String whereString )
    {
        final String appendedSelection = selectionForMatch( uri, match );
        // The caller's raw selection is used only when the URI adds no row filter. Otherwise
        // whereString, which already holds either "" or " and (selection)", is appended to the row
        // filter.
        return !Strings.isNullOrEmpty( appendedSelection ) ? appendedSelection + whereString : selection;
    }

    /**
     * Returns "_id=" plus the last path segment for codes 20 and 40, and "" for any other code.
     * The # pattern means the segment is made of digits.
     */
    private String selectionForMatch( final Uri uri, final int match )
    {
        String appendedSelection = "";

        switch( match )
        {
            case 20:
                appendedSelection = "_id=" + uri.getLastPathSegment();
                break;
            case 40:
                appendedSelection = "_id=" + uri.getLastPathSegment();
                break;
            default:
                break;
        }

        return appendedSelection;
    }

    /**
     * Maps both codes of a table to its name, and any other code, including no match, to null. The
     * callers treat null as an invalid URI.
     */
    private String tableForMatch( final int match )
    {
        String table = null;

        switch( match )
        {
            case 10:
            case 20:
                table = "uploads";
                break;
            case 30:
            case 40:
                table = "downloads";
                break;
            default:
                break;
        }
        return table;
    }

    /**
     * Module handed to the injector builder. It passes the context to ContextModule and adds
     * nothing else.
     */
    public static class AttachmentsModule extends ContextModule
    {
        public AttachmentsModule( Context context )
        {
            super( context );
        }
    }

    /**
     * Implemented by DaggerAttachmentsComponent. getComponent returns it, and onCreate calls
     * inject with this provider.
     */
    public interface AttachmentsInjector
    {
        void inject( ChimeAttachmentsContentProvider provider );
    }
}
