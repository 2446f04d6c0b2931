/*
 * Robolectric tests for background work: the processing alarm's chain, the journey-validation
 * reminder, push messages, and moving a legacy user to OAuth2 with a later token refresh. Each
 * test boots the app through Host against a stub server and reads the server's received counts and
 * stored roles to see what the app sent. upload builds a journey file with the app's own writer
 * and sends it through ServiceSendHttpFile. insert writes a journey row straight through the
 * provider, and status reads that row's status back. Each wake lock is taken from
 * ShadowPowerManager right after an alarm fires, so the lock checked is the one that alarm
 * created.
 */
package com.talvaria.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;

import com.talvaria.android.host.AppRunner;
import com.talvaria.android.host.Host;
import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.activities.ActivityMain;
import com.talvaria.android.insurancebox.activities.ActivityRegister;
import com.talvaria.android.vanguard.alarm.OnAlarmReceiver;
import com.talvaria.android.vanguard.alarm.OnJourneyValidateAlarmReceiver;
import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;
import com.talvaria.android.vanguard.dataobjects.PulseDataObject;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.journeys.JourneyUploadUtils;
import com.talvaria.android.vanguard.journeys.JourneyUtils;
import com.talvaria.android.vanguard.journeys.ServiceBulkProcess;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.upload.FileData;
import com.talvaria.android.vanguard.upload.ServiceSendHttpFile;
import com.talvaria.android.vanguard.users.ServiceSyncUser;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.CompressEncryptUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.TimeZone;

