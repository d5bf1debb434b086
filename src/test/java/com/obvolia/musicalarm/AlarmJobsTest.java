package com.obvolia.musicalarm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.db.AlarmDatabaseOperator;
import com.obvolia.musicalarm.db.MusicDatabaseOperator;
import com.obvolia.musicalarm.db.SystemCfgDbOperator;
import com.obvolia.musicalarm.receiver.AlarmReceiver;
import com.obvolia.musicalarm.ui.AlarmStatusView;
import com.obvolia.musicalarm.ui.MainClockCircleView;
import com.obvolia.musicalarm.ui.MarqueeTextView;
import com.obvolia.musicalarm.ui.TextView;
import com.obvolia.musicalarm.ui.TimeSelectorView;
import com.obvolia.musicalarm.ui.layout.BackgroundLayout;
import com.obvolia.musicalarm.ui.layout.CircleView;
import com.obvolia.musicalarm.ui.layout.MainLayout;
import com.obvolia.musicalarm.ui.layout.TimeAnimationLayout;
import com.obvolia.musicalarm.utils.Utils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The alarm jobs as a user does them on the main screen: create (and cancel), show and list,
 * modify, enable and disable, delete. Each ends in alarm.db, music.db and the AlarmManager.
 */
public class AlarmJobsTest extends AppTest {

	private static final String FM = "[{\"id\":\"11\",\"source\":\"http://api.wakeup.example/radio/11.m3u\","
			+ "\"name\":\"Morning FM\",\"type\":\"radio\"}]";
	private static final String JAZZ = "[{\"id\":\"12\",\"source\":\"http://api.wakeup.example/radio/12.m3u\","
			+ "\"name\":\"Jazz Radio\",\"type\":\"radio\"}]";

	private MainLayout main;

	@Test
	public void createAlarmAfterCancellingOne() throws Exception {
		launchToMainScreen();

		// Add tile, a song from the album, then the cross: nothing is stored, nothing is set.
		tap(main.mAddAlarmView);
		waitUntil(() -> main.mDecisionView.getVisibility() == View.VISIBLE);
		closeGuide(main.mAddAlarmGuideLayout);
		// A fling on the time only flips; it opens no time selector.
		fling(find(main.mMainClockCircleLayout, TimeAnimationLayout.class));
		assertEquals(View.VISIBLE, main.mDecisionView.getVisibility());
		pickInAlbum(FM);
		decide(false);
		waitUntil(() -> !main.mMainClockCircleLayout.isCircleVisiable());
		assertEquals(0, LocalAlarmManager.getInstance().getAlarms().size());
		assertEquals(0, MusicDatabaseOperator.getInstance().getMusics().size());
		assertTrue(scheduledAlarms().isEmpty());

		// Add tile; a time half a day away on the time selector; a repeat day; a radio from the
		// album; the tick.
		int hour = hourFromNow(12);
		int day = dayFromToday(3);
		tap(main.mAddAlarmView);
		waitUntil(() -> main.mDecisionView.getVisibility() == View.VISIBLE);
		selectTime(hour, 30);
		selectDay(day);
		pickInAlbum(FM);
		decide(true);

		List<Alarm> alarms = AlarmDatabaseOperator.getInstance().getAlarms();
		assertEquals(1, alarms.size());
		Alarm alarm = alarms.get(0);
		assertEquals(hour, alarm.getHour());
		assertEquals(30, alarm.getMinute());
		assertEquals(String.valueOf(day), alarm.getRepeatDaysOfWeek());
		assertEquals("11_3;", alarm.getMusic());
		assertTrue(alarm.getEnabled());
		assertEquals(asList("Morning FM"), storedMusicNames());
		assertScheduled(alarm);
		assertTrue(timesPlayed(R.raw.save_alarm) > 0);
		// The main screen shows it as the next alarm, with its badge.
		assertEquals(Utils.getTimeString(hour, 30), main.mMainClockCircleLayout.getTimeText());
		assertEquals(String.valueOf(day), main.mMainClockCircleLayout.getSelectedDays());
		assertEquals(asList(Utils.getTimeString(hour, 30)), badgeTimes());
		closeGuide(main.mShowAlarmsGuideLayout);

		// While it is enabled, the alarm list's add tile, tapped where it shows, creates a second one.
		openAlarmList();
		idle(100);
		View tile = main.mAddAlarmView;
		tapAt(main, tile.getLeft() + tile.getWidth() / 2, tile.getTop() + tile.getHeight() / 2);
		waitUntil(() -> main.mDecisionView.getVisibility() == View.VISIBLE);
		pickInAlbum(JAZZ);
		decide(true);
		alarms = AlarmDatabaseOperator.getInstance().getAlarms();
		assertEquals(2, alarms.size());
		assertEquals("12_3;", alarms.get(1).getMusic());
		assertTrue(alarms.get(0).getEnabled() && alarms.get(1).getEnabled());
		assertEquals(asList("Morning FM", "Jazz Radio"), storedMusicNames());
		assertScheduled(Utils.getEarliestAlarm());
	}

