package com.talvaria.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.VGDApiService;
import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney;
import com.rallevio.risk.telematics.vanguard.sdk.VGDSettingsManager;
import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.Vanguard;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDJourneyError;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDJourneyManager;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDJourneyRecording;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDConfiguration;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpRequest;
import com.rallevio.risk.telematics.vanguard.sdk.model.configurations.VGDConfigurationTripCollectionEnabled;
import com.talvaria.android.host.AppRunner;
import com.talvaria.android.host.Host;
import com.talvaria.android.vanguard.autostart.ServiceAutostart;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 25 and 26: the SDK facade used by a caller against the replacement server. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SdkTest {

    private static final String KEY = "SDK-TEST-KEY";
    private final List<String> events = new ArrayList<>();
    private Host host;

    /** Job 25: initialize, log in, start location services, a manual journey, the current journey. */
    @Test
    public void callerInitializesLogsInAndRecordsAManualJourney() throws Exception {
        Vanguard vanguard = ready();
        assertEquals("9", SdkSettingUtil.getStringSetting(host.app, SdkSetting.CLIENT_ID));
        vanguard.startLocationServices(recording());
        // Started again, the services still report each change once.
        vanguard.startLocationServices(recording());
        // The server's settings (a minimum journey time of 60 s) are in once login is done.
        VGDSettingsManager settings = new VGDSettingsManager(host.app);
        String minimum = VGDSettingsManager.VGDSettingJourneyValidationMinimumDuration;
        assertTrue(host.until(() -> settings.getIntegerForKey(minimum) == 60, 20000));
        assertTrue(events.toString(), events.isEmpty());

        vanguard.manualStart();
        assertTrue(host.until(() -> events.contains("start MANUAL"), 20000));
        assertEquals(events.toString(), 1, Collections.frequency(events, "start MANUAL"));
        VGDJourney journey = vanguard.getJourneyManager().getCurrentJourney();
        assertTrue(vanguard.getJourneyManager().isRecording());
        assertEquals(journey.getJourneyId(), journey.getStartTime());
        vanguard.manualStop();
        assertTrue(events.toString(), host.until(() -> events.contains("stop MANUAL DistanceTooShort"), 20000));
        assertFalse(vanguard.getJourneyManager().isRecording());
        assertNull(vanguard.getJourneyManager().getCurrentJourney());

        // With no minimum the next journey is long enough.
        settings.setIntegerForKey(minimum, 0);
        vanguard.manualStart();
        assertTrue(host.until(() -> vanguard.getJourneyManager().isRecording(), 20000));
        vanguard.manualStop();
        assertTrue(events.toString(), host.until(() -> events.contains("stop MANUAL null"), 20000));
    }

    /** Job 26: user, journey and settings managers, a configuration, and sendRequest. */
    @Test
    public void managersSessionSettingsAndApiService() throws Exception {
        Vanguard vanguard = ready();
        VGDUserManager users = new VGDUserManager(host.app);
        assertTrue(host.until(() -> "carol@example.com".equals(users.getCurrentUser().getLogin()), 20000));
        assertTrue(users.isAccessTokenValid());

        VGDSettingsManager settings = new VGDSettingsManager(host.app);
        settings.setDoubleForKey(VGDSettingsManager.VGDSettingsCrashEventThreshold, 2.5);
        settings.setBooleanForKey(VGDSettingsManager.VGDSettingJourneyAutostartEnabled, true);
        assertEquals(2.5, settings.getDoubleForKey(VGDSettingsManager.VGDSettingsCrashEventThreshold), 0);
        assertEquals(2.5, SettingsUtils.getDecelEventThreshold(host.app), 0);
        vanguard.startLocationServices(recording());
        assertTrue(host.until(() -> host.service(ServiceAutostart.class) != null, 20000));
        settings.setBooleanForKey(VGDSettingsManager.VGDSettingJourneyCollectionEnabled, false);
        settings.setConfiguration(new VGDConfiguration[]{new VGDConfigurationTripCollectionEnabled(host.app)});
        assertTrue(host.until(() -> host.service(ServiceAutostart.class) == null, 20000));

        // The autostart timeout stops the journey being recorded and snoozes autostart.
        IVGDJourneyManager journeys = vanguard.getJourneyManager();
        vanguard.manualStart();
        assertTrue(host.until(journeys::isRecording, 20000));
        assertEquals(1, journeys.getCurrentJourney().getJourneyStatus());
        journeys.stopRecordingJourneyAutostartTimeout(600);
        assertTrue(host.until(() -> !journeys.isRecording(), 20000));
        long snooze = SettingsUtils.getAutostartSnoozeTime(host.app) - System.currentTimeMillis();
        assertTrue(String.valueOf(snooze), snooze > 590000 && snooze <= 600000);

        // Log out, then a session from a refresh token the caller got through sendRequest.
        VGDError[] error = {new VGDError(0)};
        users.logout(e -> error[0] = e);
        assertTrue(host.until(() -> error[0] == null, 20000));
        assertFalse(users.isAccessTokenValid());
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        String[] body = {null};
        new VGDApiService(host.app).sendRequest(new VGDHttpRequest(VGDHttpRequest.Method.POST, "oauth2/v1/token", headers,
                "grant_type=password&username=carol@example.com&password=Secret123".getBytes(), 30),
                (response, e) -> body[0] = response.getStatusCode() + " " + new String(response.getBody()));
        assertTrue(host.until(() -> body[0] != null, 20000));
        assertTrue(body[0], body[0].startsWith("200 "));
        error[0] = new VGDError(0);
        users.startUserSessionWithToken(new JSONObject(body[0].substring(4)).getString("refresh_token"), e -> error[0] = e);
        assertTrue(host.until(() -> error[0] == null, 20000));
        assertTrue(host.until(() -> "carol@example.com".equals(users.getCurrentUser().getLogin()), 20000));
        assertTrue(users.isAccessTokenValid());
    }

    /** An invalid API key is refused; sendLogs reports an upload and also the case of no logs. */
    @Test
    public void invalidApiKeyRefusedAndSendLogsReportsBothOutcomes() throws Exception {
        host = Host.boot();
        Vanguard vanguard = new Vanguard(host.app);
        shadowOf(host.app).grantPermissions(vanguard.getRequiredPermissions());
        VGDError[] error = {null};
        vanguard.initialize("NOT-A-KEY", e -> error[0] = e);
        assertTrue(host.until(() -> error[0] != null, 20000));
        assertEquals(Integer.valueOf(-1), error[0].getErrorCode());
        assertEquals(SdkSetting.API_KEY.getDefaultValue(), SdkSettingUtil.getStringSetting(host.app, SdkSetting.API_KEY));

        login(vanguard);
        for (File f : ExternalLogger.listLogFiles(host.app)) f.delete();
        vanguard.sendLogs("none", e -> events.add("logs " + (e == null ? null : e.getErrorMessage())));
        assertTrue(events.toString(), host.until(() -> events.contains("logs Unable to send logs"), 20000));
        ExternalLogger.e(host.app, "SdkTest", "a line for the log");
        vanguard.sendLogs("one", e -> events.add("logs " + (e == null ? null : e.getErrorMessage())));
        assertTrue(events.toString(), host.until(() -> events.contains("logs null"), 20000));
    }

    /** A booted device, the caller's permissions granted, the SDK initialized and carol logged in. */
    private Vanguard ready() throws Exception {
        host = Host.boot();
        Vanguard vanguard = new Vanguard(host.app);
        shadowOf(host.app).grantPermissions(vanguard.getRequiredPermissions());
        assertTrue(vanguard.hasAllRequiredPermissions());
        login(vanguard);
        return vanguard;
    }

    private void login(Vanguard vanguard) throws Exception {
        VGDError[] error = {new VGDError(0)};
        vanguard.initialize(KEY, e -> error[0] = e);
        assertTrue(host.until(() -> error[0] == null, 20000));
        error[0] = new VGDError(0);
        new VGDUserManager(host.app).userLogin(new UserDataObject("carol@example.com", "Secret123"), e -> error[0] = e);
        assertTrue(host.until(() -> error[0] == null, 30000));
    }

    private IVGDJourneyRecording recording() {
        return new IVGDJourneyRecording() {
            public void didStartWithType(VGDJourneyStartType type) {
                events.add("start " + type);
            }

            public void didStopWithType(VGDJourneyStopType type, VGDJourneyError error) {
                events.add("stop " + type + " " + (error == null ? null : error.getError()));
            }

            public void failedToStartWithError(VGDJourneyError error) {
                events.add("failed " + error.getMessage());
            }
        };
    }
}
