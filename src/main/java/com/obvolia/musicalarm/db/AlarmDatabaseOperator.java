/*
 * SQLiteOpenHelper singleton over alarm.db and its alarm_info table. Alarms are written from
 * Alarm.getContentValues and read back into fresh Alarm objects by setAlarm, so both must agree on
 * the column names. Every method opens the database through the helper; insertAlarm and getAlarms
 * close it, while the other methods leave it open. The schema is version 1, and onUpgrade does
 * nothing, so schema changes need a new version with an upgrade step.
 */
package com.obvolia.musicalarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.application.AlarmApplication;

import java.util.ArrayList;
import java.util.List;

public class AlarmDatabaseOperator extends SQLiteOpenHelper {
	private static final String TAG = AlarmDatabaseOperator.class.getSimpleName();
	/**
	 * Built with AlarmApplication.getInstance() as its Context, so the first call must come after
	 * the application's onCreate.
	 */
	private static AlarmDatabaseOperator INSTANCE = null;
	
	private static final String DB_NAME = "alarm.db";
	private static final String ALARM_INFO_TABLE_NAME = "alarm_info";
	/**
	 * setAlarm reads these column names. created_time is declared double but is read back with
	 * getLong.
	 */
	private static final String SQL_CREATE_ALARM_TABLE = 
		"create table if not exists alarm_info(" +
		"_id integer primary key," +
		"description varchar," +
		"music varchar," +
		"year integer," + 
		"month integer," +
		"day integer," +
		"hour smallint," +
		"minute smallint," +
		"days varchar," +
		"creator varchar," +
		"created_time double," +
		"enabled smallint" +
		")";
	

	public static AlarmDatabaseOperator getInstance() {
		if (INSTANCE == null) {
			synchronized (AlarmDatabaseOperator.class) {
				// Database version 1; raising it calls onUpgrade, which does nothing, so existing
				// tables would keep their old layout.
				INSTANCE = new AlarmDatabaseOperator(AlarmApplication.getInstance(), DB_NAME, null, 1);
			}
		}
		Log.d(TAG, "INSTANCE = " + INSTANCE);
		return INSTANCE;
	}
	
	private AlarmDatabaseOperator(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate");
		db.execSQL(SQL_CREATE_ALARM_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public int insertAlarm(Alarm alarm) {
		int ret = 0;
		
		Log.d(TAG, "insertAlarm");
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = Alarm.getContentValues(alarm);
		// insert returns the new row id, or -1 on failure. Because _id is an integer primary key,
		// that row id is the _id value.
		long ret_long = db.insert(ALARM_INFO_TABLE_NAME, "_id", values);
		if (ret_long == -1) {
			Log.e(TAG, "insertAlarm falied");
			ret = -1;
			db.close();
			return ret;
		} else {
			// A row id of 42 becomes alarm.getId() == 42, which later update and delete calls use
			// as their key.
			alarm.setId((int)ret_long);
			Log.d(TAG, "get new inserted alarm id = " + alarm.getId());
		}
		
		db.close();
		Log.d(TAG, "insertAlarm done");

		return ret;
	}
	
	public int deleteAlarm(Alarm alarm) {
		int ret = 0;
		
		Log.d(TAG, "deleteAlarm");
		
		SQLiteDatabase db = this.getWritableDatabase();
		// The number of deleted rows is ignored, so 0 is returned even when no row matched.
		db.delete(ALARM_INFO_TABLE_NAME, "_id=?", 
				new String[] { String.valueOf(alarm.getId()) });

		Log.d(TAG, "deleteAlarm done");
		
		return ret;
	}
	
	private void setAlarm(Alarm alarm, Cursor cursor) {
		// getColumnIndex gives -1 for a column missing from the query, so Alarm.getItemNames()
		// must include every column read here.
		alarm.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		alarm.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		alarm.setMusic(cursor.getString(cursor.getColumnIndex("music")));
		alarm.setRepeatDaysOfWeek(cursor.getString(cursor.getColumnIndex("days")));	
		alarm.setYear(cursor.getInt(cursor.getColumnIndex("year")));
		alarm.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
		alarm.setDay(cursor.getInt(cursor.getColumnIndex("day")));
		// Stored as smallint and narrowed to byte, so only values up to 127 survive unchanged.
		alarm.setHour((byte)cursor.getShort(cursor.getColumnIndex("hour")));
		alarm.setMinute((byte)cursor.getShort(cursor.getColumnIndex("minute")));
		alarm.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
		// The stored created_time feeds the alarm's updated time.
		alarm.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("created_time")));
		// Only a stored 1 reads as enabled; any other value reads as disabled.
		alarm.setEnabled(cursor.getShort(cursor.getColumnIndex("enabled")) == 1);
	}
	
	public Alarm getAlarm(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(ALARM_INFO_TABLE_NAME, Alarm.getItemNames(), 
				"_id=?", new String[] { Integer.toString(id) }, null, null, null);
		Alarm alarm = null;
		// _id is the primary key, so at most one row matches; no match returns null.
		if (cursor.moveToNext()) {
			alarm = new Alarm();
			setAlarm(alarm, cursor);
		}
		cursor.close();
		
		return alarm;
	}
	
	public List<Alarm> getAlarms() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor =		
				db.query(ALARM_INFO_TABLE_NAME, null, null, null, null, null, null);
		List<Alarm> alarmList = new ArrayList<Alarm>();
		while (cursor.moveToNext()) {
			Alarm alarm = new Alarm();
			setAlarm(alarm, cursor);
			
			alarmList.add(alarm);
		}
		
		cursor.close();
		db.close();
		
		return alarmList;
	}
	
	/**
	 * Returns an open cursor over every row; the caller must close it.
	 */
	public Cursor getAlarmCursor() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor =		
				db.query(ALARM_INFO_TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}
	
	public int updateAlarm(Alarm alarm) {
		Log.d(TAG, "updateAlarm");
		
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = Alarm.getContentValues(alarm);
		// The affected-row count is only logged; the method returns 0 whether or not a row was
		// updated.
		int ret = db.update(ALARM_INFO_TABLE_NAME, values, 
							"_id=?", 
		            		new String[] { String.valueOf(alarm.getId()) });
		
		Log.d(TAG, "updateAlarm: db.update returned - " + ret);
		
		Log.d(TAG, "updateAlarm done: " + alarm);
		
		return 0;
	}

	public int disableAlarm(Alarm alarm) {
		Log.d(TAG, "disableAlarm");
		
		// Changes the caller's object first, then rewrites the whole row from it.
		alarm.setEnabled(false);
		
		return updateAlarm(alarm);
	}

	public int enableAlarm(Alarm alarm) {
		Log.d(TAG, "enableAlarm");
		
		alarm.setEnabled(true);
		
		return updateAlarm(alarm);
	}
}
