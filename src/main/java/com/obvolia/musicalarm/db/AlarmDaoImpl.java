/*
 * Singleton that forwards each alarm operation to the AlarmDatabaseOperator singleton. The
 * mutating methods turn a null operator into -1 and otherwise pass the operator's status through
 * unchanged, adding only logging. init and uninit do nothing and return 0.
 */
package com.obvolia.musicalarm.db;

import android.util.Log;

import com.obvolia.musicalarm.Alarm;

import java.util.List;

public class AlarmDaoImpl implements AlarmDao {
	private static final String TAG = AlarmDaoImpl.class.getSimpleName();
	private static AlarmDaoImpl INSTANCE = null;
	
	private AlarmDaoImpl() {
		
	}
	
	/**
	 * Built lazily on the first call; the instance holds no state, so every operation depends only
	 * on the operator.
	 */
	public static AlarmDaoImpl getInstance() {
		if (INSTANCE == null) {
			synchronized (AlarmDaoImpl.class) {
				INSTANCE = new AlarmDaoImpl();
			}
		}
		
		return INSTANCE;
	}
	
	@Override
	public int addAlarm(Alarm alarm) {
		Log.d(TAG, "addAlarm - " + alarm);
		
		int ret = 0;
		
		AlarmDatabaseOperator dbOperator = AlarmDatabaseOperator.getInstance();
		if (dbOperator == null) {
			Log.e(TAG, "addAlarm: operator is null, failed");
			ret = -1;
			return ret;
		}
		
		// On success the operator also writes the new row id into the alarm.
		ret = dbOperator.insertAlarm(alarm);
		if (ret != 0) {
			Log.d(TAG, "dbOperator.insertAlarm returned: " + ret);
		} else {
			Log.d(TAG, "addAlarm done - " + alarm);
		}
		
		return ret;
	}

	@Override
	public int deleteAlarm(Alarm alarm) {
		Log.d(TAG, "deleteAlarm - " + alarm);
		
		int ret = 0;
		
		AlarmDatabaseOperator dbOperator = AlarmDatabaseOperator.getInstance();
		if (dbOperator == null) {
			Log.e(TAG, "deleteAlarm: operator is null, failed");
			ret = -1;
			return ret;
		}
		
		// The operator's delete returns 0 whether or not a row matched, so a missing alarm is not
		// reported.
		ret = dbOperator.deleteAlarm(alarm);
		if (ret != 0) {
			Log.d(TAG, "deleteAlarm.insertAlarm returned: " + ret);
		} else {
			Log.d(TAG, "deleteAlarm done - " + alarm);
		}
		
		return ret;
	}

	@Override
	public int uninit() {
		return 0;
	}

	@Override
	public int init() {
		return 0;
	}

	@Override
	public int updateAlarm(Alarm alarm) {
		Log.d(TAG, "updateAlarm - " + alarm);
		
		int ret = 0;
		
		AlarmDatabaseOperator dbOperator = AlarmDatabaseOperator.getInstance();
		if (dbOperator == null) {
			Log.e(TAG, "updateAlarm: operator is null, failed");
			ret = -1;
			return ret;
		}
		
		// The operator returns 0 even when no row has this id.
		ret = dbOperator.updateAlarm(alarm);
		if (ret != 0) {
			Log.d(TAG, "updateAlarm.insertAlarm returned: " + ret);
		} else {
			Log.d(TAG, "updateAlarm done - " + alarm);
		}
		
		return ret;
	}

	@Override
	public int enableAlarm(Alarm alarm) {
		Log.d(TAG, "enableAlarm - " + alarm);
		
		int ret = 0;
		
		AlarmDatabaseOperator dbOperator = AlarmDatabaseOperator.getInstance();
		if (dbOperator == null) {
			Log.e(TAG, "enableAlarm: operator is null, failed");
			ret = -1;
			return ret;
		}
		
		// The operator sets the alarm's enabled flag before writing, so the caller's object
		// changes even if the write fails.
		ret = dbOperator.enableAlarm(alarm);
		if (ret != 0) {
			Log.d(TAG, "enableAlarm failed - " + alarm);
		} else {
			Log.d(TAG, "enableAlarm done - " + alarm);
		}
		
		return ret;
	}

	@Override
	public int disableAlarm(Alarm alarm) {
		Log.d(TAG, "disableAlarm - " + alarm);
		
		int ret = 0;
		
		AlarmDatabaseOperator dbOperator = AlarmDatabaseOperator.getInstance();
		if (dbOperator == null) {
			Log.e(TAG, "disableAlarm: operator is null, failed");
			ret = -1;
			return ret;
		}
		
		ret = dbOperator.disableAlarm(alarm);
		if (ret != 0) {
			Log.d(TAG, "disableAlarm failed - " + alarm);
		} else {
			Log.d(TAG, "disableAlarm done - " + alarm);
		}
		
		return ret;
	}

	@Override
	public List<Alarm> getAlarms() {
		AlarmDatabaseOperator dbOperator = AlarmDatabaseOperator.getInstance();
	
		// Unlike the mutating methods, there is no null check on the operator here.
		return dbOperator.getAlarms();
	}

	@Override
	public Alarm getAlarm(int id) {
		AlarmDatabaseOperator dbOperator = AlarmDatabaseOperator.getInstance();
		
		return dbOperator.getAlarm(id);
	}	
}
