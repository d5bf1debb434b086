/*
 * Each test launches the app, builds an intent carrying the push service's received-message
 * action, a content type and JSON extras, and broadcasts it under the push message permission. It
 * then checks what the handling left behind: stored alarms, AlarmManager's next alarm, the stored
 * user, downloaded files and the latest toast. Before each test, startServer copies a bundled song
 * and image into a fresh temporary directory and starts AlarmServer on it; after each test,
 * stopServer ends it. signedInUser puts a user into UserManager before the pushes that change the
 * binding.
 */
package com.obvolia.musicalarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.obvolia.musicalarm.db.UserDatabaseOperator;
import com.obvolia.musicalarm.user.User;
import com.obvolia.musicalarm.user.UserManager;
import com.obvolia.musicalarm.utils.Configuration;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AlarmServer;

/** The push service's custom messages, sent as its broadcast, reach MessageHandler through MessageReceiver. */
public class PushMessageTest extends AppTest {

	/**
	 * Prefix of every file URL put in a pushed message; the download assertions expect default.mp3
	 * and friend.png under it, the two names startServer copies into its directory.
	 */
	private static final String FILES = "http://api.alarmservice.example:48080/files/";
	/**
	 * Paths relative to the working directory, so the tests read the app's own sources and
	 * resources.
	 */
	private static final File SONG = new File("src/main/assets/default.mp3");
	private static final File IMAGE = new File("src/main/res/drawable/add_alarm.png");

	private AlarmServer server;

	@Before
	public void startServer() throws Exception {
		// A new temporary directory for each test, so files copied by one test never meet
		// another's.
		File dir = Files.createTempDirectory("files").toFile();
		Files.copy(SONG.toPath(), new File(dir, "default.mp3").toPath());
		Files.copy(IMAGE.toPath(), new File(dir, "friend.png").toPath());
		server = AlarmServer.start(AlarmServer.PORT, dir);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The extras travel as one JSON string. Idling the main looper runs the work the receiver
	 * posted to the main thread before the caller's assertions.
	 */
	private void push(String type, JSONObject extras) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.putExtra(JPushInterface.EXTRA_TITLE, "title");
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, "message " + type);
		intent.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, type);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extras.toString());
		// Only receivers that hold this permission get the broadcast.
		RuntimeEnvironment.getApplication().sendBroadcast(intent, Manifest.permission.JPUSH_MESSAGE);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The token expires an hour from now. A bindUserId of 0 is read as unbound, as the type 7 test
	 * shows; me.png is never served, and the type 6 test only checks that its URL stays.
	 */
	private static User signedInUser(int bindUserId) {
		User user = new User().setLocalId(1).setLocalToken("token").setProfileImageUrl(FILES + "me.png")
				.setExpiredTime(System.currentTimeMillis() + 3600000).setBindUserId(bindUserId);
		UserManager.getInstance().setUser(user);
		return user;
	}

	/**
	 * One entry of an alarm's rings list; its id and the numeric type 1 give the music key, so "1"
	 * becomes "1_1".
	 */
	private static JSONObject ring(String id, String name, String type) throws Exception {
		return new JSONObject().put("id", id).put("source", FILES + "default.mp3").put("name", name)
				.put("singerName", "Friend").put("type", type);
	}

	@Test
	public void type5StoresTheAlarmWithItsMusicsAndSetsIt() throws Exception {
		launch();
		// Both entries share the same source, so both downloads must equal the bundled song.
		JSONArray rings = new JSONArray().put(ring("1", "Morning", "song")).put(ring("2", "Hello", "2005"));
		// The rings list is nested as a string inside the alarm, and the alarm as a string inside
		// the extras. The clock's last four digits are what the scheduled 07:30 is checked
		// against.
		JSONObject alarm = new JSONObject().put("summary", "from a friend").put("clock", "202501010730")
				.put("period", "").put("rings", rings.toString());
		push("5", new JSONObject().put("alarms", alarm.toString()));

		List<Alarm> alarms = LocalAlarmManager.getInstance().getAlarms();
		assertEquals(1, alarms.size());
		assertEquals("from a friend", alarms.get(0).getDescription());
		// A shared recording is kept as a local song.
		assertEquals("1_1;2_1;", alarms.get(0).getMusic());

		ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(scheduled.triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));

		byte[] song = Files.readAllBytes(SONG.toPath());
		// Downloads finish after the broadcast is handled, so each file is polled for up to ten
		// seconds before its bytes are compared.
		for (String idAndType : new String[] { "1_1", "2_1" }) {
			File file = new File(MusicManager.getInstance().getMusicByIdAndType(idAndType).getPath());
			long deadline = System.currentTimeMillis() + 10000;
			while (!file.exists() && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
			assertArrayEquals(song, Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void type6StoresTheBindingAndFetchesTheFriendsImage() throws Exception {
		launch();
		signedInUser(0);
		// Removing any earlier image means the byte comparison below proves a fresh download.
		new File(Configuration.BINDED_USER_PROFILE_IMAGE_PATH).delete();
		JSONObject friend = new JSONObject().put("id", 2).put("name", "friend").put("phone", "")
				.put("nickName", "Friend").put("profileImageUrl", FILES + "friend.png");
		push("6", new JSONObject().put("user", friend.toString()));

		assertTrue(UserManager.getInstance().isBinded());
		User stored = UserDatabaseOperator.getInstance().getUsers().get(0);
		assertEquals(2, stored.getBindUserId());
		assertEquals("Friend", stored.getBindUserNickName());
		assertEquals(FILES + "friend.png", stored.getBindProfileImageUrl());
		assertEquals(FILES + "me.png", stored.getProfileImageUrl());
		assertArrayEquals(Files.readAllBytes(IMAGE.toPath()),
				Files.readAllBytes(new File(Configuration.BINDED_USER_PROFILE_IMAGE_PATH).toPath()));
		// The toast shows the pushed message text, "message " plus the type.
		assertEquals("message 6", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void type7ClearsTheBinding() throws Exception {
		launch();
		signedInUser(2);
		push("7", new JSONObject());

		assertFalse(UserManager.getInstance().isBinded());
		assertEquals(0, UserDatabaseOperator.getInstance().getUsers().get(0).getBindUserId());
		assertEquals("message 7", ShadowToast.getTextOfLatestToast());
	}
}
