/*
 * Keeps the app's settings as a single row in cfg_info inside system_cfg.db. onCreate builds the
 * table and inserts that row with starting values the first time the file is opened. setValues
 * then copies the row into a SystemConfiguration, and updateValues writes the object back to the
 * row with the same _id. Callers reach the helper through getInstance, which uses the application
 * object as context.
 */
package com.obvolia.musicalarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obvolia.musicalarm.SystemConfiguration;
import com.obvolia.musicalarm.application.AlarmApplication;

public class SystemCfgDbOperator extends SQLiteOpenHelper {
	private static final String TAG = SystemCfgDbOperator.class.getSimpleName();
	private static final String DB_NAME = "system_cfg.db";
	private static final String TABLE_NAME = "cfg_info";
	/**
	 * Column defaults apply only to columns left out of an insert; onCreate sets every column
	 * explicitly, so its values, not these defaults, are what a new database holds.
	 */
	private static final String SQL_CREATE_CFG_TABLE = "create table if not exists " + TABLE_NAME + 
			"(_id integer primary key," +
			"first_time integer not null default 1," +
			"sound_effect_enabled integer not null default 1," +
			"viberate_enabled integer not null default 0," +
			"volume integer not null default 100," +
			"night_mode_alpha integer not null default 200," +
			"screen_width integer," +
			"screen_height integer," +
			"is_add_alarm_guide_displayed integer," +
			"is_show_alarms_guide_displayed integer," +
			"is_delete_alarm_guide_displayed integer," +
			"is_show_musics_guide_displayed integer," +
			"is_add_music_guide_displayed integer," + 
			"is_select_time_guide_displayed integer)";

	private static SystemCfgDbOperator INSTANCE;

	/**
	 * Creates a helper inside the lock when INSTANCE was seen null and otherwise returns the
	 * stored one; AlarmApplication.getInstance must be ready before the first call.
	 */
	public static SystemCfgDbOperator getInstance() {
		if (INSTANCE == null) {
			synchronized (SystemCfgDbOperator.class) {
				INSTANCE = new SystemCfgDbOperator(AlarmApplication.getInstance(), DB_NAME, null, 1);
			}
		}
		Log.d(TAG, "INSTANCE = " + INSTANCE);
		return INSTANCE;
	}

	public SystemCfgDbOperator(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate");
		db.execSQL(SQL_CREATE_CFG_TABLE);
		// insert default value
		ContentValues values = new ContentValues();
		values.put("first_time", 1);
		values.put("sound_effect_enabled", 1);
		values.put("viberate_enabled", 0);
		values.put("volume", 100);
		// The starting alpha is 128 here, which overrides the column default of 200; guide flags
		// and screen size all start at 0.
		values.put("night_mode_alpha", 128);
		values.put("screen_width", 0);
		values.put("screen_height", 0);
		values.put("is_add_alarm_guide_displayed", 0);
		values.put("is_show_alarms_guide_displayed", 0);
		values.put("is_delete_alarm_guide_displayed", 0);
		values.put("is_show_musics_guide_displayed", 0);
		values.put("is_add_music_guide_displayed", 0);
		values.put("is_select_time_guide_displayed", 0);
		// In a fresh table this single row receives _id 1, the id that updateValues later targets
		// through cfg.getId().
		db.insert(TABLE_NAME, "_id", values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Fills cfg from each row in turn, so with the one stored row it mirrors that row, and with no
	 * rows cfg is left unchanged. Flags come back as the stored ints, 1 or 0.
	 */
	public void setValues(SystemConfiguration cfg) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			cfg.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			cfg.setFirstTime(cursor.getInt(cursor.getColumnIndex("first_time")));
			cfg.setSoundEffectEnabled(cursor.getInt(cursor.getColumnIndex("sound_effect_enabled")));
			cfg.setViberateEnabled(cursor.getInt(cursor.getColumnIndex("viberate_enabled")));
			cfg.setVolume(cursor.getInt(cursor.getColumnIndex("volume")));
			cfg.setNightModeAlpha(cursor.getInt(cursor.getColumnIndex("night_mode_alpha")));
			cfg.setScreenWidth(cursor.getInt(cursor.getColumnIndex("screen_width")));
			cfg.setScreenHeight(cursor.getInt(cursor.getColumnIndex("screen_height")));
			cfg.setIsAddAlarmGuideDisplayed(cursor.getInt(cursor.getColumnIndex("is_add_alarm_guide_displayed")));
			cfg.setIsShowAlarmsGuideDisplayed(cursor.getInt(cursor.getColumnIndex("is_show_alarms_guide_displayed")));
			cfg.setIsDeleteAlarmGuideDisplayed(cursor.getInt(cursor.getColumnIndex("is_delete_alarm_guide_displayed")));
			cfg.setIsShowMusicsGuideDisplayed(cursor.getInt(cursor.getColumnIndex("is_show_musics_guide_displayed")));
			cfg.setIsAddMusicGuideDisplayed(cursor.getInt(cursor.getColumnIndex("is_add_music_guide_displayed")));
			cfg.setIsSelectTimeGuideDisplayed(cursor.getInt(cursor.getColumnIndex("is_select_time_guide_displayed")));
		}
		cursor.close();
		db.close();
	}

	public int updateValues(SystemConfiguration cfg) {
		Log.d(TAG, "updateValues");
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = cfg.getContentValues();
		// Matches on cfg.getId(), so cfg needs the stored _id, which setValues copies in; a
		// mismatch updates 0 rows, seen only in the log, since the method returns 0 either way.
		int ret = db.update(TABLE_NAME, values, "_id=?", new String[] { String.valueOf(cfg.getId()) });
		Log.d(TAG, "updateValues: db.update returned - " + ret);

		Log.d(TAG, "updateValues done: " + cfg);
		return 0;
	}
}
