package com.talvaria.android.vanguard.journeys;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.dataobjects.EventDataObject;
import com.talvaria.android.vanguard.permissions.Permissions;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderBtMetrics;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.sqlite.ProviderPulses;
import com.talvaria.android.vanguard.sqlite.ProviderSubScores;
import com.talvaria.android.vanguard.sqlite.TableHelperJourneys;
import com.talvaria.android.vanguard.sqlite.TableHelperPulses;
import com.talvaria.android.vanguard.sqlite.TableHelperSubScores;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.SubScoreKeyValuePair;
import com.talvaria.android.wunelliui.maps.WRoutePoint;
import com.talvaria.android.wunelliui.uipojo.SimpleEventObject;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class JourneyUtils {
    /**
     * The constants carry explicit codes that differ from their ordinals (SPEED has ordinal 0 but
     * value 1). Reordering the constants leaves getValue unchanged.
     */
    public enum eScoreType {
        SPEED(1), SMOOTHNESS(2), NIGHTTIMEDRIVING(3), PEAKTIMEDRIVING(4), CONFIDENCE(5), CALLSTATE(6), RECKLESSEVENTS(7), FAMILIARJOURNEY(8), MOTORWAYDRIVING(9),
        CONGESTION(10), JOURNEYSCORE(11), DECELERATION(12), POINTS_GAINED(13), ACCELERATION(14), CORNERING(15);

        private eScoreType(int Value) {
            value = Value;
        }

        private int value;

        public int getValue() {
            return value;
        }
    }

    /*
    Enum representing the type of driver role the user is assuming
     */
    public enum eUserRole {
        /**
         * The codes are explicit and set apart from the ordinals. The first three are negative,
         * and the rest run from 5 to 55 in steps of 5.
         */
        EXCEEDED_TIME_THRESHOLD(-3),POST_DNA_MODE(-2),UNKNOWN(-1),DRIVER_VERIFIED(5),DRIVER_ASSUMED(10), PASSENGER(15),DRIVER_OTHERVEHICLE(20),PASSENGER_OTHERCAR(25),BUS(30),
        TAXI(35),TRAIN(40),FERRY(45),BIKE(50),OTHER(55);

        private eUserRole(int Value) {
            value = Value;
        }

        private int value;

        public int getValue() {
            return value;
        }
    }

    /**
     * Returns the number of Validated Journeys recorded in the device's Journey table
     *
     * @param ctxt Activity context.
     * @return integer - number of validated journeys recorded for the active user
     */
    public static int getValidatedJourneysCount(Context ctxt) {
        int recordCount = 0;

        String[] projection        = new String[]{"_id"};
        // Counts rows where j is 6 and s is the active user id. The other validated totals use the
        // same filter.
        String   selection         = "j = 6 and s = " + UserUtils.getActiveUserId(ctxt);
        String   sortOrder         = "a ASC";

        Cursor c = ctxt.getContentResolver().query(ProviderJourneys.getJourneyBase(ctxt),projection,selection,null,sortOrder);

        if (c != null) {
            recordCount = c.getCount();
        }
        c.close();

        return  recordCount;
    }

    /**
     * Calculates the total distance of all the validated journeys driven by the user and returns it as a double.
     *
     * @param ctxt
     * @return
     */
    public static double getValidatedDistance(Context ctxt) {
        double totalDistance  = 0;

        // One aggregate row is returned, so the sort order has no effect on the result.
        String[] projection        = new String[]{"SUM(i)"};
        String   selection         = "j = 6 and s = " + UserUtils.getActiveUserId(ctxt);
        String   sortOrder         = "a ASC";

        Cursor c = ctxt.getContentResolver().query(ProviderJourneys.getJourneyBase(ctxt),projection,selection,null,sortOrder);

        if (c != null) {
            if (c.moveToFirst()) {
                totalDistance = c.getDouble(0);
            }
        }

        c.close();

        return  totalDistance;
    }

    /**
     * Calculates the total time driving of all the validated journeys driven by the user and returns it as a double.
     *
     * @param ctxt
     * @return
     */
    public static double getValidatedTimeDriven(Context ctxt) {
        double totalTime = 0;

        // The same filter as the distance total, but summing column h instead of i.
        String[] projection        = new String[]{"SUM(h)"};
        String   selection         = "j = 6 and s = " + UserUtils.getActiveUserId(ctxt);
        String   sortOrder         = "a ASC";

        Cursor c = ctxt.getContentResolver().query(ProviderJourneys.getJourneyBase(ctxt),projection,selection,null,sortOrder);

        if (c != null) {
            if (c.moveToFirst()) {
                totalTime = c.getDouble(0);
            }
        }

        c.close();

        return  totalTime;
    }

    /**
     * Deletes the selected journey based on the passed in journeyID. All the bulk pulses associated with this journey will be deleted too.
     *
     * @param ctxt Activity context
     * @param journeyID local db journeyID to Delete
     */
    public static void deleteJourney(Context ctxt, long journeyID) {
        // A journeyID of -1 is treated as no journey, and nothing is deleted. The journey row is
        // removed before its pulses.
        if (ctxt !=null && journeyID != -1) {
            ctxt.getContentResolver().delete(Uri.parse(ProviderJourneys.getJourneyGetById(ctxt) + "/" + journeyID), null, null);
            ctxt.getContentResolver().delete(Uri.parse(ProviderPulses.getGetPulsesForJourney(ctxt) + "/" + journeyID), null, null);
        }
    }

    /**
     * Copies the selected journey based on the passed in journeyID. All associated bulkpulses will be copied too.
     * Returns the journey's timestamp. -1 is invalid.
     *
     * @param ctxt Activity context
     * @param journeyID local db journeyID to copy
     * @return long timestamp of journey
     */
    public static long copyJourney(Context ctxt, long journeyID) {
        long newJourneyID = -1;

        // If there is a context and a valid journeyID proceed with the copy.
        if (ctxt != null && journeyID != -1) {

            // The copy is keyed by this timestamp: it becomes column a of the new journey row and
            // of every copied pulse, and column c of every copied btmetric. The same value is
            // returned even when the source journey row is not found, because pulses and btmetrics
            // are still copied under it.
            newJourneyID = System.currentTimeMillis(); // new timestamp used while copying.

            // Select the journey to be copied
            ContentValues rowValues = new ContentValues();

            Cursor journeyCursor = ctxt.getContentResolver().query(Uri.parse(ProviderJourneys.getJourneyGetById(ctxt) + "/" + journeyID), TableHelperJourneys.AVAILABLE_COLUMNS, null, null, null);

            try {

                // Copy the journey row under the new timestamp.
                if (journeyCursor != null) {

                    if (journeyCursor.moveToFirst()) {
                        DatabaseUtils.cursorRowToContentValues(journeyCursor,rowValues);

                        rowValues.remove("_id");
                        rowValues.put("a",newJourneyID);
                        // Column q is reset to 0 on the copy rather than carried over from the
                        // source row.
                        rowValues.put("q",0);

                        ctxt.getContentResolver().insert(ProviderJourneys.getJourneyInsertNew(ctxt),rowValues);

                    }
                }
            } finally {
                journeyCursor.close();
            }

            // Now select all the pulses of the original journey and copy them
            Cursor pulseCursor = ctxt.getContentResolver().query(Uri.parse(ProviderPulses.getGetPulsesForJourney(ctxt) + "/" + journeyID), TableHelperPulses.AVAILABLE_COLUMNS, null, null, null);

            // Cleared so that journey columns left over from the row copy above are not inserted
            // into pulse rows. Inside each loop the same columns are overwritten for every row, so
            // no clear is needed per row.
            rowValues.clear();

            try {
                if (pulseCursor != null) {
                    if (pulseCursor.moveToFirst()) {
                        while (!pulseCursor.isAfterLast()) {
                            // For each pulse. Strip out the row id and copy the pulse with the copied journey's timestamp.
                            DatabaseUtils.cursorRowToContentValues(pulseCursor,rowValues);

                            rowValues.remove("_id");
                            rowValues.put("a",newJourneyID);

                            ctxt.getContentResolver().insert(ProviderPulses.getInsertNew(ctxt),rowValues);

                            pulseCursor.moveToNext();
                        }
                    }
                }
            } finally {
                pulseCursor.close();
            }

            // And now select and copy the btmetrics
            String[] btMetricsSelectionArgs = {String.valueOf(journeyID)};
            // Btmetrics link to a journey through column c, not a, so the selection binds the old
            // journeyID to c.
            Cursor btMetricsCursor = ctxt.getContentResolver().query(ProviderBtMetrics.getBtMetricsQueryAll(ctxt), null, "c=? ", btMetricsSelectionArgs, "a ASC");
            // Cleared again so that pulse columns do not leak into btmetric inserts.
            rowValues.clear();
            try {
                if (btMetricsCursor != null) {
                    if (btMetricsCursor.moveToFirst()) {
                        while(!btMetricsCursor.isAfterLast()) {
                            DatabaseUtils.cursorRowToContentValues(btMetricsCursor,rowValues);

                            rowValues.remove("_id");
                            rowValues.put("c", newJourneyID);

                            ctxt.getContentResolver().insert(ProviderBtMetrics.getBtMetricsInsert(ctxt),rowValues);

                            btMetricsCursor.moveToNext();
                        }
                    }
                }
            }
            finally
            {
                btMetricsCursor.close();
            }

        }

        return newJourneyID;
    }

    /**
     * Deletes the bulk pulses for the selected journey.
     *
     * @param ctxt
     */
    public static void deletePulses(Context ctxt, long journeyID) {
        // A journeyID of -1 or a null context deletes nothing.
        if (ctxt !=null && journeyID != -1) {
            ctxt.getContentResolver().delete(Uri.parse(ProviderPulses.getGetPulsesForJourney(ctxt) + "/" + journeyID), null, null);
        }
    }

    /**
     * Used to set the status of the journey
     *
     * @param ctxt
     * @param status
     * @param journeyID
     */
    public static void updateJourneyStatus(Context ctxt, int status, long journeyID) {

        // Logged before the update, so the entry appears even when no row matches journeyID.
        ExternalLogger.i(ctxt,"Changing status. journeyId:" + journeyID + " status:" + status);

        ContentValues cvStatus = new ContentValues();
        cvStatus.put("j",status);

        ctxt.getContentResolver().update(Uri.parse(ProviderJourneys.getJourneyGetById(ctxt) + "/" + journeyID),cvStatus,null,null);

    }

    /**
     * updates the journey's last attempt time
     *
     * @param ctxt
     * @param journeyID
     */
    public static void updateJourneyAttemptTime(Context ctxt, long journeyID) {
        ContentValues cvStatus = new ContentValues();
        // Stores the current wall-clock time in milliseconds in column l.
        cvStatus.put("l",System.currentTimeMillis());

        ctxt.getContentResolver().update(Uri.parse(ProviderJourneys.getJourneyGetById(ctxt) + "/" + journeyID),cvStatus,null,null);
    }

    /*
    Returns the start time of the validated journey at which the summed distance exceeds the
    score threshold, or -1 if it is never exceeded.
     */

    public static long getJourneyTriggeringThreshold(Context ctxt, int thresholdNumber) {
        long status = -1;

        String[] projection = new String[] {"a","i"};
        String whereClause = "j = 6 and s = " + UserUtils.getActiveUserId(ctxt);
        String orderByClause = "_id";

        Cursor c = ctxt.getContentResolver().query(ProviderJourneys.getJourneyBase(ctxt),projection,whereClause,null,orderByClause);

        int threshold = SettingsUtils.getScoreThreshold(ctxt,thresholdNumber);
        double total = 0;

        try {

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    total = total + c.getDouble(c.getColumnIndex("i"));

                    // Uses a strict greater-than on the running total in _id order. With a
                    // threshold of 100 and i values 40, 50 and 30, the totals are 40, 90 and 120,
                    // so column a of the third row is returned. A total of exactly 100 does not
                    // trigger.
                    if (total > threshold) return c.getLong(c.getColumnIndex("a"));

                    c.moveToNext();
                }
            }
        }
        finally
        {
            c.close();
        }
        // Still -1 when there are no matching rows or the sum never passes the threshold.
        return status;
    }

    /**
     * Check to see if location replay is running
     *
     * @param ctxt
     */
    public static boolean isLocationReplayRunning(Context ctxt) {
        File f;

        // Without the permission the file is never checked, and replay is reported as not running.
        if (Permissions.check(ctxt)) {
            // Only the presence of the .run file signals that replay is running. Its contents are
            // not read.
            f = new File(Environment.getExternalStorageDirectory() + "/LocationReplay/.run");
        }
        else
        {
            ExternalLogger.e(ctxt, "JourneyUtils","Permissions error.");
            return false;    // if the permissions won't work then can't be running replay.
        }

        return f.exists();
    }

    public static List<Long> getJourneyIdsForActiveUser(Context ctxt) {
        List<Long> returnableJourneyIds = new ArrayList<Long>();

        String[] requiredColumns = {"a"}; // Journey ID
        String whereClause;
        // Unlike the validated queries, this one does not filter on j. Every journey of the active
        // user is returned, in provider order.
        whereClause = "s" + " = " + UserUtils.getActiveUserId(ctxt);

        Cursor c = ctxt.getContentResolver().query(ProviderJourneys.getJourneyBase(ctxt),requiredColumns,whereClause,null,null);

        try {

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {

                    returnableJourneyIds.add(c.getLong(c.getColumnIndex("a")));

                    c.moveToNext();
                }
            }
        }
        finally
        {
            c.close();
        }

        return returnableJourneyIds;
    }

    /**
     * Returns a list of routepoints from the a journey based on the passed in polyline string
     *
     * @param polyline
     * @return
     */
    public static ArrayList<WRoutePoint> convertPolylineToRoutePoints(String polyline) {
        // Convert this to a list of LatLngs:
        List<LatLng> polyLatLngString = PolyUtil.decode(polyline);
        ArrayList<WRoutePoint>  polyMapPoints = new ArrayList<WRoutePoint>();

        // And add those to a list of polypoints for the map.
        for (LatLng latLngPair : polyLatLngString) {
            // Every decoded point gets -1L as its first argument, because decoded points carry no
            // row of their own. Point order follows the encoded string.
            polyMapPoints.add(new WRoutePoint(-1L, latLngPair.latitude, latLngPair.longitude));
        }

        return polyMapPoints;
    }

    /**
     * Takes a single journey, stores its pulses on the journey as an encoded polyline and
     * removes the associated pulses.
     *
     * @param ctxt
     * @param journeyId
     */
    public static void minimisePulsesToPolyline(Context ctxt, long journeyId) {
        List<LatLng> polyLatLngString = new ArrayList<LatLng>();

        // get list of all pulses to build polyline
        Cursor c = ctxt.getContentResolver().query(Uri.parse(ProviderPulses.getGetPulsesForJourney(ctxt) + "/" + journeyId), TableHelperPulses.AVAILABLE_COLUMNS, null, null, null);

        try {

            // Pulses are read in the order the provider returns them, since no sort order is
            // passed, and that order becomes the point order of the polyline.
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {

                    // Column b is passed as latitude and column c as longitude.
                    polyLatLngString.add(new LatLng(
                            c.getDouble(c.getColumnIndex("b")),
                            c.getDouble(c.getColumnIndex("c"))
                    ));

                    c.moveToNext();
                }
            }

        }
        finally
        {
            c.close();
        }

        // make polyline and store journey
        ContentValues cvStatus = new ContentValues();
        // With no pulses this encodes an empty list and still overwrites column t.
        cvStatus.put("t", PolyUtil.encode(polyLatLngString));

        ctxt.getContentResolver().update(Uri.parse(ProviderJourneys.getJourneyGetById(ctxt) + "/" + journeyId),cvStatus,null,null);

        // remove pulses from db.
        deletePulses(ctxt, journeyId);
    }

    /**
     * Builds and returns a list of ArrayList of subscores for a particular journey.
     *
     * @param ctxt
     * @param journeyId
     * @return
     */
    public static ArrayList<SubScoreKeyValuePair> getSubScores(Context ctxt, long journeyId) {
        ArrayList<SubScoreKeyValuePair> subScores = new ArrayList<SubScoreKeyValuePair>();

        String whereClause;
        // Each row whose c equals journeyId becomes one pair, with a as its int key and b as its
        // double value. The list is empty when there are no rows.
        whereClause = "c = " + journeyId;

        Cursor c = ctxt.getContentResolver().query(ProviderSubScores.getUriGetSubScores(ctxt),TableHelperSubScores.AVAILABLE_COLUMNS,whereClause,null,null);

        try {

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {

                    SubScoreKeyValuePair s = new SubScoreKeyValuePair();
                    s.setKey(c.getInt(c.getColumnIndex("a")));
                    s.setValue(c.getDouble(c.getColumnIndex("b")));

                    subScores.add(s);

                    c.moveToNext();
                }
            }
        }
        finally
        {
            c.close();
        }

        return subScores;
    }

    public static List<Integer> getRequiredSubScoreTypes(Context ctxt) {
        final int[] subScoreTypes = ctxt.getResources().getIntArray(R.array.subscore_types_array);

        // This is a read-only view over the resource array, boxing each value on get. Calls to add
        // or set throw UnsupportedOperationException.
        return new AbstractList<Integer>() {
            @Override
            public int size() {
                return subScoreTypes.length;
            }

            @Override
            public Integer get(int index) {
                return subScoreTypes[index];
            }
        };
    }

    /**
     * Updated the journeys user role
     *
     * @param ctxt
     * @param userRole
     * @param journeyID
     * @param synchronised
     */
    public static void updateJourneyUserRole(Context ctxt, int userRole, long journeyID, boolean synchronised) {
        ContentValues cvStatus = new ContentValues();
        cvStatus.put("z",userRole);
        // The boolean is stored as 1 or 0 in column aa.
        cvStatus.put("aa",synchronised ? 1 : 0);

        ctxt.getContentResolver().update(Uri.parse(ProviderJourneys.getJourneyGetById(ctxt) + "/" + journeyID),cvStatus,null,null);
    }

    public static int getUserIdForJourney(Context ctxt, long journeyId) {
        // Remains -1 when no journey has a equal to journeyId. Only the first matching row is
        // read.
        int userId = -1;

        String[] requiredColumns = {"s"}; // UserId
        String whereClause;
        whereClause = "a = " + journeyId;

        Cursor c = ctxt.getContentResolver().query(ProviderJourneys.getJourneyBase(ctxt),requiredColumns,whereClause,null,null);

        try {

            if (c.moveToFirst()) {
                userId = c.getInt(c.getColumnIndex("s"));
            }
        }
        finally
        {
            c.close();
        }

        return userId;
    }

    /**
     * Takes a list of EventDataObjects and a type and returns a smaller set (array) of SimpleEventObjects
     * of that type, for presentation.
     *
     * @param edos
     * @param brakingOrSpeeding
     * @return
     */

    public static ArrayList<SimpleEventObject> convertEDO2SEOType(ArrayList<EventDataObject> edos, int brakingOrSpeeding) {
        ArrayList<SimpleEventObject> seoArray = new ArrayList<SimpleEventObject>();

        // Create ArrayList of simple event objects for display on graph, keeping only events of the requested type.
        for (EventDataObject eventDataObj : edos) {
            // Only events whose type equals brakingOrSpeeding exactly are kept, in input order.
            // Empty input gives an empty list.
            if (eventDataObj.getEventType() == brakingOrSpeeding) {
                seoArray.add(new SimpleEventObject(eventDataObj.getEventTime(),eventDataObj.getLat(),eventDataObj.getLng(),eventDataObj.getEventLimit(),eventDataObj.getEventActual(),eventDataObj.getEventType()));
            }
        }

        return seoArray;
    }
}
