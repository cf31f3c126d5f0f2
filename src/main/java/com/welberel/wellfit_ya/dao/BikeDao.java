/*
 * Stores bike profiles in the SQLite table "bike", whose layout getCreateTableSql defines. The
 * connection comes from DBHelper, which also runs the create SQL when the database is first made.
 * Each write copies every Bike field into ContentValues, and rows are matched by their id. Reads
 * turn cursor rows back into Bike objects through getRecord, which reads columns by position.
 * Because of that, the column order in getCreateTableSql and the indices in getRecord must stay in
 * step.
 */
package com.welberel.wellfit_ya.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welberel.wellfit_ya.entity.Bike;

import java.util.ArrayList;
import java.util.List;

public class BikeDao {

    /**
     * Table name used by the create, drop, query, insert, update and delete calls.
     */
    public static final String TABLE_NAME = "bike";
    // 欄位名稱常數
    public static final String ID_COLUMN = "id"; // 編號欄位名稱
    public static final String BIKE_NAME_COLUMN = "bike_name";
    public static final String WHEEL_SIZE_COLUMN = "wheel_size";
    public static final String WARRANTY_DAY_COLUMN = "warranty_day";
    public static final String WARRANTY_KM_COLUMN = "warranty_km";
    public static final String HR_TARGET_ZONE_MIN_COLUMN = "hr_target_zone_min";
    public static final String HR_TARGET_ZONE_MAX_COLUMN = "hr_target_zone_max";
    public static final String CALORIE_GOAL_COLUMN = "calorie_goal";
    public static final String RPM_LIMIT_COLUMN = "rpm_limit";
    public static final String ODOMETER_COLUMN = "odometer";
    public static final String TOTAL_CALORIE_COLUMN = "total_calorie";

    /**
     * Column name for the pedal revolution total. It is used just like the _COLUMN constants, in
     * create, insert, update and getRecord alike.
     */
    public static final String TOTAL_PEDAL_REVOLUTION = "total_pedal_revolution";


    /**
     * The device columns below are created without NOT NULL, so a bike can be stored before any
     * sensor is paired.
     */
    public static final String CYCLE_COMPUTER_BLE_ADDRESS_COLUMN = "cycle_computer_ble_address";
    public static final String CYCLE_COMPUTER_BLE_NAME_COLUMN = "cycle_computer_ble_name";
    public static final String CSC_BLE_ADDRESS_COLUMN = "csc_ble_address";
    public static final String CSC_BLE_NAME_COLUMN = "csc_ble_name";
    public static final String CSC_ANT_ID_COLUMN = "csc_ant_name";
    public static final String CSC_ANT_TRANS_TYPE_COLUMN = "csc_ant_trans_type";
    public static final String HR_BLE_ADDRESS_COLUMN = "hr_ble_address";
    public static final String HR_BLE_NAME_COLUMN = "hr_ble_name";
    public static final String HR_ANT_ID_COLUMN = "hr_ant_name";
    public static final String HR_ANT_TRANS_TYPE_COLUMN = "hr_ant_trans_type";
    public static final String RPM_ANT_ID_COLUMN = "rpm_ant_name";
    public static final String RPM_ANT_TRANS_TYPE_COLUMN = "rpm_ant_trans_type";
    public static final String SPEED_ANT_ID_COLUMN = "speed_ant_name";
    public static final String SPEED_ANT_TRANS_TYPE_COLUMN = "speed_trans_type";
    public static final String POWER_BLE_ADDRESS_COLUMN = "power_ble_address";
    public static final String POWER_BLE_NAME_COLUMN = "power_ble_name";
    public static final String POWER_ANT_ID_COLUMN = "power_ant_name";
    public static final String POWER_ANT_TRANS_TYPE_COLUMN = "power_ant_trans_type";

