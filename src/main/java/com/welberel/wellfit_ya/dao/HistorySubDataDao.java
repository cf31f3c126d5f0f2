/*
 * Stores and reads sample rows in the historySubData SQLite table, holding spd, rpm, hr, lon, lat,
 * alt, power, assist and battery values. Each row is tied to a parent record through super_id and
 * carries an index number within that parent. The static SQL builders create and drop the table,
 * while each instance wraps the database handle that DBHelper returns in the constructor. Writes
 * go through ContentValues keyed by the column constants, and every read passes the cursor to
 * getRecord, which maps columns by position, so the column order in getCreateTableSql and
 * getRecord must stay in step.
 */
package com.welberel.wellfit_ya.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welberel.wellfit_ya.entity.HistorySubData;

import java.util.ArrayList;
import java.util.List;

public class HistorySubDataDao {


	public static final String TABLE_NAME = "historySubData";


	public static final String ID_COLUMN = "id";
	public static final String SUPER_ID_CLOUMN = "super_id";
	public static final String INDEX_COLUMN = "subdata_index";
	public static final String SPD_COLUMN = "spd";
	public static final String RPM_COLUMN = "rpm";
	public static final String HR_COLUMN = "hr";
	public static final String LON_COLUMN = "lon";
	public static final String LAT_COLUMN = "lat";
	public static final String ALT_COLUMN = "alt";
	public static final String POWER_COLUMN = "power";
	public static final String ASSIST_MODE = "assistMode";
	public static final String ASSIST_INDICATOR = "assistIndicator";
	public static final String BATTERY_CONSUM = "batteryConsum";

	private SQLiteDatabase db;

	/**
	 * Builds the CREATE TABLE statement. Because id is AUTOINCREMENT, SQLite never reuses an id,
	 * even after rows are deleted. Every other column is NOT NULL, so an insert that leaves any of
	 * them out fails.
	 */
	public static String getCreateTableSql() {
		String sql = "CREATE TABLE " + TABLE_NAME + " (";
		sql += ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, ";

		sql += SUPER_ID_CLOUMN + " INTEGER NOT NULL, ";
		sql += INDEX_COLUMN + " INTEGER NOT NULL, ";
		sql += SPD_COLUMN + " REAL NOT NULL, ";
		sql += RPM_COLUMN + " INTEGER NOT NULL, ";
		sql += HR_COLUMN + " INTEGER NOT NULL, ";
		sql += LON_COLUMN + " REAL NOT NULL, ";
		sql += LAT_COLUMN + " REAL NOT NULL, ";
		sql += ALT_COLUMN + " REAL NOT NULL, ";
		sql += POWER_COLUMN + " INTEGER NOT NULL, ";
		sql += ASSIST_MODE + " INTEGER NOT NULL,";
		sql += ASSIST_INDICATOR + " INTEGER NOT NULL,";
		sql += BATTERY_CONSUM + " INTEGER NOT NULL)";

		return sql;

	}

	public HistorySubDataDao(Context context) {
		db = DBHelper.getDatabase(context);
	}

	/**
	 * Copies every field except the id into ContentValues and writes the row.
	 * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that value is
	 * set on the passed object. The same object is returned, not a copy.
	 */
	public HistorySubData insert(HistorySubData histroyData) {
		ContentValues cv = new ContentValues();
		cv.put(SUPER_ID_CLOUMN, histroyData.getSuperId());
		cv.put(INDEX_COLUMN, histroyData.getIndex());
		cv.put(SPD_COLUMN, histroyData.getSpeed());
		cv.put(RPM_COLUMN, histroyData.getRPM());
		cv.put(HR_COLUMN, histroyData.getHR());
		cv.put(LON_COLUMN, histroyData.getLon());
		cv.put(LAT_COLUMN, histroyData.getLat());
		cv.put(ALT_COLUMN, histroyData.getAlt());
		cv.put(POWER_COLUMN, histroyData.getPower());
		cv.put(ASSIST_MODE, histroyData.getAssistMode());
		cv.put(ASSIST_INDICATOR, histroyData.getAssistIndicator());
		cv.put(BATTERY_CONSUM, histroyData.getBatteryConsum());

		long id = db.insert(TABLE_NAME, null, cv);

		histroyData.setId(id);

		return histroyData;
	}

