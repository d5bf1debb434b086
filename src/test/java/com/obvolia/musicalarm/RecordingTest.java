package com.obvolia.musicalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obvolia.musicalarm.activity.RecordingActivity;
import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.ui.TextView;
import com.obvolia.musicalarm.ui.TimeView;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.ui.layout.BackgroundLayout;
import com.obvolia.musicalarm.ui.layout.MainLayout;
import com.obvolia.musicalarm.ui.layout.RecordLayout;
import com.obvolia.musicalarm.utils.Configuration;
import com.obvolia.musicalarm.utils.Utils;
import com.samsung.sample.lame4android.LameActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Record a ringtone from the record button of alarm creation, then play, delete or save it. */
public class RecordingTest extends AppTest {

	private static final int RATE = LameActivity.SAMPLE_RATE;
	/** MPEG-2 layer III bit rates (kbit/s) by the header's index. */
	private static final int[] KBPS = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
	/** LAME's start delay and end padding: at most this many samples more than were recorded. */
	private static final int CODEC_EXTRA = 4 * 576;

	/** Samples the microphone has given so far, and reads the app has asked it for. */
	private final AtomicInteger spoken = new AtomicInteger();
	private final AtomicInteger asked = new AtomicInteger();
	private MainLayout main;
	private RecordingActivity recording;
	private RecordLayout layout;

