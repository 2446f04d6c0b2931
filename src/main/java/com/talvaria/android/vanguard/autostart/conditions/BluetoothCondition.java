/*
 * Checks the selected-device requirement. It passes when Bluetooth auto-start is off; otherwise it
 * needs the adapter switched on and the selected address among the connected addresses.
 */
package com.talvaria.android.vanguard.autostart.conditions;

import java.util.Iterator;
import java.util.List;

class BluetoothCondition implements ICondition {
    private boolean useBluetooth;
    private boolean bluetoothOn;
    private String deviceAddress;
    private List<String> connectedDevices;

    public BluetoothCondition(
            boolean useBluetooth, boolean bluetoothOn,
            String deviceAddress, List<String> connectedDevices) {
        this.useBluetooth = useBluetooth;
        this.bluetoothOn = bluetoothOn;
        this.deviceAddress = deviceAddress;
        this.connectedDevices = connectedDevices;
    }

    @Override
    public Result getResult() {
        Result res;
        if (this.useBluetooth) {
            if (this.bluetoothOn) {
                // Assumed to fail until a match is found, so a null address, a null list or an
                // empty list all yield ERROR_BLUETOOTH_NOT_CONNECTED.
                res = Result.ERROR_BLUETOOTH_NOT_CONNECTED;
                if (this.deviceAddress != null && this.connectedDevices != null
                        && this.connectedDevices.size() != 0) {
                    Iterator<String> iter = this.connectedDevices.iterator();
                    while (iter.hasNext()) {
                        String device = iter.next();
                        // Compared ignoring case, so upper- and lower-case forms of the same MAC
                        // address match, and the first match ends the loop.
                        if (this.deviceAddress.equalsIgnoreCase(device)) {
                            res = Result.OK;
                            break;
                        }
                    }
                }
            } else {
                res = Result.ERROR_BLUETOOTH_SWITCHED_OFF;
            }
        } else {
            res = Result.OK;
        }
        return res;
    }
}
