package com.obvolia.musicalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvolia.musicalarm.activity.MusicAlbumActivity;
import com.obvolia.musicalarm.file.FileManager;
import com.obvolia.musicalarm.ui.layout.BackgroundLayout;
import com.obvolia.musicalarm.ui.layout.MainLayout;
import com.obvolia.musicalarm.utils.Configuration;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.AlarmServer;

/** Helpers for the music tests: the user's touches, the album page's calls, the databases. */
abstract class MusicTestSupport extends AppTest {

	static final String SONG_URL = "http://api.alarmservice.example:48080/files/";

	protected MainLayout main;
	protected AlarmServer server;
	private Intent mAlbumIntent;

	/** The server stand-in, serving copies of the bundled default.mp3 under the given names. */
	protected void startServer(String... files) throws Exception {
		Path dir = Files.createTempDirectory("songs");
		for (String name : files) {
			Files.write(dir.resolve(name), defaultMp3());
		}
		server = AlarmServer.start(AlarmServer.PORT, dir.toFile());
	}

	/** A fresh install has no music files; the folder's path is fixed once per test JVM. */
	@Before
	public void emptyMusicFolder() {
		for (File file : new File(Configuration.getMusicRootDir()).listFiles()) {
			file.delete();
		}
	}

	/** The process ends: its download thread stops, and the server goes away. */
	@After
	public void endProcess() {
		FileManager.getInstance().disableDownload();
		if (server != null) {
			server.stop();
		}
	}

	/** Launches past the first-use guide to the main screen. */
	protected void launchToMainScreen() throws Exception {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("device-1");
		launch();
		if (!(content() instanceof BackgroundLayout)) {
			activity.onGuideLayoutExit();
		}
		main = ((BackgroundLayout) content()).mMainLayout;
		closeShowAlarmsGuide();
	}

	/** Closes the first-use guide of the main screen with alarms, if it shows. */
	protected void closeShowAlarmsGuide() {
		if (main.mShowAlarmsGuideLayout != null) {
			main.mShowAlarmsGuideLayout.getChildAt(1).performClick();
		}
	}

