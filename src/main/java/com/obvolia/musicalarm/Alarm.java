/*
 * Holds one alarm's settings in memory and maps them to database column names and ContentValues
 * for storage. Setters return the same object so calls can be chained, and setTime fills hour and
 * minute from an "H:M" string. Repeat days are kept as a string of digit characters and music as a
 * ';'-separated list, and both are decoded when asked for. Equality depends on the id alone, and
 * AlarmComparator orders alarms enabled first, then by Utils.getAlarmDelayMillis, then by the most
 * recent update.
 */
package com.obvolia.musicalarm;

import android.content.ContentValues;

import com.obvolia.musicalarm.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Alarm implements Serializable {

	public static final String ID = "_id";
	public static final String DESCRIPTION = "description";
	public static final String MUSIC = "music";
	public static final String YEAR = "year";
	public static final String MONTH = "month";
	public static final String DAY = "day";
	public static final String HOUR = "hour";
	public static final String MINUTE = "minute";
	public static final String ENABLED = "enabled";
	public static final String REPEAT_DAYS = "days";
	public static final String CREATOR = "creator";
	public static final String UPDATED_TIME = "created_time";

	public static String[] getItemNames() {
		return new String[] { ID, DESCRIPTION, MUSIC, YEAR, MONTH, DAY,
				HOUR, MINUTE, REPEAT_DAYS, ENABLED, CREATOR, UPDATED_TIME };
	}

	/**
	 * ID is not put, so the values carry no key column; enabled is written as the integer 1 or 0
	 * rather than as a boolean.
	 */
	public static ContentValues getContentValues(Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put(DESCRIPTION, alarm.getDescription());
		values.put(MUSIC, alarm.getMusic());
		values.put(YEAR, alarm.getYear());
		values.put(MONTH, alarm.getMonth());
		values.put(DAY, alarm.getDay());
		values.put(HOUR, alarm.getHour());
		values.put(MINUTE, alarm.getMinute());
		values.put(REPEAT_DAYS, alarm.getRepeatDaysOfWeek());
		values.put(ENABLED, alarm.getEnabled() ? 1 : 0);
		values.put(CREATOR, alarm.getCreator());
		values.put(UPDATED_TIME, alarm.getUpdatedTime());
		return values;
	}

	private static final long serialVersionUID = 1L;
	private String mDescription = "";
	private String mMusic = "";
	private String mRepeatDaysOfWeek = "";
	private boolean mEnabled;
	private String mCreator = "";
	private long mUpdatedTime = 0;
	/**
	 * All of these start at 0; hour and minute are bytes, so callers must narrow them, as setTime
	 * does.
	 */
	private int mId, mYear, mMonth, mDay;
	private byte mHour, mMinute;

	/**
	 * A new alarm starts enabled, with no repeat days and no music, with every date and time field
	 * at 0 and the description taken from the default_alarm_description resource.
	 */
	public Alarm() {
		mDescription = Utils
				.getResourceString(R.string.default_alarm_description);
		mId = 0;
		mYear = 0;
		mMonth = 0;
		mDay = 0;
		mHour = 0;
		mMinute = 0;
		mEnabled = true;

	}

	public Alarm setDescription(String description) {
		mDescription = description;
		return this;
	}

	public String getDescription() {
		return mDescription;
	}

	public Alarm setMusic(String music) {
		mMusic = music;
		return this;
	}

	public String getMusic() {
		return mMusic;
	}

	public Alarm setId(int id) {
		mId = id;
		return this;
	}

	public int getId() {
		return mId;
	}

	public Alarm setYear(int year) {
		mYear = year;
		return this;
	}

	public int getYear() {
		return mYear;
	}

	public Alarm setMonth(int month) {
		mMonth = month;
		return this;
	}

	public int getMonth() {
		return mMonth;
	}

	public Alarm setDay(int day) {
		mDay = day;
		return this;
	}

	public int getDay() {
		return mDay;
	}

	public Alarm setHour(byte hour) {
		mHour = hour;
		return this;
	}

	public byte getHour() {
		return mHour;
	}

	public Alarm setMinute(byte minute) {
		mMinute = minute;
		return this;
	}

	public byte getMinute() {
		return mMinute;
	}

	public Alarm setRepeatDaysOfWeek(String days) {
		mRepeatDaysOfWeek = days;
		return this;
	}

	public String getRepeatDaysOfWeek() {
		return mRepeatDaysOfWeek;
	}

	public Alarm setEnabled(boolean enabled) {
		mEnabled = enabled;
		return this;
	}

	public boolean getEnabled() {
		return mEnabled;
	}

	public Alarm setCreator(String creator) {
		mCreator = creator;
		return this;
	}

	public String getCreator() {
		return mCreator;
	}

	public Alarm setUpdatedTime(long time) {
		mUpdatedTime = time;
		return this;
	}

	public long getUpdatedTime() {
		return mUpdatedTime;
	}

	/**
	 * Parses "hours:minutes", so "7:30" gives hour 7 and minute 30. Input without ':' throws
	 * ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
	 */
	public void setTime(String string) {
		String[] arr = string.split(":");

		int hour = Integer.parseInt(arr[0]);
		int minute = Integer.parseInt(arr[1]);
		setHour((byte) hour);
		setMinute((byte) minute);

	}

	/**
	 * 检查是否为重复闹钟
	 * 
	 * @return
	 */
	public boolean repeatable() {
		// An empty day string means a one-time alarm; the field must not be null, or this call
		// throws.
		return !mRepeatDaysOfWeek.equals("");
	}

	public List<Integer> getRepeatDays() {

		char[] days = mRepeatDaysOfWeek.toCharArray();
		List<Integer> listDays = new ArrayList<Integer>();
		for (char c : days) {
			// Subtracting 48, the character code of '0', turns each digit character into its
			// number, so "135" gives [1, 3, 5].
			listDays.add(c - 48);
		}
		return listDays;
	}

	/**
	 * Splits the ';'-separated music entries, skipping empty ones.
	 */
	public List<String> getMusicsWithIdAndType() {

		List<String> musics = new ArrayList<String>();

		// split drops trailing empty pieces, and the check below skips empty pieces in the middle,
		// so "a;;b;" gives ["a", "b"] and an empty music string gives an empty list.
		String[] arrays = mMusic.split(";");
		String id = "";
		for (int i = 0; i < arrays.length; i++) {
			id = arrays[i];
			if (!id.equals("")) {
				musics.add(id);
			}
		}

		return musics;
	}

	public String toString() {
		return "ID: " + mId + " - Description: " + mDescription + " - Music: "
				+ mMusic + " - Days: " + mRepeatDaysOfWeek + " - year: " + mYear
				+ " - Month: " + mMonth + " - Day: " + mDay + " - Hour: "
				+ mHour + " - Minute: " + mMinute + " - Enabled: " + mEnabled
				+ " - created time: " + mUpdatedTime;
	}

	/**
	 * Any two alarms with the same id are equal, whatever their other fields; AlarmService uses
	 * this to recognise the scheduled alarm after it is edited.
	 */
	public boolean equals(Object obj) {
		return obj instanceof Alarm && getId() == ((Alarm) obj).getId();
	}

	public int hashCode() {
		return mId;
	}

	/**
	 * Puts enabled alarms before disabled ones. Among alarms in the same state, the one with the
	 * smaller getAlarmDelayMillis value comes first.
	 */
	public static class AlarmComparator implements Comparator<Alarm> {

		@Override
		public int compare(Alarm alarm1, Alarm alarm2) {

			if (alarm1.getEnabled() && !alarm2.getEnabled()) {
				return -1;
			} else if (!alarm1.getEnabled() && alarm2.getEnabled()) {
				return 1;
			} else {
				long delay1 = Utils.getAlarmDelayMillis(alarm1);
				long delay2 = Utils.getAlarmDelayMillis(alarm2);
				if (delay1 < delay2) {
					return -1;
				} else if (delay1 > delay2) {
					return 1;
				} else if (delay1 == delay2) {
					// The order is reversed here, so with equal delays an alarm updated at 2000
					// sorts before one updated at 1000; equal update times fall through to 0.
					if (alarm1.getUpdatedTime() < alarm2.getUpdatedTime()) {
						return 1;
					} else if (alarm1.getUpdatedTime() > alarm2.getUpdatedTime()) {
						return -1;
					}
				}

				return 0;
			}
		}

	}
}
