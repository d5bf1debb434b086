package com.obvolia.musicalarm;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obvolia.musicalarm.ui.layout.BackgroundLayout;
import com.obvolia.musicalarm.ui.layout.SystemConfigurationLayout;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Helpers for the tests that start on the main screen: a finger's drags and taps go through the
 * activity's window, so the views on top receive them as they would on a phone.
 */
public abstract class MainScreenTest extends AppTest {

	/** First launch past the guide to the main screen, with its first-use hints closed. */
	protected BackgroundLayout mainScreen() throws InterruptedException {
		launch();
		activity.onGuideLayoutExit();
		ShadowLooper.idleMainLooper();
		BackgroundLayout background = (BackgroundLayout) content();
		closeHint(background.mMainLayout.mAddAlarmGuideLayout);
		closeHint(background.mMainLayout.mShowAlarmsGuideLayout);
		return background;
	}

	/** Opens the settings panel with a drag to the left on the main screen. */
	protected BackgroundLayout settingsPanel() throws InterruptedException {
		BackgroundLayout screen = mainScreen();
		drag(260, 200, 120, 200);
		return screen;
	}

	/** One of the settings panel's views, by the panel's name for it. */
	protected static View panelView(BackgroundLayout screen, String name) throws Exception {
		Field field = SystemConfigurationLayout.class.getDeclaredField(name);
		field.setAccessible(true);
		return (View) field.get(screen.mConfigurationLayout);
	}

	/** A hint overlay holds its picture and, second, its close button. */
	private void closeHint(FrameLayout hint) {
		if (hint != null) {
			tap(hint.getChildAt(1));
		}
	}

	/**
	 * Stores an alarm that rings the given minutes from now and then on the given days ("" for
	 * once, "1234567" for every day); returns when it first rings.
	 */
	protected long alarmIn(int minutes, String repeatDays) {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, minutes);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		Alarm alarm = new Alarm();
		alarm.setHour((byte) at.get(Calendar.HOUR_OF_DAY)).setMinute((byte) at.get(Calendar.MINUTE))
				.setRepeatDaysOfWeek(repeatDays);
		LocalAlarmManager.getInstance().addAlarm(alarm);
		return at.getTimeInMillis();
	}

	/** Presses at (x, y), moves in 10 px steps 10 ms apart to (toX, toY) and lifts there. */
	protected void drag(Activity target, int x, int y, int toX, int toY) {
		long down = SystemClock.uptimeMillis();
		send(target, down, down, MotionEvent.ACTION_DOWN, x, y);
		int steps = Math.max(Math.abs(toX - x), Math.abs(toY - y)) / 10;
		for (int i = 1; i <= steps; i++) {
			send(target, down, down + 10 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / steps, y + (toY - y) * i / steps);
		}
		send(target, down, down + 10 * steps + 10, MotionEvent.ACTION_UP, toX, toY);
		settle();
	}

	protected void drag(int x, int y, int toX, int toY) {
		drag(activity, x, y, toX, toY);
	}

	/** A short press and release at the middle of the view. */
	protected void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int x = at[0] + view.getWidth() / 2;
		int y = at[1] + view.getHeight() / 2;
		Activity target = (Activity) view.getContext();
		long down = SystemClock.uptimeMillis();
		send(target, down, down, MotionEvent.ACTION_DOWN, x, y);
		send(target, down, down + 50, MotionEvent.ACTION_UP, x, y);
		settle();
	}

	private static void send(Activity target, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		target.dispatchTouchEvent(event);
		event.recycle();
		ShadowLooper.idleMainLooper();
	}

	/** Lets the slide and fade animations (at most 500 ms) run to their end. */
	protected static void settle() {
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
	}

	/** A column of the one row of system_cfg.db, read from the file. */
	protected static int storedSetting(String column) {
		String path = RuntimeEnvironment.getApplication().getDatabasePath("system_cfg.db").getPath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("select " + column + " from cfg_info", null);
		cursor.moveToFirst();
		int value = cursor.getInt(0);
		cursor.close();
		db.close();
		return value;
	}
}
