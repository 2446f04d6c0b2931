/*
 * Declares the motion entry as a fixed, always satisfied permission: hasPermission, isEnabled and
 * isAvailable each return true, and enable() changes nothing, so no prompt or setting is involved.
 */
package com.talvaria.android.vanguard.permissions.permissons.safe;

import android.content.Context;

import com.talvaria.android.vanguard.permissions.PermissionBase;
import com.talvaria.android.vanguard.permissions.PermissionDescription;

public class MotionPermission extends PermissionBase {
    public MotionPermission(Context context) {
        super(context, PermissionDescription.MOTION, false);
    }

    @Override
    public boolean hasPermission() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void enable() {

    }

    @Override
    protected boolean isAvailable() {


        return true;
    }
}