	static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	static void touch(View view, int action, float x, float y, long downTime) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, x, y, down);
		touch(view, MotionEvent.ACTION_UP, x, y, down);
		ShadowLooper.idleMainLooper();
	}

	/** A vertical flip on the main screen, at its left edge, away from the clock's time. */
	protected void flip(boolean up) {
		long down = SystemClock.uptimeMillis();
		float y0 = main.getHeight() / 2f;
		float dy = (up ? -1 : 1) * main.getHeight() / 8f;
		touch(main, MotionEvent.ACTION_DOWN, 5, y0, down);
		touch(main, MotionEvent.ACTION_MOVE, 5, y0 + dy, down);
		touch(main, MotionEvent.ACTION_UP, 5, y0 + dy, down);
		idle(700);
	}

	/** Flips down to the alarm list and closes its first-use guide. */
	protected void showAlarmList() {
		flip(false);
		if (main.mDeleteAlarmGuideLayout != null) {
			main.mDeleteAlarmGuideLayout.getChildAt(1).performClick();
		}
	}

	/** Taps the add tile and closes the add-alarm guide: the alarm setting screen. */
	protected void startNewAlarm() throws Exception {
		tap(main.mAddAlarmView, main.mAddAlarmView.getWidth() / 2f, main.mAddAlarmView.getHeight() / 2f);
		waitFor(() -> {
			idle(20);
			return main.mAlarmSettingLayout.getVisibility() == View.VISIBLE;
		});
		if (main.mAddAlarmGuideLayout != null) {
			main.mAddAlarmGuideLayout.getChildAt(1).performClick();
		}
	}

	/** Taps the tick of the decision bar. */
	protected void confirm() {
		View bar = main.mDecisionView;
		float margin = bar.getWidth() * 0.0537f * 1.5f;
		tap(bar, bar.getWidth() - margin - 3, margin + 3);
		idle(700);
	}

	/** The album button of the alarm setting row. */
	protected View settingAlbumButton() {
		return main.mAlarmSettingLayout.getChildAt(1);
	}

	/** The album button in the music list's title. */
	protected View listAlbumButton() {
		return main.mMusicListTitleLayout.getChildAt(1);
	}

	/** Taps an album button: the main screen goes to the background and the album activity starts. */
	protected ActivityController<MusicAlbumActivity> openAlbum(View button) {
		button.performClick();
		mAlbumIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		controller.pause().stop();
		return Robolectric.buildActivity(MusicAlbumActivity.class, mAlbumIntent).setup();
	}

	/** Closes the first-use guide of the album if it shows. */
	static void closeAlbumGuide(MusicAlbumActivity album) {
		if (album.findViewById(R.id.music_album_webview_ring) == null) {
			ViewGroup guide = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
			guide.getChildAt(1).performClick();
		}
	}

	/** The ring page's bridge object, as the page's script sees it. */
	static Object bridge(MusicAlbumActivity album) {
		WebView page = album.findViewById(R.id.music_album_webview_ring);
		return shadowOf(page).getJavascriptInterface("jsinteractive");
	}

	/** A call from the page's script to the bridge. */
	static Object call(Object bridge, String method, Object... args) throws Exception {
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length
					&& m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
				m.setAccessible(true);
				Object ret = m.invoke(bridge, args);
				ShadowLooper.idleMainLooper();
				return ret;
			}
		}
		throw new AssertionError("no bridge method " + method);
	}

	/** A song from the server stand-in, as the album page describes it. */
	static String song(int id, String name, String file) {
		return pageItem("song", id, name, file);
	}

	/** A song, radio or live item as the album page describes it. */
	static String pageItem(String type, int id, String name, String file) {
		return "{\"id\":\"" + id + "\",\"source\":\"" + SONG_URL + file + "\",\"name\":\"" + name
				+ "\",\"singerName\":\"Singer\",\"singerImage\":\"\",\"type\":\"" + type + "\"}";
	}

	/** The album's Done (shown once the page enters a subject) and the result back to the main screen. */
	protected void done(ActivityController<MusicAlbumActivity> albumController) throws Exception {
		MusicAlbumActivity album = albumController.get();
		call(bridge(album), "onEnterSubject");
		album.findViewById(R.id.music_album_done).performClick();
		assertTrue(album.isFinishing());
		albumController.pause().stop().destroy();
		controller.restart();
		shadowOf(activity).receiveResult(mAlbumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		controller.resume();
		ShadowLooper.idleMainLooper();
	}

	/** Row i of the alarm's music list as shown. */
	protected View row(int i) {
		return main.mMusicOfAlarmList.getChildAt(i);
	}

	protected TextView songView(int row) {
		return (TextView) row(row).findViewById(R.id.id_music_of_alarm_song);
	}

	/** The songs of the alarm's music list as shown. */
	protected List<String> listedSongs() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < main.mMusicOfAlarmList.getChildCount(); i++) {
			names.add(songView(i).getText().toString());
		}
		return names;
	}

	/** A point on a row's song name, in the list's coordinates. */
	protected float songX(int row) {
		return songView(row).getLeft() + 5;
	}

	protected float rowY(int row) {
		return row(row).getTop() + row(row).getHeight() / 2f;
	}

	/** Swipes the rows to the left, then taps the delete buttons that they show, all within one slide-out. */
	protected void swipeAndDelete(int... rows) {
		for (int i : rows) {
			long down = SystemClock.uptimeMillis();
			touch(main.mMusicOfAlarmList, MotionEvent.ACTION_DOWN, songX(i) + 150, rowY(i), down);
			touch(main.mMusicOfAlarmList, MotionEvent.ACTION_UP, songX(i), rowY(i), down);
			idle(500);
		}
		for (int i : rows) {
			View delete = row(i).findViewById(R.id.id_music_of_alarm_delete);
			assertEquals(View.VISIBLE, delete.getVisibility());
			long down = SystemClock.uptimeMillis();
			touch(main.mMusicOfAlarmList, MotionEvent.ACTION_DOWN, delete.getLeft() + delete.getWidth() / 2f, rowY(i), down);
			touch(main.mMusicOfAlarmList, MotionEvent.ACTION_UP, delete.getLeft() + delete.getWidth() / 2f, rowY(i), down);
		}
		idle(400);
	}

	/** Creates an alarm whose music are the given songs from the album. */
	protected void createAlarmWithSongs(String... songs) throws Exception {
		startNewAlarm();
		ActivityController<MusicAlbumActivity> album = openAlbum(settingAlbumButton());
		closeAlbumGuide(album.get());
		call(bridge(album.get()), "addSong", "[" + String.join(",", songs) + "]");
		done(album);
		confirm();
		closeShowAlarmsGuide();
	}

	/** Waits until the queued downloads are done and their files are in place; the screen has not caught up yet. */
	static void waitForDownloads(Music... musics) throws InterruptedException {
		waitFor(() -> {
			for (Music music : musics) {
				if (!new File(music.getPath()).exists()) {
					return false;
				}
			}
			try {
				return "0".equals(query("download.db", "select count(*) from download_item"));
			} catch (android.database.sqlite.SQLiteException busy) {
				return false;
			}
		});
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** One value from one of the app's databases. */
	static String query(String db, String sql, String... args) {
		File file = RuntimeEnvironment.getApplication().getDatabasePath(db);
		SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = database.rawQuery(sql, args)) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			database.close();
		}
	}

	static byte[] defaultMp3() throws Exception {
		return Files.readAllBytes(Paths.get("src/main/assets/default.mp3"));
	}
}
