/*
 * Tests the path that sends an alarm with its recordings to a bound user.
 * SharedAlarmCreationPolicy uploads each recording, gets a music id for it, writes the alarm's
 * music list and reports a result code to a Handler, all against an AlarmServer started in setUp
 * and stopped after each test. setUp copies the bundled mp3 into the music folder as the recording
 * and builds the alarm; the tests that share first sign in two accounts and bind them. Results
 * arrive later through the Handler, so its codes are collected and awaitCode() pumps the main
 * looper until one appears. Other tests check QiniuUploader, RESTClient and the local creation
 * policy on their own.
 */
package com.obvolia.musicalarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvolia.musicalarm.creationpolicy.LocalAlarmCreationPolicy;
import com.obvolia.musicalarm.creationpolicy.SharedAlarmCreationPolicy;
import com.obvolia.musicalarm.file.QiniuUploader;
import com.obvolia.musicalarm.rest.RESTClient;
import com.obvolia.musicalarm.user.User;
import com.obvolia.musicalarm.user.UserManager;
import com.obvolia.musicalarm.utils.Configuration;
import com.obvolia.musicalarm.utils.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import standin.AlarmServer;

/** An alarm with a recording shared with the bound user through SharedAlarmCreationPolicy. */
public class SharingTest extends AppTest {

	/**
	 * A relative path, so the tests must run with the module folder as the working directory.
	 */
	private static final File SONG = new File("src/main/assets/default.mp3");

