package com.talvaria.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.activities.ActivityLauncher;
import com.talvaria.android.insurancebox.activities.ActivityMain;
import com.talvaria.android.insurancebox.activities.ActivityRegister;
import com.talvaria.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The run harness: plays the device's part for the app under Robolectric and no more. It installs
 * the app as the Play Store does, on a device with Play Services and a Bluetooth name, points the
 * service settings at the replacement server, starts the services the app asks for, keeps the
 * activity stack, idles the loopers and feeds locations. Use with @LazyApplication(ON).
 */
public class Host {

    private static StubServer server;

    public final Application app;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    private Host(Application app) {
        this.app = app;
    }

    /** The device before and as the app's process starts; the app's onCreate runs here. */
    public static Host boot() {
        // Android's runtime always has a default handler; the app's own handler hands on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            System.err.println("CRASH in " + t.getName());
            e.printStackTrace();
        });
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5f1d0c2b9a7e4c31");
        ShadowBuild.setTags("release-keys");
        battery(null, 80, false);
        Application app = RuntimeEnvironment.getApplication();
        Host host = new Host(app);
        // Android creates every provider of the app as its process starts.
        try {
            for (ProviderInfo p : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                app.getContentResolver().acquireContentProviderClient(p.authority).release();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 11717000;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(app.getPackageManager()).installPackage(gms);
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        BluetoothAdapter.getDefaultAdapter().setName("Test Phone");
        host.pointAt(freshServer());
        return host;
    }

    /** The device's sticky battery state. */
    public static void battery(android.content.Context context, int percent, boolean plugged) {
        Intent b = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? 1 : 0)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged ? BatteryManager.BATTERY_STATUS_CHARGING
                        : BatteryManager.BATTERY_STATUS_DISCHARGING);
        if (context != null) context.sendStickyBroadcast(b);
        else ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                "sendStickyBroadcast", ClassParameter.from(Intent.class, b),
                ClassParameter.from(android.content.Context.class, null));
    }

    /** A fresh replacement server for each boot, so that every run starts from its data file. */
    private static synchronized StubServer freshServer() {
        try {
            if (server != null) server.close();
            server = StubServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    public StubServer server() {
        return server;
    }

    /** Points the app's service settings at the replacement server on loopback. */
    public void pointAt(StubServer s) {
        pointAt(s.port());
    }

    public void pointAt(int port) {
        String base = "http://127.0.0.1:" + port;
        SdkSettingUtil.setStringSetting(app, SdkSetting.BASE_SERVICE_URL, base + "/api");
        SdkSettingUtil.setStringSetting(app, SdkSetting.AUTH_URL, base + "/auth");
        SdkSettingUtil.setStringSetting(app, SdkSetting.ONLINE_CHECK_PING_ADDRESS, "127.0.0.1");
        SdkSettingUtil.setStringSetting(app, SdkSetting.ONLINE_CHECK_HTTP_ADDRESS, base + "/");
    }

    /** A new user registers through the app's own screens (after the first-run disclaimer). */
    public Host register(String email, String password, String policy, String security) {
        launch();
        if (!until(() -> find("Agree") != null, 30000)) throw new AssertionError("No disclaimer: " + texts());
        tap("Agree");
        if (!waitFor(ActivityRegister.class, 10000)) throw new AssertionError("No registration: " + texts());
        run(300);
        Activity a = screen();
        type(a.findViewById(R.id.fragment_register_email_layout).findViewById(R.id.w_edit_text), email);
        type(a.findViewById(R.id.fragment_register_email_confirm), email);
        type(a.findViewById(R.id.fragment_register_password), password);
        type(a.findViewById(R.id.fragment_register_password_confirm), password);
        type(a.findViewById(R.id.fragment_register_policy), policy);
        type(a.findViewById(R.id.fragment_register_security_number_layout).findViewById(R.id.w_edit_text), security);
        a.findViewById(R.id.fragment_register_submit).performClick();
        return this;
    }

    /** Registers with the first policy of the server's data file and goes on to the main screen. */
    public Host registered() {
        register("alice@example.com", "Passw0rd!", "TLV100001", "4711");
        if (!until(() -> find("OK") != null, 30000)) throw new AssertionError("Not registered: " + texts());
        tap("OK");
        if (!waitFor(ActivityMain.class, 30000)) throw new AssertionError("No main screen: " + texts());
        run(1000);
        return this;
    }

    public static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    /** Opens the app from its launcher icon. */
    public Host launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, ActivityLauncher.class);
        return open(intent);
    }

    public Host open(Intent intent) {
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(activityClass(intent), intent).setup());
        return this;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity screen() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the device until the condition holds (or the time is up): loopers, services, activities. */
    public boolean until(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            boolean moved = startServices() | followActivities();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(moved ? 1 : 20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public void run(long ms) {
        until(() -> false, ms);
    }

    public boolean waitFor(Class<? extends Activity> screen, long timeoutMs) {
        return until(() -> screen.isInstance(screen()), timeoutMs);
    }

    private boolean startServices() {
        boolean moved = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            moved = true;
            ComponentName c = intent.getComponent();
            ServiceController<? extends Service> sc = services.get(c.getClassName());
            if (sc == null) {
                sc = Robolectric.buildService(serviceClass(c), intent).create();
                services.put(c.getClassName(), sc);
            }
            sc.withIntent(intent).startCommand(0, services.size());
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> sc = services.remove(intent.getComponent().getClassName());
            if (sc != null) sc.destroy();
            moved = true;
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) services.remove(name).destroy();
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(ComponentName c) {
        try {
            return (Class<? extends Service>) Class.forName(c.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> sc = services.get(cls.getName());
        return sc == null ? null : cls.cast(sc.get());
    }

    private boolean followActivities() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            open(next);
            moved = true;
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) stack.peek().restart().resume();
            moved = true;
        }
        return moved;
    }

    /** Feeds one GPS fix, as the device's location provider would. */
    public void location(double lat, double lon, float speed, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setAccuracy(5);
        l.setTime(time);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(l);
    }

    /** The texts a user sees now: the top dialog if one shows, else the screen. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), out);
        else if (screen() != null) collect(screen().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    public View find(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : screen().getWindow().getDecorView();
        return find(root, text);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the view that shows this text. */
    public void tap(String text) {
        View v = find(text);
        if (v == null) throw new AssertionError("No \"" + text + "\" on screen: " + texts());
        v.performClick();
        run(200);
    }

    /** Saves what the screen shows as a PNG (needs @GraphicsMode(NATIVE)). */
    public void screenshot(File file) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : screen().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lets this much device time pass (the clock, timers and location intervals), then runs the device once. */
    public void elapse(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        until(() -> true, 0);
    }

    /** The user allows every permission the app asks for on its permissions screen. */
    public void allowPermissions() {
        shadowOf(app).grantPermissions(com.talvaria.android.vanguard.permissions.Permissions.getInstance(app).getRequiredPermissions());
    }

    /** The device's shared (external) storage is mounted. */
    public static void mountStorage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }
}
