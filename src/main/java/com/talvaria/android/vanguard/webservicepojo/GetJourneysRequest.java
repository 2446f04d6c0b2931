/*
 * Request body for fetching journeys, adding filters to the GenericUserRequest fields. The request
 * type selects retrieve or sync through the two constants, and the other fields narrow the result
 * by count, age, explicit ids, excluded ids and sub-score types. returnPulses asks for pulse data
 * in the reply.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class GetJourneysRequest extends GenericUserRequest {

    /**
     * Values for journeysRequestType; the field is a primitive int, so it is 0, matching neither
     * constant, until set.
     */
    public static final int JOURNEYS_REQUEST_TYPE_RETRIEVE = 1;
    public static final int JOURNEYS_REQUEST_TYPE_SYNC = 2;

    @Expose
    private int journeysRequestType;
    /**
     * Boxed Integers, so these stay null when unset, unlike the int request type.
     */
    @Expose
    private Integer maxResults;
    @Expose
    private Integer maxAgeDays;
    /**
     * The three lists start empty, so an unset filter is sent as an empty list unless a setter
     * replaces it.
     */
    @Expose
    private List<Long> requestedPhoneJourneyIds = new ArrayList<Long>();
    @Expose
    private List<Long> excludePhoneJourneyIds = new ArrayList<Long>();
    @Expose
    private List<Integer> subScoreTypes = new ArrayList<Integer>();
    /**
     * Defaults to false, so pulses are not requested unless setReturnPulses(true) is called.
     */
    @Expose
    private boolean returnPulses;

    public List<Long> getExcludePhoneJourneyIds() {
        return excludePhoneJourneyIds;
    }

    public void setExcludePhoneJourneyIds(List<Long> excludePhoneJourneyIds) {
        this.excludePhoneJourneyIds = excludePhoneJourneyIds;
    }

    public int getJourneysRequestType() {
        return journeysRequestType;
    }

    public void setJourneysRequestType(int type) {
        journeysRequestType = type;
    }

    public Integer getMaxAgeDays() {
        return maxAgeDays;
    }

    public void setMaxAgeDays(Integer maxAgeDays) {
        this.maxAgeDays = maxAgeDays;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(Integer maxResults) {
        this.maxResults = maxResults;
    }

    public List<Long> getRequestedPhoneJourneyIds() {
        return requestedPhoneJourneyIds;
    }

    public void setRequestedPhoneJourneyIds(List<Long> requestedPhoneJourneyIds) {
        this.requestedPhoneJourneyIds = requestedPhoneJourneyIds;
    }

    public boolean isReturnPulses() {return returnPulses;}

    public void setReturnPulses(boolean returnPulses) {this.returnPulses = returnPulses;}

    public List<Integer> getSubScoreTypes() {
        return subScoreTypes;
    }

    public void setSubScoreTypes(List<Integer> subScoreTypes) {
        this.subScoreTypes = subScoreTypes;
    }
}
