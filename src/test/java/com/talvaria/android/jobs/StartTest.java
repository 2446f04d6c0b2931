package com.talvaria.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.host.Host;
import com.talvaria.android.insurancebox.activities.ActivityLauncher;
import com.talvaria.android.insurancebox.activities.ActivityRegister;
import com.talvaria.android.insurancebox.fragments.FragmentDisclaimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.talvaria.android.host.AppRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 1 and 2: the first start runs setup against the server and shows the disclaimer once. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Test
    public void firstStartSyncsSettingsSetsAlarmsAndShowsDisclaimer() {
        Host host = Host.boot().launch();
        assertTrue(host.until(() -> host.find("Agree") != null, 30000));
        assertNotNull(((ActivityLauncher) host.screen()).getSupportFragmentManager()
                .findFragmentByTag(FragmentDisclaimer.class.getSimpleName()));
        String timestamp = SdkSettingUtil.getStringSetting(host.app, SdkSetting.SETTINGS_SYNC_TIMESTAMP);
        assertTrue(timestamp, Long.parseLong(timestamp) > 0);
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void agreeLeadsToRegistrationAndIsNotShownAgain() {
        Host host = Host.boot().launch();
        assertTrue(host.until(() -> host.find("Agree") != null, 30000));
        host.tap("Agree");
        assertTrue(host.waitFor(ActivityRegister.class, 10000));
        host.launch();
        assertTrue(host.waitFor(ActivityRegister.class, 30000));
        assertTrue(host.find("Agree") == null);
    }

    @Test
    public void withTheServerDownTheStartOffersRetry() throws Exception {
        Host host = Host.boot();
        int closed;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        host.pointAt(closed);
        host.launch();
        assertTrue(host.texts().toString(), host.until(() -> host.find("Retry") != null, 30000));
        assertTrue(host.texts().contains("No connection"));
    }
}
