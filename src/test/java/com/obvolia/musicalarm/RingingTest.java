/*
 * Before each test every MediaPlayer the app creates is recorded, and the host's time zone is
 * later set so local time is three seconds before 08:00. Alarms are created through
 * LocalAlarmCreationPolicy and checked as AlarmManager's only scheduled alarm. ring waits for the
 * trigger, fires it through ShadowAlarmManager and builds AlarmPlayerActivity from the intent the
 * app starts. Songs end when the main looper is idled by SONG_MS, the length given to each
 * playable source. Gestures and lookups go to the AlarmPlayerLayout found among the window views.
 * After each test the ringing activity is destroyed if still alive and any server is stopped.
 */
package com.obvolia.musicalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.obvolia.musicalarm.activity.AlarmPlayerActivity;
import com.obvolia.musicalarm.creationpolicy.LocalAlarmCreationPolicy;
import com.obvolia.musicalarm.ui.BlingBlingTextView;
import com.obvolia.musicalarm.ui.MarqueeTextView;
import com.obvolia.musicalarm.ui.layout.AlarmPlayerLayout;
import com.obvolia.musicalarm.utils.Configuration;
import com.obvolia.musicalarm.utils.Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.AlarmServer;

/**
 * The alarm rings: AlarmManager's intent reaches AlarmReceiver, AlarmPlayerActivity
 * plays the alarm's musics, and the user stops or snoozes it; a phone call pauses the music.
 */
public class RingingTest extends AppTest {

	/**
	 * Length each playable source reports, so idling the main looper by this much completes a
	 * song.
	 */
	private static final int SONG_MS = 1000;
	private static final long HOUR = 3600 * 1000L;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Players in creation order; player() reads the last, the one now in use.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private Application app;
	private ShadowAlarmManager alarmManager;
	private ActivityController<AlarmPlayerActivity> ringing;
	private AlarmServer server;
	/**
	 * The clock is set only on the first addAlarm of a test, so later alarms share it instead of
	 * shifting the time zone again.
	 */
	private boolean clockSet;

	@Before
	public void startApp() throws Exception {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// A file descriptor is told apart by the bytes at the offset the player is given.
		DataSource.setFileDescriptorTransform(RingingTest::bytesAt);
		launch();
		app = RuntimeEnvironment.getApplication();
		alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void stopServerAndActivity() {
		// A test may already have destroyed the ringing activity, as the nap test does before its
		// second delivery.
		if (ringing != null && !ringing.get().isDestroyed()) {
			ringing.pause().stop().destroy();
		}
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void alarmRingsWithVolumeVibrationAndItsMusicsInOrder() throws Exception {
		// Volume 60 means 60 percent of the stream's maximum, with integer division: a maximum of
		// 15 gives 15 * 60 / 100 = 9.
		SystemConfiguration.getInstance().updateVolume(60);
		SystemConfiguration.getInstance().updateViberateEnabled(1);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The stream starts at 1, so the expected volume must be set by the ringing.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		// The local song's file exists; the record's lost.mp3 is never created.
		new File(Configuration.getMusicRootDir() + "local.mp3").createNewFile();
		Music local = music(Music.TYPE_LOCAL, "Local song", "local.mp3", "");
		Music remote = music(Music.TYPE_REMOTE, "Remote song", "", "http://api.wakeup.example/files/remote.mp3");
		Music record = music(Music.TYPE_RECORD, "Lost record", "lost.mp3", "");
		playable(DataSource.toDataSource(local.getPath()));
		playable(DataSource.toDataSource(remote.getUrl()));
		playable(defaultMusic());

		// The musics play in the order given here.
		ring(addAlarm(8, "", local, remote, record));

		assertTrue(ringingScreen() instanceof AlarmPlayerLayout);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		waitUntilVibrating();
		assertPlaying(DataSource.toDataSource(local.getPath()), "Local song");
		songEnds();
		assertPlaying(DataSource.toDataSource(remote.getUrl()), "Remote song");
		songEnds();
		// The record's file is gone: the bundled default.mp3 plays, read from its place in the package.
		assertPlaying(defaultMusic(), "Lost record");
	}

	@Test
	public void radioPlaysThePlaylistFromTheServerAndGoesOn() throws Exception {
		File musicDir = folder.newFolder();
		new FileOutputStream(new File(musicDir, "a.mp3")).close();
		new FileOutputStream(new File(musicDir, "b.mp3")).close();
		// The test expects the radio URL to yield a.mp3 then b.mp3 from musicDir, then a.mp3
		// again.
		server = AlarmServer.start(AlarmServer.PORT, musicDir);
		DataSource a = DataSource.toDataSource("http://api.alarmservice.example:48080/files/a.mp3");
		DataSource b = DataSource.toDataSource("http://api.alarmservice.example:48080/files/b.mp3");
		playable(a);
		playable(b);
		Music radio = music(Music.TYPE_RADIO, "Morning radio", "", "http://api.alarmservice.example:48080/radio/morning");

		ring(addAlarm(8, "", radio));

		assertPlaying(a, "Morning radio");
		songEnds();
		assertPlaying(b, "Morning radio");
		songEnds();
		assertPlaying(a, "Morning radio");
	}

	@Test
	public void unplayableSongIsSkippedAndTheListStartsOverWhenItEnds() throws Exception {
		Music broken = music(Music.TYPE_REMOTE, "Broken", "", "http://api.wakeup.example/files/broken.mp3");
		Music good = music(Music.TYPE_REMOTE, "Good", "", "http://api.wakeup.example/files/good.mp3");
		// Preparing the broken source throws, so the player moves on to the next music.
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getUrl()), new IOException("unreadable"));
		playable(DataSource.toDataSource(good.getUrl()));

		ring(addAlarm(8, "", broken, good));

		assertPlaying(DataSource.toDataSource(good.getUrl()), "Good");
		songEnds();
		// After the last music ends, the list starts over; the broken one fails again and the good
		// one plays.
		assertPlaying(DataSource.toDataSource(good.getUrl()), "Good");
	}

