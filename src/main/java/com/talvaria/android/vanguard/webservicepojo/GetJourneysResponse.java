package com.talvaria.android.vanguard.webservicepojo;

import java.util.List;

/**
 * Journeys returned by the journey query and by a journey upload.
 */
public class GetJourneysResponse extends GenericResponse {

    private List<Journey> journeys;

    public List<Journey> getJourneys() {
        return journeys;
    }
}
