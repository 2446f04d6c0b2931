/*
 * Exposes three tables of a SQLCipher database through a content provider: "o" through the policy
 * URIs, "ob" through the vehicle URIs and "oa" through the driver URIs. The static getters build
 * each content URI once from the package name plus ".policyprovider", and buildUriMatcher maps the
 * same paths to integer codes. Each of insert, query, update and delete switches on that code; a
 * code registered for another operation falls through and does nothing, and an unregistered URI
 * throws IllegalArgumentException. Policy reads and updates only see rows whose column "p" equals
 * the active user id from UserUtils. Policy delete cascades: it reads the matching "o" rows and
 * removes the "ob" and "oa" rows whose "d" equals each one's "b".
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvaria.android.vanguard.users.UserUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderPolicies extends ContentProvider {

    /**
     * Cached content URIs, built lazily by the static getters. Being static, each is shared by
     * every caller in the process and is built from the first Context passed in.
     */
    private static Uri policyGetUri;
    private static Uri policyVehiclesUri;
    private static Uri policyDriversUri;
    private static Uri policyUpdateUri;
    private static Uri policyInsertUri;
    private static Uri policyDeleteUri;

    private static Uri vehicleInsertUri;
    private static Uri vehicleDeleteUri;

    private static Uri namedDriverInsertUri;
    private static Uri namedDriverDeleteUri;

    /**
     * Match codes returned by uriMatcher; they are only compared in the switches, so only their
     * distinctness matters and the jump to 16 has no effect.
     */
    private static final int POLICY_GET = 1;
    private static final int POLICY_VEHICLES = 2;
    private static final int POLICY_NAMED_DRIVERS = 3;
    private static final int POLICY_UPDATE = 4;
    private static final int POLICY_INSERT = 5;
    private static final int POLICY_DELETE = 6;
    private static final int VEHICLE_INSERT = 7;
    private static final int VEHICLE_DELETE = 8;
    private static final int NAMED_DRIVER_INSERT = 9;
    private static final int NAMED_DRIVER_DELETE = 16;

    /**
     * Both are set in onCreate, and every CRUD method dereferences them, so none of those methods
     * may run before onCreate.
     */
    private UriMatcher uriMatcher;
    private DatabaseHelperVanguard dbHelper;

    /**
     * Besides serving POLICY_GET reads, this URI is where insert sends its change notification.
     */
    public static Uri getGetPoliciesForUser(Context context) {
        if(policyGetUri == null)
            policyGetUri = Uri.parse("content://" + getAuthority(context) + "/policy/get");

        return policyGetUri;
    }

    public static Uri getGetVehiclesForPolicy(Context context) {
        if(policyVehiclesUri == null)
            policyVehiclesUri = Uri.parse("content://" + getAuthority(context) + "/policy/vehicles");

        return policyVehiclesUri;
    }

    public static Uri getGetNamedDriversForPolicy(Context context) {
        if(policyDriversUri == null)
            policyDriversUri = Uri.parse("content://" + getAuthority(context) + "/policy/drivers");

        return policyDriversUri;
    }

    public static Uri getPolicyUpdate(Context context) {
        if(policyUpdateUri == null)
            policyUpdateUri = Uri.parse("content://" + getAuthority(context) + "/policy/update");

        return policyUpdateUri;
    }

    public static Uri getPolicyInsert(Context context) {
        if(policyInsertUri == null)
            policyInsertUri = Uri.parse("content://" + getAuthority(context) + "/policy/insert");

        return policyInsertUri;
    }

    public static Uri getDeletePoliciesForUser(Context context) {
        if(policyDeleteUri == null)
            policyDeleteUri = Uri.parse("content://" + getAuthority(context) + "/policy/delete");

        return policyDeleteUri;
    }

    public static Uri getVehicleInsert(Context context) {
        if(vehicleInsertUri == null)
            vehicleInsertUri = Uri.parse("content://" + getAuthority(context) + "/policy/insert_vehicle");

        return vehicleInsertUri;
    }

    public static Uri getVehicleDelete(Context context) {
        if(vehicleDeleteUri == null)
            vehicleDeleteUri = Uri.parse("content://" + getAuthority(context) + "/policy/delete_vehicle");

        return vehicleDeleteUri;
    }

    public static Uri getNamedDriverInsert(Context context) {
        if(namedDriverInsertUri == null)
            namedDriverInsertUri = Uri.parse("content://" + getAuthority(context) + "/policy/insert_driver");

        return namedDriverInsertUri;
    }

    public static Uri getNamedDriverDelete(Context context) {
        if(namedDriverDeleteUri == null)
            namedDriverDeleteUri = Uri.parse("content://" + getAuthority(context) + "/policy/delete_driver");

        return namedDriverDeleteUri;
    }

    private static String getAuthority(Context context) {
        return context.getApplicationContext().getPackageName() + ".policyprovider";
    }

    @Override
    public boolean onCreate() {
        uriMatcher = buildUriMatcher(this.getContext());
        dbHelper = DatabaseHelperVanguard.getInstance(this.getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are declared; every URI reports null.
        return null;
    }

    /**
     * Only the three insert URIs write. They return a URI such as "content://<authority>/policy/42"
     * for row id 42, even for vehicle and driver rows, and null when the insert fails.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = -1;
        Uri resultUri = null;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The writable database is already open here, but only the three insert codes write; the
        // other registered codes return null.
        switch(uriMatcher.match(uri)) {
            case POLICY_INSERT:
                id = db.insert("o", null, values);
                resultUri = Uri.parse("content://" + getAuthority(getContext()) + "/policy/" + id);
                break;

            case VEHICLE_INSERT:
                id = db.insert("ob", null, values);
                resultUri = Uri.parse("content://" + getAuthority(getContext()) + "/policy/" + id);
                break;

            case NAMED_DRIVER_INSERT:
                id = db.insert("oa", null, values);
                resultUri = Uri.parse("content://" + getAuthority(getContext()) + "/policy/" + id);
                break;

            case POLICY_GET:
            case POLICY_VEHICLES:
            case POLICY_NAMED_DRIVERS:
            case POLICY_UPDATE:
            case POLICY_DELETE:
            case VEHICLE_DELETE:
            case NAMED_DRIVER_DELETE:
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }


        // A failed insert (id -1) returns null and sends no notification. The notification goes to
        // the policies URI that the loaders watch.
        if(id != -1)
            this.getContext().getContentResolver().notifyChange(getGetPoliciesForUser(getContext()), null);
        else
            resultUri = null;

        return resultUri;
    }

    /**
     * Projection and sortOrder are ignored. Columns are always the table's AVAILABLE_COLUMNS; the
     * vehicle and driver queries bind selectionArgs, the policy query takes its values inline.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        switch(uriMatcher.match(uri))
        {
            case POLICY_GET:
                queryBuilder.setTables("o");
                // The caller's where is wrapped in parentheses so that an OR inside it still sits
                // under the user filter. For example, where "x = 1 OR x = 2" with active user 7
                // becomes "(x = 1 OR x = 2) AND p = 7", and a null where becomes just "p = 7".
                String policyWhere = (where != null) ? "(" + where + ") AND p = " + UserUtils.getActiveUserId(getContext()) : "p = " + UserUtils.getActiveUserId(getContext());
                cursor = queryBuilder.query(db, TableHelperPolicy.AVAILABLE_COLUMNS, policyWhere, null, null, null, null);
                break;

            case POLICY_VEHICLES:
                queryBuilder.setTables("ob");
                // Vehicle and driver reads have no user filter; the caller's where and
                // selectionArgs alone choose the rows.
                cursor = queryBuilder.query(db, TableHelperPolicyVehicle.AVAILABLE_COLUMNS, where, selectionArgs, null, null, null);
                break;

            case POLICY_NAMED_DRIVERS:
                queryBuilder.setTables("oa");
                cursor = queryBuilder.query(db, TableHelperPolicyNamedDriver.AVAILABLE_COLUMNS, where, selectionArgs, null, null, null);
                break;

            case POLICY_UPDATE:
            case POLICY_DELETE:
            case VEHICLE_DELETE:
            case NAMED_DRIVER_DELETE:
            case POLICY_INSERT:
            case VEHICLE_INSERT:
            case NAMED_DRIVER_INSERT:
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // The request URI is registered, so insert's notifyChange on the policy get URI reaches
        // cursors from POLICY_GET. Non-query codes leave the cursor null, and null is returned.
        if(cursor != null)
            cursor.setNotificationUri(this.getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int rowsUpdated = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch(uriMatcher.match(uri))
        {
            case POLICY_UPDATE:
                if (values == null)
                    values = new ContentValues();

                // The same wrapping as in query applies. whereArgs are bound to placeholders in
                // the caller's part, and the user id is placed inline.
                String policyWhere = (where != null) ? "(" + where + ") AND p = " + UserUtils.getActiveUserId(getContext()) : "p = " + UserUtils.getActiveUserId(getContext());
                rowsUpdated = db.update("o", values, policyWhere, whereArgs);
                break;

            case POLICY_GET:
            case POLICY_VEHICLES:
            case POLICY_NAMED_DRIVERS:
            case POLICY_INSERT:
            case VEHICLE_INSERT:
            case VEHICLE_DELETE:
            case NAMED_DRIVER_INSERT:
            case NAMED_DRIVER_DELETE:
            case POLICY_DELETE:
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Notifies only when at least one row changed, and only on the update URI it was called
        // with.
        if(rowsUpdated > 0)
            this.getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int rowsDeleted = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch(uriMatcher.match(uri))
        {
            case POLICY_DELETE:
                // With no where, every policy of the active user is deleted. A caller's where is
                // used exactly as given, with no user filter added.
                if (where == null) {
                    where = "p = " + UserUtils.getActiveUserId(getContext());
                }

                queryBuilder.setTables("o");
                // The policies are read first so that each one's "b" value is known before any row
                // is removed.
                Cursor cursor = queryBuilder.query(db, TableHelperPolicy.AVAILABLE_COLUMNS, where, null, null, null, null);

                // Removes each matching policy together with its vehicles and named drivers
                if(cursor != null && cursor.moveToFirst()) {
                    while(!cursor.isAfterLast()) {
                        String policyID = cursor.getString(cursor.getColumnIndex("b"));
                        // Child rows go before their parent row. rowsDeleted counts only "o" rows,
                        // so one policy with two vehicles and one driver returns 1.
                        db.delete("ob", "d = '" + policyID + "'", null);
                        db.delete("oa", "d = '" + policyID + "'", null);
                        rowsDeleted += db.delete("o", "b = '" + policyID + "'", null);

                        cursor.moveToNext();
                    }

                }
                cursor.close();
                break;

            case VEHICLE_DELETE:
                // Vehicle and driver deletes pass where as given and drop whereArgs, so values
                // must be written into where. A null where removes every row of the table.
                rowsDeleted = db.delete("ob", where, null);
                break;

            case NAMED_DRIVER_DELETE:
                rowsDeleted = db.delete("oa", where, null);
                break;

            case POLICY_UPDATE:
            case POLICY_INSERT:
            case POLICY_VEHICLES:
            case POLICY_NAMED_DRIVERS:
            case VEHICLE_INSERT:
            case NAMED_DRIVER_INSERT:
            case POLICY_GET:
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Notifies on every matched URI, even when nothing was deleted or the code is not a delete
        // code.
        this.getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Assigns the field as well as returning it. The paths have no wildcard, so a URI with an
     * extra segment such as policy/get/5 does not match, and the CRUD methods throw.
     */
    private UriMatcher buildUriMatcher(Context context) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(getAuthority(context), "policy/get", POLICY_GET);
        uriMatcher.addURI(getAuthority(context), "policy/vehicles", POLICY_VEHICLES);
        uriMatcher.addURI(getAuthority(context), "policy/drivers", POLICY_NAMED_DRIVERS);
        uriMatcher.addURI(getAuthority(context), "policy/insert", POLICY_INSERT);
        uriMatcher.addURI(getAuthority(context), "policy/update", POLICY_UPDATE);
        uriMatcher.addURI(getAuthority(context), "policy/delete", POLICY_DELETE);
        uriMatcher.addURI(getAuthority(context), "policy/insert_vehicle", VEHICLE_INSERT);
        uriMatcher.addURI(getAuthority(context), "policy/delete_vehicle", VEHICLE_DELETE);
        uriMatcher.addURI(getAuthority(context), "policy/insert_driver", NAMED_DRIVER_INSERT);
        uriMatcher.addURI(getAuthority(context), "policy/delete_driver", NAMED_DRIVER_DELETE);

        return uriMatcher;
    }
}