	@Before
	public void microphone() {
		// The host's microphone, a 440 Hz tone: a blocking read returns once the samples asked
		// for have been heard, in real time.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				asked.incrementAndGet();
				try {
					Thread.sleep(size * 1000L / RATE);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < size; i++) {
					buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (spoken.get() + i) / RATE));
				}
				spoken.addAndGet(size);
				return size;
			}
		});
		for (File f : new File(Configuration.getMusicRootDir()).listFiles()) {
			f.delete();
		}
	}

	@Test
	public void recordThenStopMakesMp3AndRemovesRawFile() throws Exception {
		openRecording();
		record(600);
		File mp3 = stop();
		assertHolds(mp3, spoken.get());
		assertEquals(View.VISIBLE, view("mPlayRecordView").getVisibility());
		assertEquals(View.VISIBLE, view("mSaveRecordView").getVisibility());
		assertEquals(View.VISIBLE, view("mDeleteRecordView").getVisibility());
	}

	@Test
	public void pausedSpanIsLeftOut() throws Exception {
		openRecording();
		record(500);
		// The pause falls in the read the app has just begun, which it drops; the resume falls
		// in one that it keeps.
		int heard = nextRead();
		tapCircle();
		waitFor(() -> status().equals(Utils.getResourceString(R.string.resume_recording)));
		run(800);
		int resumed = nextRead();
		tapCircle();
		waitFor(() -> status().equals(Utils.getResourceString(R.string.pause_recording)));
		run(500);
		File mp3 = stop();
		assertHolds(mp3, heard + spoken.get() - resumed);
	}

	@Test
	public void deleteRemovesMp3AndNextRecordingAfterPausedStopKeepsItsSamples() throws Exception {
		openRecording();
		record(300);
		int heard = nextRead();
		tapCircle();
		waitFor(() -> status().equals(Utils.getResourceString(R.string.resume_recording)));
		File first = stop();
		assertHolds(first, heard);
		long firstLength = first.length();
		view("mDeleteRecordView").performClick();
		assertFalse(first.exists());
		assertEquals(Utils.getResourceString(R.string.record_has_been_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(Utils.getResourceString(R.string.start_recording), status());
		assertEquals(View.INVISIBLE, view("mPlayRecordView").getVisibility());

		spoken.set(0);
		record(800);
		File second = stop();
		assertHolds(second, spoken.get());
		assertTrue(second.length() > firstLength);
	}

	@Test
	public void playRunsTheMp3ToItsEnd() throws Exception {
		openRecording();
		record(1200);
		File mp3 = stop();
		String recorded = this.<TimeView>view("mTimeView").getTimeText();
		// The host's decoder reports the MP3's length from its frames.
		int ms = samplesIn(mp3) * 1000 / RATE;
		DataSource source = DataSource.toDataSource(mp3.getAbsolutePath());
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(ms, 0));

		TextView play = view("mPlayRecordView");
		play.performClick();
		ShadowMediaPlayer player = shadowOf(this.<MediaPlayer>field("mMediaPlayer"));
		assertEquals(source, player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(Utils.getResourceString(R.string.stop_playing_record), play.getText());

		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());
		assertEquals(Utils.getResourceString(R.string.play_record), play.getText());
		assertEquals(recorded, this.<TimeView>view("mTimeView").getTimeText());
	}

	@Test
	public void savedRecordingBecomesTheAlarmsMusic() throws Exception {
		openRecording();
		record(500);
		File mp3 = stop();
		view("mSaveRecordView").performClick();
		List<Music> buffer = AlarmApplication.getInstance().getMusicBuffer();
		assertEquals(1, buffer.size());
		assertEquals(Music.TYPE_RECORD, buffer.get(0).getType());
		assertEquals(mp3.getAbsolutePath(), buffer.get(0).getPath());
		assertEquals(Utils.getResourceString(R.string.record_has_been_saved), ShadowToast.getTextOfLatestToast());

		// Back to the alarm being made, which confirms with the tick at the top right.
		view("mBackTextView").performClick();
		assertTrue(recording.isFinishing());
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				shadowOf(recording).getResultCode(), null);
		int cross = (int) ((int) (UiConfiguration.SCREEN_WIDTH * 0.0537) * 1.5);
		tap(main.mDecisionView, UiConfiguration.SCREEN_WIDTH - cross - 1, cross + 1);

		List<Alarm> alarms = LocalAlarmManager.getInstance().getAlarms();
		assertEquals(1, alarms.size());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				activity.getDatabasePath("music.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select type, path, id_and_type from music_info", null);
		assertTrue(c.moveToFirst());
		assertEquals(Music.TYPE_RECORD, c.getInt(0));
		assertEquals(mp3.getAbsolutePath(), c.getString(1));
		assertEquals(c.getString(2) + ";", alarms.get(0).getMusic());
		assertFalse(c.moveToNext());
		c.close();
		db.close();
		assertTrue(mp3.exists());
	}

	/** From the main screen: add an alarm, then its record button opens RecordingActivity. */
	private void openRecording() throws Exception {
		launch();
		activity.onGuideLayoutExit();
		main = ((BackgroundLayout) content()).mMainLayout;
		tap(main.mAddAlarmView, 10, 10);
		waitFor(() -> main.mAlarmSettingLayout.getVisibility() == View.VISIBLE);
		main.mAddAlarmGuideLayout.getChildAt(1).performClick(); // closes the first-use guide
		main.mAlarmSettingLayout.getChildAt(2).performClick();

		Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(RecordingActivity.class.getName(), intent.getComponent().getClassName());
		recording = Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();
		layout = (RecordLayout) ((ViewGroup) recording.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Taps the circle to start recording and lets the microphone speak for ms. */
	private void record(long ms) throws Exception {
		tapCircle();
		waitFor(() -> view("mStopRecordView").getVisibility() == View.VISIBLE);
		run(ms);
	}

	/** Waits until the app asks the microphone for its next read; gives the samples heard before it. */
	private int nextRead() throws InterruptedException {
		int before = asked.get();
		waitFor(() -> asked.get() > before);
		return spoken.get();
	}

	/** Lets ms pass with the main looper running, as on a device. */
	private static void run(long ms) throws InterruptedException {
		long end = System.nanoTime() + ms * 1000000;
		while (System.nanoTime() < end) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Taps stop and waits for the MP3, the only file left: the raw file is removed. */
	private File stop() throws Exception {
		view("mStopRecordView").performClick();
		waitFor(() -> view("mPlayRecordView").getVisibility() == View.VISIBLE);
		String[] files = new File(Configuration.getMusicRootDir()).list();
		assertEquals(1, files.length);
		assertTrue(files[0].matches("Record\\d{14}\\.mp3"));
		return new File(Configuration.getMusicRootDir(), files[0]);
	}

	/** The circle (start, pause, resume) is the square above the screen centre, R wide. */
	private void tapCircle() {
		tap(layout, UiConfiguration.SCREEN_CENTER_X, UiConfiguration.SCREEN_CENTER_Y - UiConfiguration.MAIN_CLOCK_CIRCLE_RADIUS / 2);
	}

	private static void tap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	private String status() {
		return this.<TextView>view("mStatusTextView").getText();
	}

	/** The recording threads post their results to the main looper; runs it until cond holds. */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(cond.getAsBoolean());
	}

	/** The MP3 holds the samples spoken, plus at most the codec's delay and padding. */
	private static void assertHolds(File mp3, int samples) throws Exception {
		int extra = samplesIn(mp3) - samples;
		assertTrue("MP3 holds " + extra + " samples more than recorded", extra >= 0 && extra < CODEC_EXTRA);
	}

	/**
	 * Reads the MP3 back: LAME's Info tag in the first frame, then frames that each begin with the
	 * 0xFFE sync bits, MPEG-2 layer III at 16 kHz, up to the file's end. Returns the samples of the
	 * audio frames (576 each).
	 */
	private static int samplesIn(File mp3) throws Exception {
		byte[] data = Files.readAllBytes(mp3.toPath());
		assertEquals("Info", new String(data, 4 + 9, 4, "US-ASCII"));
		int frames = 0;
		int at = 0;
		while (at < data.length) {
			int header = ByteBuffer.wrap(data, at, 4).getInt();
			assertEquals(0xFFE, header >>> 20 & 0xFFE);
			assertEquals(2, header >>> 19 & 3);
			assertEquals(1, header >>> 17 & 3);
			assertEquals(2, header >>> 10 & 3);
			at += 72 * KBPS[header >>> 12 & 15] * 1000 / RATE + (header >>> 9 & 1);
			frames++;
		}
		assertEquals(data.length, at);
		return (frames - 1) * 576;
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) throws Exception {
		Field f = RecordLayout.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(layout);
	}

	private <T extends View> T view(String name) {
		try {
			return field(name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
