package com.welberel.wellfit_ya;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.welberel.wellfit_ya.dao.DBHelper;
import com.welberel.wellfit_ya.stubs.Host;
import com.welberel.wellfit_ya.util.Tools;
import com.welberel.wellfit_ya.stubs.LeScanFilterShadow;
import com.welberel.wellfit_ya.stubs.TargetSdkGpsStatusShadow;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone for a test: the host's part (permissions, location, Bluetooth, device and server stand-ins) and a
 * way to follow the screens the app opens, as the system starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TargetSdkGpsStatusShadow.class, LeScanFilterShadow.class})
public abstract class AppTestBase {
    protected Application app;
    protected Host host;

    @Before
    public void prepareHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric starts SystemClock and the app's files afresh for each test; the app's static database
        // handle and double-click guard would keep the last test's file and time.
        DBHelper.getDatabase(app).close();
        ReflectionHelpers.setStaticField(Tools.class, "lastClickTime", 0L);
        host = Host.prepare(app);
    }

    @After
    public void closeHost() {
        host.close();
    }

    /** Runs what is due on the main looper, letting the given time pass. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the app's own threads, running the main looper 20 ms a step, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 20, condition);
    }

    /** Lets the main looper run stepMs at a time, and the app's own threads run, until the condition holds (10 s). */
    protected static void waitFor(String what, long stepMs, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            idle(stepMs);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text a TextView of the activity shows. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the manifest's launcher activity and returns it. */
    protected Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Starts an activity from its intent, as the system would (create, start, resume, visible). */
    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(100);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app asked to start, started; fails when there is none. */
    protected Activity startNext() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app started no activity", intent);
        return start(intent);
    }

    /** Starts the launcher and each screen it opens in turn, and returns the last one. */
    protected Activity launchAndFollow() {
        Activity activity = launch();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                activity = start(intent);
            } else {
                System.out.println("not followed (a system page): " + intent);
            }
        }
        return activity;
    }

    /** A content provider the tests register for another app: it answers queries and changes nothing. */
    public abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
