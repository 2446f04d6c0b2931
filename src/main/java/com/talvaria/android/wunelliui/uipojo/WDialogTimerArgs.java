/*
 * Mutable holder for one timer's start time, end time and weekday flags; Lombok generates a getter
 * and a setter for every field.
 */
package com.talvaria.android.wunelliui.uipojo;

import lombok.Getter;
import lombok.Setter;

/**
 * Values of one autostart timer, passed to and from WDialogAutostartTimer.
 */
@Getter
@Setter
public class WDialogTimerArgs {

    private int dbId;
    /**
     * Hours and minutes are separate ints, and nothing here checks their range.
     */
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;
    private boolean monday;
    private boolean tuesday;
    private boolean wednesday;
    private boolean thursday;
    private boolean friday;
    private boolean saturday;
    private boolean sunday;
}