    /**
     * These display-order columns are NOT NULL, so each Bike needs a value for all of them before
     * insert.
     */
    public static final String ORDER_OF_RIDING_TIME_VIEW_COLUMN = "order_of_riding_time_view";
    public static final String ORDER_OF_HEART_CALORIE_VIEW_COLUMN = "order_of_heart_calorie_view";
    public static final String ORDER_OF_DISTANCE_SPEED_VIEW_COLUMN = "order_of_distance_speed_view";
    public static final String ORDER_OF_POWER_CADENCE_VIEW_COLUMN = "order_of_power_cadence_view";
    public static final String LAST_START_RIDING_TIME_COLUMN = "last_start_riding_time";
    public static final String LAST_DIST_COLUMN = "last_dist";
    public static final String LAST_RIDING_TIME_COLUMN = "last_riding_time";
    public static final String MAX_POWER_COLUMN = "max_power";

    public static final String TRAINING_DST_COLUMN = "training_distance";
    public static final String TRAINING_TIME_COLUMN = "training_time";


    // 使用上面宣告的變數建立表格的SQL指令
    public static String getCreateTableSql() {

        // Column order here fixes the positions that getRecord reads, from 0 for id to 39 for
        // training time. A new column must be added at the end, both here and in getRecord;
        // otherwise every later index points at the wrong field.
        String createTable = "CREATE TABLE " + TABLE_NAME + " (";
        // SQLite assigns this id on insert, and update, delete and get all match rows by it.
        createTable += ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        // A NOT NULL column that receives null makes the insert fail, so values such as the bike
        // name must be set first.
        createTable += BIKE_NAME_COLUMN + " TEXT NOT NULL, ";
        createTable += WHEEL_SIZE_COLUMN + " REAL NOT NULL, ";
        createTable += WARRANTY_DAY_COLUMN + " INTEGER NOT NULL, ";
        createTable += WARRANTY_KM_COLUMN + " REAL NOT NULL, ";

        createTable += HR_TARGET_ZONE_MIN_COLUMN + " INTEGER NOT NULL, ";
        createTable += HR_TARGET_ZONE_MAX_COLUMN + " INTEGER NOT NULL, ";

        createTable += CALORIE_GOAL_COLUMN + " INTEGER NOT NULL, ";
        createTable += RPM_LIMIT_COLUMN + " INTEGER NOT NULL, ";

        createTable += ODOMETER_COLUMN + " REAL NOT NULL, ";
        createTable += TOTAL_CALORIE_COLUMN + " INTEGER NOT NULL, ";
        createTable += TOTAL_PEDAL_REVOLUTION + " INTEGER NOT NULL, ";

        createTable += CYCLE_COMPUTER_BLE_ADDRESS_COLUMN + " TEXT, ";
        createTable += CYCLE_COMPUTER_BLE_NAME_COLUMN + " TEXT, ";
        createTable += CSC_BLE_ADDRESS_COLUMN + " TEXT, ";
        createTable += CSC_BLE_NAME_COLUMN + " TEXT, ";
        createTable += CSC_ANT_ID_COLUMN + " INTEGER, ";
        createTable += CSC_ANT_TRANS_TYPE_COLUMN + " INTEGER, ";

        createTable += HR_BLE_ADDRESS_COLUMN + " TEXT, ";
        createTable += HR_BLE_NAME_COLUMN + " TEXT, ";
        createTable += HR_ANT_ID_COLUMN + " INTEGER, ";
        createTable += HR_ANT_TRANS_TYPE_COLUMN + " INTEGER, ";

        createTable += RPM_ANT_ID_COLUMN + " INTEGER, ";
        createTable += RPM_ANT_TRANS_TYPE_COLUMN + " INTEGER, ";

        createTable += SPEED_ANT_ID_COLUMN + " INTEGER, ";
        createTable += SPEED_ANT_TRANS_TYPE_COLUMN + " INTEGER, ";

        createTable += POWER_BLE_ADDRESS_COLUMN + " TEXT, ";
        createTable += POWER_BLE_NAME_COLUMN + " TEXT, ";
        createTable += POWER_ANT_ID_COLUMN + " INTEGER, ";
        createTable += POWER_ANT_TRANS_TYPE_COLUMN + " INTEGER, ";

        createTable += ORDER_OF_RIDING_TIME_VIEW_COLUMN + " INTEGER NOT NULL, ";
        createTable += ORDER_OF_HEART_CALORIE_VIEW_COLUMN + " INTEGER NOT NULL, ";
        createTable += ORDER_OF_DISTANCE_SPEED_VIEW_COLUMN + " INTEGER NOT NULL, ";
        createTable += ORDER_OF_POWER_CADENCE_VIEW_COLUMN + " INTEGER NOT NULL, ";

        createTable += LAST_START_RIDING_TIME_COLUMN + " INTEGER, ";
        createTable += LAST_DIST_COLUMN + " INTEGER, ";
        createTable += LAST_RIDING_TIME_COLUMN + " INTEGER, ";
        createTable += MAX_POWER_COLUMN + " INTEGER, ";

        createTable += TRAINING_DST_COLUMN + " INTEGER, ";
        // The last column has no trailing comma, because the closing parenthesis follows directly.
        createTable += TRAINING_TIME_COLUMN + " INTEGER";

        createTable += ")";

        return createTable;
    }
    // 資料庫物件
    private SQLiteDatabase db;

