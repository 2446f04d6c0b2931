/*
 * Plain holder for one event alert's ids, coordinates, status, type, times, user, criteria text
 * and interaction value; Lombok's all-argument constructor takes these in declaration order.
 */
package com.talvaria.android.vanguard.dataobjects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class EventAlertDataObject {

    private long id;
    private long journeyId;
    private double latitude;
    private double longitude;
    private int status;
    private String eventAlertTimeLocal;
    private int eventAlertType;
    private long lastProcessTime;
    private int userId;
    private String eventAlertCriteria;
    private double maxForceGPS;
    private int userAppInteraction;

}
