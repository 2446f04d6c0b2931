/*
 * Describes one permission by its VGDPermissionType, with checks for grant and enabled state and
 * calls to enable it or request it from an Activity.
 */
package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import android.app.Activity;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDPermissionType;

public interface IVGDPermission {
    VGDPermissionType getPermissionType();
    boolean hasPermission();
    boolean isEnabled();
    void enable();
    void askPermission(Activity activity, int requestCode);
}
