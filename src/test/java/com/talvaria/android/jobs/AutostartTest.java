/*
 * Robolectric tests that drive the app through Host to check when automatic journey recording
 * starts, stops or is held back. Every test first calls ready, which grants the required
 * permissions, registers a user and waits until autostart is on. Tests then feed detected
 * activities, battery states, device settings or app settings. They check whether a recording
 * starts, which Result isAutoStartConditionsReached returns, and whether ServiceAutostart stops.
 * heldBack is the shared step: the caller makes one condition fail first, and heldBack checks it,
 * then runs the undo and a refresh and waits for autostart to return. The check reports one
 * Result, so each failing condition is cleared before the next is set.
 */
package com.talvaria.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType;
import com.talvaria.android.host.AppRunner;
import com.talvaria.android.host.Host;
import com.talvaria.android.insurancebox.activities.ActivityRecord;
import com.talvaria.android.vanguard.autostart.AutoStartUtils;
import com.talvaria.android.vanguard.autostart.ServiceAutostart;
import com.talvaria.android.vanguard.autostart.conditions.Result;
import com.talvaria.android.vanguard.battery.BatteryMonitorService;
import com.talvaria.android.vanguard.journeys.ServiceRecordJourney;
import com.talvaria.android.vanguard.permissions.Permissions;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderAutostartTime;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.BroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 18 and 23: autostart from detected activities and its conditions; the low-battery gate. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AutostartTest {

    @Test
    public void inVehicleStartsAnAutoRecordingAndOnFootStopsIt() {
        Host host = ready(Host.boot());
        List<Serializable> changes = new ArrayList<>();
        // Records the extra of each local recording-state broadcast in arrival order; the last
        // assertion expects exactly one AUTO start followed by one AUTO stop.
        BroadcastManager.registerLocal(host.app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.add(intent.getSerializableExtra("state_changed_type"));
            }
        }, "com.talvaria.android.vanguard.recording_state_changed_broadcast");
        // The autostart service's notification is looked up by the id stored in the SDK setting,
        // and its first action must be the manual Record button.
        Notification n = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(SdkSettingUtil.getIntegerSetting(host.app, SdkSetting.AUTOSTART_SERVICE_ID));
        assertNotNull(n);
        assertEquals("Record", n.actions[0].title.toString());

        // A detection at confidence 60 starts nothing, and this is checked at once with no wait;
        // the same activity at 80 does start a journey.
        host.activity(DetectedActivity.IN_VEHICLE, 60);
        assertFalse(ServiceRecordJourney.isRecording());
        host.activity(DetectedActivity.IN_VEHICLE, 80);
        assertTrue(host.until(ServiceRecordJourney::isRecording, 10000));
        // Once a journey is recording, the autostart service is expected to stop, so autostartOn
        // stays false until the journey ends.
        assertTrue(host.until(() -> host.service(ServiceAutostart.class) == null, 10000));

        // ON_FOOT ends the automatic journey, after which autostart must come back on without any
        // refresh from the test.
        host.activity(DetectedActivity.ON_FOOT, 95);
        assertTrue(host.until(() -> !ServiceRecordJourney.isRecording(), 10000));
        assertEquals(List.of(VGDJourneyStartType.AUTO, VGDJourneyStopType.AUTO), changes);
        assertTrue(host.until(() -> autostartOn(host), 10000));
    }

    @Test
    public void lowBatteryHoldsAutostartAndRecordingUntilCharging() {
        Host host = ready(Host.boot());
        // The battery is set to level 12 and not charging before the drive is detected, so the
        // detection at 90 is refused.
        Host.battery(host.app, 12, false);
        host.activity(DetectedActivity.IN_VEHICLE, 90);
        assertFalse(ServiceRecordJourney.isRecording());
        assertTrue(host.until(() -> host.service(ServiceAutostart.class) == null, 10000));
        assertEquals(Result.ERROR_BATTERY_LEVEL_LOW, AutoStartUtils.isAutoStartConditionsReached(host.app, false));

        // A manual Record tap is refused too: the low-battery message appears, and OK leaves the
        // record screen without starting a journey.
        host.tap("Record");
        assertTrue(host.until(() -> host.find("The battery is too low to record a journey.") != null, 10000));
        host.tap("OK");
        assertTrue(host.until(() -> !(host.screen() instanceof ActivityRecord), 10000));
        assertFalse(ServiceRecordJourney.isRecording());

        // Plugging in at the same level 12 is enough to bring autostart back.
        host.charger(12, true);
        assertTrue(host.until(() -> autostartOn(host), 10000));
        // Charging from a low level: the monitor checks the battery until it is no longer low.
        assertTrue(host.until(() -> host.service(BatteryMonitorService.class) != null, 10000));
    }

    @Test
    public void deviceStateHoldsAutostartBack() {
        Host host = ready(Host.boot());

        // Each block below sets one device state that fails the check, then passes heldBack the
        // step that restores it.
        Settings.Global.putInt(host.app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        heldBack(host, Result.ERROR_AIRPLANE_MODE_ON,
                () -> Settings.Global.putInt(host.app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));

        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        heldBack(host, Result.ERROR_MOCK_LOCATIONS_ENABLED,
                () -> Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0"));

        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        heldBack(host, Result.ERROR_GPS_DISABLED, () -> shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true));

        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        heldBack(host, Result.ERROR_PERMISSIONS_MISSING, () -> shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION));

        // Wi-Fi holds autostart back only while the setting says so; turning it off brings it back.
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a connected Wi-Fi network, and the undo clears the Wi-Fi setting
        // rather than disconnecting, so Wi-Fi stays connected to the end of the test.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        heldBack(host, Result.ERROR_WIFI_CONNECTED, () -> SettingsUtils.setDisableAutoStartOnWifi(host.app, false));
    }

    @Test
    public void settingsHoldAutostartBack() {
        Host host = ready(Host.boot());

        // Each app setting is switched against autostart here and restored by the undo passed to
        // heldBack.
        SettingsUtils.setUseAutostart(host.app, false);
        heldBack(host, Result.ERROR_SETTING_DISABLED, () -> SettingsUtils.setUseAutostart(host.app, true));

        SdkSettingUtil.setBooleanSetting(host.app, SdkSetting.VGDEnableRecording, false);
        heldBack(host, Result.ERROR_RECORDING_DISABLED,
                () -> SdkSettingUtil.setBooleanSetting(host.app, SdkSetting.VGDEnableRecording, true));

        // Bluetooth autostart with a chosen device: held while Bluetooth is off or the device not connected.
        SettingsUtils.setUseBTAutostart(host.app, true);
        // With the adapter off, the Bluetooth check fails first and is passed no undo. Enabling
        // the adapter moves the failure to the chosen device not being connected, and turning
        // Bluetooth autostart off clears both.
        SettingsUtils.setBTAutostartDeviceAddress(host.app, "00:11:22:33:44:55");
        heldBack(host, Result.ERROR_BLUETOOTH_SWITCHED_OFF, null);
        BluetoothAdapter.getDefaultAdapter().enable();
        heldBack(host, Result.ERROR_BLUETOOTH_NOT_CONNECTED, () -> SettingsUtils.setUseBTAutostart(host.app, false));

        // Out of hours: no timer covers now until one for today is added.
        SettingsUtils.setDisableAutoStartOutOfHours(host.app, true);
        heldBack(host, Result.ERROR_OUTSIDE_HOURS, () -> {
            ContentValues timer = new ContentValues();
            timer.put("a", UserUtils.getActiveUserId(host.app));
            // Calendar numbers Sunday 1 to Saturday 7, so (day + 5) % 7 runs Monday 0 through
            // Sunday 6. On a Wednesday (4) this gives bit 2, value 4, a single bit for today.
            timer.put("b", 1 << ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7));
            timer.put("c", "00:00");
            // With 00:00 to 23:59, the current time falls inside the row on any clock reading
            // except the last minute of the day.
            timer.put("d", "23:59");
            host.app.getContentResolver().insert(ProviderAutostartTime.getAutostartTimeInsert(host.app), timer);
        });

        // A snooze, as the record screen stores it, holds autostart until its wake-up alarm fires.
        long snooze = System.currentTimeMillis() + 15000;
        // The snooze ends 15 seconds from now. Both the stored time and the wake-up alarm are set,
        // because only the alarm brings autostart back.
        SettingsUtils.setAutostartSnoozeTime(host.app, snooze);
        AutoStartUtils.setAutostartSnoozeWakeupAlarm(host.app);
        heldBack(host, Result.ERROR_SNOOZE_ACTIVE, null);
        // Waits in real time until the snooze is over, then dueAlarms fires the wake-up alarm,
        // after which autostart must be on again.
        host.until(() -> System.currentTimeMillis() > snooze, 30000);
        host.dueAlarms();
        assertTrue(host.until(() -> autostartOn(host), 10000));
    }

    /** A user who granted the permissions the app asks for, registered and on the main screen. */
    private static Host ready(Host host) {
        // All permissions from getRequiredPermissions are granted, so a later denial of fine
        // location is the only permission missing.
        shadowOf(host.app).grantPermissions(Permissions.getRequiredPermissions(host.app));
        host.registered();
        assertTrue(host.until(() -> autostartOn(host), 10000));
        return host;
    }

    private static boolean autostartOn(Host host) {
        // Autostart counts as on only when both hold: the service is running and activity
        // recognition has a pending intent registered.
        return host.service(ServiceAutostart.class) != null
                && ActivityRecognition.ActivityRecognitionApi.getPendingIntent() != null;
    }

    /**
     * With a condition failing, a detected drive starts nothing and autostart goes off for that
     * reason; after undo autostart comes back on the next refresh.
     */
    private static void heldBack(Host host, Result reason, Runnable undo) {
        // Gives the change the caller just made time to be processed before anything is checked.
        host.run(200);
        // A drive is fed only while autostart is still running, to show the failing condition
        // blocks it. If autostart already stopped, no detection can arrive.
        if (autostartOn(host)) {
            host.activity(DetectedActivity.IN_VEHICLE, 90);
            assertFalse(ServiceRecordJourney.isRecording());
        }
        assertEquals(reason, AutoStartUtils.isAutoStartConditionsReached(host.app, false));
        // The reason's name is the assertion message, so a timeout shows which condition failed.
        assertTrue(reason.name(), host.until(() -> host.service(ServiceAutostart.class) == null, 10000));
        if (undo != null) {
            undo.run();
            // The undo only changes state; refreshAutoStart makes the app evaluate the conditions
            // again so autostart can restart.
            AutoStartUtils.refreshAutoStart(host.app);
            assertTrue(reason.name(), host.until(() -> autostartOn(host), 10000));
        }
    }
}
