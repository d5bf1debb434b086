package com.obvolia.musicalarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by MainActivity. It makes AlarmService a listener of LocalAlarmManager, so added,
 * changed, fired and postponed alarms reach the system AlarmManager. The default onStartCommand
 * keeps it sticky.
 */
public class BootService extends Service {

	private static final String TAG = BootService.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");

		// AlarmService schedules the earliest alarm when it is first built.
		LocalAlarmManager.getInstance().insertObserver(AlarmService.getInstance());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
