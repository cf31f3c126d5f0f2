/*
 * Stores ride summary records in a SQLite table and reads them back as HistoryData objects. The
 * static SQL builders are separate from the instances, which take their database from DBHelper
 * when constructed. Writes copy every HistoryData field except the id into ContentValues. All
 * reads go through getRecord, which maps columns by position. This means the column order in
 * getCreateTableSql and the index order in getRecord must stay in step. Row filters are built by
 * joining numeric values straight into the where string.
 */
package com.welberel.wellfit_ya.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welberel.wellfit_ya.entity.HistoryData;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataDao {
    final String TAG = "Debug/HistoryDataDao";
    public static final String TABLE_NAME = "historyData";

    //資料欄位
    public static final String ID_COLUMN = "id";
    public static final String START_RIDING_TIME_COLUMN = "start_riding_time";
    public static final String DATA_SIZE_COLUMN = "data_size";
    public static final String LAP_SIZE_COLUMN = "lap_size";
    public static final String CALORY_COLUMN = "calory";
    public static final String TIME_IN_TARGET_ZONE_COLUMN = "timeInTargetZone";
    public static final String TIME_OUT_TARGET_ZONE_COLUMN = "timeOutTargetZone";
    public static final String AVG_SPEED_COLUMN = "avgSpeed";
    public static final String MAX_SPEED_COLUMN = "maxSpeed";
    public static final String AVG_RPM_COLUMN = "avgRpm";
    public static final String MAX_RPM_COLUMN = "maxRpm";
    public static final String AVG_HR_COLUMN = "avgHr";
    public static final String MAX_HR_COLUMN = "maxHr";
    public static final String DIST_COLUMN = "dist";
    public static final String RIDING_TIME_COLUMN = "ridingTime";
    public static final String BIKE_ID_COLUMN = "bikeId";
    public static final String BIKE_NAME_COLUMN = "bikeName";
    public static final String STOP_TIME_COLUMN = "stop_time";
    public static final String AVG_POWER = "avgPower";
    public static final String MAX_POWER = "maxPower";
    public static final String AVG_ASSIST = "avgAssist";
    public static final String BATTERY_CONSUM = "batteryConsum";

    //使用上面的欄位定義，建立表格的SQL敘述
    public static String getCreateTableSql(){
        String sql = "CREATE TABLE " + TABLE_NAME + " (";
        sql += ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        sql += START_RIDING_TIME_COLUMN + " INTEGER NOT NULL, ";
        sql += DATA_SIZE_COLUMN + " INTEGER NOT NULL, ";
        sql += LAP_SIZE_COLUMN + " INTEGER NOT NULL, ";
        sql += CALORY_COLUMN + " INTEGER NOT NULL, ";
        sql += TIME_IN_TARGET_ZONE_COLUMN + " INTEGER NOT NULL, ";
        sql += TIME_OUT_TARGET_ZONE_COLUMN + " INTEGER NOT NULL, ";
        sql += AVG_SPEED_COLUMN + " INTEGER NOT NULL, ";
        sql += MAX_SPEED_COLUMN + " INTEGER NOT NULL, ";
        sql += AVG_RPM_COLUMN + " INTEGER NOT NULL, ";
        sql += MAX_RPM_COLUMN + " INTEGER NOT NULL, ";
        sql += AVG_HR_COLUMN + " INTEGER NOT NULL, ";
        sql += MAX_HR_COLUMN + " INTEGER NOT NULL, ";
        sql += DIST_COLUMN + " INTEGER NOT NULL, ";
        sql += RIDING_TIME_COLUMN + " INTEGER NOT NULL, ";
        sql += BIKE_ID_COLUMN + " INTEGER NOT NULL, ";
        sql += BIKE_NAME_COLUMN + " TEXT NOT NULL, ";
        sql += STOP_TIME_COLUMN + " INTEGER NOT NULL, ";
        sql += AVG_POWER + " INTEGER NOT NULL, ";
        sql += MAX_POWER + " INTEGER NOT NULL,";
        sql += AVG_ASSIST + " INTEGER NOT NULL,";
        sql += BATTERY_CONSUM + " INTEGER NOT NULL)";
        return sql;
    }

    /**
     * Taken from DBHelper once in the constructor and used by every instance method. No method
     * here closes it.
     */
    private SQLiteDatabase db;

    public HistoryDataDao(Context context){
        db = DBHelper.getDatabase(context);
    }

    /**
     * Returns the same object it was given, now holding the new row id. Android's
     * SQLiteDatabase.insert returns -1 when the row cannot be written, for example when a NOT NULL
     * column gets a null. In that case the object's id becomes -1 instead of an exception being
     * thrown.
     */
    public HistoryData insert(HistoryData historyData){
        ContentValues contentValues = new ContentValues();
        //因為是自增KEY，所有欄位，要排除key之後，自行添加
        contentValues.put(START_RIDING_TIME_COLUMN, historyData.getStartRidingTime());
        contentValues.put(DATA_SIZE_COLUMN, historyData.getDataSize());
        contentValues.put(LAP_SIZE_COLUMN, historyData.getLapSize());
        contentValues.put(CALORY_COLUMN, historyData.getCalory());
        contentValues.put(TIME_IN_TARGET_ZONE_COLUMN, historyData.getTimeInTargetZone());
        contentValues.put(TIME_OUT_TARGET_ZONE_COLUMN, historyData.getTimeOutTargetZone());
        contentValues.put(AVG_SPEED_COLUMN, historyData.getAvgSpeed());
        contentValues.put(MAX_SPEED_COLUMN, historyData.getMaxSpeed());
        contentValues.put(AVG_RPM_COLUMN, historyData.getAvgRPM());
        contentValues.put(MAX_RPM_COLUMN, historyData.getMaxRPM());
        contentValues.put(AVG_HR_COLUMN, historyData.getAvgHR());
        contentValues.put(MAX_HR_COLUMN, historyData.getMaxHR());
        contentValues.put(DIST_COLUMN, historyData.getDist());
        contentValues.put(RIDING_TIME_COLUMN, historyData.getRidingTime());
        contentValues.put(BIKE_ID_COLUMN, historyData.getBikeId());
        contentValues.put(BIKE_NAME_COLUMN, historyData.getBikeName());
        contentValues.put(STOP_TIME_COLUMN, historyData.getStopRidingTime());
        contentValues.put(AVG_POWER, historyData.getAvgPOWER());
        contentValues.put(MAX_POWER, historyData.getMaxPOWER());
        contentValues.put(AVG_ASSIST, historyData.getAvgAssist());
        contentValues.put(BATTERY_CONSUM, historyData.getBatteryConsum());

        //執行SQL，並取得ID值
        long id = db.insert(TABLE_NAME, null, contentValues);

        //該id值放置於物件，並回傳
        historyData.setId(id);
        return historyData;
    }

    /**
     * Overwrites every non-key column of the row whose id equals historyData.getId(). It returns
     * true only if at least one row changed. An object whose id matches no row, such as one never
     * inserted, gives false and writes nothing.
     */
    public boolean update(HistoryData historyData){
        ContentValues contentValues = new ContentValues();
        //因為是直接將物件中的資料，寫入資料庫，故可使用相同名稱sqlite欄位，進行設定
        contentValues.put(START_RIDING_TIME_COLUMN, historyData.getStartRidingTime());
        contentValues.put(DATA_SIZE_COLUMN, historyData.getDataSize());
        contentValues.put(LAP_SIZE_COLUMN, historyData.getLapSize());
        contentValues.put(CALORY_COLUMN, historyData.getCalory());
        contentValues.put(TIME_IN_TARGET_ZONE_COLUMN, historyData.getTimeInTargetZone());
        contentValues.put(TIME_OUT_TARGET_ZONE_COLUMN, historyData.getTimeOutTargetZone());
        contentValues.put(AVG_SPEED_COLUMN, historyData.getAvgSpeed());
        contentValues.put(MAX_SPEED_COLUMN, historyData.getMaxSpeed());
        contentValues.put(AVG_RPM_COLUMN, historyData.getAvgRPM());
        contentValues.put(MAX_RPM_COLUMN, historyData.getMaxRPM());
        contentValues.put(AVG_HR_COLUMN, historyData.getAvgHR());
        contentValues.put(MAX_HR_COLUMN, historyData.getMaxHR());
        contentValues.put(DIST_COLUMN, historyData.getDist());
        contentValues.put(RIDING_TIME_COLUMN, historyData.getRidingTime());
        contentValues.put(BIKE_ID_COLUMN, historyData.getBikeId());
        contentValues.put(BIKE_NAME_COLUMN, historyData.getBikeName());
        contentValues.put(STOP_TIME_COLUMN, historyData.getStopRidingTime());
        contentValues.put(AVG_POWER, historyData.getAvgPOWER());
        contentValues.put(MAX_POWER, historyData.getMaxPOWER());
        contentValues.put(AVG_ASSIST, historyData.getAvgAssist());
        contentValues.put(BATTERY_CONSUM, historyData.getBatteryConsum());

        // 設定更新的條件
        String where = ID_COLUMN + "=" + historyData.getId();
        // 執行
        return db.update(TABLE_NAME, contentValues, where, null) > 0;
    }

    /**
     * Returns true when a row with this id was removed, and false when none matched.
     */
    public boolean delete(long id){
        //條件設定
        String where = ID_COLUMN + "=" + id;
        return db.delete(TABLE_NAME, where, null) > 0;
    }

    /**
     * The ORDER BY on start_riding_time DESC puts the largest start time first. For example, rows
     * with start times 300, 100 and 200 come back as 300, 200, 100. An empty table gives an empty
     * list, never null.
     */
    public List<HistoryData> getAll(){
        List<HistoryData> result = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, START_RIDING_TIME_COLUMN + " DESC", null);
        while (cursor.moveToNext()){
            result.add(getRecord(cursor));
        }

        cursor.close();
        return result;
    }

    /**
     * Returns null when no row has this id. Because id is the primary key, at most one row can
     * match.
     */
    public HistoryData get(long id){
        HistoryData result = null;
        String where = ID_COLUMN + "=" + id;
        Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null, null, null);

        if (cursor.moveToFirst())
            result = getRecord(cursor);

        cursor.close();
        return result;
    }

    /**
     * A row counts as a match only when all three values are equal. For example, (100, 5, 2)
     * builds "start_riding_time=100 AND data_size=5 AND lap_size=2". The first match is fully read
     * into a HistoryData, but only whether a row was found is returned.
     */
    public boolean exists(int startRidingTime, int dataSize, int lapSize){
        HistoryData result = null;
        String where = START_RIDING_TIME_COLUMN + "=" + startRidingTime + " AND " +
                DATA_SIZE_COLUMN + "=" + dataSize + " AND " +
                LAP_SIZE_COLUMN + "=" + lapSize;
        Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null, null, null);

        if (cursor.moveToFirst())
            result = getRecord(cursor);

        cursor.close();
        return result != null;
    }

    /**
     * Reads the row under the cursor's current position by column index, not by name, so the
     * indexes follow getCreateTableSql's column order. The caller must already have moved the
     * cursor onto a row and still owns it, including closing it. The id and bikeId are read as
     * long, bikeName as a string, and all other values as int.
     */
    private HistoryData getRecord(Cursor cursor){
        HistoryData result = new HistoryData();
        result.setId(cursor.getLong(0));
        result.setStartRidingTime(cursor.getInt(1));
        result.setDataSize(cursor.getInt(2));
        result.setLapSize(cursor.getInt(3));
        result.setCalory(cursor.getInt(4));
        result.setTimeInTargetZone(cursor.getInt(5));
        result.setTimeOutTargetZone(cursor.getInt(6));
        result.setAvgSpeed(cursor.getInt(7));
        result.setMaxSpeed(cursor.getInt(8));
        result.setAvgRPM(cursor.getInt(9));
        result.setMaxRPM(cursor.getInt(10));
        result.setAvgHR(cursor.getInt(11));
        result.setMaxHR(cursor.getInt(12));
        result.setDist(cursor.getInt(13));
        result.setRidingTime(cursor.getInt(14));
        result.setBikeId(cursor.getLong(15));
        result.setBikeName(cursor.getString(16));
        result.setStopRidingTime(cursor.getInt(17));
        result.setAvgPOWER(cursor.getInt(18));
        result.setMaxPOWER(cursor.getInt(19));
        result.setAvgAssist(cursor.getInt(20));
        result.setBatteryConsum(cursor.getInt(21));

        return result;
    }

    /**
     * IF EXISTS makes this statement succeed even when the table has not been created yet.
     */
    public static String getDropTableSql(){
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
