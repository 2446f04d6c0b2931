/*
 * Boots the harness with a fresh replacement server and opens the app from its launcher icon. It
 * then runs the device until the launcher gives way or the disclaimer shows, and prints the
 * screen's class and texts. It also saves a PNG, which the NATIVE graphics mode allows.
 */
package com.talvaria.android.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The start command: the replacement server and the app from its launcher, as a user opens it. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = Host.boot().launch();
        // && binds before ||, so either side ends the wait. The result is not checked: on a
        // timeout the run still goes on to print whatever is shown.
        host.until(() -> host.screen() != null && !(host.screen() instanceof
                com.talvaria.android.insurancebox.activities.ActivityLauncher)
                || !host.texts().isEmpty() && host.find("Agree") != null, 30000);
        host.run(1000);
        System.out.println("SCREEN " + host.screen().getClass().getSimpleName());
        for (String t : host.texts()) System.out.println("  " + t);
        host.screenshot(new File("target/screen.png"));
    }
}
