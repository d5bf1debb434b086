/*
 * Sends each change to the AlarmDao, and only when the DAO returns 0 tells every registered
 * listener, in the order they were added. On failure the DAO's nonzero code is returned unchanged
 * and no listener is told. Each write except deleteAlarm stamps the alarm's updated time before
 * saving. fireAlarm and postponeAlarm mostly just notify; fireAlarm first disables a one-time
 * alarm in the DAO. All instance methods are synchronized on the singleton, and Java locks are
 * reentrant, so a listener can call back into this object during a callback on the same thread.
 */
package com.obvolia.musicalarm;

import android.database.Cursor;
import android.util.Log;

import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.db.AlarmDao;
import com.obvolia.musicalarm.db.AlarmDaoImpl;
import com.obvolia.musicalarm.db.AlarmDatabaseOperator;
import com.obvolia.musicalarm.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LocalAlarmManager {

	private static final String TAG = LocalAlarmManager.class.getSimpleName();
	private static LocalAlarmManager INSTANCE = null;
	private List<LocalAlarmManagerListener> mListenerList = null;

	private AlarmDao mDao = null;

	private LocalAlarmManager() {
		mListenerList = new ArrayList<LocalAlarmManagerListener>();
		mDao = AlarmDaoImpl.getInstance();
	}

	public static LocalAlarmManager getInstance() {

		if (INSTANCE == null) {

			synchronized (LocalAlarmManager.class) {

				Log.d(TAG, "create new instance");
				INSTANCE = new LocalAlarmManager();
			}
		}
		return INSTANCE;
	}

	public synchronized void insertObserver(LocalAlarmManagerListener observer) {
		Log.d(TAG, "insertObserver: " + observer);

		// Duplicates are found by reference, not by equals, so one listener object receives each
		// event only once.
		for (LocalAlarmManagerListener o : mListenerList) {
			if (o == observer) {
				return;
			}
		}

		mListenerList.add(observer);
	}

	public synchronized void removeObserver(LocalAlarmManagerListener observer) {
		Log.d(TAG, "removeObserver: " + observer);
		mListenerList.remove(observer);
	}

	public synchronized int addAlarm(Alarm alarm) {

		// Stamped before saving, so the stored row and the object passed to listeners carry the
		// same time; AlarmComparator breaks ties with it.
		alarm.setUpdatedTime(System.currentTimeMillis());
		int ret = mDao.addAlarm(alarm);
		if (ret == 0) {

			String time = Utils.getTimeString(alarm.getHour(),
					alarm.getMinute());

			String ring = Integer.toString(alarm.getMusicsWithIdAndType()
					.size());

			// Sends two analytics events: the alarm's time string, and the count of its music
			// entries, for example "2" for "a;b".
			MobclickAgent.onEvent(AlarmApplication.getInstance(), "clocktime",
					time);

			MobclickAgent.onEvent(AlarmApplication.getInstance(), "clockring",
					ring);

			for (LocalAlarmManagerListener observer : mListenerList) {
				observer.onAlarmAdded(alarm);
			}

			Log.v(TAG, "addAlarm done: " + alarm);
			return 0;
		} else {
			Log.e(TAG, "addAlarm failed: " + alarm);
			return ret;
		}
	}

	public synchronized int deleteAlarm(Alarm alarm) {
		// Unlike the other writes, deletion leaves the updated time unchanged.
		int ret = mDao.deleteAlarm(alarm);
		if (ret == 0) {
			for (LocalAlarmManagerListener observer : mListenerList) {
				observer.onAlarmDeleted(alarm);
			}
			Log.v(TAG, "deleteAlarm done: " + alarm);
			return 0;
		} else {
			Log.e(TAG, "deleteAlarm failed: " + alarm);
			return ret;
		}
	}

	public synchronized int updateAlarm(Alarm alarm) {

		alarm.setUpdatedTime(System.currentTimeMillis());
		int ret = mDao.updateAlarm(alarm);
		if (ret == 0) {

			for (LocalAlarmManagerListener observer : mListenerList) {
				observer.onAlarmUpdated(alarm);
			}

			Log.v(TAG, "updateAlarm done: " + alarm);
			return 0;
		} else {
			Log.e(TAG, "updateAlarm failed: " + alarm);
			return ret;
		}
	}

	public synchronized int enableAlarm(Alarm alarm) {

		alarm.setUpdatedTime(System.currentTimeMillis());
		int ret = mDao.enableAlarm(alarm);
		if (ret == 0) {

			for (LocalAlarmManagerListener observer : mListenerList) {
				observer.onAlarmEnabled(alarm);
			}

			Log.v(TAG, "enableAlarm done: " + alarm);
			return 0;
		} else {
			Log.e(TAG, "enableAlarm failed: " + alarm);
			return ret;
		}
	}

	public synchronized int disableAlarm(Alarm alarm) {

		alarm.setUpdatedTime(System.currentTimeMillis());
		Log.d(TAG, "disableAlarm");
		int ret = mDao.disableAlarm(alarm);
		if (ret == 0) {

			Log.d(TAG, "mObservers size = " + mListenerList.size());
			for (LocalAlarmManagerListener observer : mListenerList) {
				observer.onAlarmDisabled(alarm);
			}

			Log.d(TAG, "disableAlarm done: " + alarm);
			return 0;
		} else {
			Log.e(TAG, "disableAlarm failed: " + alarm);
			return ret;
		}
	}

	public synchronized int fireAlarm(Alarm alarm) {
		Log.d(TAG, "fireAlarm");

		// A one-time alarm is disabled directly through the DAO, so listeners receive onAlarmFired
		// but not onAlarmDisabled. The DAO's result is ignored, and this method always returns 0.
		if (!alarm.repeatable()) {
			mDao.disableAlarm(alarm);
		}

		for (LocalAlarmManagerListener observer : mListenerList) {
			observer.onAlarmFired(alarm);
		}

		return 0;
	}

	public synchronized int postponeAlarm(Alarm alarm) {
		Log.d(TAG, "postponeAlarm");

		// Nothing is saved here; each listener decides how to snooze.
		for (LocalAlarmManagerListener observer : mListenerList) {
			observer.onAlarmPostponed(alarm);
		}

		return 0;
	}

	public synchronized Alarm getAlarm(int id) {
		// Reads go straight to the DAO and send no events.
		AlarmDao dao = AlarmDaoImpl.getInstance();
		return dao.getAlarm(id);
	}

	public synchronized List<Alarm> getAlarms() {
		AlarmDao dao = AlarmDaoImpl.getInstance();
		return dao.getAlarms();
	}

	public synchronized Cursor getAlarmCursor() {
		return AlarmDatabaseOperator.getInstance().getAlarmCursor();
	}

	/**
	 * Observer interface of LocalAlarmManager.
	 * 
	 * Developper can request callback for each event in the interface.
	 */
	public interface LocalAlarmManagerListener {
		void onAlarmAdded(Alarm alarm);

		void onAlarmDeleted(Alarm alarm);

		void onAlarmDelayed(Alarm alarm);

		void onAlarmUpdated(Alarm alarm);

		/**
		 * notification, called when reach the alarm time to fire.
		 */
		void onAlarmFired(Alarm alarm);

		void onAlarmPostponed(Alarm alarm);

		void onAlarmDisabled(Alarm alarm);

		void onAlarmEnabled(Alarm alarm);
	}

	/**
	 * Let's developer choose the callback event to implement. Not neccessary to
	 * implement all of them.
	 */
	public static class LocalAbstractAlarmManagerListener implements
			LocalAlarmManagerListener {

		/**
		 * Each callback is an empty default, so a subclass such as AlarmService overrides only the
		 * events it needs.
		 */
		public void onAlarmAdded(Alarm alarm) {
		}

		public void onAlarmDeleted(Alarm alarm) {
		}

		public void onAlarmDelayed(Alarm alarm) {
		}

		public void onAlarmUpdated(Alarm alarm) {
		}

		public void onAlarmFired(Alarm alarm) {
		}

		public void onAlarmPostponed(Alarm alarm) {
		}

		public void onAlarmDisabled(Alarm alarm) {
		}

		public void onAlarmEnabled(Alarm alarm) {
		}
	}
}
