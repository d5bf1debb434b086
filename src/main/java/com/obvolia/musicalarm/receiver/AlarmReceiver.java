/*
 * Handles the alarm broadcast by reading the Alarm carried in the "ALARM" extra. If the broadcast
 * arrives too long after AlarmService's scheduled time, AlarmService is asked to move on to the
 * next alarm without playing. Otherwise AlarmPlayerActivity is started with the alarm.
 */
package com.obvolia.musicalarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.AlarmService;
import com.obvolia.musicalarm.activity.AlarmPlayerActivity;
import com.obvolia.musicalarm.application.AlarmApplication;

import java.io.Serializable;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = AlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "alarm received");
		Serializable obj = intent.getSerializableExtra("ALARM");
		// A missing extra, or one of another type, fails this check and is only logged.
		if (obj instanceof Alarm) {
			Alarm alarm = (Alarm) obj;
			Log.d(TAG, alarm.toString());

			long currentTime = System.currentTimeMillis();
			long scheduledTime = AlarmService.getInstance().getAlarmTime();

            Log.d(TAG, "currentTime = " + currentTime);
            Log.d(TAG, "scheduledTime = " + scheduledTime);
            Log.d(TAG, "currentTime - scheduledTime = " + (currentTime - scheduledTime));
            // more than 30 minutes late: skip it and schedule the next
			if ((currentTime - scheduledTime) > (30*60*1000)) {
				AlarmService.getInstance().updateCurrentAlarm();
			} else {
				/* Do: play alarm */
				AlarmApplication application = AlarmApplication.getInstance();
		        Intent intentActivity = new Intent(application.getApplicationContext(), AlarmPlayerActivity.class);
		        // The application context is not an activity, so the started activity needs its
		        // own task.
		        intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        Bundle bundle = new Bundle();
		        bundle.putSerializable("ALARM", alarm);
		        intentActivity.putExtras(bundle);
		        application.startActivity(intentActivity);
			}
		} else {
			Log.e(TAG, "No alarm found");
		}
	}
}
