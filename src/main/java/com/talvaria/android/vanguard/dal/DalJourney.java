/*
 * Assembles one journey's details from the app's content providers in two ways. The instance path
 * starts with getJourney(long, ...), which resets the per-part flags, creates a fresh
 * JourneyDataObject and restarts one LoaderManager loader per requested part. onCreateLoader
 * builds the matching CursorLoader, onLoadFinished copies each delivered cursor into the shared
 * journey object and marks that part loaded, and checkResultCompletion hands the object to the
 * listener once every requested part has arrived. The static getJourney(Context, long) instead
 * runs blocking ContentResolver queries for the journey row, phone activity counts and pulses, and
 * returns the filled object.
 */
package com.talvaria.android.vanguard.dal;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.dataobjects.EventDataObject;
import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;
import com.talvaria.android.vanguard.dataobjects.PulseDataObject;
import com.talvaria.android.vanguard.journeys.JourneyUtils;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.sqlite.ProviderBadges;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.sqlite.ProviderPulses;
import com.talvaria.android.vanguard.sqlite.TableHelperEvents;
import com.talvaria.android.vanguard.sqlite.TableHelperJourneys;
import com.talvaria.android.vanguard.sqlite.TableHelperPulses;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.ArrayList;

public class DalJourney implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Used both to reach the support LoaderManager and as the Context for loaders and
     * JourneyUtils; onLoadFinished and checkResultCompletion skip their work when it is null.
     */
    FragmentActivity context;
    IDalJourneyListener listener;

    /**
     * Replaced on every getJourney call; loader callbacks write into whichever instance is current
     * when they run.
     */
    JourneyDataObject journey;

    /**
     * Read by onCreateLoader to build each filter or URI, so it must be set before any loader is
     * restarted, which getJourney does first.
     */
    private long journeyId;
    /**
     * The fetch flags record which parts the current request asked for; the loaded flags below
     * record which have arrived, and checkResultCompletion compares them pair by pair.
     */
    private boolean fetchEvents = false;
    private boolean fetchSpeed = false;
    private boolean fetchJourney = false;
    private boolean fetchBadges = false;
    private boolean eventsLoaded = false;
    private boolean speedLoaded = false;
    private boolean journeyLoaded = false;
    private boolean badgesLoaded = false;

    public DalJourney(FragmentActivity postedContext, IDalJourneyListener postedListener) {

        context = postedContext;
        listener = postedListener;

    }

    /**
     * Example: fetchEvents and fetchJourney true, the rest false, restarts loaders 2 and 4 only,
     * and the listener is called after both have delivered. If every flag is false no loader
     * starts and nothing here calls the listener.
     */
    public void getJourney(long journeyId, boolean fetchEvents, boolean fetchSpeed, boolean fetchJourney,
                           boolean fetchBadges) {
        this.journeyId = journeyId;
        this.fetchEvents = fetchEvents;
        this.fetchSpeed = fetchSpeed;
        this.fetchJourney = fetchJourney;
        this.fetchBadges = fetchBadges;

        // Cleared before any loader is restarted so flags left over from an earlier request cannot
        // make this one look complete.
        eventsLoaded = false;
        speedLoaded = false;
        journeyLoaded = false;
        badgesLoaded = false;

        journey = new JourneyDataObject();

        if (this.fetchEvents) {
            // restartLoader discards any existing loader with this id and builds a new one through
            // onCreateLoader, so a repeated request reloads with the new journeyId.
            context.getSupportLoaderManager().restartLoader(2, null, this);
        }
        if (this.fetchSpeed) {
            context.getSupportLoaderManager().restartLoader(3, null, this);
        }
        if (this.fetchJourney) {
            context.getSupportLoaderManager().restartLoader(4, null, this);
        }
        if (this.fetchBadges) {
            context.getSupportLoaderManager().restartLoader(5, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader cl = null;

        switch (id) {
            case 2: {
                // Events are selected by column a equal to the journey id; journeyId is a long, so
                // the concatenation yields a plain numeric literal.
                String where = "a=" + journeyId;

                cl = new CursorLoader(context,
                        ContentProviderVanguard.CONTENT_URI_EVENTS, TableHelperEvents.AVAILABLE_COLUMNS, where,
                        null, null);
                break;
            }
            case 3: {
                // The journey id is appended as the last path segment of the provider's
                // average-speed URI; with a null projection the provider picks the columns, and
                // onLoadFinished reads only the first one.
                Uri loadUri = Uri.parse(ProviderPulses.getGetAvgSpeed(context) + "/" + journeyId);
                cl = new CursorLoader(context, loadUri, null, null, null, null);
                break;
            }
            case 4: {
                Uri loadUri = Uri.parse(ProviderJourneys.getJourneyGetById(context) + "/" + journeyId);

                // Exactly the eleven columns read in case 4 of onLoadFinished; a column read there
                // but left out here would not be found by getColumnIndex.
                String[] columns = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "t", "z"};

                cl = new CursorLoader(context, loadUri, columns, null, null, null);
                break;
            }
            case 5: {
                Uri loadUri = Uri.parse(ProviderBadges.getBadgeGetByJourneyId(context) + "/" + journeyId);

                // Only the row count of this cursor is used, as the badge count.
                cl = new CursorLoader(context, loadUri, null, null, null, null);
                break;
            }
        }

        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (context != null) {
            switch (loader.getId()) {
                case 2: {
                    ArrayList<EventDataObject> events = new ArrayList<>();

                    // An empty or null cursor still leads to setEvents with an empty list below,
                    // so the journey's events are set rather than left untouched.
                    if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                        while (!data.isAfterLast()) {
                            // Column indexes are looked up by name for every row, so the
                            // provider's column order does not matter.
                            long timeStamp = data.getLong(data.getColumnIndex("e"));
                            double speed = data.getDouble(data.getColumnIndex("c"));
                            double accuracy = data.getDouble(data.getColumnIndex("d"));
                            double latitude = data.getDouble(data.getColumnIndex("g"));
                            double longitude = data.getDouble(data.getColumnIndex("h"));

                            int eventType = data.getInt(data.getColumnIndex("b"));

                            EventDataObject event = new EventDataObject(timeStamp, speed, accuracy, latitude, longitude,
                                    eventType);

                            events.add(event);

                            data.moveToNext();
                        }
                    }

                    journey.setEvents(events);

                    eventsLoaded = true;
                    break;
                }
                case 3: {
                    if (data != null && data.moveToFirst()) {
                        // Takes the first column of the first row; with no row the speed keeps its
                        // default.
                        journey.setSpeed(data.getFloat(0));
                    }

                    speedLoaded = true;
                    break;
                }
                case 4: {
                    // With no row the journey keeps its defaults but is still marked loaded.
                    if (data != null && data.moveToFirst()) {
                        journey.setJourneyId(data.getLong(data.getColumnIndex("a")));
                        journey.setStartLocality(
                                data.getString(data.getColumnIndex("d")));
                        journey.setEndLocality(
                                data.getString(data.getColumnIndex("g")));
                        journey.setStartTime(
                                data.getLong(data.getColumnIndex("b")));
                        journey.setStartTimeZone(
                                data.getString(data.getColumnIndex("c")));
                        journey.setEndTime(data.getLong(data.getColumnIndex("e")));
                        journey.setEndTimeZone(
                                data.getString(data.getColumnIndex("f")));
                        journey.setJourneyTime(
                                data.getLong(data.getColumnIndex("h")));
                        journey.setJourneyDistance(
                                data.getDouble(data.getColumnIndex("i")));
                        journey.setPolyline(data.getString(data.getColumnIndex("t")));
                        // Depends on the polyline set on the line above, since it reads it back
                        // through getPolyline.
                        journey.setRoutePoints(JourneyUtils.convertPolylineToRoutePoints(journey.getPolyline()));
                        journey.setJourneyRole(data.getInt(data.getColumnIndex("z")));
                        // Uses the id set at the start of this block, so setJourneyId must stay
                        // before this call.
                        journey.setSubScores(JourneyUtils.getSubScores(context,journey.getJourneyId()));
                    }
                    journeyLoaded = true;
                    break;
                }
                case 5: {
                    if (data != null) {
                        // A null cursor leaves the badge count at its default.
                        journey.setBadgeCount(data.getCount());
                    }
                    badgesLoaded = true;
                    break;
                }
            }
        }

        checkResultCompletion();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public void checkResultCompletion() {
        synchronized (this) {
            // A part blocks completion only if it was requested and has not arrived. Example:
            // fetchSpeed true and speedLoaded false gives false. With no part requested the result
            // is true, and every later delivery while complete calls the listener again with the
            // same object.
            boolean complete = !((fetchEvents && !eventsLoaded) || (fetchSpeed && !speedLoaded) || (fetchJourney && !journeyLoaded) || (fetchBadges && !badgesLoaded));
            if (complete) {
                if (listener != null && context != null) {
                    listener.onJourneyReceived(journey);
                }
            }
        }
    }

    public interface IDalJourneyListener {
        void onJourneyReceived(JourneyDataObject journey);
    }

    /**
     * Runs three blocking queries on the calling thread, each cursor closed in a finally block.
     * The journey id comes from the parameter, so it is set even when no journey row is found.
     */
    public static JourneyDataObject getJourney(Context context, long journeyId) {
        JourneyDataObject journey = new JourneyDataObject();
        journey.setJourneyId(journeyId);

        // journey
        Uri loadUri = Uri.parse(ProviderJourneys.getJourneyGetById(context) + "/" + journeyId);

        Cursor cursor = context.getContentResolver().query(loadUri,
                TableHelperJourneys.AVAILABLE_COLUMNS, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Fields are read only from the first row; a missing row leaves them at their
                    // defaults.
                    journey.setStartTime(cursor.getLong(cursor.getColumnIndex("b")));
                    journey.setStartTimeZone(
                            cursor.getString(cursor.getColumnIndex("c")));
                    journey.setStartLocality(
                            cursor.getString(cursor.getColumnIndex("d")));
                    journey.setEndTime(cursor.getLong(cursor.getColumnIndex("e")));
                    journey.setEndTimeZone(
                            cursor.getString(cursor.getColumnIndex("f")));
                    journey.setEndLocality(
                            cursor.getString(cursor.getColumnIndex("g")));
                    journey.setJourneyTime(
                            cursor.getLong(cursor.getColumnIndex("h")));
                    journey.setJourneyDistance(
                            cursor.getDouble(cursor.getColumnIndex("i")));
                    journey.setJourneyStatus(cursor.getInt(cursor.getColumnIndex("j")));
                    journey.setJourneyViewed(
                            cursor.getInt(cursor.getColumnIndex("k")) == 1);
                    journey.setAttemptTime(cursor.getLong(cursor.getColumnIndex("l")));
                    journey.setRecordStartType(
                            cursor.getInt(cursor.getColumnIndex("ab")));
                    journey.setRecordStopType(
                            cursor.getInt(cursor.getColumnIndex("ac")));

                    // Read again so the stored value can be remapped below.
                    int recordStopType = cursor.getInt(
                            cursor.getColumnIndex("ac"));

                    journey.setJourneyRole(cursor.getInt(cursor.getColumnIndex("z")));
                    journey.setJourneyRoleSynced(
                            cursor.getInt(cursor.getColumnIndex("aa")) == 1);

                    if (recordStopType == 0) {
                        // a stored stop type of 0 is reported as 3
                        journey.setRecordStopType(3);
                    } else {
                        journey.setRecordStopType(recordStopType);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        // phone activity
        String[] columns = {"b", "c"};

        // Phone activity is selected by column a equal to the journey id.
        String where = "a = " + journeyId;

        cursor = context.getContentResolver().query(ContentProviderVanguard.CONTENT_URI_PHONE_ACTIVITY, columns, where,
                null, null);

        // Both counts stay 0 when the cursor is null or has no row.
        int callsMade = 0;
        int callsReceived = 0;

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Column c feeds the calls-made count and column b the calls-received count;
                    // only the first row is read.
                    callsMade = cursor.getInt(cursor.getColumnIndex("c"));
                    callsReceived =
                            cursor.getInt(cursor.getColumnIndex("b"));
                }
            } finally {
                cursor.close();
            }
        }

        journey.setPhoneCallsReceived(callsReceived);
        journey.setPhoneCallsMade(callsMade);

        // pulses
        ArrayList<PulseDataObject> pulses = new ArrayList<>();

        loadUri = Uri.parse(ProviderPulses.getGetPulsesForJourney(context) + "/" + journeyId);
        cursor = context.getContentResolver().query(
                loadUri, TableHelperPulses.AVAILABLE_COLUMNS, null, null, null);

        // The label this app's own pulses are matched against: package name, " - ", then the
        // APP_NAME setting.
        String ours = context.getPackageName() + " - " + SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME);
        // Each pulse's current_app code is an index into this list: "ScreenOff" sits at 0 and this
        // app's label at 1, and other apps are appended as first met. Example: apps X, Y, X after
        // those two give codes 2, 3 and 2.
        ArrayList<String> appKeys = new ArrayList<>();
        appKeys.add("ScreenOff");
        appKeys.add(ours);

        // once a pulse has current app "-1", all following pulses get -1 as well
        boolean hasJourneyEnded = false;

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {

                    while (!cursor.isAfterLast()) {
                        PulseDataObject pulse = new PulseDataObject();

                        pulse.setPulseId(cursor.getLong(cursor.getColumnIndex("_id")));
                        pulse.setLatitude(cursor.getDouble(cursor.getColumnIndex("b")));
                        pulse.setLongitude(
                                cursor.getDouble(cursor.getColumnIndex("c")));
                        pulse.setDateCreatedEpochUTC(
                                cursor.getLong(cursor.getColumnIndex("d")));
                        pulse.setDateCreatedLocal(
                                cursor.getString(cursor.getColumnIndex("e")));
                        pulse.setTimeZone(cursor.getString(cursor.getColumnIndex("f")));
                        pulse.setSpeed(cursor.getDouble(cursor.getColumnIndex("g")));
                        pulse.setHeading(cursor.getDouble(cursor.getColumnIndex("h")));
                        pulse.setHorizontal_accuracy(
                                cursor.getInt(cursor.getColumnIndex("i")));
                        pulse.setAltitude(
                                cursor.getDouble(cursor.getColumnIndex("j")));
                        pulse.setBattery_level(
                                cursor.getInt(cursor.getColumnIndex("k")));
                        pulse.setBattery_charging_state(
                                cursor.getInt(cursor.getColumnIndex("l")));
                        pulse.setBattery_charging_type(
                                cursor.getInt(cursor.getColumnIndex("m")));
                        pulse.setBattery_health(
                                cursor.getInt(cursor.getColumnIndex("n")));
                        pulse.setScreen_on(cursor.getInt(cursor.getColumnIndex("o")));
                        pulse.setCall_state(cursor.getInt(cursor.getColumnIndex("p")));
                        pulse.setAccessory_connected(
                                cursor.getInt(cursor.getColumnIndex("q")));

                        if (hasJourneyEnded) {
                            pulse.setCurrent_app(-1);
                        } else {
                            // Once the end marker has been seen this column is no longer read.
                            String app = cursor.getString(cursor.getColumnIndex("t"));

                            if (StringUtils.isNullOrWhiteSpace(app)) {
                                pulse.setCurrent_app(0);
                            } else if (app.equals("-1")) {
                                hasJourneyEnded = true;
                                pulse.setCurrent_app(-1);
                            } else if (app.equals(ours)) {
                                pulse.setCurrent_app(1);
                            } else {
                                if (appKeys.contains(app)) {
                                    pulse.setCurrent_app(appKeys.indexOf(app));
                                } else {
                                    // The code is the size taken before the add, which equals the
                                    // new entry's index once it is added.
                                    pulse.setCurrent_app(appKeys.size());
                                    appKeys.add(app);
                                }
                            }
                        }

                        pulses.add(pulse);

                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }

        // The app key list is attached whether or not a "-1" marker was seen, so the codes of the
        // pulses before it still name their apps.
        journey.setAppKeys(appKeys);

        journey.setPulses(pulses);

        return journey;
    }

}
