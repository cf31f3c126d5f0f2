/*
 * Stores per-lap records in a SQLite table and reads them back as HistoryLap objects. Each lap
 * carries a super_id, and laps can be fetched or deleted as a group by that value. The instances
 * take their database from DBHelper. Writes copy every field except the id into ContentValues.
 * Reads go through getRecord, which maps columns by position. This means the column order in
 * getCreateTableSql and the index order in getRecord must stay in step.
 */
package com.welberel.wellfit_ya.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welberel.wellfit_ya.entity.HistoryLap;

import java.util.ArrayList;
import java.util.List;

public class HistoryLapDao {

    // 表格名称
    public static final String TABLE_NAME = "historyLap";
    // 表格的栏位
    public static final String ID_COLUMN = "id";
    /**
     * Holds the owner id that groups laps. getBySuperId and deleteBySuperId both filter on it.
     */
    public static final String SUPER_ID_CLOUMN = "super_id";
    public static final String INDEX_COLUMN = "lap_index";
    public static final String TIME_COLUMN = "time";
    public static final String DISTANCE_COLUMN = "distance";
    public static final String RIDING_TIME_COLUMN = "riding_time";
    public static final String AVG_SPEED_COLUMN = "avg_speed";
    public static final String MAX_SPPED_COLUMN = "max_speed";
    public static final String AVG_RPM_COLUMN = "avg_rpm";
    public static final String MAX_RPM_COLUMN = "max_rpm";
    public static final String AVG_HR = "avg_hr";
    public static final String MAX_HR = "max_hr";
    public static final String PEDAL_REVOLUTION_COLUMN = "pedal_revolution";
    public static final String CALORY_COLUMN = "calory";
    public static final String TIME_IN_TARGET_ZONE = "time_in_target_zone";
    public static final String TIME_OUT_TARGET_ZONE = "time_out_target_zone";
    public static final String LAP_PAUSE_TIME = "lap_pause_time";
    public static final String AVG_POWER_COLUMN = "avgPower";
    public static final String MAX_POWER_COLUMN = "maxPower";
    public static final String AVG_ASSIST = "avgAssist";
    public static final String BATTERY_CONSUM = "batteryConsum";

    // 使用上面的栏位定义，建立表格的SQL语法
    public static String getCreateTableSql() {
        String sql = "CREATE TABLE " + TABLE_NAME + " (";
        sql += ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        sql += SUPER_ID_CLOUMN + " INTEGER NOT NULL, ";
        sql += INDEX_COLUMN + " INTEGER NOT NULL, ";
        sql += TIME_COLUMN + " INTEGER NOT NULL, ";
        sql += DISTANCE_COLUMN + " INTEGER NOT NULL, ";
        sql += RIDING_TIME_COLUMN + " INTEGER NOT NULL, ";
        sql += AVG_SPEED_COLUMN + " INTEGER NOT NULL, ";
        sql += MAX_SPPED_COLUMN + " INTEGER NOT NULL, ";
        sql += AVG_RPM_COLUMN + " INTEGER NOT NULL, ";
        sql += MAX_RPM_COLUMN + " INTEGER NOT NULL, ";
        sql += AVG_HR + " INTEGER NOT NULL, ";
        sql += MAX_HR + " INTEGER NOT NULL, ";
        sql += PEDAL_REVOLUTION_COLUMN + " INTEGER NOT NULL, ";
        sql += CALORY_COLUMN + " INTEGER NOT NULL, ";
        sql += TIME_IN_TARGET_ZONE + " INTEGER NOT NULL, ";
        sql += TIME_OUT_TARGET_ZONE + " INTEGER NOT NULL, ";
        sql += LAP_PAUSE_TIME + " INTEGER NOT NULL, ";
        sql += AVG_POWER_COLUMN + " INTEGER NOT NULL, ";
        sql += MAX_POWER_COLUMN + " INTEGER NOT NULL, ";
        sql += AVG_ASSIST + " INTEGER NOT NULL,";
        sql += BATTERY_CONSUM + " INTEGER NOT NULL)";
        return sql;
    }

