/*
 * Fixed list of permission group objects that the Permissions registry starts from, built new for
 * the given Context on each construction. The order of the add calls sets the order of the
 * registry and of the rows on the permission screen. Permissions then drops each group whose
 * isAvailable check fails.
 */
package com.talvaria.android.vanguard.permissions;

import android.content.Context;

import com.talvaria.android.vanguard.permissions.permissons.dangerous.ContactsPermission;
import com.talvaria.android.vanguard.permissions.permissons.dangerous.LocationPermission;
import com.talvaria.android.vanguard.permissions.permissons.dangerous.PhonePermission;
import com.talvaria.android.vanguard.permissions.permissons.dangerous.StoragePermission;
import com.talvaria.android.vanguard.permissions.permissons.safe.BackgroundPermission;
import com.talvaria.android.vanguard.permissions.permissons.safe.MotionPermission;
import com.talvaria.android.vanguard.permissions.permissons.toggle.BluetoothPermission;

import java.util.ArrayList;

public class PermissionsDefined extends ArrayList<PermissionBase> {

    public PermissionsDefined(Context context) {
        add(new ContactsPermission(context) );
        add(new LocationPermission(context) );
        add(new PhonePermission(context) );
        add(new StoragePermission(context) );

        add(new BackgroundPermission(context));
        add(new MotionPermission(context));

        add(new BluetoothPermission(context) );
    }

}
