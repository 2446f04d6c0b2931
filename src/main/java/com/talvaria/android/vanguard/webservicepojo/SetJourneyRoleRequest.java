package com.talvaria.android.vanguard.webservicepojo;

/**
 * Tells the service which role the user had in a journey.
 */
public class SetJourneyRoleRequest extends GenericUserRequest {

    private long phoneJourneyId;
    private int journeyUserRole;

    public void setPhoneJourneyId(long phoneJourneyId) {
        this.phoneJourneyId = phoneJourneyId;
    }

    public void setJourneyUserRole(int journeyUserRole) {
        this.journeyUserRole = journeyUserRole;
    }
}
