/*
 * Groups journeys into four lists of JourneyDataObject and hands them back unchanged. The
 * constructor and every setter store the caller's list reference rather than a copy, and each
 * getter returns that same reference. Code that adds to or clears a returned list therefore
 * changes what every other holder of this object sees. Any list may be null, since nothing here
 * checks its arguments.
 */
package com.talvaria.android.vanguard.dataobjects;

import java.util.ArrayList;

public class JourneysDataObject {

    ArrayList<JourneyDataObject> awaitingRoleJourneys;
    ArrayList<JourneyDataObject> pendingJourneys;
    ArrayList<JourneyDataObject> completedJourneys;
    ArrayList<JourneyDataObject> completedAndAdnaJourneys;


    /**
     * All four parameters share one type, so the compiler cannot catch swapped arguments; the
     * order is awaiting-role, pending, completed, then completedAndAdna.
     */
    public JourneysDataObject(ArrayList<JourneyDataObject> awaitingRoleJourneys, ArrayList<JourneyDataObject> pendingJourneys,
                              ArrayList<JourneyDataObject> completedJourneys, ArrayList<JourneyDataObject> completedAndAdnaJourneys) {

        this.awaitingRoleJourneys = awaitingRoleJourneys;
        this.pendingJourneys = pendingJourneys;
        this.completedJourneys = completedJourneys;
        this.completedAndAdnaJourneys = completedAndAdnaJourneys;
    }

    public ArrayList<JourneyDataObject> getAwaitingRoleJourneys() {
        return awaitingRoleJourneys;
    }

    public void setAwaitingRoleJourneys(ArrayList<JourneyDataObject> awaitingRoleJourneys) {
        this.awaitingRoleJourneys = awaitingRoleJourneys;
    }

    public ArrayList<JourneyDataObject> getPendingJourneys() {
        return pendingJourneys;
    }

    public void setPendingJourneys(ArrayList<JourneyDataObject> pendingJourneys) {
        this.pendingJourneys = pendingJourneys;
    }

    public ArrayList<JourneyDataObject> getCompletedJourneys() {
        return completedJourneys;
    }

    public void setCompletedJourneys(ArrayList<JourneyDataObject> completedJourneys) {
        this.completedJourneys = completedJourneys;
    }

    public ArrayList<JourneyDataObject> getCompletedAndAdnaJourneys(){return completedAndAdnaJourneys; }

    public void setCompletedAndAdnaJourneys(ArrayList<JourneyDataObject> completedAndAdnaJourneys){this.completedAndAdnaJourneys = completedAndAdnaJourneys;}
}
