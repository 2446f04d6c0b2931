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
    private final Map<String, Integer> startIds = new HashMap<>();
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
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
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
            sc.withIntent(intent).startCommand(0, startIds.merge(c.getClassName(), 1, Integer::sum));
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> sc = services.remove(intent.getComponent().getClassName());
            startIds.remove(intent.getComponent().getClassName());
            if (sc != null) sc.destroy();
            moved = true;
        }
        // As Android does: stopSelf(id) stops the service only when id is its latest start.
        for (String name : new ArrayList<>(services.keySet())) {
            org.robolectric.shadows.ShadowService s = shadowOf(services.get(name).get());
            int last = startIds.get(name), id = Math.max(s.getStopSelfId(), s.getStopSelfResultId());
            if (s.isStoppedBySelf() && (id == 0 || id == last)) {
                services.remove(name).destroy();
                startIds.remove(name);
            }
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

    /** Runs the device until the app's started IntentServices have all done their work. */
    public boolean servicesDone(long timeoutMs) {
        return until(() -> services.values().stream().noneMatch(sc -> sc.get() instanceof android.app.IntentService), timeoutMs);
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
        clickable(v).performClick();
        run(200);
    }

    /** A touch on a view that takes no clicks goes to the nearest ancestor that does. */
    private static View clickable(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable()) return p;
        }
        return v;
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

    /** Delivers a detected activity to the PendingIntent the app gave activity recognition, as Play Services does. */
    public void activity(int type, int confidence) {
        android.app.PendingIntent pi = com.google.android.gms.location.ActivityRecognition.ActivityRecognitionApi.getPendingIntent();
        if (pi == null) throw new AssertionError("No activity recognition updates requested");
        Intent result = new Intent().putExtra(com.google.android.gms.location.ActivityRecognitionResult.EXTRA_RESULT,
                new com.google.android.gms.location.ActivityRecognitionResult(java.util.Collections.singletonList(
                        new com.google.android.gms.location.DetectedActivity(type, confidence))));
        try {
            pi.send(app, 0, result);
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        run(200);
    }

    /** Plugs the charger in or out at this battery level, as the device reports it (sticky state and power broadcast). */
    public void charger(int percent, boolean plugged) {
        battery(app, percent, plugged);
        app.sendBroadcast(new Intent(plugged ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
        run(200);
    }

    /** Fires the wall-clock alarms that are due now, as the device's AlarmManager does. */
    public void dueAlarms() {
        android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if ((a.getType() == android.app.AlarmManager.RTC || a.getType() == android.app.AlarmManager.RTC_WAKEUP)
                    && a.getTriggerAtMs() <= System.currentTimeMillis()) {
                shadowOf(am).fireAlarm(a);
            }
        }
        run(200);
    }

    /**
     * Answers the image chooser the app has just started, as the gallery does: a JPEG made for the
     * run is picked and its file Uri returned.
     */
    public void pickImage() {
        pickImage(false);
    }

    /** As pickImage; with recreated, the screen is recreated (as on a rotation) while the chooser is in front. */
    public void pickImage(boolean recreated) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(screen()).getNextStartedActivityForResult();
        if (asked == null || !Intent.ACTION_CHOOSER.equals(asked.intent.getAction()))
            throw new AssertionError("No image chooser was started");
        if (recreated) stack.peek().recreate();
        File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File image = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = picture.createGraphics();
        g.setColor(new java.awt.Color((int) (System.nanoTime() & 0xFFFFFF)));
        g.fillRect(0, 0, 640, 480);
        g.dispose();
        try {
            javax.imageio.ImageIO.write(picture, "jpg", image);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(screen()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(image)));
        run(200);
    }

    /** The user allows, at the system's permission dialogs, every permission the app's manifest asks for. */
    public Host allowPermissions() {
        try {
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** The device's alarm clock: fires the alarm the app set for this receiver through its PendingIntent. */
    public void fireAlarm(Class<? extends android.content.BroadcastReceiver> receiver) {
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            ComponentName c = shadowOf(a.operation).getSavedIntent().getComponent();
            if (c != null && c.getClassName().equals(receiver.getName())) {
                try {
                    a.operation.send();
                } catch (android.app.PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No alarm set for " + receiver.getSimpleName());
    }

    /** Play Services delivers a GCM data message to the app. */
    public void push(String key, String value) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra(key, value));
    }

    /** A home screen launcher that shows badge counts (the default BADGE_COUNT_UPDATE receiver). */
    public void badgeLauncher() {
        android.content.pm.ResolveInfo home = new android.content.pm.ResolveInfo();
        home.activityInfo = new android.content.pm.ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher3";
        home.activityInfo.name = "com.android.launcher3.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        android.content.pm.ResolveInfo badges = new android.content.pm.ResolveInfo();
        badges.activityInfo = home.activityInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), badges);
    }

    /** Draws the screen's frames for a while, as the display does (drawer slides and other animations). */
    public boolean frames(BooleanSupplier done, long timeoutMs) {
        Bitmap[] frame = {null};
        return until(() -> {
            View root = screen().getWindow().getDecorView();
            int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
            if (frame[0] == null || frame[0].getWidth() != w || frame[0].getHeight() != h)
                frame[0] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(frame[0]));
            return done.getAsBoolean();
        }, timeoutMs);
    }

    /** Opens the main screen's drawer menu ("Menu") and taps one of its items. */
    public void menu(String item) {
        if (find(item) == null) tap("Menu");
        if (!frames(() -> find(item) != null, 5000)) throw new AssertionError("No menu item \"" + item + "\": " + texts());
        tap(item);
        frames(() -> false, 1000);
    }

    /** Taps the row of a list (ListView, dialog list) that shows this text. */
    public void tapItem(String text) {
        View v = find(text);
        if (v == null) throw new AssertionError("No \"" + text + "\" on screen: " + texts());
        while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        run(200);
    }

    /** Taps the view showing this text and returns the screen it asks the system for outside the app (browser, system settings, chooser). */
    public Intent tapOutside(String text) {
        View v = find(text);
        if (v == null) throw new AssertionError("No \"" + text + "\" on screen: " + texts());
        clickable(v).performClick();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName()))) {
                return shadowOf(app).getNextStartedActivity();
            }
            if (next != null) followActivities();
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            startServices();
        }
        return null;
    }

    /** The user answers the runtime permission request of the screen shown (all granted or all denied). */
    public void answerPermissions(boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen()).getLastRequestedPermission();
        if (request == null) throw new AssertionError("No permission request on " + screen());
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        screen().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        run(200);
    }

    /** The user taps the app's notification with this id. */
    public void tapNotification(int id) {
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(id);
        if (n == null) throw new AssertionError("No notification " + id);
        open(shadowOf(n.contentIntent).getSavedIntent());
        run(200);
    }

    /** The phone's Bluetooth radio on or off, with these paired devices (name, address, name, address...). */
    public static void bluetooth(boolean on, String... paired) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(on);
        java.util.Set<android.bluetooth.BluetoothDevice> devices = new java.util.HashSet<>();
        for (int i = 0; i + 1 < paired.length; i += 2) {
            android.bluetooth.BluetoothDevice d = org.robolectric.shadows.ShadowBluetoothDevice.newInstance(paired[i + 1]);
            shadowOf(d).setName(paired[i]);
            devices.add(d);
        }
        shadowOf(adapter).setBondedDevices(devices);
    }

    /** The phone's mobile data connected or no network at all (Wi-Fi stays disconnected). */
    public void network(boolean connected) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo mobile = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                connected ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, 0, connected,
                connected ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(connected ? mobile : null);
    }

    /** Lets this much device time pass (the clock, timers and location intervals), then runs the device once. */
    public void elapse(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        until(() -> true, 0);
    }
}