    /**
     * Set once in the constructor and shared by every query and write in this class.
     */
    private SQLiteDatabase db;

    // 建構子，一般的應用都不需要修改
    public HistoryLapDao(Context context) {
        db = DBHelper.getDatabase(context);
    }

    // 新增參數指定的物件
    public HistoryLap insert(HistoryLap historyLap) {
        // 建立準備新增資料的ContentValues物件
        ContentValues cv = new ContentValues();

        // 加入ContentValues物件包裝的新增資料
        // 第一個參數是欄位名稱， 第二個參數是欄位的資料

        cv.put(SUPER_ID_CLOUMN, historyLap.getSuperId());
        cv.put(INDEX_COLUMN, historyLap.getIndex());
        cv.put(TIME_COLUMN, historyLap.getTime());
        cv.put(DISTANCE_COLUMN, historyLap.getDistance());
        cv.put(RIDING_TIME_COLUMN, historyLap.getRidingTime());
        cv.put(AVG_SPEED_COLUMN, historyLap.getAvgSpeed());
        cv.put(MAX_SPPED_COLUMN, historyLap.getMaxSpeed());
        cv.put(AVG_RPM_COLUMN, historyLap.getAvgRPM());
        cv.put(MAX_RPM_COLUMN, historyLap.getMaxRPM());
        cv.put(AVG_HR, historyLap.getAvgHR());
        cv.put(MAX_HR, historyLap.getMaxHR());
        cv.put(PEDAL_REVOLUTION_COLUMN, historyLap.getPedalRevolution());
        cv.put(CALORY_COLUMN, historyLap.getCalory());
        cv.put(TIME_IN_TARGET_ZONE, historyLap.getTimeInTargetZone());
        cv.put(TIME_OUT_TARGET_ZONE, historyLap.getTimeOutTargetZone());
        cv.put(LAP_PAUSE_TIME, historyLap.getPauseTime());
        cv.put(AVG_POWER_COLUMN, historyLap.getAvgPower());
        cv.put(MAX_POWER_COLUMN, historyLap.getMaxPower());
        cv.put(AVG_ASSIST, historyLap.getAvgAssist());
        cv.put(BATTERY_CONSUM, historyLap.getBatteryConsum());

        // 新增一筆资料并取得编号
        // 第一个参数是表格名称
        // 第二个参数是没有指定欄位值的预設值
        // 第三个参数是包裝新增资料的ContentValues物件
        long id = db.insert(TABLE_NAME, null, cv);

        // 设定编号
        historyLap.setId(id);

        // 回传结果
        return historyLap;
    }

    /**
     * Rewrites all non-key columns, including super_id, of the row matching historyLap.getId(). It
     * returns false if no row has that id.
     */
    public boolean update(HistoryLap historyLap) {
        // 建立準備修改資料的ContentValues物件
        ContentValues cv = new ContentValues();

        // 加入ContentValues物件包裝的修改资料
        // 第一个参数是欄位名称， 第二个参数是欄位的资料
        cv.put(SUPER_ID_CLOUMN, historyLap.getSuperId());
        cv.put(INDEX_COLUMN, historyLap.getIndex());
        cv.put(TIME_COLUMN, historyLap.getTime());
        cv.put(DISTANCE_COLUMN, historyLap.getDistance());
        cv.put(RIDING_TIME_COLUMN, historyLap.getRidingTime());
        cv.put(AVG_SPEED_COLUMN, historyLap.getAvgSpeed());
        cv.put(MAX_SPPED_COLUMN, historyLap.getMaxSpeed());
        cv.put(AVG_RPM_COLUMN, historyLap.getAvgRPM());
        cv.put(MAX_RPM_COLUMN, historyLap.getMaxRPM());
        cv.put(AVG_HR, historyLap.getAvgHR());
        cv.put(MAX_HR, historyLap.getMaxHR());
        cv.put(PEDAL_REVOLUTION_COLUMN, historyLap.getPedalRevolution());
        cv.put(CALORY_COLUMN, historyLap.getCalory());
        cv.put(TIME_IN_TARGET_ZONE, historyLap.getTimeInTargetZone());
        cv.put(TIME_OUT_TARGET_ZONE, historyLap.getTimeOutTargetZone());
        cv.put(LAP_PAUSE_TIME, historyLap.getPauseTime());
        cv.put(AVG_POWER_COLUMN, historyLap.getAvgPower());
        cv.put(MAX_POWER_COLUMN, historyLap.getMaxPower());
        cv.put(AVG_ASSIST, historyLap.getAvgAssist());
        cv.put(BATTERY_CONSUM, historyLap.getBatteryConsum());

        // 设定修改资料的条件为编号
        // 格式为「欄位名称＝资料」
        String where = ID_COLUMN + "=" + historyLap.getId();

        // 执行修改资料并回传修改的资料数量是否成功
        return db.update(TABLE_NAME, cv, where, null) > 0;
    }

