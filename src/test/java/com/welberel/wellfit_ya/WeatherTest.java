package com.welberel.wellfit_ya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;

import java.util.function.BooleanSupplier;

import org.junit.Test;

/** J25 weather on Home, from the weather stand-in server. */
public class WeatherTest extends AppTestBase {

    private Activity home() {
        new UserProfileSettingDataHolder(app).setSaved(true);
        return launchAndFollow();
    }

    /** The task runs on its own thread: let the main looper run until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle(20);
        }
        idle(100);
    }

    @Test
    public void homeShowsTheForecastAndCityThenUsesTheCacheWithinADay() throws Exception {
        Activity home = home();
        await(() -> "Taipei".equals(text(home, R.id.textView_city)));
        assertEquals("Taipei", text(home, R.id.textView_city));
        assertNotEquals("--", text(home, R.id.textView_temperature));
        String temperature = text(home, R.id.textView_temperature);
        int requests = host.weather.getRequestCount();

        Activity again = start(home.getIntent());
        await(() -> "Taipei".equals(text(again, R.id.textView_city)));
        Thread.sleep(300);
        idle(100);

        assertEquals(requests, host.weather.getRequestCount());
        assertEquals("Taipei", text(again, R.id.textView_city));
        assertEquals(temperature, text(again, R.id.textView_temperature));
    }

    @Test
    public void failingServerLeavesThePlaceholders() throws Exception {
        host.weather.setFailing(true);
        Activity home = home();
        await(() -> host.weather.getRequestCount() >= 7);

        assertEquals("--", text(home, R.id.textView_temperature));
        assertEquals("", text(home, R.id.textView_city));
    }
}