	@Test
	public void intentMoreThanHalfAnHourLateIsSkippedAndTheAlarmSetAgain() throws Exception {
		Alarm alarm = addAlarm(8, "", playableSong());
		ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.peekNextScheduledAlarm();
		// The host delivers the intent 31 minutes after the time AlarmService registered it for.
		Field registered = AlarmService.class.getDeclaredField("mAlarmSchedualedTime");
		registered.setAccessible(true);
		registered.setLong(AlarmService.getInstance(), System.currentTimeMillis() - 31 * 60 * 1000L);

		alarmManager.fireAlarm(scheduled);
		ShadowLooper.idleMainLooper();

		assertNull(shadowOf(app).getNextStartedActivity());
		// No ringing screen is started, and the alarm is registered again for its next time.
		assertScheduled(alarm, Utils.getAlarmDelayMillis(alarm));
	}

	@Test
	public void swipeStopsTheAlarmDisablesItAndSetsTheNextOne() throws Exception {
		Music song = playableSong();
		Alarm once = addAlarm(8, "", song);
		Alarm later = addAlarm(9, "", song);
		long ringTime = ring(once);

		View screen = ringingScreen();
		// An eighth of the width is too short to stop the alarm; half the width stops it.
		swipe(screen, screen.getWidth() / 8);
		assertTrue(player().isPlaying());
		swipe(screen, screen.getWidth() / 2);

		assertFalse(player().isPlaying());
		assertTrue(ringing.get().isFinishing());
		assertFalse(LocalAlarmManager.getInstance().getAlarm(once.getId()).getEnabled());
		// The 09:00 alarm is next, one hour after the 08:00 ring time.
		assertScheduled(later, ringTime + HOUR);
	}

	@Test
	public void tapOnTheStopTextStopsTheAlarm() throws Exception {
		ring(addAlarm(8, "", playableSong()));

		find(ringingScreen(), BlingBlingTextView.class).performClick();

		assertFalse(player().isPlaying());
		assertTrue(ringing.get().isFinishing());
	}

	@Test
	public void stoppedDailyAlarmStaysOnForTomorrow() throws Exception {
		Alarm daily = addAlarm(8, "1234567", playableSong());
		long ringTime = ring(daily);

		find(ringingScreen(), BlingBlingTextView.class).performClick();

		assertTrue(LocalAlarmManager.getInstance().getAlarm(daily.getId()).getEnabled());
		// A daily alarm stays enabled and is next due 24 hours after this ring.
		assertScheduled(daily, ringTime + 24 * HOUR);
	}

