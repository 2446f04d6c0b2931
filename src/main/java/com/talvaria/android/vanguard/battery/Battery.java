package com.talvaria.android.vanguard.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * This code is used to determine if the device is charging, its charge type, and the percentage battery level.
 */
public class Battery {
    /**
     * Returns the BatteryChargeType.
     */
    public ChargeType getChargeType() {
        return chargeType;
    }

    /**
     * The charge type of the battery.
     */
    public enum ChargeType{
        none,
        usb,
        ac,
        wireless;
    }

    /**
     * Stays none unless the status below is charging, so a plugged-in but full battery also
     * reports none.
     */
    private ChargeType chargeType = ChargeType.none;

    /**
     * Returns the percentage battery level.
     */
    public float getPercentage(){
        return percentage;
    }

    private float percentage = 0f;

    /**
     * Constructor used to determine battery state.
     * @param context The Context.
     */
    public Battery(Context context){
        // Reads the sticky ACTION_BATTERY_CHANGED broadcast without registering a receiver.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fraction of the scale times 100, e.g. level 45 of scale 100 gives 0.45, then 45.0; if
        // both extras are missing, -1 / -1 yields 100.
        percentage = level / (float)scale;

        percentage *= 100f;

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // Plug type is only examined while charging; every other status leaves chargeType at none.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            // How are we charging?

            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            switch (chargePlug){
                case BatteryManager.BATTERY_PLUGGED_USB: {
                    chargeType = ChargeType.usb;
                }break;
                case BatteryManager.BATTERY_PLUGGED_AC: {
                    chargeType = ChargeType.ac;
                }break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS: {
                    chargeType = ChargeType.wireless;
                }break;
                // Any unmapped plug value, including -1 when the extra is absent, maps to none.
                default: {
                    chargeType = ChargeType.none;
                }
            }
        }
    }
}