/** Jobs 21, 22 and 24: overnight chain, validation reminder, push, token refresh and legacy migration. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackgroundTest {

    /**
     * Stub-server account whose received counts and journey roles the tests read.
     */
    private static final String ALICE = "alice@example.com";

    @Test
    public void processingAlarmSendsLogsSyncsJourneysAndUserThenReleasesTheWakeLock() {
        Host host = Host.boot().registered();
        // Recorded after the account's welcome item, so a refresh of the open feed shows it.
        long remote = System.currentTimeMillis() - 1000;
        upload(host, remote, "Leeds", "York");
        // Baseline count before the alarm, so exactly one more send is expected once the chain
        // finishes.
        long logs = host.server().received(ALICE, 5);

        host.fireAlarm(OnAlarmReceiver.class);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The lock must be held right after the alarm and released within 60 seconds, once every
        // step of the chain is done.
        assertTrue(lock.isHeld());
        assertTrue(host.until(() -> !lock.isHeld(), 60000));
        assertEquals(logs + 1, host.server().received(ALICE, 5));
        // The uploaded journey reaches status 6 on the device, and the user sync brings back a
        // score narrative that counts it.
        assertEquals(6, status(host, remote));
        assertTrue(UserUtils.getActiveUser(host.app).getScoreNarrative().contains("over 1 journeys"));
        assertTrue(host.texts().toString(), host.until(() -> host.texts().contains("Leeds to York"), 20000));
    }

    @Test
    public void theWakeLockIsReleasedWhenAStepFails() throws Exception {
        Host host = Host.boot().registered();
        // The socket binds a free port and closes when the try block ends, so nothing listens
        // there and every request in the chain fails.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            host.pointAt(s.getLocalPort());
        }
        host.fireAlarm(OnAlarmReceiver.class);
        PowerManager.WakeLock offline = ShadowPowerManager.getLatestWakeLock();
        assertTrue(host.until(() -> !offline.isHeld(), 60000));

        // Second failure case: the server is reachable again but no user is logged in.
        host.pointAt(host.server());
        UserUtils.userLogoutLocal(host.app);
        host.fireAlarm(OnAlarmReceiver.class);
        PowerManager.WakeLock noUser = ShadowPowerManager.getLatestWakeLock();
        // A different lock object shows this alarm took its own lock, so the release checked next
        // is not the earlier one.
        assertNotEquals(offline, noUser);
        assertTrue(host.until(() -> !noUser.isHeld(), 60000));

        // With logging turned off, the alarm deletes the logs kept on the device.
        assertFalse(ExternalLogger.listLogFiles(host.app).isEmpty());
        SettingsUtils.setLoggingLevel(host.app, 0);
        host.fireAlarm(OnAlarmReceiver.class);
        assertTrue(host.until(() -> ExternalLogger.listLogFiles(host.app).isEmpty(), 60000));
    }

    @Test
    public void validationAlarmRemindsOfJourneysWaitingForARoleAndTheRoleIsSent() throws Exception {
        // The insurer asks drivers for the role of a journey for a day (the app's own default is 0 days).
        Path data = Files.createTempFile("policies", ".json");
        // Copies the stub policies and inserts adnajourneydelay 1 by plain text replacement. This
        // only works while the file contains the exact text "settings": {.
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/server/policies.json")), StandardCharsets.UTF_8)
                .replace("\"settings\": {", "\"settings\": { \"adnajourneydelay\": 1,").getBytes(StandardCharsets.UTF_8));
        // The property is read during boot and cleared in finally, so later boots use the default
        // data even if this boot throws.
        System.setProperty("stubserver.data", data.toString());
        Host host;
        try {
            host = Host.boot();
        } finally {
            System.clearProperty("stubserver.data");
        }
        host.registered();
        // The journey started ten minutes ago, with status 3 and an UNKNOWN role, so it is still
        // waiting for a role.
        long id = System.currentTimeMillis() - 600_000L;
        insert(host, id, 3, JourneyUtils.eUserRole.UNKNOWN.getValue());

        host.fireAlarm(OnJourneyValidateAlarmReceiver.class);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the reminder and for the lock's release. The reminder text must include the
        // count of one waiting journey.
        assertTrue(host.until(() -> shadowOf(nm).getNotification(30552) != null, 20000));
        assertTrue(host.until(() -> !lock.isHeld(), 20000));
        Notification reminder = shadowOf(nm).getNotification(30552);
        assertTrue(shadowOf(reminder).getContentText().toString().contains("1"));

        // Sending the reminder's content intent must open the main screen.
        reminder.contentIntent.send();
        assertTrue(host.waitFor(ActivityMain.class, 30000));
        // The role is set on the device, then bulk processing runs, and the test waits until the
        // stub server stores role 5 for this journey.
        JourneyUtils.updateJourneyUserRole(host.app, JourneyUtils.eUserRole.DRIVER_VERIFIED.getValue(), id, false);
        host.app.startService(new Intent(host.app, ServiceBulkProcess.class));
        assertTrue(host.until(() -> Integer.valueOf(5).equals(host.server().role(ALICE, id)), 30000));
    }

    @Test
    public void pushRetrievesAReadyJourneyAndSetsTheBadge() throws Exception {
        Host host = Host.boot().registered();
        host.badgeLauncher();
        long id = System.currentTimeMillis() - 3600_000L;
        // A row with status 4 is uploaded, and the test waits for status 5 before the push, so the
        // push finds the journey ready to retrieve.
        insert(host, id, 4, JourneyUtils.eUserRole.DRIVER_VERIFIED.getValue());
        upload(host, id, "Hull", "Selby");
        assertTrue(host.until(() -> status(host, id) == 5, 20000));

        // The push carrying the journey id must post the journey notification and move the row to
        // status 6.
        host.push("journey_id", String.valueOf(id));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(host.until(() -> shadowOf(nm).getNotification(30578) != null, 20000));
        assertEquals(6, status(host, id));

        host.push("badge", "3");
        // The badge push must produce a BADGE_COUNT_UPDATE broadcast whose badge_count is exactly
        // 3; -1 is the default when the extra is missing.
        assertTrue(host.until(() -> shadowOf(host.app).getBroadcastIntents().stream().anyMatch(i ->
                "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()) && i.getIntExtra("badge_count", -1) == 3), 20000));
    }

    @Test
    public void aLegacyUserIsMigratedAtStartAndAnExpiredTokenIsRefreshed() {
        Host host = Host.boot();
        // With migration state 0 before launch, the login below leaves a user holding the legacy
        // token, which isValidToken rejects.
        SettingsUtils.setOAuthMigrationState(host.app, 0);
        host.launch();
        assertTrue(host.until(() -> host.find("Agree") != null, 30000));
        host.tap("Agree");
        assertTrue(host.waitFor(ActivityRegister.class, 10000));
        host.run(300);
        host.screen().findViewById(R.id.fragment_register_go_to_login).performClick();
        host.run(300);
        Host.type(host.screen().findViewById(R.id.fragment_login_username), "carol@example.com");
        Host.type(host.screen().findViewById(R.id.fragment_login_password), "Secret123");
        host.screen().findViewById(R.id.fragment_login_submit).performClick();
        assertTrue(host.texts().toString(), host.waitFor(ActivityMain.class, 30000));
        UserDataObject legacy = UserUtils.getActiveUser(host.app);
        assertEquals("TLVLEGACY0001", legacy.getUserToken());
        assertFalse(UserUtils.isValidToken(legacy));

        // A new process starts with none of the first start's services still writing the user row.
        assertTrue(host.servicesDone(30000));
        host.app.onCreate();
        // Restarting the application must complete the migration: the state becomes -1, the token
        // becomes valid and OAuth2 is enabled.
        assertTrue(host.until(() -> SettingsUtils.getOAuthMigrationState(host.app) == -1
                && UserUtils.isValidToken(UserUtils.getActiveUser(host.app)), 20000));
        assertTrue(UserUtils.isOAuth2Enable(host.app));

        UserDataObject user = UserUtils.getActiveUser(host.app);
        String expired = user.getAccessToken();
        // The expiry is set one second in the past. The user sync must then fetch a new access
        // token and keep the same refresh token.
        user.setTokenExpireDate(System.currentTimeMillis() - 1000);
        UserUtils.updateUserOnDevice(host.app, user);
        host.app.startService(new Intent(host.app, ServiceSyncUser.class));
        assertTrue(host.until(() -> UserUtils.isValidToken(UserUtils.getActiveUser(host.app)), 20000));
        assertNotEquals(expired, UserUtils.getActiveUser(host.app).getAccessToken());
        assertEquals(user.getRefreshToken(), UserUtils.getActiveUser(host.app).getRefreshToken());
    }

    /** The journey's file as the app writes it, sent through the app's upload service. */
    private static void upload(Host host, long id, String from, String to) {
        JourneyDataObject j = new JourneyDataObject();
        j.setJourneyId(id);
        j.setStartTime(id);
        j.setStartTimeZone("GMT+01:00");
        j.setEndTimeZone("GMT+01:00");
        j.setStartLocality(from);
        j.setEndLocality(to);
        j.setJourneyRole(JourneyUtils.eUserRole.DRIVER_VERIFIED.getValue());
        ArrayList<PulseDataObject> pulses = new ArrayList<>();
        // 30 pulses, 10 seconds apart, stepping 0.001 in latitude from 53.80 at a constant speed
        // of 12. The last pulse is at id + 290,000 ms, inside the end time of id + 300,000.
        for (int i = 0; i < 30; i++) {
            PulseDataObject p = new PulseDataObject();
            p.setLatitude(53.80 + i * 0.001);
            p.setLongitude(-1.55);
            p.setSpeed(12);
            p.setDateCreatedEpochUTC(id + i * 10_000L);
            p.setTimeZone("GMT+01:00");
            pulses.add(p);
        }
        j.setPulses(pulses);
        j.setEndTime(id + 300_000L);
        String token = UserUtils.getActiveUser(host.app).getUserToken();
        String csv = new JourneyUploadUtils(host.app).createV4CsvFileContent(j, new ArrayList<>(), token,
                DeviceUtils.getDeviceID(host.app), id, TimeZone.getDefault());
        // The compressed file is held in FileData, and the service receives only the returned key
        // under "h", not the bytes.
        String key = FileData.getInstance().put(CompressEncryptUtils.createCompressedByteArray(host.app, csv));
        // The file name is the token and journey id joined by an underscore, passed both as a path
        // under the files directory and as a bare name.
        String name = token + "_" + id + ".tmp";
        long before = host.server().received(ALICE, 1);
        host.app.startService(new Intent(host.app, ServiceSendHttpFile.class)
                .putExtra("a", host.app.getFilesDir().getAbsolutePath() + "/" + name).putExtra("b", name)
                .putExtra("c", 1).putExtra("d", token).putExtra("e", id).putExtra("f", true).putExtra("g", true)
                .putExtra("h", key).putExtra("o", "4.0"));
        // Waits until the server's count for the account rises above the baseline taken before the
        // send.
        assertTrue(host.until(() -> host.server().received(ALICE, 1) > before, 20000));
    }

    /** A journey row as recording and bulk processing leave it. */
    private static void insert(Host host, long id, int status, int role) {
        ContentValues cv = new ContentValues();
        cv.put("a", id);
        cv.put("b", id);
        cv.put("c", "GMT+01:00");
        // The end time is 300,000 ms after the start, matching the end time upload writes for the
        // same id.
        cv.put("e", id + 300_000L);
        cv.put("f", "GMT+01:00");
        cv.put("d", "Hull");
        cv.put("g", "Selby");
        cv.put("h", 300);
        cv.put("i", 3300);
        cv.put("j", status);
        cv.put("k", 0);
        cv.put("z", role);
        cv.put("ab", 1);
        cv.put("ac", 1);
        host.app.getContentResolver().insert(ProviderJourneys.getJourneyInsertNew(host.app), cv);
    }

    private static int status(Host host, long id) {
        // Queries the row by its id URI for the single column "j".
        try (Cursor c = host.app.getContentResolver().query(Uri.parse(ProviderJourneys.getJourneyGetById(host.app) + "/" + id),
                new String[]{"j"}, null, null, null)) {
            // Returns 0 when no row exists, so a wait on status treats a missing row like any
            // other non-matching status.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
