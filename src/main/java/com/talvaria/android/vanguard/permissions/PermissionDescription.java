/*
 * Static catalogue of permission groups: each constant ties an SDK permission type to the Android
 * manifest permission strings it covers, plus string and drawable resource ids for its title,
 * description and icon. Permission objects hold one constant and read its strings for grant checks
 * and requests. The permission screen reads the title, description and icon ids to build its rows.
 * fromPermission maps a single permission string back to its group.
 */
package com.talvaria.android.vanguard.permissions;

import android.Manifest;
import android.content.Context;

import java.util.Arrays;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDPermissionType;
import com.talvaria.android.vanguard.R;

public enum PermissionDescription {

    BLUETOOTH(VGDPermissionType.BLUETOOTH,
            new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
            },
            R.string.permission_BLUETOOTH_title,
            R.string.permission_BLUETOOTH_desc,
            R.drawable.ic_bluetooth_black_48px
    ),

    CAMERA(VGDPermissionType.CAMERA,
            new String[] {
                    Manifest.permission.CAMERA
            },
            R.string.permission_CAMERA_title,
            R.string.permission_CAMERA_desc,
            0
    ),

    CONTACTS( VGDPermissionType.CONTACTS,
            new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.GET_ACCOUNTS
            },
            R.string.permission_CONTACTS_title,
            R.string.permission_CONTACTS_desc,
            R.drawable.ic_contacts_black_48px
    ),

    PHONE(VGDPermissionType.PHONE,
            new String[]{
                    Manifest.permission.READ_PHONE_STATE
            },
            R.string.permission_PHONE_title,
            R.string.permission_PHONE_desc,
            R.drawable.ic_phone_black_48px
    ),

    LOCATION( VGDPermissionType.LOCATION,
            new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            },
            R.string.permission_LOCATION_title,
            R.string.permission_LOCATION_desc,
            R.drawable.ic_navigation_black_48px
    ),

    STORAGE(VGDPermissionType.STORAGE,
            new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            },
            R.string.permission_STORAGE_title,
            R.string.permission_STORAGE_desc,
            R.drawable.ic_sd_storage_black_48px
    ),

    /**
     * No manifest strings, so hasPermission treats this group as granted, and callers leave it out
     * of batch runtime requests.
     */
    NOTIFICATIONS(VGDPermissionType.NOTIFICATIONS,
            new String[]{
            },
            R.string.permission_NOTIFICATON_title,
            R.string.permission_NOTIFICATONS_desc,
            R.drawable.ic_priority_high_black_48px
    ),

    /**
     * Empty array and the same placeholder text for title and description; BACKGROUND below is set
     * up the same way.
     */
    MOTION(VGDPermissionType.MOTION,
            new String[]{
            },
            R.string.permission_na,
            R.string.permission_na,
            R.drawable.ic_sd_storage_black_48px
    ),

    BACKGROUND(VGDPermissionType.BACKGROUND,
            new String[]{
            },
            R.string.permission_na,
            R.string.permission_na,
            R.drawable.ic_sd_storage_black_48px
    );

    VGDPermissionType type;
    /**
     * Manifest permission strings for the group; every declared constant passes an array, though
     * several pass an empty one.
     */
    private String[] permissions;
    private int titleId;
    private int descriptionId;
    private int iconId;

    PermissionDescription(VGDPermissionType type, String[] permissions, int titleId, int descId, int iconId) {
        this.type = type;
        this.permissions = permissions;
        this.titleId = titleId;
        this.descriptionId = descId;
        this.iconId = iconId;
    }

    public VGDPermissionType getType() {
        return type;
    }

    public int getDescriptionId() {
        return descriptionId;
    }

    public String getDescription(Context context) {return context.getString(getDescriptionId());}

    public int getTitleId() {
        return titleId;
    }

    public String getTitle(Context context) {return context.getString(getTitleId());}

    public int getIconId() {
        return iconId;
    }

    /**
     * Returns the stored array itself, so every caller iterates the same instance the constant was
     * built with.
     */
    public String[] getPermissions() { return permissions; }

    /**
     * An overload that takes a Context, not an override, so the enum's plain toString still yields
     * the constant name. It resolves title and description to text and therefore needs a Context
     * that can load these resources.
     */
    public String toString(Context context) {
        return  "Permission{ type=" + getType() +
                ", permission[]='" + Arrays.toString(getPermissions()) + '\'' +
                ", descId="+ getDescription(context) +
                ", titleId="+ getTitle(context) +
                ", iconId="+ getIconId() +
                "}";
    }

    /**
     * Searches the constants in declaration order and their strings, ignoring case. The first
     * match wins, and null means no group lists the string. For example
     * "android.permission.get_accounts" matches CONTACTS, while a constant with an empty array is
     * never returned.
     */
    public static PermissionDescription fromPermission(String permission) {
        for(PermissionDescription permissionDescription : PermissionDescription.values()) {
            for (String testPerm : permissionDescription.getPermissions()) {
                if (testPerm.equalsIgnoreCase(permission)) return permissionDescription;
            }
        }
        return null;
    }

}
