/*
 * Declares the phone permission entry with no separate device setting behind it: isEnabled always
 * answers true and enable() leaves everything as it is.
 */
package com.talvaria.android.vanguard.permissions.permissons.dangerous;

import android.content.Context;

import com.talvaria.android.vanguard.permissions.PermissionBase;
import com.talvaria.android.vanguard.permissions.PermissionDescription;

public class PhonePermission extends PermissionBase {
    public PhonePermission(Context context) {
        super(context, PermissionDescription.PHONE, true);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void enable() {

    }
}
