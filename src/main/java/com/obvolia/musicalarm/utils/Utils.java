package com.obvolia.musicalarm.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.LocalAlarmManager;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.MusicManager;
import com.obvolia.musicalarm.R;
import com.obvolia.musicalarm.activity.GuideActivity;
import com.obvolia.musicalarm.activity.MoreInfoActivity;
import com.obvolia.musicalarm.application.AlarmApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Static helpers shared by the app. Everything that needs a Context uses
 * AlarmApplication.getInstance().
 */
public final class Utils {
	private Utils() {
	}

	// A snooze rings again 5 minutes later.
	public static final long NAP_DELAY = 5 * 60 * 1000L;

	public static final long ONE_DAY_DELAY = 24 * 60 * 60 * 1000L;

	/**
	 * Absolute wall-clock millis of the alarm's next ring at hour:minute:00.000. Only a time
	 * strictly after now counts, so at the ring itself the next occurrence is returned. A one-shot
	 * alarm rings today or tomorrow; a repeating one on the first following day whose number
	 * (1 = Monday ... 7 = Sunday) is in its repeat days.
	 */
	public static long getAlarmDelayMillis(Alarm alarm) {
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
		calendar.set(Calendar.MINUTE, alarm.getMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (calendar.getTimeInMillis() <= now) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		if (alarm.repeatable()) {
			List<Integer> days = alarm.getRepeatDays();
			for (int i = 0; i < 7; i++) {
				// Calendar counts Sunday as 1 and Saturday as 7.
				int day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
				if (days.contains(day)) {
					break;
				}
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return calendar.getTimeInMillis();
	}

	/**
	 * The enabled stored alarm that comes first by Alarm.AlarmComparator; null when none is
	 * enabled.
	 */
	public static Alarm getEarliestAlarm() {
		Alarm.AlarmComparator comparator = new Alarm.AlarmComparator();
		Alarm earliest = null;
		for (Alarm alarm : LocalAlarmManager.getInstance().getAlarms()) {
			if (alarm.getEnabled()
					&& (earliest == null || comparator.compare(alarm, earliest) < 0)) {
				earliest = alarm;
			}
		}
		return earliest;
	}

	public static String getResourceString(int id) {
		return AlarmApplication.getInstance().getString(id);
	}

	/**
	 * Two digits each, e.g. 7 and 5 give "07:05", as the main clock shows it.
	 */
	public static String getTimeString(int hour, int minute) {
		return (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
	}

	public static String getJsonStringValue(JSONObject jsonObject, String key) {
		return jsonObject.optString(key, "");
	}

	public static int getJsonIntegerValue(JSONObject jsonObject, String key) {
		return jsonObject.optInt(key, 0);
	}

	public static String String2UTF8(String string) {
		try {
			return URLEncoder.encode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static Toast makeToast(String text, boolean isLong) {
		return Toast.makeText(AlarmApplication.getInstance(), text,
				isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	public static boolean isNetworkEnabled() {
		ConnectivityManager manager = (ConnectivityManager) AlarmApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isServiceRunning(String className) {
		ActivityManager manager = (ActivityManager) AlarmApplication
				.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletes, through MusicManager, each given music whose id-and-type no stored alarm still
	 * names.
	 */
	public static void deleteUnusedMusics(List<Music> musics) {
		Set<String> idAndTypeSet = new HashSet<String>();
		for (Alarm alarm : LocalAlarmManager.getInstance().getAlarms()) {
			idAndTypeSet.addAll(alarm.getMusicsWithIdAndType());
		}

		for (Music music : musics) {
			if (!idAndTypeSet.contains(music.getMusicIdAndType())) {
				Music stored = MusicManager.getInstance().getMusicByIdAndType(
						music.getMusicIdAndType());
				if (stored != null) {
					MusicManager.getInstance().deleteMusic(stored);
				}
			}
		}
	}

	public static void showHelp() {
		showMoreInfo(Configuration.HELP_URL, getResourceString(R.string.help));
	}

	public static void showAboutUs() {
		showMoreInfo(Configuration.ABOUT_URL, getResourceString(R.string.about));
	}

	public static void showRecommendation() {
		showMoreInfo(Configuration.getRecommendationUrl(),
				getResourceString(R.string.recommendation));
	}

	public static void showGuide() {
		AlarmApplication application = AlarmApplication.getInstance();
		Intent intent = new Intent(application, GuideActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		application.startActivity(intent);
	}

	private static void showMoreInfo(String url, String title) {
		AlarmApplication application = AlarmApplication.getInstance();
		Intent intent = new Intent(application, MoreInfoActivity.class);
		intent.putExtra("DEST_URL", url);
		intent.putExtra("TITLE", title);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		application.startActivity(intent);
	}
}
