package com.obvolia.musicalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.obvolia.musicalarm.utils.Utils;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The rules the alarm jobs rest on: when an alarm rings next, which alarm is the earliest, and
 * which alarm AlarmService keeps in the AlarmManager. The app reads the real clock, so every
 * alarm time here is taken relative to now.
 */
public class AlarmRulesTest extends AppTest {

	private final Calendar now = Calendar.getInstance();

	@Test
	public void oneShotAlarmRingsAtItsNextTimeStrictlyAfterNow() {
		Calendar inAnHour = thisMinutePlus(60);
		assertEquals(inAnHour.getTimeInMillis(), Utils.getAlarmDelayMillis(oneShot(inAnHour)));

		Calendar anHourAgo = thisMinutePlus(-60);
		assertEquals(plusDays(anHourAgo, 1), Utils.getAlarmDelayMillis(oneShot(anHourAgo)));

		// An alarm set for the current minute has had its moment: it rings tomorrow.
		Calendar thisMinute = thisMinutePlus(0);
		assertEquals(plusDays(thisMinute, 1), Utils.getAlarmDelayMillis(oneShot(thisMinute)));
	}

	@Test
	public void repeatingAlarmRingsOnTheFirstOfItsDaysAfterNow() {
		// Today's ring at the current minute has passed; each single repeat day k days ahead is
		// reached in k days. The seven days ahead always cross the week's end (Sunday 7 to
		// Monday 1).
		Calendar thisMinute = thisMinutePlus(0);
		for (int k = 1; k <= 7; k++) {
			Alarm alarm = oneShot(thisMinute).setRepeatDaysOfWeek("" + dayNumber(k));
			assertEquals("in " + k + " days", plusDays(thisMinute, k), Utils.getAlarmDelayMillis(alarm));
		}

		// Of several days, the first one to come.
		Alarm twoDays = oneShot(thisMinute).setRepeatDaysOfWeek("" + dayNumber(5) + dayNumber(2));
		assertEquals(plusDays(thisMinute, 2), Utils.getAlarmDelayMillis(twoDays));

		// Every day, still ahead: within the next day.
		Calendar inAnHour = thisMinutePlus(60);
		Alarm daily = oneShot(inAnHour).setRepeatDaysOfWeek("1234567");
		assertEquals(inAnHour.getTimeInMillis(), Utils.getAlarmDelayMillis(daily));
	}

	@Test
	public void earliestAlarmIsTheSoonestEnabledOne() {
		assertNull(Utils.getEarliestAlarm());

		store(oneShot(thisMinutePlus(60)).setEnabled(false));
		assertNull(Utils.getEarliestAlarm());

		store(oneShot(thisMinutePlus(180)));
		Alarm soonest = store(oneShot(thisMinutePlus(120)));
		// Sooner in the day, but its only day is three days away.
		store(oneShot(thisMinutePlus(90)).setRepeatDaysOfWeek("" + dayNumber(3)));
		assertEquals(soonest.getId(), Utils.getEarliestAlarm().getId());
	}

	@Test
	public void addingAnAlarmReschedulesOnlyWhenItRingsSooner() {
		Robolectric.buildService(BootService.class).create();
		Alarm later = store(oneShot(thisMinutePlus(240)));
		assertScheduled(later);

		Alarm sooner = store(oneShot(thisMinutePlus(120)));
		assertScheduled(sooner);

		store(oneShot(thisMinutePlus(360)));
		assertScheduled(sooner);
	}

	@Test
	public void changingOtherAlarmsReschedulesOnlyWhenTheScheduledOneIsBeaten() {
		Robolectric.buildService(BootService.class).create();
		Alarm scheduled = store(oneShot(thisMinutePlus(120)));
		Alarm other = store(oneShot(thisMinutePlus(240)));
		Alarm third = store(oneShot(thisMinutePlus(300)));
		LocalAlarmManager manager = LocalAlarmManager.getInstance();

		// Deleting or disabling an alarm that is not the scheduled one leaves the schedule.
		manager.deleteAlarm(third);
		manager.disableAlarm(other);
		assertScheduled(scheduled);

		// Moved before the scheduled one, another alarm takes its place; disabled, it gives it
		// back.
		manager.enableAlarm(other);
		Calendar inAnHour = thisMinutePlus(60);
		other.setHour((byte) inAnHour.get(Calendar.HOUR_OF_DAY)).setMinute((byte) inAnHour.get(Calendar.MINUTE));
		manager.updateAlarm(other);
		assertScheduled(other);

		manager.disableAlarm(other);
		assertScheduled(scheduled);
	}

	@Test
	public void addingALaterAlarmDuringASnoozeKeepsTheSnooze() {
		Robolectric.buildService(BootService.class).create();
		Alarm snoozed = store(oneShot(thisMinutePlus(0)));
		LocalAlarmManager.getInstance().postponeAlarm(snoozed);
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm nap = shadowOf(am).peekNextScheduledAlarm();

		// After the snooze's end, before the snoozed alarm's next ring tomorrow.
		store(oneShot(thisMinutePlus(60)));
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		assertEquals(nap.triggerAtTime, shadowOf(am).peekNextScheduledAlarm().triggerAtTime);
	}

	/* ---------- helpers ---------- */

	/** Now, to the minute, moved by the given minutes. */
	private Calendar thisMinutePlus(int minutes) {
		Calendar c = (Calendar) now.clone();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	private static long plusDays(Calendar time, int days) {
		Calendar c = (Calendar) time.clone();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	/** The app's number (1 = Monday ... 7 = Sunday) of the day the given days from today. */
	private int dayNumber(int daysFromToday) {
		Calendar c = (Calendar) now.clone();
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		int day = c.get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}

	private static Alarm oneShot(Calendar time) {
		return new Alarm().setHour((byte) time.get(Calendar.HOUR_OF_DAY)).setMinute((byte) time.get(Calendar.MINUTE));
	}

	private static Alarm store(Alarm alarm) {
		LocalAlarmManager.getInstance().addAlarm(alarm);
		return alarm;
	}

	private static void assertScheduled(Alarm alarm) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> scheduled = shadowOf(am).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
		assertEquals(Utils.getAlarmDelayMillis(alarm), scheduled.get(0).triggerAtTime);
		Alarm extra = (Alarm) shadowOf(scheduled.get(0).operation).getSavedIntent().getSerializableExtra("ALARM");
		assertEquals(alarm.getId(), extra.getId());
	}
}
