/*
 * Stores Music records in the music_info table of music.db through the one shared SQLiteOpenHelper
 * returned by getInstance. Writes take their values from Music.getContentValues, and reads rebuild
 * each Music in setMusic, so the column names there, in Music.getItemNames and in the schema here
 * must stay in step. onCreate builds the table when the file is first opened. Each method opens
 * the database on demand, and a database closed by one call is reopened by the next get call.
 */
package com.obvolia.musicalarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.application.AlarmApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>This class define operation of music database.</p>
 */
public class MusicDatabaseOperator extends SQLiteOpenHelper {
	private static final String TAG = MusicDatabaseOperator.class.getSimpleName();
	private static final String DB_NAME = "music.db";
	private static final String TABLE_NAME = "music_info";
	/**
	 * _id is the integer primary key, so SQLite fills it with the row id on insert; id and
	 * id_and_type are separate text keys searched by getMusic and getMusicByIdAndType.
	 */
	private static final String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME +
			"(_id integer primary key," +
			"id varchar," +
			"id_and_type varchar," +
			"singerImage varchar," +
			"image_path varchar," + 
			"name varchar," +
			"path varchar," +
			"singerName varchar," +
			"type integer," +
            "source varchar)";

	private static MusicDatabaseOperator INSTANCE;

	/**
	 * Lazily builds the single helper with double-checked locking, using the application object as
	 * context, so AlarmApplication.getInstance must already return it on the first call.
	 */
	public static MusicDatabaseOperator getInstance() {
		if (INSTANCE == null) {
			synchronized (MusicDatabaseOperator.class) {
				if (INSTANCE == null) {
					INSTANCE = new MusicDatabaseOperator(AlarmApplication.getInstance(), DB_NAME, null, 1);
				}
			}
		}
		return INSTANCE;
	}

	private MusicDatabaseOperator(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate");
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns 0 on success and -1 when SQLite rejects the row. On success the generated row id is
	 * written back into the Music: insert returning 3 sets id 3, which later update and delete
	 * calls match on.
	 */
	public int insertMusic(Music music) {
		Log.d(TAG, "insertMusic");
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = music.getContentValues();
		// The "_id" null-column argument lets an empty ContentValues still insert a row; insert
		// reports failure as -1 rather than throwing.
		long ret = db.insert(TABLE_NAME, "_id", values);
		if (ret == -1) {
			Log.e(TAG, "insertMusic falied");
			db.close();
			return -1;
		} else {
			music.setId((int)ret);
			Log.d(TAG, "get new inserted music id = " + music.getId());
		}
		db.close();
		Log.d(TAG, "insertMusic done");
		return 0;
	}

	/**
	 * Removes the row whose _id equals music.getId(), so the Music must carry an id from
	 * insertMusic or a read; returns 0 even when nothing matched.
	 */
	public int deleteMusic(Music music) {
		Log.d(TAG, "deleteMusic");
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME, "_id=?", new String[] {String.valueOf(music.getId())});
		Log.d(TAG, "deleteMusic done");
		return 0;
	}

	public int updateMusic(Music music) {
		Log.d(TAG, "updateMusic");

		SQLiteDatabase db = getWritableDatabase();
		// Overwrites the columns supplied by getContentValues on the matching row; the changed-row
		// count is discarded and 0 returned.
		db.update(TABLE_NAME, music.getContentValues(), "_id=?", new String[] { String.valueOf(music.getId()) });

		Log.d(TAG, "updateMusic done");
		return 0;
	}
	
	/**
	 * Copies one cursor row into music by column name, so every column read here must be in the
	 * cursor's projection.
	 */
	private void setMusic(Music music, Cursor cursor) {
		music.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		music.setImage(cursor.getString(cursor.getColumnIndex("singerImage")));
		music.setImagePath(cursor.getString(cursor.getColumnIndex("image_path")));
		music.setMusicId(cursor.getString(cursor.getColumnIndex("id")));
		music.setMusicIdAndType(cursor.getString(cursor.getColumnIndex("id_and_type")));
		music.setName(cursor.getString(cursor.getColumnIndex("name")));
		music.setPath(cursor.getString(cursor.getColumnIndex("path")));
		music.setSinger(cursor.getString(cursor.getColumnIndex("singerName")));
		music.setUrl(cursor.getString(cursor.getColumnIndex("source")));
		music.setType(cursor.getInt(cursor.getColumnIndex("type")));
	}

	public List<Music> getMusics() {
		List<Music> listMusic = new ArrayList<Music>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			Music music = new Music();
			setMusic(music, cursor);
			listMusic.add(music);
		}
		cursor.close();
		db.close();
		return listMusic;
	}
	
	/**
	 * Returns the first row whose id equals musicId, or null when none match; the break stops
	 * after one row, so later duplicates are ignored.
	 */
	public Music getMusic(String musicId) {
		Music music = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, Music.getItemNames(), 
				"id=?", new String[] {musicId}, null, null, null);
		while (cursor.moveToNext()) {
			music = new Music();
			setMusic(music, cursor);
			break;
		}
		cursor.close();
		return music;
	}
	
	/**
	 * Same lookup as getMusic, keyed on id_and_type instead of id.
	 */
	public Music getMusicByIdAndType(String idAndType) {
		Music music = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, Music.getItemNames(), 
				"id_and_type=?", new String[] {idAndType}, null, null, null);
		while (cursor.moveToNext()) {
			music = new Music();
			setMusic(music, cursor);
			break;
		}
		cursor.close();
		return music;
	}
}
