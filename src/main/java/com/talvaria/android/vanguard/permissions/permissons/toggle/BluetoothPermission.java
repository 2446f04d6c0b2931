/*
 * Ties the Bluetooth entry to the device's default adapter, and shows it only when the user has
 * set Bluetooth autostart or the SDK class is present. isEnabled and enable work on the same
 * adapter and fall back quietly when the device has none.
 */
package com.talvaria.android.vanguard.permissions.permissons.toggle;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.permissions.PermissionBase;
import com.talvaria.android.vanguard.permissions.PermissionDescription;
import com.talvaria.android.wunelliutilities.ReflectionLibrary;

public class BluetoothPermission extends PermissionBase {
    public BluetoothPermission(Context context) {
        super(context, PermissionDescription.BLUETOOTH, false);
    }

    @Override
    public boolean isUiRequired() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Example: a device without an adapter never needs UI; with one, UI is needed if the
        // stored setting is true or the SDK check passes.
        return (adapter != null)
                && (
                        SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_BLUETOOTH_AUTOSTART_USER_SET)
                        || isVanguardSdkInstalled()
                );
    }

    @Override
    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter != null) {
            return adapter.isEnabled();
        }
        return false;
    }

    @Override
    public void enable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter != null) {
            // The adapter turns on asynchronously, so isEnabled may still read false just after
            // this call.
            adapter.enable();
        }
    }

    @Override
    protected boolean isAvailable() {
        return super.isAvailable()
                && (
                        SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_BLUETOOTH_AUTOSTART_USER_SET)
                        || isVanguardSdkInstalled()
                );
    }

    private boolean isVanguardSdkInstalled() {
        return ReflectionLibrary.isInstalled("com.rallevio.risk.telematics.vanguard.sdk.VanguardLE");
    }
}