	private AlarmServer server;
	/**
	 * Result codes in arrival order. handleMessage runs on the main looper, so entries appear only
	 * when that looper is idled.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			codes.add(msg.what);
		}
	};
	private File recordingFile;
	private Music recording;
	private Alarm alarm;

	@Before
	public void setUp() throws Exception {
		// A new server for each test, so sessions and upload tokens from earlier tests are gone.
		server = AlarmServer.start(AlarmServer.PORT, null);
		recordingFile = new File(Configuration.getMusicRootDir(), "recording.mp3");
		// REPLACE_EXISTING is needed because a failed share leaves the file behind, and a leftover
		// copy would make the next copy fail.
		Files.copy(SONG.toPath(), recordingFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		recording = new Music().setType(Music.TYPE_RECORD).setPath(recordingFile.getPath()).setName("recording");
		alarm = new Alarm().setDescription("get up").setHour((byte) 7).setMinute((byte) 30);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private User signInBound() {
		// Binds the first account with a bind code issued to the second, then makes the bound user
		// current; shareRefusedWithoutUser shows the policy needs a current user.
		User user = AccountTest.signIn("1001", "alice");
		User friend = AccountTest.signIn("1002", "bob");
		user = RESTClient.bindUser(user, RESTClient.getBindCode(friend.getLocalToken(), friend.getDevice()));
		UserManager.getInstance().setUser(user);
		return user;
	}

	private List<Music> musics() {
		// A local song that already has an id, so it needs no upload and enters the music list as
		// "5_1".
		Music song = new Music().setMusicId("5").setMusicIdAndType("5_1").setType(Music.TYPE_LOCAL);
		return Arrays.asList(song, recording);
	}

	private void awaitCode() throws InterruptedException {
		// Polls for up to 10 s, idling the main looper each round so messages posted to the
		// Handler are delivered. On timeout it returns with codes still empty and leaves the
		// failure to the assertions.
		long deadline = System.currentTimeMillis() + 10000;
		while (codes.isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void shareWithRecordingsUploadsRegistersAndSends() throws Exception {
		User user = signInBound();
		File secondFile = new File(Configuration.getMusicRootDir(), "recording2.mp3");
		// The song's first 4096 bytes, padded with zeros if the file is shorter, so the two
		// recordings differ and their server copies can be told apart.
		byte[] secondBytes = Arrays.copyOf(Files.readAllBytes(SONG.toPath()), 4096);
		Files.write(secondFile.toPath(), secondBytes);
		Music second = new Music().setType(Music.TYPE_RECORD).setPath(secondFile.getPath()).setName("recording 2");
		List<Music> musics = new ArrayList<Music>(musics());
		musics.add(second);
		// A return of 0 only means the share was started; the outcome comes later through the
		// Handler.
		assertEquals(0, new SharedAlarmCreationPolicy().createAlarm(alarm, musics, handler));
		awaitCode();

		// Exactly one code, 0, for the whole share, not one for each recording.
		assertEquals(Arrays.asList(0), codes);
		// Each upload key lies under song/<local user id>/, and the two keys must differ.
		assertTrue(recording.getUrl().startsWith("song/" + user.getLocalId() + "/"));
		assertTrue(second.getUrl().startsWith("song/" + user.getLocalId() + "/"));
		assertFalse(recording.getUrl().equals(second.getUrl()));
		assertArrayEquals(Files.readAllBytes(SONG.toPath()), served(recording));
		assertArrayEquals(secondBytes, served(second));
		// Each entry is an idAndType ended by ";": the local song first, then each recording as
		// its new id followed by _4.
		assertEquals("5_1;" + recording.getMusicId() + "_4;" + second.getMusicId() + "_4;", alarm.getMusic());
		// The uploaded files are deleted locally once the share succeeds.
		assertFalse(recordingFile.exists());
		assertFalse(secondFile.exists());
	}

	@Test
	public void recordNameAndDescriptionReachTheServerWhole() throws Exception {
		User user = signInBound();
		RESTClient.getRecordMusicId(user.getLocalToken(), user.getDevice(), "song/1/a.mp3", "rock & roll", "wake up");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RESTClient");
		// The last RESTClient log line must hold the name and description as JSON fields, with the
		// "&" in the name intact.
		assertTrue(logs.get(logs.size() - 1).msg.contains("\"name\":\"rock & roll\",\"description\":\"wake up\""));
	}

	private static byte[] served(Music upload) throws Exception {
		// Downloads what the server stored under the upload's key.
		return new URL("http://api.alarmservice.example:48080/files/" + upload.getUrl()).openStream().readAllBytes();
	}

	@Test
	public void shareRefusedWithoutUser() throws Exception {
		// Without a current user the policy returns -1 at once, posts no code and leaves the
		// recording file in place.
		assertEquals(-1, new SharedAlarmCreationPolicy().createAlarm(alarm, musics(), handler));
		ShadowLooper.idleMainLooper();
		assertTrue(codes.isEmpty());
		assertTrue(recordingFile.exists());
	}

	@Test
	public void failedUploadGivesMinusOne() throws Exception {
		signInBound();
		// A restarted server has forgotten the session, so it gives no upload token and refuses the upload.
		server.stop();
		server = AlarmServer.start(AlarmServer.PORT, null);
		// Only the code sent to the Handler is checked here, not the return value.
		new SharedAlarmCreationPolicy().createAlarm(alarm, musics(), handler);
		awaitCode();

		// The failure arrives through the Handler as -1, and the recording file is kept.
		assertEquals(Arrays.asList(-1), codes);
		assertTrue(recordingFile.exists());
	}

	@Test
	public void qiniuUploaderUploadsWithAnIssuedTokenOnly() throws Exception {
		User user = signInBound();
		String token = RESTClient.getUploadToken(user.getLocalToken(), user.getDevice());
		// A token the server issued to the signed-in session lets the upload through with 0 and
		// stores the bytes under the key; a token it never issued gives -1.
		assertEquals(0, new QiniuUploader(token, "song/up.mp3", recordingFile.getPath()).upload());
		assertArrayEquals(Files.readAllBytes(SONG.toPath()),
				new URL("http://api.alarmservice.example:48080/files/song/up.mp3").openStream().readAllBytes());
		assertEquals(-1, new QiniuUploader("unknown", "song/no.mp3", recordingFile.getPath()).upload());
	}

	@Test
	public void qiniuUploaderWaitsForItsResultThroughAWakeup() throws Exception {
		// upload() runs on its own thread so that the test thread can watch it and the helper
		// thread it starts.
		FutureTask<Integer> upload = new FutureTask<Integer>(
				() -> new QiniuUploader("unknown", "song/no.mp3", recordingFile.getPath()).upload());
		Thread caller = new Thread(upload);
		caller.start();
		// A wakeup that wait() may have without a notify, while the uploader still pauses before uploading.
		Thread worker = null;
		// Waits until the helper, found as an inner class of QiniuUploader by class name, is in a
		// timed sleep and the caller is parked in wait(), so no result exists yet.
		while (worker == null || worker.getState() != Thread.State.TIMED_WAITING || caller.getState() != Thread.State.WAITING) {
			Thread.sleep(1);
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getName().startsWith(QiniuUploader.class.getName() + "$")) {
					worker = t;
				}
			}
		}
		// The helper holds the lock object the caller waits on; reading it by reflection lets the
		// test notify that lock.
		Field lock = worker.getClass().getDeclaredField("val$obj");
		lock.setAccessible(true);
		Object obj = lock.get(worker);
		synchronized (obj) {
			obj.notify();
		}
		// A notify that comes before any result must not end the wait early; upload() must still
		// return the real -1 for the unknown token within 10 s.
		assertEquals(-1, (int) upload.get(10, TimeUnit.SECONDS));
	}

	@Test
	public void localPolicyStoresTheAlarmWithItsMusicsAndSetsIt() throws Exception {
		launch();
		// The local policy returns 0 at once, stores the alarm with its music list, registers the
		// recording with MusicManager under its idAndType and schedules the alarm.
		assertEquals(0, new LocalAlarmCreationPolicy().createAlarm(alarm, Arrays.asList(recording), handler));
		Alarm stored = LocalAlarmManager.getInstance().getAlarms().get(0);
		assertEquals(recording.getMusicIdAndType() + ";", stored.getMusic());
		assertEquals(recordingFile.getPath(), MusicManager.getInstance().getMusicByIdAndType(recording.getMusicIdAndType()).getPath());
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertEquals(Utils.getAlarmDelayMillis(stored), shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime);
	}
}