	@Test
	public void showNextAlarmAndListAlarms() throws Exception {
		Alarm later = storeAlarm(hourFromNow(4), "", true);
		Alarm next = storeAlarm(hourFromNow(2), "1234567", true);
		Alarm off = storeAlarm(hourFromNow(1), "", false);
		launchToMainScreen();

		// The main clock shows the earliest enabled alarm: its time and days.
		closeGuide(main.mShowAlarmsGuideLayout);
		assertEquals(time(next), main.mMainClockCircleLayout.getTimeText());
		assertEquals("1234567", main.mMainClockCircleLayout.getSelectedDays());
		assertScheduled(next);

		// Flip down: one badge per alarm, enabled ones first by their next ring.
		openAlarmList();
		assertEquals(View.VISIBLE, main.mAlarmsDisplayView.getVisibility());
		assertEquals(asList(time(next), time(later), time(off)), badgeTimes());
	}

	@Test
	public void alarmWhoseSongIsGoneShowsTheDefaultSongName() throws Exception {
		storeAlarm(hourFromNow(2), "", true, FM);
		MusicManager.getInstance().deleteMusic(MusicManager.getInstance().getMusicByIdAndType("11_3"));
		launchToMainScreen();
		assertEquals("\u9ed8\u8ba4\u94c3\u97f3", find(main.mMainClockCircleLayout, MarqueeTextView.class).getText().toString());
	}

	@Test
	public void modifyAlarmFromItsBadge() throws Exception {
		Alarm alarm = storeAlarm(hourFromNow(3), "", true, FM);
		launchToMainScreen();
		closeGuide(main.mShowAlarmsGuideLayout);
		openAlarmList();

		// Tap the badge, add a repeat day, swap the radio for another in the album, tick.
		int day = dayFromToday(2);
		tap(badge(alarm));
		waitUntil(() -> main.mDecisionView.getVisibility() == View.VISIBLE);
		selectDay(day);
		pickInAlbum(JAZZ);
		decide(true);

		Alarm stored = stored(alarm);
		assertEquals(String.valueOf(day), stored.getRepeatDaysOfWeek());
		assertEquals(alarm.getHour(), stored.getHour());
		assertEquals("12_3;", stored.getMusic());
		assertEquals(1, LocalAlarmManager.getInstance().getAlarms().size());
		// The radio no alarm uses any more is gone.
		assertEquals(asList("Jazz Radio"), storedMusicNames());
		assertScheduled(stored);
	}

	@Test
	public void holdingTheTimeBarKeepsTheAlarmsTime() throws Exception {
		Alarm alarm = storeAlarm(7, "", true, FM);
		launchToMainScreen();
		closeGuide(main.mShowAlarmsGuideLayout);
		openAlarmList();
		tap(badge(alarm));
		waitUntil(() -> main.mDecisionView.getVisibility() == View.VISIBLE);

		// Press the bar where it opened, at 07:00, and move without leaving the spot.
		TimeSelectorView selector = openTimeSelector();
		int y = selector.getTouchableRect().top + 1;
		long t = SystemClock.uptimeMillis();
		selector.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
		selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
		waitUntil(() -> main.mTimeSelectorLayout.getVisibility() == View.GONE);
		assertEquals(time(alarm), main.mMainClockCircleLayout.getTimeText());
	}