	@Test
	public void stoppingOneOfTwoAlarmsForTheSameMinuteDisablesBoth() throws Exception {
		Music song = playableSong();
		Alarm first = addAlarm(8, "", song);
		Alarm second = addAlarm(8, "", song);
		ring(second);

		find(ringingScreen(), BlingBlingTextView.class).performClick();

		assertFalse(LocalAlarmManager.getInstance().getAlarm(first.getId()).getEnabled());
		assertFalse(LocalAlarmManager.getInstance().getAlarm(second.getId()).getEnabled());
		// Both alarms are disabled and nothing else exists, so AlarmManager holds nothing.
		assertTrue(alarmManager.getScheduledAlarms().isEmpty());
	}

	@Test
	public void napSetsTheAlarmAgainAfterTheNapDelayAndItRingsAgain() throws Exception {
		Alarm alarm = addAlarm(8, "", playableSong());
		ring(alarm);

		long before = System.currentTimeMillis();
		// The first view of exactly this TextView class in the ringing screen is the nap control.
		find(ringingScreen(), com.obvolia.musicalarm.ui.TextView.class).performClick();
		long after = System.currentTimeMillis();

		assertFalse(player().isPlaying());
		assertTrue(LocalAlarmManager.getInstance().getAlarm(alarm.getId()).getEnabled());
		ShadowAlarmManager.ScheduledAlarm nap = alarmManager.peekNextScheduledAlarm();
		assertEquals(1, alarmManager.getScheduledAlarms().size());
		assertEquals(alarm, shadowOf(nap.operation).getSavedIntent().getSerializableExtra("ALARM"));
		// The nap trigger is NAP_DELAY after the click, so it lies between before and after plus
		// that delay.
		assertTrue(nap.getTriggerAtMs() >= before + Utils.NAP_DELAY && nap.getTriggerAtMs() <= after + Utils.NAP_DELAY);
		// The first ringing activity is destroyed so that deliver builds a fresh one for the nap.
		ringing.pause().stop().destroy();

		deliver(nap);

		assertTrue(player().isPlaying());
	}

	@Test
	public void phoneCallPausesTheMusicWhichResumesAfter() throws Exception {
		ring(addAlarm(8, "", playableSong()));
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		// An incoming call pauses the player rather than stopping it.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertFalse(player().isPlaying());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertTrue(player().isPlaying());
	}

	// --- the host's part and the user's gestures

	/**
	 * Creates the alarm and its musics through the app's local creation policy, with the host's
	 * clock set (through its time zone) to just before 08:00; AlarmService registers it in
	 * AlarmManager.
	 */
	private Alarm addAlarm(int hour, String days, Music... musics) {
		// 8 * HOUR - 3000 is 07:59:57 local time.
		if (!clockSet) {
			setLocalTime(8 * HOUR - 3000);
			clockSet = true;
		}
		Alarm alarm = new Alarm().setHour((byte) hour).setMinute((byte) 0).setRepeatDaysOfWeek(days);
		// createAlarm must return 0; the third argument is passed as null.
		assertEquals(0, new LocalAlarmCreationPolicy().createAlarm(alarm, Arrays.asList(musics), null));
		return alarm;
	}

	/** Waits for the alarm's time, then AlarmManager delivers its intent; returns the alarm's time. */
	private long ring(Alarm alarm) throws Exception {
		ShadowAlarmManager.ScheduledAlarm scheduled = assertScheduled(alarm, Utils.getAlarmDelayMillis(alarm));
		// Alarms at 08:00 fall under three seconds after the clock was set; a negative wait means
		// the time has already passed.
		long wait = scheduled.getTriggerAtMs() - System.currentTimeMillis();
		assertTrue("the alarm is due within three seconds", wait < 3000);
		if (wait > 0) {
			Thread.sleep(wait);
		}
		deliver(scheduled);
		return scheduled.getTriggerAtMs();
	}

