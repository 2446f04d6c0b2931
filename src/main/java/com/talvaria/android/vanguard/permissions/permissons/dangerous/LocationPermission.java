/*
 * Ties the location permission entry to the device's GPS setting: it reads enabled only while GPS
 * is on, as judged by LocationUtils, and to enable it, sends the user to the system location
 * settings screen.
 */
package com.talvaria.android.vanguard.permissions.permissons.dangerous;

import android.content.Context;
import android.content.Intent;

import com.talvaria.android.vanguard.permissions.PermissionBase;
import com.talvaria.android.vanguard.permissions.PermissionDescription;
import com.talvaria.android.wunelliutilities.LocationUtils;

public class LocationPermission extends PermissionBase {
    public LocationPermission(Context context) {
        super(context, PermissionDescription.LOCATION, true);
    }

    @Override
    public boolean isEnabled() {
        return LocationUtils.isGpsEnabled(context);
    }

    @Override
    public void enable() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The user switches GPS on there and no result comes back, so isEnabled has to be read
        // again afterwards.
        context.startActivity(intent);
    }
}
