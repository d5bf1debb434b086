package com.obvolia.musicalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obvolia.musicalarm.ui.MusicListSwitcher;
import com.obvolia.musicalarm.ui.layout.BackgroundLayout;
import com.obvolia.musicalarm.utils.Utils;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class NightModeTest extends MainScreenTest {

	/** Night mode's line for the given whole minutes left, when they are less than a day. */
	private static String countdown(long minutes) {
		return Utils.getResourceString(R.string.time_to_alarm) + minutes / 60 + Utils.getResourceString(R.string.hour)
				+ minutes % 60 + Utils.getResourceString(R.string.minute);
	}

	/** Lets the countdown thread, which writes once a second, write at least once more. */
	private static void tick() throws InterruptedException {
		Thread.sleep(1100);
		ShadowLooper.idleMainLooper();
	}

	/** Leaves night mode if a test left it open, which also ends its countdown thread. */
	@After
	public void leaveNightMode() {
		if (activity != null && ((BackgroundLayout) content()).mNightView.getVisibility() == View.VISIBLE) {
			drag(250, 200, 100, 200);
		}
	}

	@Test
	public void dragRightShowsTheCountdownDragDownDimsDragLeftLeaves() throws Exception {
		long ringsAt = alarmIn(125, "");
		BackgroundLayout screen = mainScreen();

		drag(40, 200, 200, 200);
		tick();
		assertEquals(View.VISIBLE, screen.mNightView.getVisibility());
		assertEquals(View.VISIBLE, screen.mNapTextView.getVisibility());
		// The line was written within the last second, so it may still show one minute more.
		long left = (ringsAt - System.currentTimeMillis()) / 60000;
		String shown = screen.mNapTextView.getText();
		assertTrue(shown, shown.equals(countdown(left)) || shown.equals(countdown(left + 1)));

		// A quarter of the height down darkens from half (128) to full.
		drag(160, 100, 160, 100 + screen.getHeight() / 4);
		assertEquals(255, screen.mNightView.getCurrentAlpha());
		assertEquals("100%", screen.mAlphaTextView.getText());

		drag(250, 200, 100, 200);
		assertEquals(View.INVISIBLE, screen.mNightView.getVisibility());
		assertEquals(View.INVISIBLE, screen.mNapTextView.getVisibility());
		// The countdown thread has stopped: once a line it wrote while leaving is in, no more come.
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		screen.mNapTextView.setText("");
		tick();
		assertEquals("", screen.mNapTextView.getText());
	}

	@Test
	public void countdownOfDaysLeavesOutZeroHours() throws Exception {
		// A weekly alarm two days and five minutes from now.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, 2 * 24 * 60 + 5);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// The app numbers the days from 1 (Monday) to 7 (Sunday).
		int day = (at.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		Alarm alarm = new Alarm().setHour((byte) at.get(Calendar.HOUR_OF_DAY))
				.setMinute((byte) at.get(Calendar.MINUTE)).setRepeatDaysOfWeek("" + day);
		LocalAlarmManager.getInstance().addAlarm(alarm);
		BackgroundLayout screen = mainScreen();

		drag(40, 200, 200, 200);
		tick();
		long minutes = (at.getTimeInMillis() - System.currentTimeMillis()) / 60000 % 1440;
		String days = Utils.getResourceString(R.string.time_to_alarm) + 2 + Utils.getResourceString(R.string.day);
		String minute = Utils.getResourceString(R.string.minute);
		String shown = screen.mNapTextView.getText();
		assertTrue(shown, shown.equals(days + minutes + minute) || shown.equals(days + (minutes + 1) + minute));
	}

	@Test
	public void shortDragLeftStaysInNightMode() throws Exception {
		alarmIn(125, "");
		BackgroundLayout screen = mainScreen();
		drag(40, 200, 200, 200);

		// Past the 50 px slop, less than one and a half icon widths (1.5 * 41 px) further.
		drag(250, 200, 150, 200);
		assertEquals(View.VISIBLE, screen.mNightView.getVisibility());
		assertEquals(View.VISIBLE, screen.mNapTextView.getVisibility());
	}

	@Test
	public void closingTheAppInNightModeEndsItsThreads() throws Exception {
		alarmIn(125, "");
		BackgroundLayout screen = mainScreen();
		Field field = MusicListSwitcher.class.getDeclaredField("mMoveArrowTask");
		field.setAccessible(true);
		Thread arrow = (Thread) field.get(screen.mMainLayout.mMusicListSwitcher);
		drag(40, 200, 200, 200);
		tick();

		controller.pause().stop().destroy();
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		screen.mNapTextView.setText("");
		tick();
		assertEquals("", screen.mNapTextView.getText());
		arrow.join(1000);
		assertFalse(arrow.isAlive());
		activity = null;
	}
}
