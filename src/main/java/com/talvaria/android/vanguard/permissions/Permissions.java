/*
 * Process-wide registry of the permission groups this app declares in its manifest, built once
 * from PermissionsDefined and kept in a lazily created singleton. Every static helper goes through
 * getInstance, so the Context passed on the very first call is the one kept for all later checks.
 * Callers use hasAllPermissions or either check method to decide whether permissions are complete,
 * and both check methods also show or cancel the permission notification. The permission screen
 * reads the base list to build its rows.
 */
package com.talvaria.android.vanguard.permissions;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDPermissionType;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDPermission;
import com.talvaria.android.vanguard.notifications.PermissionsNotification;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.util.ArrayList;
import java.util.List;

public class Permissions {

    private static Permissions instance;

    private List<PermissionBase> basePermissions = new ArrayList<PermissionBase>();
    private Context context;

    /**
     * Keeps only groups for which isAvailable is true, so groups absent from the manifest are
     * never checked or shown.
     */
    private Permissions(final Context context) {
        this.context = context;
        PermissionsDefined permissionsDefined = new PermissionsDefined(context);
        for (PermissionBase permissionBase : permissionsDefined) {
            if (permissionBase.isAvailable()) {
                basePermissions.add(permissionBase);
            }
        }
    }

    public static Permissions getInstance(final Context context) {
        if (instance == null) {
            instance = new Permissions(context);
        }
        return instance;
    }

    public IVGDPermission[] getPermissions() {
        return basePermissions.toArray(new IVGDPermission[0]);
    }
    public static IVGDPermission[] getPermissions(Context context) {
        return getInstance(context).getPermissions();
    }

    /**
     * Returns the live list, not a copy, so any change a caller makes shows up in every later
     * check.
     */
    public List<PermissionBase> getBasePermissions() {
        return basePermissions;
    }
    public static List<PermissionBase> getBasePermissions(Context context) {
        return getInstance(context).getBasePermissions();
    }

    public static List<PermissionBase> getDisabledBasePermissions(Context context) {
        List<PermissionBase> disabledPermissions = new ArrayList<PermissionBase>();
        IVGDPermission[] permissionBases = getInstance(context).getPermissions();
        for (IVGDPermission permission : permissionBases )  {
            // The cast holds because the array is built from basePermissions, which contains only
            // PermissionBase objects.
            PermissionBase permissionBase = (PermissionBase) permission;
            if (!permissionBase.isEnabled()) disabledPermissions.add(permissionBase);
        }
        return disabledPermissions;
    }

    public static boolean hasAllPermissions(Context context) {
        boolean hasPermissions = true;
        // Each group must be both granted and enabled, including groups not listed on the screen.
        // The loop stops at the first failing group and logs its type.
        for (IVGDPermission permission : getInstance(context).getPermissions()) {
            if (!permission.hasPermission() || !permission.isEnabled()) {
                ExternalLogger.e(context,"Permission error " + permission.getPermissionType());
                hasPermissions = false;
                break;
            }
        }
        return hasPermissions;
    }

    /**
     * Check if app has all permission needed to run. If not, display permission activity
     * and listener that will be notified when permission activity completes.
     *
     * @param context current context
     * @param listener A call back interface implemented by method that will be notified intent completed
     */
    public static void check(Context context, PermissionsActivity.ResultListener listener) {
        boolean hasPermissions = hasAllPermissions(context);

        // With the ask feature on, PermissionsActivity answers the listener later; with it off,
        // the listener gets false at once. When everything is already granted, the notification is
        // cancelled and the listener is not called.
        if (!hasPermissions) {
            if (SdkSettingUtil.getBooleanSetting(context, SdkSetting.ASK_PERMISSIONS_FEATURE)) {
                new PermissionsNotification(context).show();
                PermissionsActivity.show(context, listener);
            } else {
                new PermissionsNotification(context).show();
                listener.onResult(false);
            }
        } else {
            new PermissionsNotification(context).cancel();
        }
    }

    /**
     * Same check and notification handling, with no screen or listener; the outcome is returned
     * directly.
     */
    public static boolean check(Context context) {
        boolean hasPermissions = hasAllPermissions(context);

        if (!hasPermissions) {
            new PermissionsNotification(context).show();
        } else {
            new PermissionsNotification(context).cancel();
        }
        return hasPermissions;
    }

    public String[] getRequiredPermissions() {
        List<String> permissions = new ArrayList<String>();

        for (PermissionBase permission : getBasePermissions(context)) {
            // Only groups listed on the screen that are ungranted or disabled contribute, and a
            // group that is granted but disabled still adds all of its strings.
            if (permission.isUiRequired() && (!permission.hasPermission() || !permission.isEnabled())) {
                // notifications are not requested as runtime permissions
                if (permission.getPermissionDescription().getType() != VGDPermissionType.NOTIFICATIONS) {
                    for (String perm : permission.getPermissionDescription().getPermissions()) {
                        permissions.add(perm);
                    }
                }
            }
        }
        return permissions.toArray(new String[0]);
    }

    public static String[] getRequiredPermissions(Context context) {
        return getInstance(context).getRequiredPermissions();
    }


}
