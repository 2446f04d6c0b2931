/*
 * Keeps one process-wide list of Bluetooth MAC addresses that callers add or remove, and merges it
 * with the addresses that BTScannerService's profile proxies report when asked.
 */
package com.talvaria.android.vanguard.autostart.bluetooth;

import java.util.ArrayList;
import java.util.List;

public class BTManager {
    private static BTManager instance;
    /**
     * Holds only non-null, distinct addresses, because addConnectedDevice rejects null and
     * repeated addresses.
     */
    private List<String> connectedDevices = new ArrayList<>();

    public static BTManager getInstance() {
        if (instance == null) {
            instance = new BTManager();
        }
        return instance;
    }

    private BTManager() {
    }

    /**
     * Gets a list of current connected bluetooth devices.
     * @return The mac addresses of each currently connected device
     */
    public List<String> getConnectedDevices() {
        // A new list is built on each call, so callers can change it without touching the stored
        // list. An address present in both sources appears twice.
        List<String> devices = new ArrayList<>();
        devices.addAll(connectedDevices);
        devices.addAll(BTScannerService.getConnectedDevices());
        return devices;
    }

    public void addConnectedDevice(String macAddress) {
        if (macAddress != null && !connectedDevices.contains(macAddress)) {
            connectedDevices.add(macAddress);
        }
    }

    public void removeConnectedDevice(String macAddress) {
        if (macAddress != null) {
            connectedDevices.remove(macAddress);
        }
    }
}
