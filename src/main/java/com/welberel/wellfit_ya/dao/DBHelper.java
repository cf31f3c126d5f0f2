/*
 * Opens the app's single SQLite database and keeps one shared connection for the DAOs. The first
 * open creates all five tables from their DAOs' create SQL. A stored version below VERSION runs
 * the upgrade steps, which add columns and the weather table inside one transaction.
 */
package com.welberel.wellfit_ya.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    // 資料庫名稱
    public static final String DATABASE_NAME = "com.welberel.wellfit_ya.db";
    // 資料庫版本，資料結構改變的時候要更改這個數字，通常是加一
    // The upgrade steps below start from versions 17 to 20, so the current version is the one after them.
    public static final int VERSION = 21;

    // 資料庫物件，固定的欄位變數
    private static SQLiteDatabase database;

    // 建構子
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Only getDatabase builds a helper, always with DATABASE_NAME and VERSION.
        super(context, name, factory, version);
    }

    // 需要資料庫的元件呼叫這個方法，這個方法在一般的應用都不需要修改
    public static SQLiteDatabase getDatabase(Context context) {
        // The cached connection is reused until it is closed; after that, the next call opens a
        // new one.
        if (database == null || !database.isOpen()) {
            // getWritableDatabase runs onCreate for a new database, or onUpgrade when the stored
            // version is lower than VERSION, before it returns.
            database = new DBHelper(context, DATABASE_NAME, null, VERSION).getWritableDatabase();
        }

        return database;
    }

    // 當資料庫需要被建立時，呼叫這個方法，通常將建立資料表的動作寫在這裡
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates every table in its current layout, so a fresh install needs none of the upgrade
        // steps.
        db.execSQL(BikeDao.getCreateTableSql());
        db.execSQL(HistoryDataDao.getCreateTableSql());
        db.execSQL(HistoryLapDao.getCreateTableSql());
        db.execSQL(HistorySubDataDao.getCreateTableSql());
        db.execSQL(WeatherDao.getCreateTableSql());
    }

    // 當資料庫需要升級時，Android系統會主動的呼叫這個方法
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion){
            // The transaction lets all upgrade steps commit together.
            db.beginTransaction();

            // Each case falls through to the next, so a database several versions behind gets every
            // later step in order. Older versions, such as 1, already hold the whole schema.
            switch (oldVersion){
                // For example, a database at version 18 skips this step, adds stop_time, creates
                // the weather table, and then adds the power and assist columns.
                case 17:
                    db.execSQL("ALTER TABLE historyLap ADD COLUMN lap_pause_time LONG DEFAULT 0");
                case 18:
                    db.execSQL("ALTER TABLE historyData ADD COLUMN stop_time INTEGER DEFAULT 0");
                case 19:
                    // The weather table first appears in this step, so it is created here with the
                    // same SQL that onCreate uses.
                    db.execSQL(WeatherDao.getCreateTableSql());
                case 20:
                    db.execSQL("ALTER TABLE historyData ADD COLUMN avgPower INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE historyData ADD COLUMN maxPower INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE historyLap ADD COLUMN avgPower INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE historyLap ADD COLUMN maxPower INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE historySubData ADD COLUMN power INTEGER DEFAULT 0");
                    // The DAOs read columns by position, and these follow the power columns there.
                    db.execSQL("ALTER TABLE historyData ADD COLUMN avgAssist INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE historyData ADD COLUMN batteryConsum INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE historyLap ADD COLUMN avgAssist INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE historyLap ADD COLUMN batteryConsum INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE historySubData ADD COLUMN assistMode INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE historySubData ADD COLUMN assistIndicator INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE historySubData ADD COLUMN batteryConsum INTEGER DEFAULT 0");
                    break;
                default:
                    break;
            }
            // Marking the transaction successful makes endTransaction commit. Without it,
            // endTransaction would roll back every step in the switch.
            db.setTransactionSuccessful();
            db.endTransaction();
        }else{
            onCreate(db);
        }
    }
}
