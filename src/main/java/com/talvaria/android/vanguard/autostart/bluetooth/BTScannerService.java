/*
 * Android service that, on creation, asks the default Bluetooth adapter for headset and A2DP
 * profile proxies and keeps them in a static listener. The static getConnectedDevices can then
 * list the MAC addresses connected through either profile without a reference to the service. The
 * proxies arrive later through ProfileServiceListener, so a profile adds nothing to the list until
 * its onServiceConnected has run. onDestroy closes whichever proxies were received and drops the
 * listener, after which getConnectedDevices returns an empty list.
 */
package com.talvaria.android.vanguard.autostart.bluetooth;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.util.ArrayList;
import java.util.List;

public class BTScannerService extends Service {

    /**
     * Static so that getConnectedDevices can reach the proxies. It is null until onCreate finds an
     * adapter on API 11+, and null again after onDestroy.
     */
    private static ProfileServiceListener profileListener;

    @Override
    public void onCreate() {
        super.onCreate();

        // Get the bluetooth profile proxies. This will allow us to get a list of connected devices.
        // Can only get the profile information with API level 11+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                // One listener receives the callbacks for both profiles and tells them apart by
                // the profile constant.
                profileListener = new ProfileServiceListener();
                // getProfileProxy only starts the binding, and the proxy is delivered later to
                // onServiceConnected.
                adapter.getProfileProxy(this, profileListener,
                        BluetoothProfile.HEADSET);
                adapter.getProfileProxy(this, profileListener,
                        BluetoothProfile.A2DP);
            }
        }
    }

    @Override
    public void onDestroy() {

        // Release any bluetooth connections.
        // Can only close the profile information with API level 11+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Clean up the service listeners
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Either proxy may still be null if its connection never completed or was lost, so
            // each is closed only when present.
            if (null != adapter && profileListener != null) {
                if (profileListener.headsetProxy != null) {
                    adapter.closeProfileProxy(BluetoothProfile.HEADSET, profileListener.headsetProxy);
                }
                if (profileListener.a2dpProxy != null) {
                    adapter.closeProfileProxy(BluetoothProfile.A2DP, profileListener.a2dpProxy);
                }
            }
            // Cleared so that getConnectedDevices stops reading proxies once the service is
            // destroyed.
            profileListener = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed, so the
        // proxies are requested again.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns no interface.
        return null; // Do nothing
    }

    private void log (String toLog) {
        ExternalLogger.v(this, "BTScannerService", toLog);
    }

    //Get the MAC addresses of the connected headsets/headphones (API level 11+)
    public static List<String> getConnectedDevices() {
        // A2DP addresses are added first, then headset addresses, so a device connected on both
        // profiles is listed twice.
        List<String> connectedDevices = new ArrayList<String>();

        // Returns the empty list below API 11, or when no listener exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && profileListener != null) {
            // Get a2dp devices
            if (null != profileListener.a2dpProxy) {
                for (BluetoothDevice device : profileListener.a2dpProxy.getConnectedDevices()) {
                    connectedDevices.add(device.getAddress());
                }
            }

            // Get headset devices
            if (null != profileListener.headsetProxy) {
                for (BluetoothDevice device : profileListener.headsetProxy.getConnectedDevices()) {
                    connectedDevices.add(device.getAddress());
                }
            }
        }

        return connectedDevices;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private class ProfileServiceListener implements BluetoothProfile.ServiceListener {
        private BluetoothProfile a2dpProxy;
        private BluetoothProfile headsetProxy;

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                log("Bluetooth service connected a2dp");
                a2dpProxy = proxy;
            }
            else if (profile == BluetoothProfile.HEADSET) {
                log("Bluetooth service connected headset");
                headsetProxy = proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                log("Bluetooth service disconnected a2dp ");
                a2dpProxy = null;
            }
            else if (profile == BluetoothProfile.HEADSET) {
                log("Bluetooth service disconnected headset ");
                headsetProxy = null;
            }
            // Runs after the field update, so losing either proxy stops the service, which leads
            // to the onDestroy cleanup. This also happens when one proxy disconnects while the
            // other never connected.
            if (a2dpProxy == null || headsetProxy == null) {
                stopSelf();
            }
        }
    }
}