    // 建構子，一般的應用都不需要修改
    public BikeDao(Context context) {
        // The DAO uses the shared connection held by DBHelper and does not close it itself.
        db = DBHelper.getDatabase(context);
    }

    // 新增參數指定的物件
    public Bike insert(Bike bike) {
        // Every column except id is filled from the Bike, and SQLite assigns the id, which insert
        // writes back into the same object before returning it. If the row can't be written, for
        // example because a NOT NULL column gets null, db.insert returns -1, and that -1 becomes
        // the id.
        ContentValues cv = new ContentValues();
        // 將新增的資料放入ContentValues物件
        cv.put(BIKE_NAME_COLUMN, bike.getBikeName());
        cv.put(WHEEL_SIZE_COLUMN, bike.getWheelSize());
        cv.put(WARRANTY_DAY_COLUMN, bike.getWarrantyDay());
        cv.put(WARRANTY_KM_COLUMN, bike.getWarrantyKm());

        cv.put(HR_TARGET_ZONE_MIN_COLUMN, bike.getHrTargetZoneMin());
        cv.put(HR_TARGET_ZONE_MAX_COLUMN, bike.getHrTargetZoneMax());
        cv.put(CALORIE_GOAL_COLUMN, bike.getCalorieGoal());
        cv.put(RPM_LIMIT_COLUMN, bike.getRpmLimit());
        cv.put(ODOMETER_COLUMN, bike.getOdometer());
        cv.put(TOTAL_CALORIE_COLUMN, bike.getTotalCalorie());
        cv.put(TOTAL_PEDAL_REVOLUTION, bike.getTotalPedalRevolution());

        cv.put(CYCLE_COMPUTER_BLE_ADDRESS_COLUMN, bike.getCycleComputerBleAddress());
        cv.put(CYCLE_COMPUTER_BLE_NAME_COLUMN, bike.getCycleComputerBleName());

        cv.put(CSC_BLE_ADDRESS_COLUMN, bike.getCscBleAddress());
        cv.put(CSC_BLE_NAME_COLUMN, bike.getCscBleName());
        cv.put(CSC_ANT_ID_COLUMN, bike.getCscAntId());
        cv.put(CSC_ANT_TRANS_TYPE_COLUMN, bike.getCscAntTransType());

        cv.put(HR_BLE_ADDRESS_COLUMN, bike.getHrBleAddress());
        cv.put(HR_BLE_NAME_COLUMN, bike.getHrBleName());
        cv.put(HR_ANT_ID_COLUMN, bike.getHrAntId());
        cv.put(HR_ANT_TRANS_TYPE_COLUMN, bike.getHrAntTransType());

        cv.put(RPM_ANT_ID_COLUMN, bike.getRpmAntId());
        cv.put(RPM_ANT_TRANS_TYPE_COLUMN, bike.getRpmAntTransType());

        cv.put(SPEED_ANT_ID_COLUMN, bike.getSpeedAntId());
        cv.put(SPEED_ANT_TRANS_TYPE_COLUMN, bike.getSpeedAntTransType());

        cv.put(POWER_BLE_ADDRESS_COLUMN, bike.getPowerBleAddress());
        cv.put(POWER_BLE_NAME_COLUMN, bike.getPowerBleName());
        cv.put(POWER_ANT_ID_COLUMN, bike.getPowerAntId());
        cv.put(POWER_ANT_TRANS_TYPE_COLUMN, bike.getPowerAntTransType());

        cv.put(ORDER_OF_RIDING_TIME_VIEW_COLUMN, bike.getOrderOfRidingTimeView());
        cv.put(ORDER_OF_HEART_CALORIE_VIEW_COLUMN, bike.getOrderOfHeartCalorieView());
        cv.put(ORDER_OF_DISTANCE_SPEED_VIEW_COLUMN, bike.getOrderOfDistanceSpeeedView());
        cv.put(ORDER_OF_POWER_CADENCE_VIEW_COLUMN, bike.getOrderOfPowerCadenceView());

        cv.put(LAST_START_RIDING_TIME_COLUMN, bike.getLastStartRidingTime());
        cv.put(LAST_DIST_COLUMN, bike.getLastDist());
        cv.put(LAST_RIDING_TIME_COLUMN, bike.getLastRidingTime());
        cv.put(MAX_POWER_COLUMN, bike.getMaximumPower());

        // The training values are the last two columns put into the row, in the same order as the
        // create SQL.
        cv.put(TRAINING_DST_COLUMN, bike.getTrainingDisKM());
        cv.put(TRAINING_TIME_COLUMN, bike.getTrainingTime());
        // 新增一筆資料並取得編號
        // 第一個參數是新增的表格名字
        // 第二個參數可省略
        // 第三個參數是包裝新增資料的ContentValues物件
        long id = db.insert(TABLE_NAME, null, cv);

        // 設定編號
        bike.setId(id);
        // 回傳結果
        return bike;
    }

