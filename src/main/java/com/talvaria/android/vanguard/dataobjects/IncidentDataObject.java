package com.talvaria.android.vanguard.dataobjects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One row of the incident table. A latitude or longitude of 255 means no position was stored.
 */
@Getter
@Setter
@NoArgsConstructor
public class IncidentDataObject {

    private long id;
    private int status;
    private String customerName;
    private String customerContact;
    private String notes;
    private double latitude;
    private double longitude;
    private String incidentTimeLocal;
    private long incidentTimeNotified;
    private int incidentType;
    private long lastProcessTime;

}
