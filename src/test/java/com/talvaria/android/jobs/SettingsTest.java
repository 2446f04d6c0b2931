package com.talvaria.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvaria.android.host.AppRunner;
import com.talvaria.android.host.Host;
import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.activities.ActivityAcknowledgments;
import com.talvaria.android.insurancebox.activities.ActivityGoogleMapLicenseInfo;
import com.talvaria.android.insurancebox.activities.ActivityLauncher;
import com.talvaria.android.insurancebox.activities.ActivityMain;
import com.talvaria.android.vanguard.autostart.ServiceAutostart;
import com.talvaria.android.vanguard.logging.LogSenderActivity;
import com.talvaria.android.vanguard.notifications.NotificationHandler;
import com.talvaria.android.vanguard.permissions.Permissions;
import com.talvaria.android.vanguard.permissions.PermissionsActivity;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.ui.activities.SettingsDisplayActivity;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliui.adapters.SimpleHashMapAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Jobs 13 to 17: settings, help, dashboard, logout, diagnostics and log sending, signed-settings link, permissions.
 * Drawn as the start command draws (native graphics): the drawer slides and send logs answers on the main thread.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private static final String[] GRANTED = {Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Job 13, with the Bluetooth-off branch: toggles store their settings, autostart follows, a paired device is kept. */
    @Test
    public void settingsTogglesStoreAndAutostartFollows() {
        Host host = Host.boot();
        shadowOf(host.app).grantPermissions(GRANTED);
        Host.bluetooth(false, "Car Kit", "00:11:22:33:44:55");
        host.registered();
        assertTrue(host.until(() -> host.service(ServiceAutostart.class) != null, 10000));
        host.menu("Settings");
        assertTrue(host.texts().toString(), host.texts().contains("Version 1.1.4 live"));

        boolean mobile = SettingsUtils.getMapsUseMobileData(host.app);
        boolean wifiOnly = SettingsUtils.getJourneyUploadUseWifiOnly(host.app);
        boolean noAutostartOnWifi = SettingsUtils.getDisableAutoStartOnWifi(host.app);
        host.screen().findViewById(R.id.fragment_settings_layout_mobile_data).performClick();
        host.screen().findViewById(R.id.fragment_settings_layout_wifi_upload).performClick();
        host.screen().findViewById(R.id.fragment_settings_layout_autostart_wifi).performClick();
        host.run(300);
        assertEquals(!mobile, SettingsUtils.getMapsUseMobileData(host.app));
        assertEquals(!mobile, host.screen().findViewById(R.id.fragment_settings_mobile_check).isSelected());
        assertEquals(!wifiOnly, SettingsUtils.getJourneyUploadUseWifiOnly(host.app));
        assertEquals(!noAutostartOnWifi, SettingsUtils.getDisableAutoStartOnWifi(host.app));

        host.screen().findViewById(R.id.fragment_settings_layout_autostart).performClick();
        assertTrue(host.until(() -> host.service(ServiceAutostart.class) == null, 10000));
        assertFalse(SettingsUtils.getUseAutostart(host.app));
        host.screen().findViewById(R.id.fragment_settings_layout_autostart).performClick();
        assertTrue(host.until(() -> host.service(ServiceAutostart.class) != null, 10000));

        // Bluetooth is off: the confirm leads to the system's Bluetooth settings, where the user turns it on.
        host.screen().findViewById(R.id.fragment_settings_layout_autostart_device).performClick();
        host.run(300);
        assertTrue(host.texts().toString(), host.texts().contains("Bluetooth is off. Open the Bluetooth settings?"));
        Intent bt = host.tapOutside("Settings");
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, bt.getAction());
        Host.bluetooth(true, "Car Kit", "00:11:22:33:44:55");
        assertTrue(SettingsUtils.getUseBTAutostart(host.app));

        host.tap("Change");
        assertTrue(host.texts().toString(), host.texts().contains("Car Kit"));
        host.tapItem("Car Kit");
        assertEquals("00:11:22:33:44:55", SettingsUtils.getBTAutostartDeviceAddress(host.app));
        assertEquals("Car Kit", ((TextView) host.screen().findViewById(R.id.fragment_settings_tv_autostart_device_label)).getText().toString());
        // The device is not connected, so autostart waits for it.
        assertTrue(host.until(() -> host.service(ServiceAutostart.class) == null, 10000));

        host.tap("Google Maps licences");
        assertTrue(host.waitFor(ActivityGoogleMapLicenseInfo.class, 5000));
        assertTrue(host.until(() -> ((TextView) host.screen().findViewById(R.id.acknowledgments)).getText().length() > 0, 10000));
        host.screen().onBackPressed();
        assertTrue(host.waitFor(ActivityMain.class, 5000));
        host.tap("Acknowledgements");
        assertTrue(host.waitFor(ActivityAcknowledgments.class, 5000));
        WebView page = (WebView) host.screen().findViewById(R.id.acknowledgments_web_view);
        assertEquals("file:///android_asset/html/acknowledgments.htm", shadowOf(page).getLastLoadedUrl());
    }

    /** Job 14: Help's two pages, Dashboard asks and then opens the browser, Log out asks and leaves. */
    @Test
    public void helpDashboardAndLogout() throws Exception {
        Host host = Host.boot().registered();
        host.menu("Help");
        ViewPager pager = (ViewPager) host.screen().findViewById(R.id.fragment_help_viewpager);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) urls.add(shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl());
        assertTrue(urls.toString(), urls.contains("file:///android_asset/html/help_info.htm"));
        assertTrue(urls.toString(), urls.contains("file:///android_asset/html/help_faqs.htm"));
        host.app.getAssets().open("html/help_faqs.htm").close();
        host.tap("FAQs");
        assertEquals(1, pager.getCurrentItem());
        assertTrue(host.screen().findViewById(R.id.fragment_help_faqs).isSelected());

        host.menu("Dashboard");
        assertTrue(host.texts().toString(), host.texts().contains("Open your dashboard in the browser?"));
        Intent browser = host.tapOutside("Open");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(SettingsUtils.getOpenDashboardURL(host.app), browser.getDataString());

        host.menu("Log out");
        assertTrue(host.texts().toString(), host.texts().contains("Log out alice@example.com?"));
        ShadowDialog.getLatestDialog().findViewById(com.talvaria.android.wunelliui.R.id.wdialogconfirm_positive).performClick();
        assertTrue(host.until(() -> host.screen() instanceof ActivityLauncher, 20000));
        assertNull(UserUtils.getActiveUser(host.app));
    }

    /** Job 15, with the no-network branch: the diagnostics link lists and filters, mails the settings and sends the logs. */
    @Test
    public void diagnosticsLinkListsFiltersAndSendsLogs() {
        Host host = Host.boot().registered();
        host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("insurancebox://diagnostics")).setClass(host.app, ActivityLauncher.class));
        assertTrue(host.waitFor(SettingsDisplayActivity.class, 10000));
        ListView list = (ListView) host.screen().findViewById(com.talvaria.android.vanguard.R.id.fragment_info_listview);
        List<String> all = rows(list);
        assertTrue(all.toString(), all.contains("APP_SCHEMA: insurancebox"));
        assertTrue(all.toString(), all.contains("User Email: alice@example.com"));
        assertTrue(all.toString(), all.stream().anyMatch(r -> r.matches("Vanguard Version: 25\\.1\\.13\\.0\\.1945 \\(Git Hash \\w+\\)") && !r.contains("null")));
        Host.type(host.screen().findViewById(com.talvaria.android.vanguard.R.id.fragment_info_search), "Journey(s)");
        assertTrue(host.until(() -> list.getAdapter().getCount() == 7, 5000));
        assertTrue(all.size() > 7);
        assertTrue(rows(list).toString(), rows(list).contains("Journey(s) Complete: 0"));

        shadowOf(host.screen()).clickMenuItem(com.talvaria.android.vanguard.R.id.action_send_settings);
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Settings from alice@example.com", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Journey(s) Complete: 0"));

        shadowOf(host.screen()).clickMenuItem(com.talvaria.android.vanguard.R.id.action_send_log);
        assertTrue(host.waitFor(LogSenderActivity.class, 5000));
        Host.type(host.screen().findViewById(com.talvaria.android.vanguard.R.id.logsender_usercomment), "Autostart missed a trip");
        host.network(false);
        host.tap("Send");
        assertTrue(host.texts().toString(), host.until(() -> host.find("No internet connection.") != null, 20000));
        assertTrue(host.server().logs("alice@example.com").isEmpty());

        host.network(true);
        host.tap("Send");
        assertTrue(host.texts().toString(), host.until(() -> host.find("Thank you, your logs were sent.") != null, 20000));
        Map<String, byte[]> logs = host.server().logs("alice@example.com");
        assertEquals(1, logs.size());
        assertTrue(logs.keySet().iterator().next().contains("\"comments\":\"Autostart missed a trip\""));
        byte[] archive = logs.values().iterator().next();
        assertTrue(archive[0] == 'P' && archive[1] == 'K');
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SimpleHashMapAdapter.MapPair row = (SimpleHashMapAdapter.MapPair) list.getAdapter().getItem(i);
            rows.add(row.getTitle() + ": " + row.getValue());
        }
        return rows;
    }

    /** Job 16: a signed-settings link the app cannot verify is rejected and changes nothing. */
    @Test
    public void signedSettingsLinkWithoutCertificateIsRejected() {
        Host host = Host.boot();
        String base = SettingsUtils.getServiceBaseUrl(host.app);
        String token = "eyJhbGciOiJSUzI1NiJ9.eyJ3ZWJzZXJ2aWNlVXJsIjoiaHR0cDovLzEwLjAuMC45L2FwaSJ9.c2lnbmF0dXJl";
        host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("insurancebox://configure/jwt/" + token)).setClass(host.app, ActivityLauncher.class));
        assertTrue(host.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Could not switch Urls. JWT was invalid!"));
        assertEquals(base, SettingsUtils.getServiceBaseUrl(host.app));
        assertFalse(host.app.getSharedPreferences(host.app.getPackageName(), Context.MODE_PRIVATE).contains("CUSTOM_URL_ENABLE"));
        // The start goes on as usual.
        assertTrue(host.until(() -> host.find("Agree") != null, 30000));
    }

    /** Job 17: a missing permission posts the notification; its screen lists the missing ones and Grant requests them (denied, then granted). */
    @Test
    public void permissionsNotificationLeadsToTheGrant() {
        Host host = Host.boot().registered();
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(NotificationHandler.WARNING_NOTIFICATION_ID));
        host.tapNotification(NotificationHandler.WARNING_NOTIFICATION_ID);
        assertTrue(host.screen() instanceof PermissionsActivity);
        List<String> shown = host.texts();
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Contacts", "Location", "Phone", "Storage")));
        host.tap("Grant");
        assertTrue(java.util.Arrays.asList(shadowOf(host.screen()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Denied: the app's system settings open, with a toast that says what to do there.
        host.answerPermissions(false);
        assertTrue(host.until(() -> "Please grant the permissions in the settings now open."
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(host.screen() instanceof PermissionsActivity);
        host.tap("Grant");
        host.answerPermissions(true);
        assertTrue(host.waitFor(ActivityMain.class, 5000));
        assertTrue(Permissions.hasAllPermissions(host.app));
        assertNull(shadowOf(nm).getNotification(NotificationHandler.WARNING_NOTIFICATION_ID));
    }
}
