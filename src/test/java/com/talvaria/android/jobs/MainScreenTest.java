/*
 * Exercises the main screen against the test server. drive uploads a synthetic journey straight to
 * the server over HTTP, and pullToRefresh then fires the feed's refresh listener. Expected dial
 * and feed values are computed from the journey JSON the server returns, through subScores and
 * dial, not hard-coded. feed and collect render every adapter row fresh and join its visible
 * texts. tapFeedItem scrolls to a row before clicking it, so the row has a child view to click.
 * dials, chevrons and map read the score values, the lit chevrons and the map fragments on the
 * current screen.
 */
package com.talvaria.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvaria.android.host.AppRunner;
import com.talvaria.android.host.Host;
import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.activities.ActivityHistoryFull;
import com.talvaria.android.insurancebox.activities.ActivityJourney;
import com.talvaria.android.insurancebox.activities.ActivityMain;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliui.maps.WFragmentMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

/** Jobs 6, 7 and 9: main screen (menu, feed, dials, refresh, load more), score details, journey detail and maps. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainScreenTest {

    /** m/s a second: one speeding run, two harsh brakings, three harsh accelerations. */
    private static final double[] DRIVE = {10, 20, 25, 28, 33, 28, 15, 15, 20, 25, 25, 20};

    @Test
    public void mainScreenShowsMenuFeedAndTheServersScores() {
        Host host = Host.boot().registered();
        // Before any journey, every dial reads 0.0 and the feed holds only the welcome row.
        assertEquals(Arrays.asList("0.0", "0.0", "0.0", "0.0", "0.0"), dials(host));
        List<String> feed = feed(host);
        assertEquals(feed.toString(), 1, feed.size());
        assertTrue(feed.get(0), feed.get(0).startsWith("Welcome | "));
        host.tap("Menu");
        // With a condition that never holds, nothing ends this wait early, so the menu has the
        // whole second before its labels are read.
        host.frames(() -> false, 1000);
        assertTrue(host.texts().containsAll(Arrays.asList("Home", "Profile", "Dashboard", "Documents", "Claims", "Settings", "Help", "Log out")));

        // Scores are keyed by the server's sub-score keys. The dials order below maps "1", "11",
        // "12", "14" and "3" to speeding, overall, braking, acceleration and night driving.
        JsonObject scores = subScores(drive(host, "Leeds", "York", DRIVE));
        pullToRefresh(host);
        // After the refresh, three rows: the badge, the journey and the welcome row.
        assertTrue(feed(host).toString(), host.until(() -> feed(host).size() == 3, 30000));
        feed = feed(host);
        assertTrue(feed.get(0), feed.get(0).startsWith("Badge achieved | ") && feed.get(0).endsWith("\"First journey\"."));
        // The journey row ends with its overall score ("11") as a dial shows it. DRIVE puts about
        // 254 m between the first and last fix, shown as 0.3 km, and end lies 11001 ms after
        // start, shown as 11 secs.
        assertTrue(feed.get(1), feed.get(1).startsWith("Leeds to York | ") && feed.get(1).endsWith(" | 0.3 km in 11 secs | " + dial(scores, "11")));
        // The dials can update after the feed, so the test waits for the overall value to leave
        // 0.0.
        assertTrue(host.until(() -> !dials(host).get(1).equals("0.0"), 10000));
        assertEquals(Arrays.asList(dial(scores, "1"), dial(scores, "11"), dial(scores, "12"), dial(scores, "14"), dial(scores, "3")), dials(host));
    }

    @Test
    public void aDialOpensItsScoreWithTheBandText() {
        Host host = Host.boot().registered();
        JsonObject scores = subScores(drive(host, "Leeds", "York", DRIVE));
        pullToRefresh(host);
        assertTrue(host.until(() -> !dials(host).get(2).equals("0.0"), 30000));
        // The right side of the first page is the braking dial, key "12".
        host.screen().findViewById(R.id.fragment_score_one_right_layout).performClick();
        host.run(1000);
        // The first three texts are the title, the dial value and the braking band text expected
        // for this drive.
        assertEquals(Arrays.asList("Braking", dial(scores, "12"), host.app.getString(R.string.fragment_score_details_braking_green)),
                host.texts().subList(0, 3));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aJourneyShowsItsDetailAndMapFullScreenAndNeedsAConnectionForMaps() {
        Host host = Host.boot().registered();
        JsonObject journey = drive(host, "Leeds", "York", DRIVE);
        pullToRefresh(host);
        // tapFeedItem returns false until the journey row exists, so until retries the tap.
        assertTrue(host.until(() -> tapFeedItem(host, "Leeds to York"), 30000));
        assertTrue(host.waitFor(ActivityJourney.class, 10000));
        host.run(500);
        List<String> texts = host.texts();
        assertEquals(texts.toString(), Arrays.asList("Leeds to York", "0.3 km in 11.0 secs"), texts.subList(0, 2));
        assertTrue(texts.get(2).startsWith("Started ") && texts.get(3).startsWith("Finished "));
        // Each string has one digit per chevron, 1 where the chevron is enabled.
        assertEquals(Arrays.asList("11100", "11111", "11110"), Arrays.asList(chevrons(host, R.id.fragment_journey_speed_chevrons_layout),
                chevrons(host, R.id.fragment_journey_braking_chevrons_layout), chevrons(host, R.id.fragment_journey_acceleration_chevrons_layout)));
        GoogleMap map = map(host, ((FragmentActivity) host.screen()).getSupportFragmentManager()
                .findFragmentByTag("FragmentJourney").getChildFragmentManager());
        // Two markers beyond the events the server reported for this journey.
        int markers = 2 + journey.getAsJsonArray("Events").size();
        assertEquals(1, map.polylines.size());
        assertEquals(markers, map.markers.size());

        // A click anywhere on the map opens the full-screen history, which must show the same
        // polyline and markers.
        map.onMapClickListener.onMapClick(new LatLng(53.8, -1.55));
        assertTrue(host.waitFor(ActivityHistoryFull.class, 10000));
        // The full-screen map sits in the activity's own fragment manager, not in a child manager.
        assertTrue(host.until(() -> map(host, ((FragmentActivity) host.screen()).getSupportFragmentManager()).markers.size() == markers, 10000));
        assertEquals(1, map(host, ((FragmentActivity) host.screen()).getSupportFragmentManager()).polylines.size());

        // Maps over mobile data off, and the device has no Wi-Fi: the detail asks for a connection instead.
        host.screen().finish();
        assertTrue(host.waitFor(ActivityJourney.class, 10000));
        host.screen().finish();
        assertTrue(host.waitFor(ActivityMain.class, 10000));
        SettingsUtils.setMapsUseMobileData(host.app, false);
        assertTrue(tapFeedItem(host, "Leeds to York"));
        assertTrue(host.waitFor(ActivityJourney.class, 10000));
        host.run(500);
        assertTrue(host.texts().contains("Maps need Wi-Fi or mobile data for maps turned on"));
        // Without a connection for maps, no map fragment is added under its class-name tag.
        assertNull(((FragmentActivity) host.screen()).getSupportFragmentManager().findFragmentByTag("FragmentJourney")
                .getChildFragmentManager().findFragmentByTag(WFragmentMap.class.getSimpleName()));
    }

    @Test
    public void loadMoreFetchesOlderItemsUpToTheFirst() {
        Host host = Host.boot().registered();
        drive(host, "Leeds", "York", DRIVE);
        pullToRefresh(host);
        assertTrue(host.until(() -> feed(host).size() == 3, 30000));
        // Twenty one-fix journeys; with a single speed, end is 1 ms after start.
        for (int i = 0; i < 20; i++) drive(host, "Leeds", "Leeds", 10);
        pullToRefresh(host);
        // 23 rows: the 20 new journeys, the badge, the first journey and the welcome row.
        assertTrue(feed(host).toString(), host.until(() -> feed(host).size() == 23, 30000));
        // Opened again, the main screen shows one page of the newest items and a "Load more" row.
        host.launch();
        assertTrue(host.waitFor(ActivityMain.class, 30000));
        // One page of 20 journey rows plus the "Load more" row makes 21.
        assertTrue(host.until(() -> feed(host).size() == 21, 30000));
        assertEquals("Load more", feed(host).get(20));
        assertFalse(feed(host).toString().contains("Leeds to York"));
        assertTrue(tapFeedItem(host, "Load more"));
        assertTrue(host.until(() -> feed(host).size() == 23, 30000));
        List<String> feed = feed(host);
        // Loading more appends the three older rows in newest-first order, ending at the first
        // item, the welcome row.
        assertTrue(feed.get(20).startsWith("Badge achieved | "));
        assertTrue(feed.get(21).startsWith("Leeds to York | "));
        assertTrue(feed.get(22).startsWith("Welcome | "));
    }

    /** A journey driven now, one pulse a second, uploaded as the app uploads it once it has ended; the server's journey. */
    private static JsonObject drive(Host host, String from, String to, double... speeds) {
        // end is (n - 1) seconds after start plus 1 ms; for DRIVE's 12 speeds that is 11001 ms.
        long start = System.currentTimeMillis(), end = start + (speeds.length - 1) * 1000L + 1;
        String token = UserUtils.getActiveUserToken(host.app);
        // Two header lines, type 0 with the user token and start time, then type 1 with the
        // origin, each prefixed with the local timestamp.
        StringBuilder csv = new StringBuilder(local(start) + "|0|" + token + "," + start + "\n" + local(start) + "|1|1," + from + "\n");
        double lat = 53.8;
        for (int i = 0; i < speeds.length; i++) {
            // One degree of latitude is taken as 111000 m, so each second moves north by about the
            // speed in metres.
            lat += speeds[i] / 111000.0;
            csv.append(local(start + i * 1000L)).append("|2|").append(lat).append(",-1.55,").append(speeds[i]).append(",0,5,30\n");
        }
        // The closing type 3 line carries the destination.
        csv.append(local(end)).append("|3|1,").append(to).append(",5\n");
        // The upload waits until the wall clock has passed the journey's end.
        assertTrue(host.until(() -> System.currentTimeMillis() > end, 30000));
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The gzip stream is closed before toByteArray so that its trailer is included in the
            // bytes.
            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                gz.write(csv.toString().getBytes(StandardCharsets.UTF_8));
            }
            byte[] file = bytes.toByteArray();
            StringBuilder md5 = new StringBuilder();
            // Lowercase hex, two digits per byte, sent as the md5 query parameter.
            for (byte b : MessageDigest.getInstance("MD5").digest(file)) md5.append(String.format("%02x", b));
            String name = token + "_" + start + ".tmp";
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.server().port()
                    + "/api/upload?ft=1&fn=" + name + "&md5=" + md5).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", "Bearer " + UserUtils.getActiveUser(host.app).getAccessToken());
            c.setRequestProperty("X-File-Format-Version", "4.0");
            // The multipart body is written by hand with the boundary "journey" and closed by
            // "--journey--".
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=journey");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("--journey\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                        + "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(file);
                out.write("\r\n--journey--\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The server replies with JSON; its first journey is returned for the caller's
            // expectations.
            JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return reply.getAsJsonArray("journeys").get(0).getAsJsonObject();
        } catch (Exception e) {
            // Checked failures become an AssertionError, so callers and lambdas need not declare
            // them.
            throw new AssertionError(e);
        }
    }

    private static String local(long epoch) {
        // Millisecond precision with a numeric zone suffix such as "+0100".
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        // A fixed +01:00 offset is used, whatever the default zone.
        f.setTimeZone(TimeZone.getTimeZone("GMT+01:00"));
        return f.format(epoch);
    }

    private static JsonObject subScores(JsonObject journey) {
        JsonObject out = new JsonObject();
        // Flattens the array of key/value objects into one object; a repeated key keeps its last
        // value.
        for (JsonElement e : journey.getAsJsonArray("SubScores")) out.add(e.getAsJsonObject().get("key").getAsString(), e.getAsJsonObject().get("value"));
        return out;
    }

    /** A 0..1 score as a dial shows it: out of 5, rounded. */
    private static String dial(JsonObject scores, String key) {
        // For example, 0.83 becomes 83, then 4.15, rounded to 4, shown as "4.0"; 0.9 gives 4.5,
        // which rounds up to "5.0".
        return String.format(Locale.US, "%.1f", (float) Math.round(Math.round(scores.get(key).getAsDouble() * 100) / 20f));
    }

    /** Speeding, overall, braking (first page), acceleration, night driving (second page). */
    private static List<String> dials(Host host) {
        List<String> out = new ArrayList<>();
        // The order of ids fixes the order of the returned list, which the assertions compare
        // against.
        for (int id : new int[]{R.id.fragment_score_one_left_value, R.id.fragment_score_one_score_value, R.id.fragment_score_one_right_value,
                R.id.fragment_score_two_left_value, R.id.fragment_score_two_right_value}) {
            out.add(((TextView) host.screen().findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The user's pull on the list: the SwipeRefreshLayout hands it to its listener once its spinner has run. */
    private static void pullToRefresh(Host host) {
        SwipeRefreshLayout layout = host.screen().findViewById(R.id.fragment_newsfeed_refresher);
        // A disabled layout would not refresh, so the test fails here first.
        assertTrue(layout.isEnabled());
        // Reads the private listener by reflection and calls onRefresh directly, without a
        // simulated gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** Each feed row's visible texts, joined by " | ". */
    private static List<String> feed(Host host) {
        ListView list = host.screen().findViewById(R.id.fragment_newsfeed_listview);
        List<String> out = new ArrayList<>();
        // An empty list lets the until predicates poll before the feed is on screen.
        if (list == null) return out;
        // Header rows are skipped, so index 0 is the first feed item.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            // A null convertView builds a fresh row, including rows scrolled out of view.
            collect(list.getAdapter().getView(i, null, list), texts);
            out.add(String.join(" | ", texts));
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Hidden subtrees and empty texts are left out, so each row holds only what the user sees.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Scrolls the feed to the first row that starts with the text and taps it. */
    private static boolean tapFeedItem(Host host, String text) {
        ListView list = host.screen().findViewById(R.id.fragment_newsfeed_listview);
        List<String> rows = feed(host);
        for (int i = 0; i < rows.size(); i++) {
            if (!rows.get(i).startsWith(text)) continue;
            // Feed indices exclude headers, and list positions include them.
            int position = i + list.getHeaderViewsCount();
            // Scrolling first ensures the row has a child view to click.
            list.setSelection(position);
            host.run(200);
            // The child index is relative to the first visible position.
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
            host.run(200);
            return true;
        }
        // No matching row gives false, so a caller can retry inside until.
        return false;
    }

    private static String chevrons(Host host, int layout) {
        ViewGroup row = host.screen().findViewById(layout);
        StringBuilder lit = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) lit.append(row.getChildAt(i).isEnabled() ? '1' : '0');
        return lit.toString();
    }

    private static GoogleMap map(Host host, android.support.v4.app.FragmentManager fm) {
        WFragmentMap map = (WFragmentMap) fm.findFragmentByTag(WFragmentMap.class.getSimpleName());
        // Fails the test if no map fragment is found under its class-name tag.
        assertNotNull(map);
        return map.getGoogleMap();
    }
}
