/*
 * Schedules a broadcast to AlarmReceiver in the system AlarmManager for one alarm at a time, held
 * in mAlarm together with its PendingIntent and trigger time. The constructor schedules the alarm
 * returned by Utils.getEarliestAlarm. The listener callbacks compare a changed alarm's trigger
 * time with the current one, then either replace the scheduled alarm or cancel it and look up the
 * earliest again. A snoozed alarm is recorded in AlarmApplication as the postponed alarm. While
 * that record is set, new alarms are compared against the snooze time instead of the alarm's own
 * time.
 */
package com.obvolia.musicalarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.receiver.AlarmReceiver;
import com.obvolia.musicalarm.utils.Utils;

import java.util.List;

public class AlarmService extends LocalAlarmManager.LocalAbstractAlarmManagerListener {

	private static AlarmService INSTANCE;

	private static final String TAG = AlarmService.class.getSimpleName();

	/**
	 * This value never changes, so every PendingIntent built here has the same request code and
	 * target. With FLAG_UPDATE_CURRENT, getBroadcast returns that same intent with its ALARM extra
	 * replaced.
	 */
	private static int REQUEST_CODE = 0;

	private Alarm mAlarm = null;
	private PendingIntent mPendingIntent = null;
	/**
	 * The trigger time last passed to AlarmManager, or 0 when nothing is scheduled; getAlarmTime
	 * returns it, and the postponed-alarm comparisons read it.
	 */
	private long mAlarmSchedualedTime = 0;
	/**
	 * Set by updateAlarmInAlarmManager but not reset by removeAlarm; disableOverdueAlarms uses it
	 * as the lower bound of its time window.
	 */
	private long mAlarmTime = 0;

	private android.app.AlarmManager mAlarmManager;

	private AlarmService() {

		mAlarmManager = (android.app.AlarmManager) AlarmApplication
				.getInstance().getSystemService(Context.ALARM_SERVICE);

		Alarm earliestAlarm = Utils.getEarliestAlarm();
		updateAlarmInAlarmManager(earliestAlarm);

	}

	public static AlarmService getInstance() {
		if (INSTANCE == null) {
			synchronized (AlarmService.class) {
				INSTANCE = new AlarmService();
			}
		}
		return INSTANCE;
	}

