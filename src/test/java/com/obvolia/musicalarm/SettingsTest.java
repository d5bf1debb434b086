/*
 * Robolectric tests of the main screen's settings panel: opening and closing it by drag or back
 * key, the sound-effect and vibrate switches and their stored values, the volume bar against the
 * music stream, sharing and feedback. Each test gets the panel's BackgroundLayout from
 * settingsPanel() and drives it with the inherited tap and drag helpers. It then checks view
 * visibility, stored settings, or side effects read from Robolectric shadows: the sound pool
 * inside OperationSoundManager, the vibrator, the alarm manager, and log lines under the ShareSDK
 * and FeedbackAgent tags. ring() joins the panel to the ringing screen by firing the scheduled
 * alarm's PendingIntent and building the activity that this starts.
 */
package com.obvolia.musicalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obvolia.musicalarm.activity.AlarmPlayerActivity;
import com.obvolia.musicalarm.ui.CumstomizedSeekBar;
import com.obvolia.musicalarm.ui.layout.BackgroundLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

public class SettingsTest extends MainScreenTest {

	/**
	 * Every logged share line must contain this link; the share test checks it against each one.
	 */
	private static final String DOWNLOAD_LINK = "http://www.alarmapp.example";

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The current STREAM_MUSIC level, in the stream's own steps from 0 to maxMusicVolume(), not in
	 * percent.
	 */
	private static int musicVolume() {
		return ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private static int maxMusicVolume() {
		return ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/** What the app's sound pool has played. */
	private static ShadowSoundPool sounds() throws Exception {
		// Reflection is needed because the pool is a private field of the singleton; renaming
		// mSoundPool makes every sound assertion throw NoSuchFieldException.
		Field pool = OperationSoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		// The shadow records which resources were played; clearPlayed() resets that record between
		// steps of a test.
		return shadowOf((SoundPool) pool.get(OperationSoundManager.getInstance()));
	}

	/** The alarm manager delivers the next alarm now (the host's part); returns the ringing screen. */
	private ActivityController<AlarmPlayerActivity> ring() throws Exception {
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Sends the earliest scheduled alarm's PendingIntent directly, as the system would at
		// trigger time; with no alarm scheduled, getNextScheduledAlarm() is null and this throws
		// NullPointerException.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		// Runs what send() queued on the main looper, so the app has started the ringing activity
		// before the intent is looked up.
		ShadowLooper.idleMainLooper();
		// getNextStartedActivity() removes the intent it returns, so each ring() needs a new start
		// to find.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// setup() takes the activity through create, start and resume, as a real launch would.
		return Robolectric.buildActivity(AlarmPlayerActivity.class, started).setup();
	}

	/** How long the phone was last told to vibrate (0: never), after waiting up to the given ms. */
	private static long vibration(int waitMillis) throws InterruptedException {
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		// Polls in 50 ms steps and stops early once any duration is recorded; for example,
		// waitMillis 200 allows at most 4 sleeps.
		for (int i = 0; i < waitMillis / 50 && shadowOf(vibrator).getMilliseconds() == 0; i++) {
			Thread.sleep(50);
		}
		return shadowOf(vibrator).getMilliseconds();
	}

	/** The messages the ShareSDK stand-in logged for each share. */
	private static List<String> shares() {
		List<String> shares = new ArrayList<String>();
		// Keeps only lines starting with "share ", the prefix Platform.share() logs, so lines such
		// as initSDK under the same tag are left out.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareSDK")) {
			if (item.msg.startsWith("share ")) {
				shares.add(item.msg);
			}
		}
		return shares;
	}

	private static CumstomizedSeekBar volumeBar(BackgroundLayout screen) {
		ViewGroup panel = screen.mConfigurationLayout;
		// Precondition: the panel has a CumstomizedSeekBar as a direct child. The loop has no end
		// test, and the first such child found is returned.
		for (int i = 0; ; i++) {
			if (panel.getChildAt(i) instanceof CumstomizedSeekBar) {
				return (CumstomizedSeekBar) panel.getChildAt(i);
			}
		}
	}

	/** Presses the middle of the volume bar and slides to the given x inside it (may be outside). */
	private void slideVolume(View bar, int x) {
		int[] at = new int[2];
		// These are window coordinates of the bar's top-left corner, so x is taken from the bar's
		// left edge.
		bar.getLocationInWindow(at);
		int y = at[1] + bar.getHeight() / 2;
		// The drag starts at the bar's centre, on the knob's row, and ends at x from the left
		// edge. For example, a bar at 10 that is 300 wide with x = -5 ends at 5, just left of the
		// bar.
		drag(at[0] + bar.getWidth() / 2, y, at[0] + x, y);
	}

	@Test
	public void dragLeftOpensThePanelAndALongEnoughDragRightClosesIt() throws Exception {
		BackgroundLayout screen = settingsPanel();
		assertEquals(View.VISIBLE, screen.mConfigurationLayout.getVisibility());
		assertEquals(View.INVISIBLE, screen.mMainLayout.getVisibility());

		// Past the 50 px slop but less than one and a half icon widths (1.5 * 41 px): it stays.
		drag(40, 20, 140, 20);
		assertEquals(View.VISIBLE, screen.mConfigurationLayout.getVisibility());

		// A 160 px drag, 60 px more than the one that left the panel open, must close it and bring
		// the main layout back.
		drag(40, 20, 200, 20);
		assertEquals(View.INVISIBLE, screen.mConfigurationLayout.getVisibility());
		assertEquals(View.VISIBLE, screen.mMainLayout.getVisibility());
	}

	@Test
	public void backClosesThePanel() throws Exception {
		BackgroundLayout screen = settingsPanel();
		// Down and up together make one full back press; the assertions require it to close the
		// panel instead of finishing the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		assertEquals(View.INVISIBLE, screen.mConfigurationLayout.getVisibility());
		assertEquals(View.VISIBLE, screen.mMainLayout.getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void soundEffectsSwitchedOffKeepTheAppQuietUntilSwitchedOn() throws Exception {
		BackgroundLayout screen = settingsPanel();
		View soundEffects = panelView(screen, "mSoundEffectView");
		View share = panelView(screen, "mShareView");

		// After this first tap the stored value is 0, so sound effects start on and this tap
		// switches them off.
		tap(soundEffects);
		assertEquals(0, storedSetting("sound_effect_enabled"));
		// Forgets the sounds played so far, so only the share tap's sound is judged.
		sounds().clearPlayed();
		tap(share);
		assertFalse(sounds().wasResourcePlayed(R.raw.alarm_operation));

		tap(soundEffects);
		assertEquals(1, storedSetting("sound_effect_enabled"));
		// Switching effects back on plays its own confirmation sound, and after that ordinary taps
		// click again.
		assertTrue(sounds().wasResourcePlayed(R.raw.sound_effect_on));
		tap(share);
		assertTrue(sounds().wasResourcePlayed(R.raw.alarm_operation));
	}

	@Test
	public void storedSettingsHoldAfterARestart() throws Exception {
		BackgroundLayout screen = settingsPanel();
		tap(panelView(screen, "mSoundEffectView"));
		// The activity is fully torn down, so the panel opened again below is built anew and can
		// learn the switch state only from what was stored.
		controller.pause().stop().destroy();
		freshProcess();

		screen = settingsPanel();
		// Still off: opening the panel made no sound, and the item shows off, so a tap turns it on.
		assertFalse(sounds().wasResourcePlayed(R.raw.horizonal_flip));
		tap(panelView(screen, "mSoundEffectView"));
		assertEquals(1, storedSetting("sound_effect_enabled"));
	}

	@Test
	public void vibrateDecidesWhetherTheRingingScreenVibrates() throws Exception {
		// ring() fires the next scheduled alarm, so one must exist before it is called.
		alarmIn(125, "1234567");
		BackgroundLayout screen = settingsPanel();
		View vibrate = panelView(screen, "mViberateView");

		tap(vibrate);
		// Two taps store 0, so vibrate starts off; this checks that switching it back off is
		// stored too.
		tap(vibrate);
		assertEquals(0, storedSetting("viberate_enabled"));
		ActivityController<AlarmPlayerActivity> ringing = ring();
		// Waits only 200 ms for a vibration that must not come.
		assertEquals(0, vibration(200));
		// The ringing screen is torn down before the next ring() builds another.
		ringing.pause().stop().destroy();

		tap(vibrate);
		assertEquals(1, storedSetting("viberate_enabled"));
		ringing = ring();
		// Allows up to 2 s for the ringing screen to start vibrating; 350 is the length of the
		// last vibration it asked for.
		assertEquals(350, vibration(2000));
		ringing.pause().stop().destroy();
	}

	@Test
	public void volumeBarSetsTheStoredVolumeAndTheMusicStream() throws Exception {
		BackgroundLayout screen = settingsPanel();
		CumstomizedSeekBar bar = volumeBar(screen);
		// Half the bar's height is taken as the knob's radius.
		int knob = bar.getHeight() / 2;

		// Released 40% along the track, which runs between the knob's radius from either end.
		slideVolume(bar, knob + (int) Math.ceil((bar.getWidth() - 2 * knob) * 0.4));
		// Worked case: width 300 and height 40 give a knob of 20 and x = 20 + ceil(260 * 0.4) =
		// 124, which must map to 40. ceil keeps the point from landing just short of 40 percent.
		assertEquals(40, storedSetting("volume"));
		// The stream level is the stored percentage of the maximum, truncated; with a maximum of
		// 15 that is 15 * 40 / 100 = 6.
		assertEquals(maxMusicVolume() * 40 / 100, musicVolume());
		assertTrue(sounds().wasResourcePlayed(R.raw.volume));
	}

	@Test
	public void volumeBarEndsMuteAndFill() throws Exception {
		BackgroundLayout screen = settingsPanel();
		CumstomizedSeekBar bar = volumeBar(screen);

		// A release 5 px left of the bar, before the track starts, must clamp to 0 and mute the
		// stream.
		slideVolume(bar, -5);
		assertEquals(0, storedSetting("volume"));
		assertEquals(0, musicVolume());

		// A release 5 px past the right end must clamp to 100 and the stream's maximum.
		slideVolume(bar, bar.getWidth() + 5);
		assertEquals(100, storedSetting("volume"));
		assertEquals(maxMusicVolume(), musicVolume());
	}

	@Test
	public void shareGoesToQqWeChatMomentsAndWeibo() throws Exception {
		BackgroundLayout screen = settingsPanel();
		// The share item opens the platform choices, and each of the three taps after it should
		// log one share.
		tap(panelView(screen, "mShareView"));
		tap(panelView(screen, "mShareQQView"));
		tap(panelView(screen, "mShareWeiXinView"));
		tap(panelView(screen, "mShareWeiBoView"));

		List<String> shares = shares();
		// Exactly three lines, in tap order, each with the share type 1 that every request set.
		assertEquals(3, shares.size());
		assertTrue(shares.get(0), shares.get(0).startsWith("share QQ: type=1 "));
		assertTrue(shares.get(1), shares.get(1).startsWith("share WechatMoments: type=1 "));
		assertTrue(shares.get(2), shares.get(2).startsWith("share SinaWeibo: type=1 "));
		for (String share : shares) {
			assertTrue(share, share.contains(DOWNLOAD_LINK));
		}
	}

	@Test
	public void feedbackOpensTheFeedbackScreen() throws Exception {
		BackgroundLayout screen = settingsPanel();
		// The feedback item is reached through the "more" item, so that item is tapped first.
		tap(panelView(screen, "mMoreView"));
		tap(panelView(screen, "mSysFeedback"));

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FeedbackAgent");
		// Only the last FeedbackAgent line counts, so log lines from earlier steps don't matter.
		assertEquals("startFeedbackActivity", logs.get(logs.size() - 1).msg);
	}
}
