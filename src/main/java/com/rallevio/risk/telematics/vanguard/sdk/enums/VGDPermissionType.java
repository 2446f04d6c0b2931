/*
 * Lists the permission kinds an IVGDPermission reports through getPermissionType.
 */
package com.rallevio.risk.telematics.vanguard.sdk.enums;

public enum VGDPermissionType {
    LOCATION,
    MOTION,
    NOTIFICATIONS,
    BACKGROUND,
    CONTACTS,
    PHONE,
    CAMERA,
    STORAGE,
    BLUETOOTH
}