    // 修改參數指定的物件
    public boolean update(Bike bike) {
        // 建立準備修改資料的ContentValues物件
        ContentValues cv = new ContentValues();

        // 加入ContentValues物件包裝的修改資料
        // 第一個參數是欄位名稱， 第二個參數是欄位的資料
        cv.put(BIKE_NAME_COLUMN, bike.getBikeName());
        // Update writes every column again, so a Bike whose fields were never loaded would
        // overwrite the stored values with its defaults. The id isn't put, so the row keeps its
        // key. The where clause matches bike.getId(), and the method returns true only if at least
        // one row changed; an id that isn't in the table gives false.
        cv.put(WHEEL_SIZE_COLUMN, bike.getWheelSize());
        cv.put(WARRANTY_DAY_COLUMN, bike.getWarrantyDay());
        cv.put(WARRANTY_KM_COLUMN, bike.getWarrantyKm());

        cv.put(HR_TARGET_ZONE_MIN_COLUMN, bike.getHrTargetZoneMin());
        cv.put(HR_TARGET_ZONE_MAX_COLUMN, bike.getHrTargetZoneMax());
        cv.put(CALORIE_GOAL_COLUMN, bike.getCalorieGoal());
        cv.put(RPM_LIMIT_COLUMN, bike.getRpmLimit());
        cv.put(ODOMETER_COLUMN, bike.getOdometer());
        cv.put(TOTAL_CALORIE_COLUMN, bike.getTotalCalorie());
        cv.put(TOTAL_PEDAL_REVOLUTION, bike.getTotalPedalRevolution());

        cv.put(CYCLE_COMPUTER_BLE_ADDRESS_COLUMN, bike.getCycleComputerBleAddress());
        cv.put(CYCLE_COMPUTER_BLE_NAME_COLUMN, bike.getCycleComputerBleName());
        cv.put(CSC_BLE_ADDRESS_COLUMN, bike.getCscBleAddress());
        cv.put(CSC_BLE_NAME_COLUMN, bike.getCscBleName());
        cv.put(CSC_ANT_ID_COLUMN, bike.getCscAntId());
        cv.put(CSC_ANT_TRANS_TYPE_COLUMN, bike.getCscAntTransType());

        cv.put(HR_BLE_ADDRESS_COLUMN, bike.getHrBleAddress());
        cv.put(HR_BLE_NAME_COLUMN, bike.getHrBleName());
        cv.put(HR_ANT_ID_COLUMN, bike.getHrAntId());
        cv.put(HR_ANT_TRANS_TYPE_COLUMN, bike.getHrAntTransType());

        cv.put(RPM_ANT_ID_COLUMN, bike.getRpmAntId());
        cv.put(RPM_ANT_TRANS_TYPE_COLUMN, bike.getRpmAntTransType());

        cv.put(SPEED_ANT_ID_COLUMN, bike.getSpeedAntId());
        cv.put(SPEED_ANT_TRANS_TYPE_COLUMN, bike.getSpeedAntTransType());

        cv.put(POWER_BLE_ADDRESS_COLUMN, bike.getPowerBleAddress());
        cv.put(POWER_BLE_NAME_COLUMN, bike.getPowerBleName());
        cv.put(POWER_ANT_ID_COLUMN, bike.getPowerAntId());
        cv.put(POWER_ANT_TRANS_TYPE_COLUMN, bike.getPowerAntTransType());

        cv.put(ORDER_OF_RIDING_TIME_VIEW_COLUMN, bike.getOrderOfRidingTimeView());
        cv.put(ORDER_OF_HEART_CALORIE_VIEW_COLUMN, bike.getOrderOfHeartCalorieView());
        cv.put(ORDER_OF_DISTANCE_SPEED_VIEW_COLUMN, bike.getOrderOfDistanceSpeeedView());
        cv.put(ORDER_OF_POWER_CADENCE_VIEW_COLUMN, bike.getOrderOfPowerCadenceView());

        cv.put(LAST_START_RIDING_TIME_COLUMN, bike.getLastStartRidingTime());
        cv.put(LAST_DIST_COLUMN, bike.getLastDist());
        cv.put(LAST_RIDING_TIME_COLUMN, bike.getLastRidingTime());
        cv.put(MAX_POWER_COLUMN, bike.getMaximumPower());

        // Insert and update both finish with these two puts; a new column must be added to both
        // methods as well as to the create SQL.
        cv.put(TRAINING_DST_COLUMN, bike.getTrainingDisKM());
        cv.put(TRAINING_TIME_COLUMN, bike.getTrainingTime());

        // 設定修改資料的條件為編號
        // 格式為「欄位名稱=資料」
        String where = ID_COLUMN + "=" + bike.getId();

        // 執行修改資料並回傳修改的資料數量是否成功
        return db.update(TABLE_NAME, cv, where, null) > 0;
    }

