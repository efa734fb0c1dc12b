package com.lanvaria.sweetselfie;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a device's launcher does and prints what the start screen shows:
 * mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // Nothing is asserted; the test fails only if setup or the launch throws.
        Device.prepare(true);
        Activity activity = Device.launch();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String line : Device.shown(activity.getWindow().getDecorView())) {
            System.out.println(line);
        }
    }
}
