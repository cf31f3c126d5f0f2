/*
 * Holds the weather shown to the user: city, temperature and icon drawable, plus the forecast time
 * fields used for stored rows. The JSON constructor parses a forecast response and replaces every
 * WeatherDao row with one per entry in its list. It then reads back the row for the current time
 * and keeps its values. The Context constructor skips parsing and reads that same current-time
 * row, taking the city from shared preferences. getWeatherResouceId turns a weather icon code into
 * a drawable, shifting night icons to day ones before 18:00.
 */
package com.welberel.wellfit_ya.entity;

import android.content.Context;

import com.welberel.wellfit_ya.R;
import com.welberel.wellfit_ya.dao.WeatherDao;
import com.welberel.wellfit_ya.dataholder.WeatherDataHolder;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天氣資料Model
 */
public class Weather {
    static final String TAG = "Welberel/Weather";
    private long id;
    //城市名稱
    private String city = "";
    //溫度
    private int temperature = 25;
    //天氣圖片
    private int iconId;
    private String weatherTimeString;
    private String weatherTimeForHumanString;

    public Weather(){
    }
    /**
     * Fills this object from stored data: city from shared preferences, temperature and icon from
     * the WeatherDao entry for the current time.
     */
    public Weather(Context context){
        // The DAO is queried twice, each time with a fresh getCurrentTime value.
        city = SharedPreferencesUtil.getString(context, WeatherDataHolder.KEY_CITY, "");
        temperature = new WeatherDao(context).getCurrentTimeTemperature(getCurrentTime()).getTemperature();
        iconId = new WeatherDao(context).getCurrentTimeTemperature(getCurrentTime()).getIconId();
    }
    public Weather(String weatherJsonString,Context context)throws JSONException{
        JSONObject weatherJsonObject = new JSONObject(weatherJsonString);
        // When the key is missing, city keeps its initial empty string; a city object without a
        // name throws JSONException.
        if(weatherJsonObject.has("city")){
            JSONObject city = weatherJsonObject.getJSONObject("city");
            this.city = city.getString("name");
        }
        // Without a list, temperature stays 25 and iconId stays 0, and the database is left
        // untouched.
        if(weatherJsonObject.has("list")){
        /**
         * 將資料寫入Weather Model Object
         */
            JSONObject dataFirst = weatherJsonObject.getJSONArray("list").getJSONObject(0);
            // The cast truncates toward zero, unlike the Math.round in the loop: 24.6 gives 24
            // here but 25 below. These first-entry values are overwritten by the loop and then by
            // the current-time lookup.
            temperature = (int)dataFirst.getJSONObject("main").getDouble("temp");
            JSONObject iconObject = dataFirst.getJSONArray("weather").getJSONObject(0);
            iconId = getWeatherResouceId(iconObject.getString("icon"));
            DebugUtil.d(TAG, "Weather Icon A = " + iconObject.getString("icon"));
            /**
             * 先刪除Data Base中的舊資訊
             */
            new WeatherDao(context).deleteAll();
            // One object is reused for every insert; each pass overwrites all four fields it
            // passes on, so no value from an earlier entry remains in it.
            Weather weather = new Weather();
        /**
         * 將所有更新的資訊從天氣JSON字串寫入到Data Base中
         */
            for(int i = 0; i < weatherJsonObject.getJSONArray("list").length(); i++){
                // Each entry's dt and dt_txt are kept as strings; the temperature is rounded, so
                // 24.5 becomes 25.
                JSONObject data = weatherJsonObject.getJSONArray("list").getJSONObject(i);
                weatherTimeString = data.getString("dt");
                weatherTimeForHumanString = data.getString("dt_txt");
                temperature = (int)Math.round(data.getJSONObject("main").getDouble("temp"));
                DebugUtil.d(TAG, "Weather temperature = " + temperature);
                DebugUtil.d(TAG, "Weather weatherTimeForHumanString = " + weatherTimeForHumanString);
                JSONObject weatherObject = data.getJSONArray("weather").getJSONObject(0);
                iconId = getWeatherResouceId(weatherObject.getString("icon"));
                DebugUtil.d(TAG, "Weather Icon B = " + weatherObject.getString("icon"));
                weather.setTemperature(temperature);
                weather.setIconId(iconId);
                weather.setWeatherTime(weatherTimeString);
                weather.setWeatherTimeForHuman(weatherTimeForHumanString);
                new WeatherDao(context).insert(weather);
                DebugUtil.d(TAG, "Write Data to Weather = " + i);
            }
        /**
         * 寫入現在時間的天氣資料
         */
            weather.setTemperature(new WeatherDao(context).getCurrentTimeTemperature(getCurrentTime()).getTemperature());
            weather.setIconId(new WeatherDao(context).getCurrentTimeTemperature(getCurrentTime()).getIconId());
            weather.setWeatherTime(new WeatherDao(context).getCurrentTimeTemperature(getCurrentTime()).getWeatherTime());
            weather.setWeatherTimeForHuman(new WeatherDao(context).getCurrentTimeTemperature(getCurrentTime()).getWeatherTimeForHuman());
            weatherTimeString = weather.getWeatherTime();
            weatherTimeForHumanString = weather.getWeatherTimeForHuman();
            temperature = weather.getTemperature();
            iconId = weather.getIconId();
        }
        // These two names are shown as New Taipei; any other city name passes through unchanged.
        if(city.equals("Banqiao") || city.equals("Guting")){
            city = "New Taipei";
        }
        DebugUtil.d(TAG, "temperature = " + temperature);
        DebugUtil.d(TAG, "iconId = " + iconId);
        DebugUtil.d(TAG, "Weather Time = " + weatherTimeForHumanString);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public static int getWeatherResouceId(String weatherIcon){
        // Falls back to the 02d image for any code not matched below.
        int iconResource = R.drawable.img_waether_02d;
        // Today's date at 18:00:00.000 in the device's time zone, the cut-off for the night-to-day
        // swap.
        Calendar timeNow = Calendar.getInstance();
        timeNow.set(Calendar.HOUR_OF_DAY,18);
        timeNow.set(Calendar.MINUTE,00);
        timeNow.set(Calendar.SECOND,00);
        timeNow.set(Calendar.MILLISECOND,0);
        // trim throws NullPointerException for a null code.
        String icon = weatherIcon.trim();
        //如果現在早於18:00,天氣圖案卻是晚上,即把n換成d(白天)
        if (System.currentTimeMillis() < timeNow.getTimeInMillis() && icon.contains("n")) {
            icon = icon.replace("n", "d");
            DebugUtil.d(TAG , "Weather JSON display icon that is night, but now is daytime so to change icon.");
        }
        if(icon.equals("01d")){
            iconResource = R.drawable.img_waether_01d;
        }else if(icon.equals("01n")){
            iconResource = R.drawable.img_waether_01n;
        }else if(icon.equals("02d")){
            iconResource = R.drawable.img_waether_02d;
        }else if(icon.equals("02n")){
            iconResource = R.drawable.img_waether_02n;
        }else if(icon.equals("03d")){
            iconResource = R.drawable.img_waether_03d;
        }else if(icon.equals("03n")){
            iconResource = R.drawable.img_waether_03n;
        }else if(icon.equals("04d")){
            iconResource = R.drawable.img_waether_04d;
        }else if(icon.equals("04n")){
            iconResource = R.drawable.img_waether_04n;
        }else if(icon.equals("09d")){
            iconResource = R.drawable.img_waether_09d;
        }else if(icon.equals("09n")){
            iconResource = R.drawable.img_waether_09n;
        }else if(icon.equals("10d")){
            iconResource = R.drawable.img_waether_10d;
        }else if(icon.equals("10n")){
            iconResource = R.drawable.img_waether_10n;
        }else if(icon.equals("11d")){
            iconResource = R.drawable.img_waether_11d;
        }else if(icon.equals("11n")){
            iconResource = R.drawable.img_waether_11n;
        }else if(icon.equals("13d")){
            iconResource = R.drawable.img_waether_13d;
        }else if(icon.equals("13n")){
            iconResource = R.drawable.img_waether_13n;
        }else if(icon.equals("50d")){
            iconResource = R.drawable.img_waether_50d;
        }else if(icon.equals("50n")){
            iconResource = R.drawable.img_waether_50n;
        }else {
            iconResource = R.drawable.img_waether_02d;
        }
        return iconResource;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWeatherTime() {
        return weatherTimeString;
    }

    public void setWeatherTime(String weatherTimeString) {
        this.weatherTimeString = weatherTimeString;
    }
    public String getWeatherTimeForHuman() {
        return weatherTimeForHumanString;
    }

    public void setWeatherTimeForHuman(String weatherTimeForHumanString) {
        this.weatherTimeForHumanString = weatherTimeForHumanString;
    }

    /**
     * Wall-clock milliseconds since the epoch, passed to WeatherDao to pick the current forecast
     * row.
     */
    public long getCurrentTime(){
        return System.currentTimeMillis();
    }
}