    // 刪除參數指定編號的資料
    public boolean delete(long id) {
        // 設定條件為編號，格式為「欄位名稱=資料」
        String where = ID_COLUMN + "=" + id;

        // 刪除指定編號資料並回傳刪除是否成功
        return db.delete(TABLE_NAME, where, null) > 0;
    }


    // 讀取所有腳踏車資料
    public List<Bike> getAll() {
        // An empty table gives an empty list rather than null.
        List<Bike> result = new ArrayList<>();
        // Passing null for the columns selects all of them in table order, which is the order
        // getRecord's fixed indices depend on.
        Cursor cursor = db.query(
                TABLE_NAME, null, null, null, null, null, null, null);

        // Each call to moveToNext places the cursor on the next row before getRecord reads it, and
        // the loop stops after the last row.
        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }

        // The cursor is closed only after every row has been copied into Bike objects, because
        // those objects don't depend on it.
        cursor.close();
        return result;
    }

    // 取得指定編號的資料物件
    public Bike get(long id) {
        // 準備回傳結果用的物件
        Bike bike = null;
        // 使用編號為查詢條件
        String where = ID_COLUMN + "=" + id;
        // 執行查詢
        Cursor result = db.query(
                TABLE_NAME, null, where, null, null, null, null, null);

        // 如果有查詢結果就取得其資料
        if (result.moveToFirst()) {
            // moveToFirst is false when no row has this id, which leaves the result null. Since id
            // is the primary key, at most one row can match.
            bike = getRecord(result);
        }

        // 關閉Cursor物件
        result.close();
        // 回傳結果
        return bike;
    }

    // 把Cursor目前的資料包裝為物件
    public Bike getRecord(Cursor cursor) {
        // 準備回傳結果用的物件
        Bike result = new Bike();

        // Reads by column position, not by name. The cursor must therefore cover all columns in
        // create-table order and already be placed on a row, as getAll and get ensure. Index 0 is
        // the id.
        result.setId(cursor.getLong(0));
        result.setBikeName(cursor.getString(1));
        // REAL columns such as wheel size and warranty distance are read back with getFloat, so
        // they return at float precision.
        result.setWheelSize(cursor.getFloat(2));
        result.setWarrantyDay(cursor.getInt(3));
        result.setWarrantyKm(cursor.getFloat(4));

        result.setHrTargetZoneMin(cursor.getInt(5));
        result.setHrTargetZoneMax(cursor.getInt(6));
        result.setCalorieGoal(cursor.getInt(7));
        result.setRpmLimit(cursor.getInt(8));
        result.setOdometer(cursor.getFloat(9));
        result.setTotalCalorie(cursor.getInt(10));
        result.setTotalPedalRevolution(cursor.getInt(11));

        // Indices 12 to 29 are the device columns, which insert may leave null because none of
        // them is NOT NULL.
        result.setCycleComputerBleAddress(cursor.getString(12));
        result.setCycleComputerBleName(cursor.getString(13));
        result.setCscBleAddress(cursor.getString(14));
        result.setCscBleName(cursor.getString(15));
        result.setCscAntId(cursor.getInt(16));
        result.setCscAntTransType(cursor.getInt(17));

        result.setHrBleAddress(cursor.getString(18));
        result.setHrBleName(cursor.getString(19));
        result.setHrAntId(cursor.getInt(20));
        result.setHrAntTransType(cursor.getInt(21));

        result.setRpmAntId(cursor.getInt(22));
        result.setRpmAntTransType(cursor.getInt(23));

        result.setSpeedAntId(cursor.getInt(24));
        result.setSpeedAntTransType(cursor.getInt(25));

        result.setPowerBleAddress(cursor.getString(26));
        result.setPowerBleName(cursor.getString(27));
        result.setPowerAntId(cursor.getInt(28));
        result.setPowerAntTransType(cursor.getInt(29));

        // Indices 30 to 33 are the NOT NULL display-order columns, matching their position in
        // getCreateTableSql.
        result.setOrderOfRidingTimeView(cursor.getInt(30));
        result.setOrderOfHeartCalorieView(cursor.getInt(31));
        result.setOrderOfDistanceSpeeedView(cursor.getInt(32));
        result.setOrderOfPowerCadenceView(cursor.getInt(33));

        result.setLastStartRidingTime(cursor.getInt(34));
        result.setLastDist(cursor.getInt(35));
        result.setLastRidingTime(cursor.getInt(36));
        result.setMaximumPower(cursor.getInt(37));

        // Indices 38 and 39 are the two training columns, the last ones created; a new column
        // would be read at index 40.
        result.setTrainingDisKM(cursor.getInt(38));
        result.setTrainingTime(cursor.getInt(39));
        // 回傳結果
        return result;
    }

    /**
     * With IF EXISTS, the drop statement still succeeds when the table was never created.
     */
    public static String getDropTableSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