	@Test
	public void disableAndEnableAlarmByFlingingItsBadge() throws Exception {
		Alarm first = storeAlarm(hourFromNow(2), "", true);
		Alarm second = storeAlarm(hourFromNow(5), "", true);
		launchToMainScreen();
		closeGuide(main.mShowAlarmsGuideLayout);
		openAlarmList();
		assertScheduled(first);

		// Fling the sooner alarm's badge off: the later one is set; fling it on again.
		fling(badge(first));
		waitUntil(() -> !stored(first).getEnabled());
		assertScheduled(second);

		fling(badge(first));
		waitUntil(() -> stored(first).getEnabled());
		assertScheduled(first);

		// With both off, nothing is left to ring.
		fling(badge(first));
		fling(badge(second));
		waitUntil(() -> !stored(first).getEnabled() && !stored(second).getEnabled());
		assertTrue(scheduledAlarms().isEmpty());
	}

	@Test
	public void deleteAlarmByLongPressAndCross() throws Exception {
		Alarm doomed = storeAlarm(hourFromNow(2), "", true, FM, JAZZ);
		Alarm kept = storeAlarm(hourFromNow(5), "", true, JAZZ);
		launchToMainScreen();
		closeGuide(main.mShowAlarmsGuideLayout);
		openAlarmList();

		// Long press on the badge shows its cross; tap the cross.
		View badge = badge(doomed);
		long t = SystemClock.uptimeMillis();
		badge.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle(1000);
		badge.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		View cross = ((ViewGroup) badge.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, cross.getVisibility());
		tap(cross);
		idle(100);

		assertEquals(1, timesPlayed(R.raw.delete_alarm));
		assertEquals(asList(kept.getId()), storedAlarmIds());
		assertEquals(asList("Jazz Radio"), storedMusicNames());
		assertEquals(asList(time(kept)), badgeTimes());
		assertScheduled(kept);
	}

	@Test
	public void firstUseGuideIsShownOnceAndRemembered() throws Exception {
		launchToMainScreen();
		tap(main.mAddAlarmView);
		waitUntil(() -> main.mDecisionView.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.mAddAlarmGuideLayout.getVisibility());
		closeGuide(main.mAddAlarmGuideLayout);
		assertNull(main.mAddAlarmGuideLayout);
		assertEquals(1, storedFlag("is_add_alarm_guide_displayed"));

		// The next start of the app: the add tile leads straight to the new alarm.
		controller.pause().stop().destroy();
		freshProcess();
		launchToMainScreen();
		tap(main.mAddAlarmView);
		waitUntil(() -> main.mDecisionView.getVisibility() == View.VISIBLE);
		assertNull(main.mAddAlarmGuideLayout);
	}

	@Test
	public void restartedCircleAnimationRunsItsTimeAndEndsOnlyItself() throws Exception {
		launchToMainScreen();
		MainClockCircleView circle = find(main.mMainClockCircleLayout, MainClockCircleView.class);
		List<String> ended = new CopyOnWriteArrayList<String>();
		circle.startCircleAnimation(false, 1000, () -> ended.add("closing"));
		Thread.sleep(100);
		long start = System.nanoTime();
		circle.startCircleAnimation(true, 1000, () -> ended.add("opening"));
		waitUntil(() -> !ended.isEmpty());
		assertEquals(asList("opening"), ended);
		assertTrue(System.nanoTime() - start > 900_000_000L);
	}

