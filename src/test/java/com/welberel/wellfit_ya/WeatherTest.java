/*
 * Checks the weather on Home against the weather server in host. The first launch shows the city
 * and a temperature other than "--". A second launch within a day sends no new request and shows
 * the same values. When the server fails, Home keeps "--" and an empty city after at least seven
 * requests.
 */
package com.welberel.wellfit_ya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;


import org.junit.Test;

/** Weather on Home, from the weather stand-in server. */
public class WeatherTest extends AppTestBase {

    /**
     * Only the profile is saved, so launch lands on Home.
     */
    private Activity home() {
        new UserProfileSettingDataHolder(app).setSaved(true);
        return launchAndFollow();
    }

    @Test
    public void homeShowsTheForecastAndCityThenUsesTheCacheWithinADay() throws Exception {
        Activity home = home();
        waitFor("the city", () -> "Taipei".equals(text(home, R.id.textView_city)));
        // This gives pending work a moment to finish before the fields are read.
        idle(100);
        assertEquals("Taipei", text(home, R.id.textView_city));
        assertNotEquals("--", text(home, R.id.textView_temperature));
        String temperature = text(home, R.id.textView_temperature);
        // This count is the baseline that the second launch must not raise.
        int requests = host.weather.getRequestCount();

        Activity again = start(home.getIntent());
        waitFor("the city", () -> "Taipei".equals(text(again, R.id.textView_city)));
        // Real time passes so that any request the second Home might send would show up in the
        // count.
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
        // The checks below only run once the count reaches seven.
        waitFor("the retries", () -> host.weather.getRequestCount() >= 7);
        idle(100);

        assertEquals("--", text(home, R.id.textView_temperature));
        assertEquals("", text(home, R.id.textView_city));
    }
}