    /**
     * There is no ORDER BY, so the list order is whatever SQLite yields. An empty table gives an
     * empty list.
     */
    public List<HistoryLap> getAll() {
        List<HistoryLap> result = new ArrayList<>();
        Cursor cursor = db.query(
                TABLE_NAME, null, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }

        cursor.close();
        return result;
    }

    /**
     * Collects every lap whose super_id equals the argument. The list is not sorted by lap_index,
     * since no ORDER BY is given. An unknown superId gives an empty list.
     */
    public List<HistoryLap> getBySuperId(long superId){
        List<HistoryLap> result = new ArrayList<>();
        String where = SUPER_ID_CLOUMN + "=" + superId;
        Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null, null, null);

        while (cursor.moveToNext()){
            result.add(getRecord(cursor));
        }

        cursor.close();
        return result;
    }

    /**
     * Returns null when no row carries this id.
     */
    public HistoryLap get(long id) {
        HistoryLap result = null;
        String where = ID_COLUMN + "=" + id;
        Cursor cursor = db.query(
                TABLE_NAME, null, where, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            result = getRecord(cursor);
        }

        cursor.close();
        return result;
    }

    /**
     * Removes all laps with this super_id in one statement. It returns true if at least one row
     * was deleted, and false when none matched.
     */
    public boolean deleteBySuperId(long superId){
        //条件设定
        String where = SUPER_ID_CLOUMN + "=" + superId;
        return db.delete(TABLE_NAME, where, null) > 0;
    }

    // 把Cursor目前的资料包装为物件
    private HistoryLap getRecord(Cursor cursor) {
        HistoryLap result = new HistoryLap();

        result.setId(cursor.getInt(0));
        result.setSuperId(cursor.getInt(1));
        result.setIndex(cursor.getInt(2));
        result.setTime(cursor.getInt(3));
        result.setDistance(cursor.getInt(4));
        result.setRidingTime(cursor.getInt(5));
        result.setAvgSpeed(cursor.getInt(6));
        result.setMaxSpeed(cursor.getInt(7));
        result.setAvgRPM(cursor.getInt(8));
        result.setMaxRPM(cursor.getInt(9));
        result.setAvgHR(cursor.getInt(10));
        result.setMaxHR(cursor.getInt(11));
        result.setPedalRevolution(cursor.getInt(12));
        result.setCalory(cursor.getInt(13));
        result.setTimeInTargetZone(cursor.getInt(14));
        result.setTimeOutTargetZone(cursor.getInt(15));
        result.setPauseTime(cursor.getLong(16));
        result.setAvgPower(cursor.getInt(17));
        result.setMaxPower(cursor.getInt(18));
        result.setAvgAssist(cursor.getInt(19));
        result.setBatteryConsum(cursor.getInt(20));

        return result;
    }

    /**
     * IF EXISTS lets this statement run even when the table is absent.
     */
    public static String getDropTableSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
