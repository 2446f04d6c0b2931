/*
 * Abstract base for one permission group: it pairs a PermissionDescription with a Context and a
 * flag saying whether the group is shown on the permission screen. Subclasses supply isEnabled and
 * enable. Grant checks and runtime requests here run over the description's manifest permission
 * strings. isAvailable compares those strings with the app's own manifest so that groups the app
 * never declares can be dropped before use.
 */
package com.talvaria.android.vanguard.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDPermissionType;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class  PermissionBase implements IVGDPermission {

    protected Context context;
    protected PermissionDescription permissionDescription;
    /**
     * When true, the group is listed on the permission screen and its strings go into the batch
     * request; hasAllPermissions checks groups whether or not this is set.
     */
    protected boolean uiRequired;

    abstract public boolean isEnabled();
    abstract public void enable();

    protected PermissionBase(Context context, PermissionDescription permissionDesc, boolean uiRequired) {
        this.context = context;
        this.permissionDescription = permissionDesc;
        this.uiRequired = uiRequired;
    }

    public PermissionDescription getPermissionDescription() {
        return permissionDescription;
    }
    public boolean isUiRequired() {return uiRequired;}


    @Override
    public VGDPermissionType getPermissionType() {
        return permissionDescription.getType();
    }

    @Override
    public boolean hasPermission() {
        // Granted only if every listed string is granted, so a description with an empty array,
        // such as NOTIFICATIONS, counts as granted.
        for (String perm: permissionDescription.getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void askPermission(Activity activity, int requestCode) {
        boolean needsPermission = false;
        // Only strings not yet granted are requested, so a group with one of two strings granted
        // prompts just for the other; when all are granted no request is made and no result
        // callback follows.
        List<String> neededPermissions = new ArrayList<String>();
        for (String perm : permissionDescription.getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                needsPermission = true;
                neededPermissions.add(perm);
            }
        }
        if (needsPermission) {
            ActivityCompat.requestPermissions(activity, neededPermissions.toArray(new String[0]), requestCode);
        }
    }

    /**
     * @return whether the app's manifest requests any of this permission's entries
     */
    protected boolean isAvailable() {
        try {
            // Reads the requested permissions from this app's own package info. One match is
            // enough, so a group with an empty array is never available, and a
            // NameNotFoundException is swallowed and yields false.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info != null) {
                List<String> requestedPermissions = Arrays.asList(info.requestedPermissions);
                for(String perm : Arrays.asList(permissionDescription.getPermissions())) {
                    if (requestedPermissions.contains(perm)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {}
        return false;
    }

    @Override
    public String toString() {
        return "PermissionBase{" +
                "permission=" + permissionDescription.getType() +
                ", permissionDescriptions=" + permissionDescription.getDescription(context) +
                '}';
    }
}