	@Test
	public void clockDigitsRollToAnEarlierTime() throws Exception {
		launchToMainScreen();
		TimeAnimationLayout clock = find(main.mMainClockCircleLayout, TimeAnimationLayout.class);
		Field task = TimeAnimationLayout.class.getDeclaredField("mUpdateTask");
		task.setAccessible(true);
		main.mMainClockCircleLayout.startTimeAinimation(23 * 60 + 59, 61, 500);
		// The update task is dropped once the last digit has settled on 01:01.
		waitUntil(() -> {
			try {
				return task.get(clock) == null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shortTextViewShrinksTooTallText() throws Exception {
		// The clock's am/pm label is 5 px high on a 240x320 screen.
		TextView label = new TextView(RuntimeEnvironment.getApplication(), 40, 5);
		Thread setting = new Thread(() -> label.setText(RuntimeEnvironment.getApplication().getString(R.string.am)));
		setting.setDaemon(true);
		setting.start();
		setting.join(5000);
		assertTrue("setText still running", !setting.isAlive());
		assertTrue(label.getPaint().getTextSize() < 5);
	}

	/* ---------- the user's part ---------- */

	private void launchToMainScreen() throws Exception {
		launch();
		activity.onGuideLayoutExit();
		main = ((BackgroundLayout) content()).mMainLayout;
		idle(100);
	}

	/** Alarms made in an earlier run of the app, with their songs. */
	private Alarm storeAlarm(int hour, String days, boolean enabled, String... songs) {
		String music = "";
		for (String song : songs) {
			Music m = Music.fromJson(song).get(0);
			MusicManager.getInstance().addMusic(m);
			music += m.getMusicIdAndType() + ";";
		}
		Alarm alarm = new Alarm().setHour((byte) hour).setMinute((byte) 0).setRepeatDaysOfWeek(days)
				.setEnabled(enabled).setMusic(music);
		LocalAlarmManager.getInstance().addAlarm(alarm);
		return alarm;
	}

	/** Flip down on the main screen; the list slides in with its guide on first use. */
	private void openAlarmList() throws Exception {
		int x = main.getWidth() / 2;
		int y = main.getHeight() / 10;
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + main.getHeight() / 5, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + main.getHeight() / 5, 0));
		waitUntil(() -> main.mDeleteAlarmGuideLayout != null);
		closeGuide(main.mDeleteAlarmGuideLayout);
	}

	/** Taps the clock's time: the time selector opens on it; its first-use guide is closed. */
	private TimeSelectorView openTimeSelector() throws Exception {
		tap(find(main.mMainClockCircleLayout, TimeAnimationLayout.class));
		waitUntil(() -> main.mTimeSelectorLayout.getVisibility() == View.VISIBLE && (main.mSelectTimeGuideLayout != null
				|| SystemConfiguration.getInstance().getIsSelectTimeGuideDisplayed() == 1));
		closeGuide(main.mSelectTimeGuideLayout);
		return find(main.mTimeSelectorLayout, TimeSelectorView.class);
	}

	private void selectTime(int hour, int minute) throws Exception {
		// Drag the bar to the top (00:00), then down by the wanted number of five-minute steps.
		TimeSelectorView selector = openTimeSelector();
		// The selector is the layout's only child, at its top.
		assertEquals(selector.getTouchableRect(), main.mTimeSelectorLayout.getTouchableRect());
		int top = selector.getTouchableRect().top;
		float step = (selector.getHeight() - selector.getHeight() / 10) / 287.0f;
		int down = (int) Math.ceil((hour * 60 + minute) / 5 * step);
		long t = SystemClock.uptimeMillis();
		selector.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, top + 1, 0));
		selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 0, 0));
		selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, down + 1, 0));
		selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, down + 1, 0));
		// The selector closes by itself after a short while untouched.
		waitUntil(() -> main.mTimeSelectorLayout.getVisibility() == View.GONE);
	}

	private void selectDay(int day) throws Exception {
		main.mAlarmSettingLayout.getChildAt(0).performClick();
		waitUntil(() -> main.mDayOfWeekLayout.getVisibility() == View.VISIBLE);
		int n = 0;
		for (int i = 0; i < main.mDayOfWeekLayout.getChildCount(); i++) {
			View v = main.mDayOfWeekLayout.getChildAt(i);
			if (v instanceof CircleView && ++n == day) {
				// Held a moment in the touch band just below the circle, then lifted.
				long t = SystemClock.uptimeMillis();
				int x = v.getLeft() + v.getWidth() / 2;
				main.mDayOfWeekLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getBottom() + 15, 0));
				idle(600);
				main.mDayOfWeekLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, v.getBottom() + 15, 0));
				idle(600);
			}
		}
		waitUntil(() -> main.mMainClockCircleLayout.getSelectedDays().contains(String.valueOf(day)));
	}

	/**
	 * The album button; there the page's calls leave just the given songs in the music
	 * buffer, and the album returns.
	 */
	private void pickInAlbum(String songs) {
		main.mAlarmSettingLayout.getChildAt(1).performClick();
		Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
		List<Music> buffer = AlarmApplication.getInstance().getMusicBuffer();
		buffer.clear();
		buffer.addAll(Music.fromJson(songs));
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, null);
	}

	/** Taps the tick (true) or the cross (false); both sit a margin in from the bar's top corners. */
	private void decide(boolean confirm) throws Exception {
		View bar = main.mDecisionView;
		int margin = (int) ((int) (bar.getWidth() * 0.0537) * 1.5);
		int x = confirm ? bar.getWidth() - margin : margin;
		tapAt(bar, x, margin);
		idle(100);
	}

	/** A first-use guide covers the screen until its close button is tapped. */
	private void closeGuide(ViewGroup guide) {
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.getChildAt(1).performClick();
	}

	private void fling(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 70, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	private void tap(View view) {
		tapAt(view, view.getWidth() / 2, view.getHeight() / 2);
	}

	private void tapAt(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/* ---------- checks ---------- */

	private View badge(Alarm alarm) {
		for (View badge : badges()) {
			if (((AlarmStatusView) badge).getTimeText().equals(time(alarm))) {
				return badge;
			}
		}
		throw new AssertionError("no badge for " + alarm);
	}

	private List<String> badgeTimes() {
		List<String> times = new ArrayList<String>();
		for (View badge : badges()) {
			times.add(((AlarmStatusView) badge).getTimeText());
		}
		return times;
	}

	private List<View> badges() {
		ViewGroup row = (ViewGroup) main.mAlarmsDisplayView.getChildAt(0);
		List<View> badges = new ArrayList<View>();
		for (int i = 0; i < row.getChildCount(); i++) {
			badges.add(((ViewGroup) row.getChildAt(i)).getChildAt(0));
		}
		return badges;
	}

	private static String time(Alarm alarm) {
		return Utils.getTimeString(alarm.getHour(), alarm.getMinute());
	}

	private static Alarm stored(Alarm alarm) {
		for (Alarm row : AlarmDatabaseOperator.getInstance().getAlarms()) {
			if (row.getId() == alarm.getId()) {
				return row;
			}
		}
		return null;
	}

	private static List<Integer> storedAlarmIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (Alarm alarm : AlarmDatabaseOperator.getInstance().getAlarms()) {
			ids.add(alarm.getId());
		}
		return ids;
	}

	private static List<String> storedMusicNames() {
		List<String> names = new ArrayList<String>();
		for (Music music : MusicDatabaseOperator.getInstance().getMusics()) {
			names.add(music.getName());
		}
		return names;
	}

	private static int storedFlag(String column) {
		Cursor c = SystemCfgDbOperator.getInstance().getReadableDatabase()
				.rawQuery("select " + column + " from cfg_info", null);
		c.moveToFirst();
		int value = c.getInt(0);
		c.close();
		return value;
	}

	/** The app reads the real clock, so alarm times are chosen hours away from now. */
	private static int hourFromNow(int hours) {
		return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + hours) % 24;
	}

	/** The app's number (1 = Monday ... 7 = Sunday) of the day the given days from today. */
	private static int dayFromToday(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		int day = c.get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}

	private void assertScheduled(Alarm alarm) {
		List<ScheduledAlarm> scheduled = scheduledAlarms();
		assertEquals(1, scheduled.size());
		ScheduledAlarm next = scheduled.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, next.type);
		assertEquals(Utils.getAlarmDelayMillis(alarm), next.triggerAtTime);
		Intent intent = shadowOf(next.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals(alarm.getId(), ((Alarm) intent.getSerializableExtra("ALARM")).getId());
	}

	private static List<ScheduledAlarm> scheduledAlarms() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		return shadowOf(am).getScheduledAlarms();
	}

	private int timesPlayed(int rawId) throws Exception {
		Field pool = OperationSoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(OperationSoundManager.getInstance())).getResourcePlaybacks(rawId).size();
	}

	/* ---------- time ---------- */

	/** Runs the main looper (animations, posted work) for the given Robolectric time. */
	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The app's own threads (circle animation, time selector timer) take real time. */
	private void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			Thread.sleep(20);
			idle(50);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (type.isInstance(group.getChildAt(i))) {
				return (T) group.getChildAt(i);
			}
		}
		return null;
	}
}