	/**
	 * Overwrites all non-id columns of the row whose id matches the object's id. It returns true
	 * only when at least one row changed, so an id that was never inserted gives false and nothing
	 * is written.
	 */
	public boolean update(HistorySubData histroySubData) {
		ContentValues cv = new ContentValues();
		cv.put(SUPER_ID_CLOUMN, histroySubData.getSuperId());
		cv.put(INDEX_COLUMN, histroySubData.getIndex());
		cv.put(SPD_COLUMN, histroySubData.getSpeed());
		cv.put(RPM_COLUMN, histroySubData.getRPM());
		cv.put(HR_COLUMN, histroySubData.getHR());
		cv.put(LON_COLUMN, histroySubData.getLon());
		cv.put(LAT_COLUMN, histroySubData.getLat());
		cv.put(ALT_COLUMN, histroySubData.getAlt());
		cv.put(POWER_COLUMN, histroySubData.getPower());
		cv.put(ASSIST_MODE, histroySubData.getAssistMode());
		cv.put(ASSIST_INDICATOR, histroySubData.getAssistIndicator());
		cv.put(BATTERY_CONSUM, histroySubData.getBatteryConsum());

		String where = ID_COLUMN + "=" + histroySubData.getId();
		return db.update(TABLE_NAME, cv, where, null) > 0;

	}

	/**
	 * Loads every row in the order SQLite returns them, because no ORDER BY is given. An empty
	 * table gives an empty list, never null.
	 */
	public List<HistorySubData> getAll() {
		List<HistorySubData> result = new ArrayList<HistorySubData>();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
				null, null);

		while (cursor.moveToNext()) {
			result.add(getRecord(cursor));
		}

		cursor.close();
		return result;
	}

	/**
	 * Returns all sample rows of one parent. For example, superId 5 builds the filter super_id=5.
	 * When nothing matches, the list is empty.
	 */
	public List<HistorySubData> getBySuperId(long superId) {

		List<HistorySubData> result = new ArrayList<HistorySubData>();

		String where = SUPER_ID_CLOUMN + "=" + superId;

		Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null,
				null, null);

		while (cursor.moveToNext()) {
			result.add(getRecord(cursor));
		}

		cursor.close();

		return result;
	}

	/**
	 * Looks up a single row by primary key and returns null when no row has that id.
	 */
	public HistorySubData get(long id) {
		HistorySubData result = null;

		String where = ID_COLUMN + "=" + id;

		Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null,
				null, null);

		if (cursor.moveToFirst()) {
			result = getRecord(cursor);
		}

		cursor.close();
		return result;
	}

	/**
	 * Removes every sample of one parent in a single statement. It returns true when at least one
	 * row was deleted.
	 */
	public boolean deleteBySuperId(long superId) {
		String where = SUPER_ID_CLOUMN + "=" + superId;

		return db.delete(TABLE_NAME, where, null) > 0;
	}

	/**
	 * Maps the cursor's current row to an entity by column positions 0 to 12. These match the
	 * creation order only because every query passes a null projection and so selects all columns.
	 */
	private HistorySubData getRecord(Cursor cursor) {

		HistorySubData result = new HistorySubData();

		result.setId(cursor.getLong(0));
		result.setSuperId(cursor.getLong(1));
		result.setIndex(cursor.getInt(2));
		result.setSpeed(cursor.getInt(3));
		result.setRPM(cursor.getInt(4));
		result.setHR(cursor.getInt(5));
		result.setLon(cursor.getDouble(6));
		result.setLat(cursor.getDouble(7));
		result.setAlt(cursor.getDouble(8));
		result.setPower(cursor.getInt(9));
		result.setAssistMode(cursor.getInt(10));
		result.setAssistIndicator(cursor.getInt(11));
		result.setBatteryConsum(cursor.getInt(12));
		return result;

	}

	public static String getDropTableSql() {
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

}
