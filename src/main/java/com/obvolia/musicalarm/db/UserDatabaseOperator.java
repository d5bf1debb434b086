/*
 * Persists User accounts in the user_info table of user.db through one lazily created
 * SQLiteOpenHelper. Writes take their column values from User.getContentValues and locate rows by
 * _id. getUsers rebuilds each row into a User through setUser, so the column names in both places
 * must match the schema string here. insertUser writes the generated _id back into the User, and
 * deleteUser and updateUser rely on that id to find the row.
 */
package com.obvolia.musicalarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>This class defines operation of user database.</p>
 */
public class UserDatabaseOperator extends SQLiteOpenHelper {
	private static final String TAG = UserDatabaseOperator.class.getSimpleName();

	private static final String DB_NAME = "user.db";
	private static final String USER_TABLE_NAME = "user_info";
	/**
	 * SQLite picks each column's affinity from its declared type name: names containing INT store
	 * integers and double stores reals. The time columns therefore hold floating values, which
	 * setUser reads back with getLong, dropping any fraction.
	 */
	private static final String SQL_CREATE_TABLE = "create table if not exists " + USER_TABLE_NAME +
			"(_id integer primary key," +
			"access_token varchar," +
			"uid varchar," +
			"expired_time double," +
			"account_type interger," +
			"name varchar," +
			"nick_name varchar," +
			"image varchar," +
			"gender varchar," +
			"profile_image_url varchar," +
			"avatar_large varchar," +
			"local_id interger," +
			"local_token varchar," +
			"local_token_expired_time double," +
			"last_login double," +
			"last_local_login double," +
			"bind_user_id interger," +
			"bind_user_name varchar," +
			"bind_user_nick_name varchar," +
			"bind_user_phone varchar," +
			"bind_user_profile_image_url varchar," +
			"device varchar)";

	/**
	 * volatile lets the double-checked locking in getInstance hand other threads a fully
	 * constructed helper.
	 */
	private static volatile UserDatabaseOperator INSTANCE;

	private UserDatabaseOperator(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * AlarmApplication.getInstance must return the application context by the first call; once
	 * INSTANCE is set, later calls skip the lock.
	 */
	public static UserDatabaseOperator getInstance() {
		if (INSTANCE == null) {
			synchronized (UserDatabaseOperator.class) {
				if (INSTANCE == null) {
					INSTANCE = new UserDatabaseOperator(AlarmApplication.getInstance(), DB_NAME, null, 1);
				}
			}
		}
		return INSTANCE;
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
	 * Copies one cursor row into user by column name. Every column named here must exist in the
	 * cursor, which getUsers guarantees by selecting all columns.
	 */
	private void setUser(User user, Cursor cursor) {
		user.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		user.setToken(cursor.getString(cursor.getColumnIndex("access_token")));
		user.setUid(cursor.getString(cursor.getColumnIndex("uid")));
		user.setExpiredTime(cursor.getLong(cursor.getColumnIndex("expired_time")));
		user.setType(cursor.getInt(cursor.getColumnIndex("account_type")));
		user.setName(cursor.getString(cursor.getColumnIndex("name")));
		user.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
		user.setImage(cursor.getString(cursor.getColumnIndex("image")));
		user.setGender(cursor.getString(cursor.getColumnIndex("gender")));
		user.setProfileImageUrl(cursor.getString(cursor.getColumnIndex("profile_image_url")));
		user.setAvatarLarge(cursor.getString(cursor.getColumnIndex("avatar_large")));
		user.setLocalId(cursor.getInt(cursor.getColumnIndex("local_id")));
		user.setLocalToken(cursor.getString(cursor.getColumnIndex("local_token")));
		user.setLocalExpiredTime(cursor.getLong(cursor.getColumnIndex("local_token_expired_time")));
		user.setDevice(cursor.getString(cursor.getColumnIndex("device")));
		user.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("last_login")));
		user.setLastLocalLoginTime(cursor.getLong(cursor.getColumnIndex("last_local_login")));
		user.setBindUserId(cursor.getInt(cursor.getColumnIndex("bind_user_id")));
		user.setBindUserName(cursor.getString(cursor.getColumnIndex("bind_user_name")));
		user.setBindUserNickName(cursor.getString(cursor.getColumnIndex("bind_user_nick_name")));
		user.setBindUserPhone(cursor.getString(cursor.getColumnIndex("bind_user_phone")));
		user.setBindUserProfileImageUrl(cursor.getString(cursor.getColumnIndex("bind_user_profile_image_url")));
	}

	/**
	 * Returns 0 and sets the user's id to the new row id on success, or -1 when the insert fails;
	 * insert returning 5 makes user.getId() 5, the key used by later update and delete calls.
	 */
	public int insertUser(User user) {
		Log.d(TAG, "insertUser");
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = user.getContentValues();
		long ret = db.insert(USER_TABLE_NAME, "_id", values);
		if (ret == -1) {
			Log.e(TAG, "insertUser falied");
			db.close();
			return -1;
		} else {
			user.setId((int)ret);
			Log.d(TAG, "get new inserted user id = " + user.getId());
		}

		db.close();
		Log.d(TAG, "insertUser done");
		return 0;
	}

	/**
	 * Deletes by _id and returns 0 even when no row matched.
	 */
	public int deleteUser(User user) {
		Log.d(TAG, "deleteUser");
		SQLiteDatabase db = getWritableDatabase();
		db.delete(USER_TABLE_NAME, "_id=?", new String[] {String.valueOf(user.getId())});
		Log.d(TAG, "deleteMusic done");
		return 0;
	}

	public int updateUser(User user) {
		Log.d(TAG, "updateUser");

		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = user.getContentValues();
		// The count of changed rows is only logged; the method returns 0 either way, so callers
		// cannot tell whether a row with that _id existed.
		int ret = db.update(USER_TABLE_NAME, values, "_id=?", new String[] { String.valueOf(user.getId()) });

		Log.d(TAG, "updateUser: db.update returned - " + ret);
		Log.d(TAG, "updateUser done: " + user);
		return 0;
	}

	/**
	 * Returns every stored user in query order, or an empty list for an empty table. The database
	 * is closed afterwards and reopened by the next get call.
	 */
	public List<User> getUsers() {
		List<User> listUser = new ArrayList<User>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(USER_TABLE_NAME, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			User user = new User();
			setUser(user, cursor);
			listUser.add(user);
		}
		cursor.close();
		db.close();
		return listUser;
	}
}
