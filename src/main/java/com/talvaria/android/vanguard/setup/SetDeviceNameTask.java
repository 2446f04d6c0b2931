/*
 * Picks a personal name for the device and stores it with DeviceUtils.updateDeviceName. The name
 * lookup runs in doInBackground, and onPostExecute passes the Result to the TaskListener on the
 * main thread. The task first reads the display name from the owner's profile contact, but only
 * when READ_CONTACTS is granted. If that query throws or gives a blank name, it falls back to the
 * Bluetooth adapter name. The result is ok only when a non-blank name was stored.
 */
package com.talvaria.android.vanguard.setup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

class SetDeviceNameTask extends SetupTask {

    private Context context;
    private TaskListener callback;

    public SetDeviceNameTask(Context context, TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @SuppressLint("NewApi")
    @Override
    protected Result doInBackground(Void... arg0) {

        // Stays null unless the contacts query throws. A non-null value only marks that failure so
        // the Bluetooth fallback runs, and it is always replaced further down.
        Result result = null;
        String personalName = null;

        if (hasContactsPermission()) {

            // attempt to get device name from phone contacts
            Cursor c = null;

            try {
                c = context.getContentResolver().query(
                        ContactsContract.Profile.CONTENT_URI, null, null, null, null);
                if (c.moveToFirst()) {
                    // A name is taken only when the profile cursor holds exactly one row. An empty
                    // cursor fails moveToFirst, and several rows are ignored, so both cases leave
                    // personalName null.
                    if (c.getCount() == 1) {
                        personalName = c.getString(c
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    }
                }
            } catch (Exception e) {
                result = Result.error();
                result.setError(e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        // Example: a profile name of "  " counts as whitespace only, so the Bluetooth adapter name
        // is tried instead.
        if (result != null || StringUtils.isNullOrWhiteSpace(personalName)) {
            // use bluetooth device name as backup
            personalName = getBluetoothName();
        }

        // set device name in settings
        if (!StringUtils.isNullOrWhiteSpace(personalName)) {
            DeviceUtils.updateDeviceName(context, personalName);
            result = Result.ok();
        } else {
            result = Result.error();
        }

        return result;
    }

    private boolean hasContactsPermission() {
        // ContactsContract.Profile exists only from API 14, so older releases never query contacts
        // and go straight to the Bluetooth name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        } else {

            int hasReadPermissions = context.getPackageManager().checkPermission(
                            Manifest.permission.READ_CONTACTS
                            , context.getPackageName());

            return (hasReadPermissions == PackageManager.PERMISSION_GRANTED);

        }
    }

    private String getBluetoothName() {
        String name = null;

        // getDefaultAdapter returns null when the device has no Bluetooth. The name then stays
        // null, and the task ends with an error result.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter != null) {
            name = adapter.getName();
        }

        return name;
    }

    @Override
    protected void onPostExecute(Result result) {
        // Runs on the main thread after doInBackground returns.
        callback.onTaskResult(this, result);
    }

    @Override
    public String getTaskName() {
        return "SetDeviceName";
    }
}
