/*
 * Keeps weather snapshots in the weather SQLite table through the database handle from DBHelper;
 * each snapshot has a temperature, an icon, a weather time and a human-readable time. Inserts copy
 * an entity into ContentValues and write back the generated id, and all reads go through
 * getRecord. getCurrentTimeTemperature picks a row whose human-readable time is not later than the
 * device's local clock. deleteAll also rewinds the AUTOINCREMENT counter, so later ids start again
 * from 1.
 */
package com.welberel.wellfit_ya.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welberel.wellfit_ya.entity.Weather;
import com.welberel.wellfit_ya.util.DebugUtil;

import java.util.ArrayList;
import java.util.List;

public class WeatherDao {
    public static final String TABLE_NAME = "weather";

    public static final String ID_COLUMN = "id";
    public static final String TEMPERATURE_COLUMN = "temperature";
    public static final String ICON_COLUMN = "icon";
    public static final String WEATHER_TIME_COLUMN = "weather_time";
    public static final String WEATHER_TIME_FOR_HUMAN_COLUMN = "weather_time_for_human";

    private SQLiteDatabase db;

    /**
     * Temperature is stored as TEXT, so getRecord has to parse it back into an integer.
     */
    public static String getCreateTableSql() {
        String sql = "CREATE TABLE " + TABLE_NAME + " (";
        sql += ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        sql += TEMPERATURE_COLUMN + " TEXT NOT NULL, ";
        sql += ICON_COLUMN + " TEXT NOT NULL, ";
        sql += WEATHER_TIME_COLUMN + " DATETIME NOT NULL, ";
        sql += WEATHER_TIME_FOR_HUMAN_COLUMN + " TEXT NOT NULL)";

        return sql;
    }

    public WeatherDao(Context context) {
        db = DBHelper.getDatabase(context);
    }

    public Weather insert(Weather weather) {
        ContentValues cv = new ContentValues();
        cv.put(TEMPERATURE_COLUMN, weather.getTemperature());
        cv.put(ICON_COLUMN, weather.getIconId());
        cv.put(WEATHER_TIME_COLUMN, weather.getWeatherTime());
        cv.put(WEATHER_TIME_FOR_HUMAN_COLUMN, weather.getWeatherTimeForHuman());

        long id = db.insert(TABLE_NAME, null, cv);
        weather.setId(id);

        return weather;
    }

    //刪 一筆
    public boolean delete(long id) {
        String where = ID_COLUMN + "=" + id;
        return db.delete(TABLE_NAME, where, null) > 0;
    }

    //刪 全部
    public void deleteAll() {
        db.execSQL("delete from " + TABLE_NAME + "");
        // Resetting this table's row in sqlite_sequence makes the next AUTOINCREMENT id 1 again.
        // Without it, ids keep counting from the highest one ever used.
        db.execSQL("Update sqlite_sequence SET seq = 0 Where name = '" + TABLE_NAME + "'");
    }

    //查 全部
    public List<Weather> getAll() {
        List<Weather> result = new ArrayList<Weather>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,null, null);

        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }

        cursor.close();
        return result;
    }

    //查 一筆
    public Weather get(long id) {
        Weather result = null;
        String where = ID_COLUMN + "=" + id;
        Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            result = getRecord(cursor);
        }

        cursor.close();
        return result;
    }

    //查 一筆 --目前時間以前的最後一筆
    public Weather getCurrentTimeTemperature(long current){
        Weather result = null;

        Cursor cursor = db.rawQuery("select * from " +TABLE_NAME + " where "+WEATHER_TIME_FOR_HUMAN_COLUMN+ " <= datetime('now','localtime')", null);

        while (cursor.moveToNext()) {
            cursor.moveToLast();
            DebugUtil.d("ReadCursor","ReadCursor " + cursor.getString(1) + " " + cursor.getInt(2)+ " " + cursor.getString(3)+ " " + cursor.getString(4));
            result = getRecord(cursor);
        }

        cursor.close();

        return result;
    }

    public Weather getRecord(Cursor cursor) {
        Weather result = new Weather();

        result.setId(cursor.getLong(0));
        // Integer.valueOf throws NumberFormatException when the stored text is not a whole number:
        // "23" parses, "23.5" does not.
        result.setTemperature(Integer.valueOf(cursor.getString(1)));
        result.setIconId(cursor.getInt(2));
        result.setWeatherTime(cursor.getString(3));
        result.setWeatherTimeForHuman(cursor.getString(4));

        return result;
    }

    public static String getDropTableSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
