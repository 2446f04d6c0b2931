/*
 * Records journeys by feeding simulated location fixes through the host, one per simulated second.
 * The tests check the recording screen, the stored journey rows, uploads, the widget label, the
 * notification action and the hard-braking alert. The fields lat, lon and time carry the simulated
 * position and clock between fix calls within one test, so successive drive and fix calls continue
 * the same path. restoreZone puts back the default time zone that the first test changes. journeys
 * reads the journeys provider, and feedRow renders feed rows fresh from the adapter.
 */
package com.talvaria.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevio.risk.telematics.vanguard.sdk.VGDSettingsManager;
import com.talvaria.android.host.AppRunner;
import com.talvaria.android.host.Host;
import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.activities.ActivityMain;
import com.talvaria.android.insurancebox.activities.ActivityRecord;
import com.talvaria.android.insurancebox.fragments.FragmentNewsFeed;
import com.talvaria.android.vanguard.journeys.ServiceRecordJourney;
import com.talvaria.android.vanguard.journeys.StartRecordingReceiver;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.widgets.WidgetStartStop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Jobs 8, 19 and 20: recording a journey by hand, from the widget and the notification, and event alerts. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecordingTest {

    /**
     * Starting point; fix moves it north-east on every call.
     */
    private double lat = 51.5007, lon = -0.1246;
    /**
     * Zero means no fix yet; the first fix starts from the current time.
     */
    private long time;
    /**
     * Captured when the instance is built, before the test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // The default zone is JVM-wide, so it must be put back or later tests would run in the
        // changed zone.
        TimeZone.setDefault(zone);
    }

    @Test
    public void recordedJourneyIsUploadedScoredAndShownInTheFeed() {
        // Summer time in a zone whose offset then is no zone's standard offset (one of the two is on it at any date).
        TimeZone chatham = TimeZone.getTimeZone("Pacific/Chatham");
        TimeZone.setDefault(chatham.inDaylightTime(new Date()) ? chatham : TimeZone.getTimeZone("America/St_Johns"));
        Host host = Host.boot().registered();
        host.tap("Record");
        assertTrue(host.waitFor(ActivityRecord.class, 10000));
        // Three hundred fixes ramping to 14 m/s: 63 m up, 63 m down and 282 × 14 m in between make
        // 4074 speed-metres. At about 0.99 m each that is roughly 4.0 km, and 300 one-second fixes
        // make 5 mins.
        drive(host, 300, 14);
        host.tap("Stop");
        assertTrue(host.texts().toString(), host.until(() -> host.find("Journey saved") != null, 10000));
        assertTrue(host.screen() instanceof ActivityRecord);
        host.tap("OK");
        assertTrue(host.waitFor(ActivityMain.class, 10000));
        assertTrue(host.until(() -> journeys(host).get(0)[2] == 5, 60000)); // sent for scoring
        // Exactly one file reached the server under key 1.
        assertEquals(1, host.server().uploads(1).size());
        // Calls the feed fragment's refresh directly, through its listener method.
        newsFeed(host).onRefresh();
        assertTrue(host.until(() -> feedRow(host, " km in ") != null, 60000));
        String row = feedRow(host, " km in ");
        assertTrue(row, row.contains("4.0 km in 5 mins"));
        // The row's last text must be a single-digit score with one decimal.
        assertTrue(row, row.matches(".*\\| \\d\\.\\d$"));
    }

    @Test
    public void shortNoGpsAndAutoStoppedJourneys() {
        Host host = Host.boot().registered();
        // No fix at all: the journey is deleted at stop.
        host.tap("Record");
        assertTrue(host.waitFor(ActivityRecord.class, 10000));
        host.tap("Stop");
        assertTrue(host.texts().toString(), host.until(() -> host.find("Journey discarded") != null, 10000));
        host.tap("OK");
        assertTrue(host.waitFor(ActivityMain.class, 10000));
        assertEquals(0, journeys(host).size());
        // With the short-journey popup on, stopping after a few seconds warns; Stop then discards.
        new VGDSettingsManager(host.app).setBooleanForKey("SHOW_TOO_SHORT_TRIP_POPUP", true);
        host.tap("Record");
        assertTrue(host.waitFor(ActivityRecord.class, 10000));
        // With cruise 10 and n = 3, the speeds are 1, 2 and 1, so the journey never reaches
        // cruise.
        drive(host, 3, 10);
        host.tap("Stop");
        assertTrue(host.texts().toString(), host.texts().contains("Short journey"));
        // Continue dismisses the warning and recording goes on.
        host.tap("Continue");
        assertTrue(ServiceRecordJourney.isRecording());
        host.tap("Stop");
        host.tap("Stop");
        host.tap("OK");
        assertTrue(host.waitFor(ActivityMain.class, 10000));
        assertFalse(ServiceRecordJourney.isRecording());
        assertEquals(0, journeys(host).size());
        // Standing still for the auto-stop time ends the journey where it stopped moving.
        host.tap("Record");
        assertTrue(host.waitFor(ActivityRecord.class, 10000));
        drive(host, 100, 14);
        // Up to 125 stationary fixes, stopping early once recording has ended.
        for (int i = 0; i < 125 && ServiceRecordJourney.isRecording(); i++) fix(host, 0);
        assertTrue(host.texts().toString(), host.until(() -> host.find("Journey saved") != null, 10000));
        host.tap("OK");
        assertTrue(host.waitFor(ActivityMain.class, 10000));
        assertFalse(ServiceRecordJourney.isRecording());
        List<long[]> rows = journeys(host);
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0)[1]); // stop type AUTO
        // About 100 moving seconds, with a margin either side.
        assertTrue(String.valueOf(rows.get(0)[0]), rows.get(0)[0] > 95 && rows.get(0)[0] < 110);
    }

    @Test
    public void mockLocationsOrGpsOffWarnInsteadOfRecording() {
        Host host = Host.boot().registered();
        // With mock locations allowed, Record shows a warning instead of starting.
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        host.tap("Record");
        assertTrue(host.texts().toString(), host.texts().contains("Mock locations on"));
        host.tap("OK");
        assertTrue(host.waitFor(ActivityMain.class, 10000));
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        // The GPS provider is turned off through the shadow so the second warning appears.
        shadowOf((LocationManager) host.app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        host.tap("Record");
        assertTrue(host.texts().toString(), host.texts().contains("GPS is off"));
        host.tap("OK");
        assertTrue(host.waitFor(ActivityMain.class, 10000));
        assertFalse(ServiceRecordJourney.isRecording());
        assertEquals(0, journeys(host).size());
    }

    @Test
    public void widgetAndNotificationActionStartAndStopRecording() throws Exception {
        Host host = Host.boot().registered();
        AppWidgetManager widgets = AppWidgetManager.getInstance(host.app);
        // Robolectric's shadow creates a widget instance of the app's provider and layout.
        int widget = shadowOf(widgets).createWidget(WidgetStartStop.class, R.layout.widget_startstop);
        assertEquals("Start", widgetText(host, widget));
        shadowOf(widgets).getViewFor(widget).findViewById(R.id.widget_startstop_layout).performClick();
        // Starting is polled because it does not happen at once after the click.
        assertTrue(host.until(ServiceRecordJourney::isRecording, 10000));
        drive(host, 70, 20);
        assertEquals("Stop", widgetText(host, widget));
        shadowOf(widgets).getViewFor(widget).findViewById(R.id.widget_startstop_layout).performClick();
        assertTrue(host.until(() -> !ServiceRecordJourney.isRecording(), 10000));
        assertEquals("Start", widgetText(host, widget));
        // The first stop must lead to an upload under key 1.
        assertTrue(host.until(() -> host.server().uploads(1).size() == 1, 60000));

        // The autostart notification's "record" action broadcasts START_RECORDING.
        host.app.sendBroadcast(new Intent(StartRecordingReceiver.ACTION_START_RECORDING));
        assertTrue(host.until(ServiceRecordJourney::isRecording, 10000));
        assertTrue(host.waitFor(ActivityRecord.class, 10000));
        drive(host, 70, 20);
        // The foreground notification's first action is sent here, and recording must stop.
        Notification recording = shadowOf(host.service(ServiceRecordJourney.class)).getLastForegroundNotification();
        recording.actions[0].actionIntent.send();
        assertTrue(host.until(() -> !ServiceRecordJourney.isRecording(), 10000));
        // A stop from outside the recording screen closes it without an alert.
        assertTrue(host.waitFor(ActivityMain.class, 10000));
        assertTrue(host.until(() -> host.server().uploads(1).size() == 2, 60000));
    }

    @Test
    public void hardDecelerationRaisesTheAlertAndUploadsItsArchive() {
        Host host = Host.boot().registered();
        host.allowPermissions();
        host.tap("Record");
        assertTrue(host.waitFor(ActivityRecord.class, 10000));
        // Sixty fixes ramp to 14 m/s, then the speed drops to 0 in one second.
        for (int i = 0; i < 60; i++) fix(host, Math.min(14, i + 1));
        fix(host, 0);
        assertTrue(host.texts().toString(), host.until(() -> host.find("Are you OK?") != null, 10000));
        host.tap("Cancel");
        assertTrue(host.until(() -> host.find("Are you OK?") == null, 10000));
        // Cancelling resets the stored deceleration force to 0.
        assertTrue(ServiceRecordJourney.getDecelEventForce() == 0);
        // A second drop from 14 m/s; this time "Call me" leads to one upload under key 4.
        for (int i = 0; i < 20; i++) fix(host, Math.min(14, i + 3));
        fix(host, 0);
        assertTrue(host.until(() -> host.find("Call me") != null, 10000));
        host.tap("Call me");
        assertTrue(host.until(() -> host.server().uploads(4).size() == 1, 60000));
    }

    /** A drive of n fixes a second apart: up to the cruise speed in ten seconds and down again at the end. */
    private void drive(Host host, int n, float cruise) {
        for (int i = 0; i < n; i++) {
            // The speed is min(i + 1, n - i) tenths of cruise, capped at cruise. For n = 300 and
            // cruise 14: 1.4 at i = 0, 14 from i = 9, and 1.4 again at i = 299.
            fix(host, Math.min(cruise, Math.min(i + 1, n - i) * cruise / 10));
        }
    }

    /** One fix a second after the last, north-east of it by the distance driven at this speed. */
    private void fix(Host host, float speed) {
        // Lazy start, so every test begins its clock at the current time.
        if (time == 0) time = System.currentTimeMillis();
        time += 1000;
        // Each step moves about 0.7 × speed metres north and as many east, taking 69300 m per
        // degree of longitude here; together about 0.99 × speed metres.
        lat += speed * 0.7 / 111320;
        lon += speed * 0.7 / 69300;
        host.location(lat, lon, speed, time);
        // The host clock advances by the same second as the fix time.
        host.elapse(1000);
    }

    /** The journey rows: duration in seconds, stop type and status. */
    private static List<long[]> journeys(Host host) {
        List<long[]> out = new ArrayList<>();
        // Every journey row, with no selection or sort order.
        try (Cursor c = host.app.getContentResolver().query(ProviderJourneys.getJourneyBase(host.app), null, null, null, null)) {
            while (c.moveToNext()) {
                // Array order follows the helper's doc comment: duration, stop type, status.
                out.add(new long[]{c.getLong(c.getColumnIndex("h")), c.getLong(c.getColumnIndex("ac")), c.getLong(c.getColumnIndex("j"))});
            }
        }
        return out;
    }

    /** The widget's label after the launcher's periodic update. */
    private static String widgetText(Host host, int widget) {
        // Sends the update broadcast to the widget's provider for this one id, then runs the
        // looper briefly so the views are rebuilt.
        host.app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(host.app, WidgetStartStop.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}));
        host.run(100);
        return ((TextView) shadowOf(AppWidgetManager.getInstance(host.app)).getViewFor(widget)
                .findViewById(R.id.widget_startstop_tv)).getText().toString();
    }

    private static FragmentNewsFeed newsFeed(Host host) {
        return find(((FragmentActivity) host.screen()).getSupportFragmentManager());
    }

    /**
     * Depth-first search through child fragment managers; a null entry in the list is skipped.
     */
    private static FragmentNewsFeed find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof FragmentNewsFeed) return (FragmentNewsFeed) f;
            FragmentNewsFeed child = f == null ? null : find(f.getChildFragmentManager());
            if (child != null) return child;
        }
        return null;
    }

    /** The texts of the first feed row (as the list would show it when scrolled to) that holds this text. */
    private static String feedRow(Host host, String part) {
        ListView list = (ListView) host.screen().findViewById(R.id.fragment_newsfeed_listview);
        ListAdapter adapter = list.getAdapter();
        // Unlike the main-screen test's helper, this walks every adapter position, headers
        // included.
        for (int i = 0; i < adapter.getCount(); i++) {
            StringBuilder row = new StringBuilder();
            // A fresh view, as the list would build it when scrolled to.
            texts(adapter.getView(i, null, list), row);
            if (row.indexOf(part) >= 0) return row.toString();
        }
        return null;
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Every TextView, even an empty one, adds " | " and its text, so the row starts with " | "
        // and its last text comes after the final separator.
        if (v instanceof TextView) out.append(" | ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
