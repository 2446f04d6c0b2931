package com.talvaria.android.vanguard.webservicepojo;

/**
 * Reply to an invalid journey report.
 */
public class InvalidJourneyResponse extends GenericResponse {
}
