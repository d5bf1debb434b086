/*
 * Turns a pushed add-alarm payload into a stored alarm. The extras JSON carries an "alarms" string
 * that is itself JSON. Its rings list is parsed into Music entries, each registered with
 * MusicManager and joined into a semicolon-terminated list. The clock supplies hour and minute,
 * and the period, when present, supplies a repeat-day string. The alarm is then handed to
 * LocalAlarmManager, and the outcome is only logged.
 */
package com.obvolia.musicalarm.message;

import android.util.Log;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.LocalAlarmManager;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.MusicManager;
import com.obvolia.musicalarm.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class AddAlarmMessage extends Message {
	private static final String TAG = AddAlarmMessage.class.getSimpleName();

	@Override
	public void onMessage(String title, String content, String extras, MessageListener listener) {
		int ret = -1;
		Log.d(TAG, "extras = " + extras);

		try {
			JSONObject newMsgJsonObject = new JSONObject(extras);
			// "alarms" holds a JSON-encoded string rather than a nested object, so it is parsed a
			// second time below.
			String newMusicMsg = newMsgJsonObject.getString("alarms");

			JSONObject newMusicJsonObject = new JSONObject(newMusicMsg);

			/*
			{"alarms":"{\"rings\":\"[{\\\"musicId\\\":1,\\\"type\\\":1},{\\\"musicId\\\":2,\\\"type\\\":1},{\\\"musicId\\\":3,\\\"type\\\":1},{\\\"musicId\\\":4,\\\"type\\\":4}]\",
			             \"period\":\"\",\"clock\":\"201412221523\",\"summary\":\"summary\"}"}
			 */

			String summary = Utils.getJsonStringValue(newMusicJsonObject, "summary");
			String clock = Utils.getJsonStringValue(newMusicJsonObject, "clock"); // YYYYMMDDHHMM
			String period = Utils.getJsonStringValue(newMusicJsonObject, "period");
			String rings = Utils.getJsonStringValue(newMusicJsonObject, "rings");

			List<Music> musics = Music.fromJson(rings);
			Log.d(TAG, "musics.size = " + musics.size());
			StringBuilder sb = new StringBuilder();
			// Recorded rings are re-typed as local and their key is rebuilt as musicId, "_" and
			// the new type, so the appended key matches the changed type. Every key, changed or
			// not, is followed by ";".
			for (Music music : musics) {
				if (music.getType() == Music.TYPE_RECORD) {
					music.setType(Music.TYPE_LOCAL);
					music.setMusicIdAndType(music.getMusicId() + "_" + music.getType());
				}

				MusicManager.getInstance().addMusic(music);
				sb.append(music.getMusicIdAndType());
				sb.append(";");
			}

			Alarm alarm = new Alarm();
			alarm.setDescription(summary);
			alarm.setMusic(sb.toString());

			// clock is read by fixed positions of YYYYMMDDHHMM, and only hour and minute are
			// applied, e.g. "201412221523" gives 15:23. A clock shorter than 12 characters throws
			// and lands in the catch.
			String year = clock.substring(0, 4);
			String month = clock.substring(4, 6);
			String day = clock.substring(6, 8);
			String hour = clock.substring(8, 10);
			String minute = clock.substring(10, 12);
			alarm.setHour((byte) Integer.parseInt(hour));
			alarm.setMinute((byte) Integer.parseInt(minute));

			// An empty period leaves the repeat days unset. Each of the seven low bits adds a
			// digit 1 to 7 in bit order, so 65 (1+64) yields "17" and 0 yields "".
			if (!period.equals("")) {
				int periodValue = Integer.parseInt(period);
				String repeatDays = "";
				if ((periodValue & 1) == 1) {
					repeatDays += "1";
				}
				if ((periodValue & 2) == 2) {
					repeatDays += "2";
				}
				if ((periodValue & 4) == 4) {
					repeatDays += "3";
				}
				if ((periodValue & 8) == 8) {
					repeatDays += "4";
				}
				if ((periodValue & 16) == 16) {
					repeatDays += "5";
				}
				if ((periodValue & 32) == 32) {
					repeatDays += "6";
				}
				if ((periodValue & 64) == 64) {
					repeatDays += "7";
				}

				alarm.setRepeatDaysOfWeek(repeatDays);
			}

			// ret stays -1 if any step above throws, and only a return of 0 is logged as success.
			ret = LocalAlarmManager.getInstance().addAlarm(alarm);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String log = (ret == 0) ? "new alarm created done" : "new alarm created failed";
		Log.d(TAG, log);
	}
}
