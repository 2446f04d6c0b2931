/*
 * Exposes seven tables of the SQLCipher database through content URIs under the authority
 * "<package>.contentprovider". onCreate must run first: it builds the static URIs, then the
 * UriMatcher that depends on them, and fetches the shared database helper. Every insert, query,
 * update and delete maps the URI to a match code, runs the matching operation on one table, and
 * tells the content resolver so observers can refresh. An unregistered URI gives an
 * IllegalArgumentException. query also checks the projection against the column list of the
 * table's helper class before reading.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ContentProviderVanguard extends ContentProvider
{
    /**
     * Static and assigned only in onCreate, so any match attempted before onCreate runs hits a
     * null matcher.
     */
    private static UriMatcher uriMatcher = null;
    private DatabaseHelperVanguard databaseHelper;

    public static Uri CONTENT_URI_EVENTS = null;
    public static Uri CONTENT_URI_WEATHER = null;
    public static Uri CONTENT_URI_INCIDENT = null;
    public static Uri CONTENT_URI_PHONE_ACTIVITY = null;
    public static Uri CONTENT_URI_DOCUMENT = null;
    public static Uri COUNTRIES_GET = null;
    public static Uri CONTENT_URI_EVENT_ALERT = null;

    private static String authority = null;

    @Override
    public boolean onCreate()
    {
        // Derived from the application's package name, so the authority follows whatever package
        // the app is built with; it must be set before the URIs and the matcher below are built.
        authority = getContext().getApplicationContext().getPackageName() + ".contentprovider";
        CONTENT_URI_EVENTS = Uri.parse( "content://" + authority + "/events" );
        CONTENT_URI_WEATHER = Uri.parse( "content://" + authority + "/weather" );
        CONTENT_URI_INCIDENT = Uri.parse( "content://" + authority + "/incident" );
        CONTENT_URI_PHONE_ACTIVITY = Uri.parse( "content://" + authority + "/phone_activity" );
        CONTENT_URI_DOCUMENT = Uri.parse( "content://" + authority + "/document" );
        COUNTRIES_GET = Uri.parse( "content://" + authority + "/countries" );
        CONTENT_URI_EVENT_ALERT = Uri.parse( "content://" + authority + "/event_alert" );

        // Runs after the authority is set because addURI registers every path under that
        // authority.
        uriMatcher = buildUriMatcher();
        databaseHelper = DatabaseHelperVanguard.getInstance( getContext() );

        return false;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long rowId;
        // newRow is the table's content URI with the row id appended, e.g. ".../events/12". A failed
        // insert gives rowId -1, so the result ends in "/-1" and no change notification is sent.
        Uri newRow;
        // The match codes are the ones registered in buildUriMatcher. Paths are exact, so a row
        // URI such as ".../events/12" matches no pattern and reaches the default branch.
        switch( uriMatcher.match( uri ) ) {
            case 1536:
                rowId = db.insert( "f", null, values );
                newRow = Uri.withAppendedPath( CONTENT_URI_EVENTS, String.valueOf( rowId ) );
                break;

            case 4096:
                rowId = db.insert( "c", null, values );
                newRow = Uri.withAppendedPath( CONTENT_URI_WEATHER, String.valueOf( rowId ) );
                break;

            case 4864:
                rowId = db.insert( "j", null, values );
                newRow = Uri.withAppendedPath( CONTENT_URI_INCIDENT, String.valueOf( rowId ) );
                break;

            case 4981:
                rowId = db.insert( "n", null, values );
                newRow = Uri.withAppendedPath( CONTENT_URI_PHONE_ACTIVITY, String.valueOf( rowId ) );
                break;

            case 4982:
                rowId = db.insert( "e", null, values );
                newRow = Uri.withAppendedPath( CONTENT_URI_DOCUMENT, String.valueOf( rowId ) );
                break;

            case 256:
                rowId = db.insert( "b", null, values );
                newRow = Uri.withAppendedPath( COUNTRIES_GET, String.valueOf( rowId ) );
                break;

            case 4983:
                rowId = db.insert( "ab", null, values );
                newRow = Uri.withAppendedPath( CONTENT_URI_EVENT_ALERT, String.valueOf( rowId ) );
                break;

            default:
                throw new IllegalArgumentException( "GeneralError URI: " + uri );
        }

        if( rowId != -1 ) {
            // Notifies on the new row's URI rather than on the table URI passed in.
            getContext().getContentResolver().notifyChange( newRow, null );
        }

        return newRow;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // A fresh builder per call keeps the table set here from carrying over to the next query.
        SQLiteQueryBuilder cursorBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor response;

        switch( uriMatcher.match( uri ) )
        {
            case 1536:
                // Rejects any requested column that is not listed for the table; a null projection
                // passes and the query returns all columns.
                checkProjection( projection, TableHelperEvents.AVAILABLE_COLUMNS );
                cursorBuilder.setTables( "f" );
                response = cursorBuilder.query( db, projection, selection, selectionArgs, null, null, sortOrder );
                break;

            case 4096:
                checkProjection( projection, TableHelperCurrentWeather.AVAILABLE_COLUMNS );
                cursorBuilder.setTables( "c" );
                response = cursorBuilder.query( db, projection, selection, selectionArgs, null, null, sortOrder );
                break;

            case 4864:
                checkProjection( projection, TableHelperIncident.AVAILABLE_COLUMNS );
                cursorBuilder.setTables( "j" );
                response = cursorBuilder.query( db, projection, selection, selectionArgs, null, null, sortOrder );
                break;

            case 4981:
                checkProjection( projection, TableHelperPhoneActivity.AVAILABLE_COLUMNS );
                cursorBuilder.setTables( "n" );
                response = cursorBuilder.query( db, projection, selection, selectionArgs, null, null, sortOrder );
                break;

            case 4982:
                checkProjection( projection, TableHelperDocuments.AVAILABLE_COLUMNS );
                cursorBuilder.setTables( "e" );
                response = cursorBuilder.query( db, projection, selection, selectionArgs, null, null, sortOrder );
                break;

            case 256:
                // For countries a null projection becomes the full column list, so the query names
                // every column explicitly.
                if (projection == null) {
                    projection = TableHelperCountries.AVAILABLE_COLUMNS;
                }
                cursorBuilder.setTables( "b" );
                response = cursorBuilder.query( db, projection, selection, selectionArgs, null, null, sortOrder );
                break;

            case 4983:
                checkProjection( projection, TableHelperEventAlerts.AVAILABLE_COLUMNS );
                cursorBuilder.setTables( "ab" );
                response = cursorBuilder.query( db, projection, selection, selectionArgs, null, null, sortOrder );
                break;

            default:
                throw new IllegalArgumentException( "GeneralError URI: " + uri );
        }

        // Binds the cursor to the requested URI so that a notifyChange on it lets the cursor
        // holder requery.
        if( response != null ) {
            response.setNotificationUri( getContext().getContentResolver(), uri );
        }

        return response;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count;
        switch( uriMatcher.match( uri ) ) {
            case 1536:
                count = db.update( "f", values, selection, selectionArgs );
                break;

            case 4096:
                count = db.update( "c", values, selection, selectionArgs );
                break;

            case 4864:
                count = db.update( "j", values, selection, selectionArgs );
                break;

            case 4981:
                count = db.update( "n", values, selection, selectionArgs );
                break;

            case 4982:
                count = db.update( "e", values, selection, selectionArgs );
                break;

            case 256:
                count = db.update( "b", values, selection, selectionArgs );
                break;

            case 4983:
                count = db.update( "ab", values, selection, selectionArgs );
                break;

            default:
                throw new IllegalArgumentException( "GeneralError URI: " + uri );
        }

        // Notifies only when at least one row changed, so an update that matches nothing triggers
        // no refresh.
        if( count > 0 ) {
            getContext().getContentResolver().notifyChange( uri, null );
        }

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count;
        switch( uriMatcher.match( uri ) )
        {
            case 1536:
                // As with SQLite's delete, a null selection removes every row of the table.
                count = db.delete( "f", selection, selectionArgs );
                break;

            case 4096:
                count = db.delete( "c", selection, selectionArgs );
                break;

            case 4864:
                count = db.delete( "j", selection, selectionArgs );
                break;

            case 4981:
                count = db.delete( "n", selection, selectionArgs );
                break;

            case 4982:
                count = db.delete( "e", selection, selectionArgs );
                break;

            case 256:
                count = db.delete( "b", selection, selectionArgs );
                break;

            case 4983:
                count = db.delete( "ab", selection, selectionArgs );
                break;

            default:
                throw new IllegalArgumentException( "GeneralError URI: " + uri );
        }

        // Unlike update, this notifies whether or not any row was removed.
        getContext().getContentResolver().notifyChange( uri, null );
        return count;
    }

    /**
     * Compares the two lists as sets, so order and duplicates don't matter: ["a","a"] passes
     * against ["a","b"], while ["a","z"] throws. An empty array gives an empty set and always
     * passes.
     */
    private void checkProjection( String[] projection, String[] availableColumns )
    {
        if( projection != null ) {
            HashSet<String> request = new HashSet<String>( Arrays.asList( projection ) );
            HashSet<String> available = new HashSet<String>( Arrays.asList( availableColumns ) );

            if( !available.containsAll( request ) ) {
                throw new IllegalArgumentException( "GeneralError columns in projection" );
            }
        }
    }

    /**
     * Assigns the static field as well as returning it. The root code NO_MATCH makes match return
     * -1 for any other URI, which every switch sends to its default branch.
     */
    private UriMatcher buildUriMatcher()

    {
        uriMatcher  = new UriMatcher( UriMatcher.NO_MATCH );
        uriMatcher.addURI( authority, "events",    1536 );
        uriMatcher.addURI( authority, "weather",   4096 );
        uriMatcher.addURI( authority, "incident",  4864 );
        uriMatcher.addURI( authority, "document",  4982 );
        uriMatcher.addURI( authority, "phone_activity",  4981 );
        uriMatcher.addURI( authority, "countries",  256 );
        uriMatcher.addURI( authority, "event_alert", 4983 );
        return uriMatcher;
    }
}
