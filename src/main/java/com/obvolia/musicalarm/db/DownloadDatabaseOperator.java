/*
 * Singleton SQLiteOpenHelper over download.db, whose download_item table records a download's url
 * and local path under a generated _id. insertDownloadItem writes the new id back into the item,
 * removeDownloadItem deletes by that id, and getAllDownloadItems loads every row. The schema is
 * version 1 with an empty onUpgrade.
 */
package com.obvolia.musicalarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.file.DownloadItem;

import java.util.ArrayList;
import java.util.List;

public class DownloadDatabaseOperator extends SQLiteOpenHelper {
	private static final String TAG = DownloadDatabaseOperator.class.getSimpleName();
	private static DownloadDatabaseOperator INSTANCE = null;
	
	private static final String DB_NAME = "download.db";
	private static final String TABLE_NAME = "download_item";
	
	private static final String SQL_CREATE_TABLE = 
		"create table if not exists download_item(" +
		"_id integer primary key," +
		"url varchar," +
		"path varchar" +
		")";

	public static DownloadDatabaseOperator getInstance() {
		if (INSTANCE == null) {
			synchronized (DownloadDatabaseOperator.class) {
				// Uses the application instance as Context, so it must not be created before
				// AlarmApplication.onCreate has run.
				INSTANCE = new DownloadDatabaseOperator(AlarmApplication.getInstance(), DB_NAME, null, 1);
			}
		}
		
		return INSTANCE;
	}
	
	private DownloadDatabaseOperator(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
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
	
	public int insertDownloadItem(DownloadItem item) {
		int ret = 0;
		
		Log.d(TAG, "insertDownloadItem");
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = item.getContentValues();
		// Returns the new row id, equal to _id because _id is an integer primary key, or -1 on
		// failure.
		long ret_long = db.insert(TABLE_NAME, "_id", values);
		if (ret_long == -1) {
			Log.e(TAG, "insertDownloadItem falied");
			ret = -1;
			db.close();
			return ret;
		} else {
			// The id is stored so that removeDownloadItem can later find this row.
			item.id = (int)ret_long;
			Log.d(TAG, "get new inserted DownloadItem id = " + item.id);
		}
		
		db.close();
		Log.d(TAG, "insertDownloadItem done");

		return ret;
	}
	
	public int removeDownloadItem(DownloadItem item) {
		int ret = 0;
		
		Log.d(TAG, "removeDownloadItem");
		
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes by the item's id; deleting an id with no row is silently ignored, and 0 is still
		// returned.
		db.delete(TABLE_NAME, "_id=?", 
				new String[] { String.valueOf(item.id) });

		Log.d(TAG, "removeDownloadItem done");
		
		return ret;
	}
	
	private void setDownloadItem(DownloadItem item, Cursor cursor) {
		// Fills the item's public fields straight from the cursor's current row; the names match
		// the table's columns.
		item.id = cursor.getInt(cursor.getColumnIndex("_id"));
		item.url = cursor.getString(cursor.getColumnIndex("url"));
		item.path = cursor.getString(cursor.getColumnIndex("path"));
	}
	
	public List<DownloadItem> getAllDownloadItems() {
		List<DownloadItem> downloadItemList = new ArrayList<DownloadItem>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor =		
				db.query(TABLE_NAME, null, null, null, null, null, null);

		// Loads every row in SQLite's order; an empty table gives an empty list, not null.
		while (cursor.moveToNext()) {
			DownloadItem item = new DownloadItem();
			setDownloadItem(item, cursor);
			downloadItemList.add(item);
		}
		
		cursor.close();
		db.close();
		
		return downloadItemList;
	}
}
