/*
 * Reports which audio output or headset is active and picks a local emergency number.
 * GetHeadsetState checks sources in priority order and returns on the first match: a connected
 * Bluetooth headset profile, Bluetooth SCO audio, the last headset-plug broadcast, then the
 * speakerphone, falling back to ACCESSORY_NONE. GetEmergencyNumber resolves a two-letter country
 * code from the network, the SIM, then the locale, and maps it to a number.
 */
package com.talvaria.android.wunelliutilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class TelephonyUtils {

    public static final int ACCESSORY_UNKNOWN = -1;
    public static final int ACCESSORY_NONE = 0;
    public static final int ACCESSORY_LOUDSPEAKER = 1;
    public static final int ACCESSORY_HEADPHONES = 2;
    public static final int ACCESSORY_WIRED_HEADSET = 3;
    public static final int ACCESSORY_BLUETOOTH = 4;
    public static final int ACCESSORY_CAR = 5;

    @SuppressLint({"NewApi", "InlinedApi"})
    public static int GetHeadsetState(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                // Without BLUETOOTH permission the profile query is skipped, and a
                // SecurityException is swallowed, so the remaining checks still run in both cases.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        if (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED)
                            return ACCESSORY_BLUETOOTH;
                    } catch (SecurityException e) { //NOP
                    }
                }
            }
        }

        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(manager != null && manager.isBluetoothScoOn())
            return ACCESSORY_BLUETOOTH;

        // Passing a null receiver registers nothing and just returns the sticky
        // ACTION_HEADSET_PLUG intent, or null if none has been sent.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        if(intent != null) {
            // The -1 defaults mean missing extras never match state 1. With state 1 and microphone
            // 0 the result is ACCESSORY_HEADPHONES; with microphone 1 it is
            // ACCESSORY_WIRED_HEADSET.
            int state = -1, microphone = -1;
            if (intent.getExtras() != null) {
                state = intent.getExtras().getInt("state");
                microphone = intent.getExtras().getInt("microphone");
            }

            if(state == 1)
                return microphone == 1 ? ACCESSORY_WIRED_HEADSET : ACCESSORY_HEADPHONES;
        }

        if(manager != null && manager.isSpeakerphoneOn())
            return ACCESSORY_LOUDSPEAKER;

        return ACCESSORY_NONE;
    }

    public static String GetEmergencyNumber(Context context){
        String iso;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // The network ISO is preferred; blank values fall through to the SIM, then to the default
        // locale's country.
        iso = manager.getNetworkCountryIso();
        if(StringUtils.isNullOrWhiteSpace(iso))
            iso = manager.getSimCountryIso();
        if(StringUtils.isNullOrWhiteSpace(iso))
            iso = Locale.getDefault().getCountry();

        // TelephonyManager reports lowercase codes, so "us" becomes "US" and maps to "911"; any
        // unmatched or empty code yields "112".
        iso = iso.toUpperCase();

        if(iso.equals("GB"))
            return "999";

        if(iso.equals("US"))
            return "911";

        return "112";
    }
}