	/** AlarmManager sends the alarm's PendingIntent; Android starts the activity it asks for. */
	private void deliver(ShadowAlarmManager.ScheduledAlarm scheduled) {
		alarmManager.fireAlarm(scheduled);
		ShadowLooper.idleMainLooper();
		// getNextStartedActivity takes the intent the fired PendingIntent started.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmPlayerActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs the activity through creation, start and resume.
		ringing = Robolectric.buildActivity(AlarmPlayerActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Checks that the alarm is AlarmManager's only one, a wakeup on wall-clock time at the given
	 * moment, with the alarm itself in the intent's ALARM extra.
	 */
	private ShadowAlarmManager.ScheduledAlarm assertScheduled(Alarm alarm, long time) {
		ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.peekNextScheduledAlarm();
		assertEquals(1, alarmManager.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, scheduled.getType());
		assertEquals(time, scheduled.getTriggerAtMs());
		assertEquals(alarm, shadowOf(scheduled.operation).getSavedIntent().getSerializableExtra("ALARM"));
		return scheduled;
	}

	/** The host's time zone is chosen so that the local time now is the given time of day. */
	private static void setLocalTime(long timeOfDay) {
		long day = 24 * HOUR;
		// The offset is brought into the range from minus twelve to just under plus twelve hours,
		// so now plus offset gives the wanted time of day. With 15:00 UTC now and 07:59:57 wanted,
		// -07:00:03 plus 12 h is 04:59:57, unchanged by floorMod, then minus 12 h gives -07:00:03.
		// Twelve hours in milliseconds fits in an int.
		long offset = Math.floorMod(timeOfDay - System.currentTimeMillis() + day / 2, day) - day / 2;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "host"));
	}

	private static void swipe(View view, int distance) {
		long t = SystemClock.uptimeMillis();
		int y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		// One move halfway, then the release at the full distance.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20 + distance / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 20 + distance, y, 0));
	}

	private View ringingScreen() {
		// The ringing layout sits in its own window, so every root view is searched.
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (view instanceof AlarmPlayerLayout) {
				return view;
			}
		}
		return null;
	}

	// --- music and the player

	private static Music music(int type, String name, String file, String url) {
		// The path is the music root plus file, so an empty file name leaves just the directory.
		// Name doubles as the music id, and the key is name, underscore, type.
		Music music = new Music().setType(type).setName(name).setUrl(url)
				.setPath(Configuration.getMusicRootDir() + file).setMusicId(name);
		return music.setMusicIdAndType(name + "_" + type);
	}

	private static Music playableSong() {
		Music song = music(Music.TYPE_REMOTE, "Song", "", "http://api.wakeup.example/files/song.mp3");
		playable(DataSource.toDataSource(song.getUrl()));
		return song;
	}

	private static void playable(DataSource source) {
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
	}

	/** The bundled default.mp3, as the player sees it through the package's file descriptor. */
	private DataSource defaultMusic() throws IOException {
		// The first 64 bytes of the bundled asset form the key bytesAt also builds.
		byte[] head = new byte[64];
		try (InputStream in = app.getAssets().open("default.mp3")) {
			assertEquals(head.length, in.read(head));
		}
		// The key must match bytesAt's form, "bytes " then lowercase hex.
		return DataSource.toDataSource("bytes " + hex(head));
	}

	private static String bytesAt(FileDescriptor fd, long offset) {
		ByteBuffer head = ByteBuffer.allocate(64);
		try {
			// A positional read at the player's offset, not at the descriptor's current position.
			new FileInputStream(fd).getChannel().read(head, offset);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return "bytes " + hex(head.array());
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Two lowercase hex digits per byte; masking with 0xff stops sign extension, so byte
			// -1 gives "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private MediaPlayer player() {
		// The newest player is the one the ringing screen uses now.
		return players.get(players.size() - 1);
	}

	private void songEnds() {
		ShadowLooper.idleMainLooper(SONG_MS, TimeUnit.MILLISECONDS);
	}

	private void assertPlaying(DataSource source, String songName) {
		assertEquals(source, shadowOf(player()).getDataSource());
		assertTrue(player().isPlaying());
		assertEquals(songName, find(ringingScreen(), MarqueeTextView.class).getText().toString());
	}

	private void waitUntilVibrating() throws InterruptedException {
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibration may start after the activity settles, so it is polled for up to a second in 10
		// ms steps.
		for (int i = 0; i < 100 && !shadowOf(vibrator).isVibrating(); i++) {
			Thread.sleep(10);
		}
		assertTrue(shadowOf(vibrator).isVibrating());
		// Each vibration is expected to last 350 ms.
		assertEquals(350, shadowOf(vibrator).getMilliseconds());
	}

	/**
	 * Matches the exact class only, never a subclass, in breadth-first order from the root.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		for (View view : children(root)) {
			if (view.getClass() == type) {
				return type.cast(view);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static List<View> children(View root) {
		List<View> views = new ArrayList<View>();
		views.add(root);
		// The list grows while it is walked, which visits the tree breadth first.
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) views.get(i);
				for (int j = 0; j < group.getChildCount(); j++) {
					views.add(group.getChildAt(j));
				}
			}
		}
		return views;
	}
}
