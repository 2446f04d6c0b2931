/*
 * Declares the storage permission entry with the same third base argument as location, contacts
 * and phone; its setting always reads enabled, so enable() changes nothing.
 */
package com.talvaria.android.vanguard.permissions.permissons.dangerous;

import android.content.Context;

import com.talvaria.android.vanguard.permissions.PermissionBase;
import com.talvaria.android.vanguard.permissions.PermissionDescription;

public class StoragePermission extends PermissionBase {
    public StoragePermission(Context context) {
        super(context, PermissionDescription.STORAGE, true);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void enable() {

    }
}
