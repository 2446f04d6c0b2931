/*
 * Declares the contacts permission entry as one whose setting is never off: isEnabled always
 * answers true and enable() has nothing to switch on.
 */
package com.talvaria.android.vanguard.permissions.permissons.dangerous;

import android.content.Context;

import com.talvaria.android.vanguard.permissions.PermissionBase;
import com.talvaria.android.vanguard.permissions.PermissionDescription;

public class ContactsPermission extends PermissionBase {
    public ContactsPermission(Context context) {
        super(context, PermissionDescription.CONTACTS, true);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void enable() {

    }
}
