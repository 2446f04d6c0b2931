/*
 * Queries the recorded journeys: whether one is recording, single journeys by current, latest,
 * earliest or ID, and totals overall or per VGDJourneyStatus. Lists come filtered by statuses,
 * either one page at a time or capped to a date range. It also takes an autostart stop timeout in
 * seconds.
 */
package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney;
import com.rallevio.risk.telematics.vanguard.sdk.VGDJourneyStatus;

import java.util.Date;
import java.util.List;

public interface IVGDJourneyManager {
    boolean isRecording();

    void stopRecordingJourneyAutostartTimeout(long seconds);

    VGDJourney getCurrentJourney();

    VGDJourney getJourneyWithID(long journeyId);

    VGDJourney getLatestJourney();

    VGDJourney getEarliestJourney();

    int getTotalJourneysRecorded();

    int getTotalJourneysRecordedByStatus(VGDJourneyStatus status);

    List<VGDJourney> fetchPageWithStatuses(int page, int maxRecords, List<VGDJourneyStatus> statuses, boolean pinAdna);

    List<VGDJourney> fetchWithMaxRecordsWithStatuses(int maxRecords, Date startDate, Date endDate, List<VGDJourneyStatus> statuses, boolean pinAdna);
}
