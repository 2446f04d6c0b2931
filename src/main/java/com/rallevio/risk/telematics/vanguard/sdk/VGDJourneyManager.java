package com.rallevio.risk.telematics.vanguard.sdk;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDJourneyManager;
import com.talvaria.android.vanguard.autostart.AutoStartUtils;
import com.talvaria.android.vanguard.dal.DalJourney;
import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;
import com.talvaria.android.vanguard.journeys.ServiceRecordJourney;
import com.talvaria.android.vanguard.settings.SettingsUtils;

import java.util.Date;
import java.util.List;

/**
 * Class used to manipulate journey data or modify recording states
 */
public class VGDJourneyManager implements IVGDJourneyManager {

    /**
     * Used for settings, alarms, recording control and journey lookups. Set once by the
     * constructor.
     */
    private Context context = null;

    public VGDJourneyManager(final Context context) {
        this.context = context;
    }

    /**
     * Is the SDK currently recording a Journey?
     */
    @Override
    public boolean isRecording() {
        // Reads static state of the recording service, so every manager instance gets the same
        // answer.
        return ServiceRecordJourney.isRecording();
    }

    /**
     * Stop any current recordings from automatically resuming or starting recording until the snooze period elapses
     *
     * @param seconds The time period in seconds the auto start should be snoozed for before being able to start recording
     */
    @Override
    public void stopRecordingJourneyAutostartTimeout(final long seconds) {
        // Calculate the snooze release time
        final long snoozeTime = System.currentTimeMillis() + seconds * 1000;
        // Seconds become milliseconds added to the wall clock. For example, 600 seconds requested
        // at time t gives a release time of t + 600,000 ms. Zero or negative seconds give a
        // release time at or before now.
        SettingsUtils.setAutostartSnoozeTime(context, snoozeTime);

        // Set the wake up alarm for the snooze period
        AutoStartUtils.setAutostartSnoozeWakeupAlarm(context);

        // Stop any current recording
        if (this.isRecording()) {
            // Runs only while recording, and after the snooze time and alarm are already stored.
            // The stop is recorded as a manual stop.
            ServiceRecordJourney.stopRecording(context, VGDJourneyStopType.MANUAL, true, true, false, false);
        }
    }

    /**
     * Get the current journey being recorded. Or null if not recording one.
     *
     * @return The currently recorded journey, or null if none is being currently recorded
     */
    @Override
    public VGDJourney getCurrentJourney() {
        // -1 marks that no journey is being recorded.
        final long journeyId = ServiceRecordJourney.getCurrentJourneyID();
        if (journeyId != -1) {
            // Loads the stored copy of the current journey and converts it. The scalar fields of
            // the result are a snapshot taken at this call.
            JourneyDataObject jdo = DalJourney.getJourney(context, journeyId);
            return VGDJourney.from(jdo);
        }
        return null;
    }

    /**
     * Get the journey with the given ID. Not available yet: always throws a {@link RuntimeException}
     *
     * @param journey_id The ID of the journey to fetch
     */
    @Override
    public VGDJourney getJourneyWithID(final long journey_id) {
        throw new RuntimeException("Method not available yet");
    }

    /**
     * Get the latest journey. Not available yet: always throws a {@link RuntimeException}
     */
    @Override
    public VGDJourney getLatestJourney() {
        throw new RuntimeException("Method not available yet");
    }

    /**
     * Get the earliest journey. Not available yet: always throws a {@link RuntimeException}
     */
    @Override
    public VGDJourney getEarliestJourney() {
        throw new RuntimeException("Method not available yet");
    }

    /**
     * Get the total number of journeys recorded. Not available yet: always throws a {@link RuntimeException}
     */
    @Override
    public int getTotalJourneysRecorded() {
        throw new RuntimeException("Method not available yet");
    }

    /**
     * Get the total number of journeys recorded with the specified status. Not available yet: always throws a {@link RuntimeException}
     *
     * @param status The journey status to search for, see {@link VGDJourneyStatus}
     */
    @Override
    public int getTotalJourneysRecordedByStatus(VGDJourneyStatus status){
        throw new RuntimeException("Method not available yet");
    }

    /**
     * Fetches a paged list of journeys. Not available yet: always throws a {@link RuntimeException}
     *
     * @param page The page of results to return
     * @param maxRecords The maximum number of records to return for this query
     * @param statuses Status types to search for - filters out all others
     */
    @Override
    public List<VGDJourney> fetchPageWithStatuses(int page, int maxRecords, List<VGDJourneyStatus> statuses, boolean pinAdna){
        throw new RuntimeException("Method not available yet");
    }

    /**
     * Fetches a list of journeys within a date range. Not available yet: always throws a {@link RuntimeException}
     *
     * @param maxRecords The maximum number of records to return for this query
     * @param startDate The start of the date range
     * @param endDate The end of the date range
     * @param statuses Status types to search for - filters out all others
     */
    @Override
    public List<VGDJourney> fetchWithMaxRecordsWithStatuses(int maxRecords, Date startDate, Date endDate, List<VGDJourneyStatus> statuses, boolean pinAdna){
        throw new RuntimeException("Method not available yet");
    }
}