	private synchronized PendingIntent newPendingIntent(Alarm alarm) {
		Intent intent = new Intent(AlarmApplication.getInstance(),
				AlarmReceiver.class);

		intent.putExtra("ALARM", alarm);
		return PendingIntent.getBroadcast(AlarmApplication.getInstance(),
				REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void ShowDetail(long delay) {
	}

	public synchronized long getAlarmTime() {
		return mAlarmSchedualedTime;
	}

	public synchronized void updateAlarmInAlarmManager(Alarm alarm) {
		updateAlarmInAlarmManager(alarm, true);
	}

	/**
	 * 更新闹钟
	 * */

	public synchronized void updateCurrentAlarm() {

		AlarmApplication.getInstance().setPostponedAlarm(null);
		// 取消以前的闹钟
		removeAlarm();

		// 找出最近的闹钟
		Alarm earliestAlarm = Utils.getEarliestAlarm();

		// 设置最近的闹钟
		updateAlarmInAlarmManager(earliestAlarm);

	}

	/**
	 * 将闹钟添加到系统闹钟管理其中
	 * */

	public synchronized void updateAlarmInAlarmManager(Alarm alarm,
			boolean isNotify) {

		// Cleared first, so an early return below leaves getAlarmTime at 0, while mAlarm and
		// mPendingIntent stay as they were.
		mAlarmSchedualedTime = 0;

		if (alarm == null) {

			return;
		}

		// Alarm enabled judge.
		if (!alarm.getEnabled()) {
			return;
		}

		// Must run before mAlarm is replaced, because removeAlarm needs the old PendingIntent to
		// cancel it.
		removeAlarm();

		mAlarm = alarm;
		mPendingIntent = newPendingIntent(mAlarm);

		Log.d(TAG, "addAlarmToAlarmManager: " + mAlarm);

		// schedual alarm to alarm manager
		long delay = Utils.getAlarmDelayMillis(mAlarm);
		// The value is passed to AlarmManager with RTC_WAKEUP, which reads it as an absolute
		// wall-clock time in milliseconds, not as a span from now.
		registerAlarm(delay);

		// Record alarm time.
		mAlarmTime = delay;
		Log.e(TAG, "mAlarmOrigTime = " + mAlarmSchedualedTime);
		Log.e(TAG, "current = " + System.currentTimeMillis());

		if (isNotify) {
			ShowDetail(delay);
		}
	}

	private synchronized void removeAlarm() {
		if (mPendingIntent != null) {
			mAlarmManager.cancel(mPendingIntent);
		}
		mAlarm = null;
		mPendingIntent = null;
		mAlarmSchedualedTime = 0;
	}

	private synchronized void registerAlarm(long delay) {
		mAlarmSchedualedTime = delay;
		// Setting the same PendingIntent again replaces its earlier trigger time instead of adding
		// a second one.
		mAlarmManager.set(android.app.AlarmManager.RTC_WAKEUP, delay,
				mPendingIntent);
	}

	/**
	 * Disables enabled one-time alarms, other than mAlarm, whose getAlarmDelayMillis minus
	 * Utils.ONE_DAY_DELAY lies between mAlarmTime minus 1000 and now. For example, with mAlarmTime
	 * 10000 and now 70000, a value of 40000 is disabled, while values of 8000 or 80000 are not.
	 */
	private synchronized void disableOverdueAlarms() {
		// Disable all previous alarm items which were set to run once only
		// but did not fire, except mAlarm, which is always the latest
		// scheduled one.
		long currentTime = System.currentTimeMillis();

		List<Alarm> alarmList = LocalAlarmManager.getInstance().getAlarms();
		for (Alarm alarm : alarmList) {
			if (alarm.getEnabled() && !alarm.repeatable()
					&& !alarm.equals(mAlarm)) {
				long alarmDelay = Utils.getAlarmDelayMillis(alarm);
				long value = alarmDelay - Utils.ONE_DAY_DELAY;
				if (value >= (mAlarmTime - 1000) && value <= currentTime) {
					LocalAlarmManager.getInstance().disableAlarm(alarm);
				}
			}
		}
	}

	public synchronized void onAlarmAdded(Alarm alarm) {

		Log.d(TAG, "onAlarmAdded - alarm = " + alarm);
		// With nothing scheduled, the new alarm is taken as it is; updateAlarmInAlarmManager
		// ignores it if it is disabled.
		if (mAlarm == null) {
			Log.d(TAG, "mAlarm == null, updateAlarmInAlarmManager");
			updateAlarmInAlarmManager(alarm);
		} else {
			long delay = Utils.getAlarmDelayMillis(mAlarm);
			long delay2 = Utils.getAlarmDelayMillis(alarm);
			// While a snooze is pending, the new alarm must come no later than the snooze time,
			// not the snoozed alarm's own time.
			if (AlarmApplication.getInstance().getPostponedAlarm() != null) {
				delay = mAlarmSchedualedTime;
			}
			Log.d(TAG, "mAlarm delay = " + delay);
			Log.d(TAG, "alarm delay = " + delay2);
			// On a tie the new alarm wins, and taking it clears the snooze record so later
			// comparisons use real alarm times.
			if (alarm.getEnabled() && delay2 <= delay) {
				AlarmApplication.getInstance().setPostponedAlarm(null);
				updateAlarmInAlarmManager(alarm);
			}
		}

	}

	public synchronized void onAlarmDeleted(Alarm alarm) {
		if (mAlarm != null && mAlarm.equals(alarm)) {

			AlarmApplication.getInstance().setPostponedAlarm(null);

			removeAlarm();

			Alarm earliestAlarm = Utils.getEarliestAlarm();

			updateAlarmInAlarmManager(earliestAlarm);
		}
	}

	@Override
	public synchronized void onAlarmFired(Alarm alarm) {
		Log.e(TAG, "onAlarmFired = " + mAlarm);
		// Runs before removeAlarm, so mAlarm is still the alarm that fired and is the one skipped.
		disableOverdueAlarms();

		removeAlarm();

		AlarmApplication.getInstance().setPostponedAlarm(null);

		Alarm earliestAlarm = Utils.getEarliestAlarm();

		updateAlarmInAlarmManager(earliestAlarm);
	}

	@Override
	public synchronized void onAlarmPostponed(Alarm alarm) {

		Log.e(TAG, "onAlarmPostponed = " + mAlarm);
		disableOverdueAlarms();

		removeAlarm();

		mAlarm = alarm;
		mPendingIntent = newPendingIntent(mAlarm);

		AlarmApplication.getInstance().setPostponedAlarm(mAlarm);

		// The snooze goes off Utils.NAP_DELAY after now; mAlarmTime keeps its old value.
		long delay = System.currentTimeMillis() + Utils.NAP_DELAY;

		registerAlarm(delay);
	}

	public synchronized void onAlarmUpdated(Alarm alarm) {
		if (mAlarm == null) {
			updateAlarmInAlarmManager(alarm);
		} else if (mAlarm.equals(alarm)) {
			updateCurrentAlarm();
		} else if (alarm.getEnabled()) {
			long delay = Utils.getAlarmDelayMillis(mAlarm);
			long delay2 = Utils.getAlarmDelayMillis(alarm);
			if (delay2 <= delay) {
				Alarm postponedAlarm = AlarmApplication.getInstance()
						.getPostponedAlarm();
				// If the edited alarm is no later than the snooze, the snooze ends: a one-time
				// snoozed alarm is disabled, and the earliest alarm is rescheduled rather than the
				// edited one directly.
				if (postponedAlarm != null) {
					delay = mAlarmSchedualedTime;
					if (delay2 <= delay) {
						AlarmApplication.getInstance().setPostponedAlarm(null);
						if (!postponedAlarm.repeatable()) {
							LocalAlarmManager.getInstance().disableAlarm(
									postponedAlarm);
						}

						updateCurrentAlarm();
					}
				} else {
					updateAlarmInAlarmManager(alarm);
				}
			}
		}
	}

	@Override
	public synchronized void onAlarmDisabled(Alarm alarm) {
		if (mAlarm != null && mAlarm.equals(alarm)) {

			AlarmApplication.getInstance().setPostponedAlarm(null);

			removeAlarm();

			Alarm earliestAlarm = Utils.getEarliestAlarm();

			updateAlarmInAlarmManager(earliestAlarm);
		}
	}

	/**
	 * Follows the same path as onAlarmUpdated, except that there is no separate branch for the
	 * scheduled alarm itself.
	 */
	public synchronized void onAlarmEnabled(Alarm alarm) {
		if (mAlarm == null) {
			updateAlarmInAlarmManager(alarm);
		}

		else {
			long delay = Utils.getAlarmDelayMillis(mAlarm);
			long delay2 = Utils.getAlarmDelayMillis(alarm);
			if (delay2 <= delay) {
				Alarm postponedAlarm = AlarmApplication.getInstance()
						.getPostponedAlarm();
				if (postponedAlarm != null) {
					delay = mAlarmSchedualedTime;
					if (delay2 <= delay) {
						AlarmApplication.getInstance().setPostponedAlarm(null);
						if (!postponedAlarm.repeatable()) {
							LocalAlarmManager.getInstance().disableAlarm(
									postponedAlarm);
						}

						updateCurrentAlarm();
					}
				} else {
					updateAlarmInAlarmManager(alarm);
				}
			}
		}
	}

}
