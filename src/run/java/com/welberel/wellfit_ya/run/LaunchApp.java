// Starts the app as a user would: the manifest's launcher activity under Robolectric, with the host's part done first.
package com.welberel.wellfit_ya.run;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.welberel.wellfit_ya.stubs.Host;
import com.welberel.wellfit_ya.stubs.LeScanFilterShadow;
import com.welberel.wellfit_ya.stubs.TargetSdkGpsStatusShadow;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Run by RunApp through JUnitCore; its name matches no surefire include pattern. The host (permissions a user
 * allows, location and Bluetooth on, the device and server stand-ins of stubs/) is prepared, then the launcher
 * starts and each screen it opens in turn is started, as the system would. The last screen's texts are printed
 * and it is written as a PNG (NATIVE graphics draws text).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {TargetSdkGpsStatusShadow.class, LeScanFilterShadow.class})
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host host = Host.prepare(app);
        try {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
            Activity activity = null;
            for (int hop = 0; intent != null && hop < 5; hop++) {
                Class<? extends Activity> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).setup().get();
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
                System.out.println("started " + intent.getComponent().flattenToShortString());
                intent = shadowOf(app).getNextStartedActivity();
            }
            System.out.println("shown: " + activity.getClass().getSimpleName() + " (title: " + activity.getTitle() + ")");
            for (String text : Screens.visibleTexts(activity.getWindow().getDecorView())) {
                System.out.println("  | " + text);
            }
            File png = new File(System.getProperty("shot.file", "target/run/screen.png")).getAbsoluteFile();
            Screens.capture(activity, png);
            System.out.println("screenshot: " + png);
        } finally {
            host.close();
        }
    }
}
