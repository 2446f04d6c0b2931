/*
 * Tracks whether the user allows this app's notifications, a choice Android keeps on the app's
 * settings page rather than behind a runtime request dialog. Granting therefore means opening that
 * page and showing a long toast that tells the user what to change.
 */
package com.talvaria.android.vanguard.permissions.permissons.safe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.permissions.PermissionBase;
import com.talvaria.android.vanguard.permissions.PermissionDescription;
import com.talvaria.android.wunelliutilities.ThreadSafeToast;

public class NotificationsPermission extends PermissionBase {
    public NotificationsPermission(Context context) {
        super(context, PermissionDescription.NOTIFICATIONS, false);
    }

    @Override
    public boolean hasPermission() {
        NotificationManagerCompat compat = NotificationManagerCompat.from(context);
        return compat.areNotificationsEnabled();
    }

    @Override
    public void askPermission(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package URI for this app's own package name, so the details page opens for this
        // app and not another.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // startActivity returns no result, so the grant state has to be read again through
        // hasPermission after the user comes back.
        activity.startActivity(intent);

        ThreadSafeToast.toast(activity, activity.getString(R.string.permissions_notification_grant), Toast.LENGTH_LONG);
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
