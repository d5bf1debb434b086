/*
 * Keeps the app's single settings record in memory and mirrors it to a database row through
 * SystemCfgDbOperator. On the first getInstance, the constructor zeroes every field, lets the
 * database operator fill the instance, then passes the loaded screen size to UiConfiguration.
 * Plain setters change memory only. Each update method changes one field and then hands the whole
 * record to the operator to write back. Other classes such as OperationSoundManager read flags
 * here and treat any nonzero value as on.
 */
package com.obvolia.musicalarm;

import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.db.SystemCfgDbOperator;
import com.obvolia.musicalarm.ui.UiConfiguration;

public class SystemConfiguration {
	private static final String TAG = SystemConfiguration.class.getSimpleName();

	/**
	 * Database column names; each one matches an int field below.
	 */
	public static final String ID = "_id";
	public static final String FIRST_TIME = "first_time";
	public static final String SOUND_EFFECT_ENABLED = "sound_effect_enabled";
	public static final String VIBERATE_ENABLED = "viberate_enabled";
	public static final String VOLUME = "volume";
	public static final String NIGHT_MODE_ALPHA = "night_mode_alpha";
	public static final String SCREEN_WIDTH = "screen_width";
	public static final String SCREEN_HEIGHT = "screen_height";
	public static final String IS_ADD_ALARM_GUIDE_DISPLAYED = "is_add_alarm_guide_displayed";
	public static final String IS_SHOW_ALARMS_GUIDE_DISPLAYED = "is_show_alarms_guide_displayed";
	public static final String IS_DELETE_ALARM_GUIDE_DISPLAYED = "is_delete_alarm_guide_displayed";
	public static final String IS_SHOW_MUSICS_GUIDE_DISPLAYED = "is_show_musics_guide_displayed";
	public static final String IS_ADD_MUSIC_GUIDE_DISPLAYED = "is_add_music_guide_displayed";
	public static final String IS_SELECT_TIME_GUIDE_DISPLAYED = "is_select_time_guide_displayed";

	/**
	 * Lists every column, _id first, in declaration order. Adding a setting means adding it here,
	 * in getContentValues and in toString to keep them in step.
	 */
	public static String[] getItemNames() {
		return new String[] {
			ID,
			FIRST_TIME,
			SOUND_EFFECT_ENABLED,
			VIBERATE_ENABLED,
			VOLUME,
			NIGHT_MODE_ALPHA,
			SCREEN_WIDTH,
			SCREEN_HEIGHT,
			IS_ADD_ALARM_GUIDE_DISPLAYED,
			IS_SHOW_ALARMS_GUIDE_DISPLAYED,
			IS_DELETE_ALARM_GUIDE_DISPLAYED,
			IS_SHOW_MUSICS_GUIDE_DISPLAYED,
			IS_ADD_MUSIC_GUIDE_DISPLAYED,
			IS_SELECT_TIME_GUIDE_DISPLAYED
		};
	}
	
	private static SystemConfiguration INSTANCE = null;

	/**
	 * Built on first call, which does the database load and the UiConfiguration setup. Later calls
	 * return the same object.
	 */
	public static SystemConfiguration getInstance() {
		if (INSTANCE == null) {
			synchronized (SystemConfiguration.class) {
				INSTANCE = new SystemConfiguration();
			}
		}
		return INSTANCE;
	}
	
	/**
	 * Every setting is held as an int. Flags hold 0 until loaded or set.
	 */
	private int mId;
	private int mFirstTime;
	private int mSoundEffectEnabled;
	private int mViberateEnabled;
	private int mVolume;
	private int mNightModeAlpha;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mIsAddAlarmGuideDisplayed;
	private int mIsShowAlarmsGuideDisplayed;
	private int mIsDeleteAlarmGuideDisplayed;
	private int mIsShowMusicsGuideDisplayed;
	private int mIsAddMusicGuideDisplayed;
	private int mIsSelectTimeGuideDisplayed;

	private SystemConfiguration() {
		// These zero defaults remain for any column the database operator does not fill.
		mId = 0;
		mFirstTime = 0;
		mSoundEffectEnabled = 0;
		mViberateEnabled = 0;
		mVolume = 0;
		mNightModeAlpha = 0;
		mScreenWidth = 0;
		mScreenHeight = 0;
		mIsAddAlarmGuideDisplayed = 0;
		mIsShowAlarmsGuideDisplayed = 0;
		mIsDeleteAlarmGuideDisplayed = 0;
		mIsShowMusicsGuideDisplayed = 0;
		mIsAddMusicGuideDisplayed = 0;
		mIsSelectTimeGuideDisplayed = 0;
		// The operator fills this instance from storage. This must come before
		// UiConfiguration.init, which would otherwise receive a width and height of 0.
		SystemCfgDbOperator.getInstance().setValues(this);
		Log.d(TAG, "SystemConfiguration = " + this);
		UiConfiguration.init(mScreenWidth, mScreenHeight);
	}

	public int getIsAddAlarmGuideDisplayed() {
		return mIsAddAlarmGuideDisplayed;
	}

	/**
	 * This setter and the others below change memory only. The matching update method is what
	 * writes the change out.
	 */
	public void setIsAddAlarmGuideDisplayed(int isAddAlarmGuideDisplayed) {
		this.mIsAddAlarmGuideDisplayed = isAddAlarmGuideDisplayed;
	}

	public int getIsShowAlarmsGuideDisplayed() {
		return mIsShowAlarmsGuideDisplayed;
	}

	public void setIsShowAlarmsGuideDisplayed(int isShowAlarmsGuideDisplayed) {
		this.mIsShowAlarmsGuideDisplayed = isShowAlarmsGuideDisplayed;
	}

	public int getIsDeleteAlarmGuideDisplayed() {
		return mIsDeleteAlarmGuideDisplayed;
	}

	public void setIsDeleteAlarmGuideDisplayed(int isDeleteAlarmGuideDisplayed) {
		this.mIsDeleteAlarmGuideDisplayed = isDeleteAlarmGuideDisplayed;
	}

	public int getIsShowMusicsGuideDisplayed() {
		return mIsShowMusicsGuideDisplayed;
	}

	public void setIsShowMusicsGuideDisplayed(int isShowMusicsGuideDisplayed) {
		this.mIsShowMusicsGuideDisplayed = isShowMusicsGuideDisplayed;
	}

	public int getIsAddMusicGuideDisplayed() {
		return mIsAddMusicGuideDisplayed;
	}

	public void setIsAddMusicGuideDisplayed(int isAddMusicGuideDisplayed) {
		this.mIsAddMusicGuideDisplayed = isAddMusicGuideDisplayed;
	}

	public int getIsSelectTimeGuideDisplayed() {
		return mIsSelectTimeGuideDisplayed;
	}

	public void setIsSelectTimeGuideDisplayed(int isSelectTimeGuideDisplayed) {
		this.mIsSelectTimeGuideDisplayed = isSelectTimeGuideDisplayed;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getFirstTime() {
		return mFirstTime;
	}

	public void setFirstTime(int firstTime) {
		this.mFirstTime = firstTime;
	}

	public int getSoundEffectEnabled() {
		return mSoundEffectEnabled;
	}

	public void setSoundEffectEnabled(int soundEffectEnabled) {
		this.mSoundEffectEnabled = soundEffectEnabled;
	}

	public int getVibrateEnabled() {
		return mViberateEnabled;
	}

	public void setViberateEnabled(int viberateEnabled) {
		this.mViberateEnabled = viberateEnabled;
	}

	public int getVolume() {
		return mVolume;
	}

	public void setVolume(int volume) {
		this.mVolume = volume;
	}

	public int getNightModeAlpha() {
		return mNightModeAlpha;
	}

	public void setNightModeAlpha(int nightModeAlpha) {
		this.mNightModeAlpha = nightModeAlpha;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.mScreenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.mScreenHeight = screenHeight;
	}

	/**
	 * Sets the field and then rewrites the whole row, so fields changed earlier with plain setters
	 * are saved too. Returns whatever updateValues returns.
	 */
	public int updateFirstTime(int value) {
		this.mFirstTime = value;
		return SystemCfgDbOperator.getInstance().updateValues(this);
	}

	public int updateSoundEffectEnabled(int value) {
		// OperationSoundManager reads this field on every play, so the change applies to the very
		// next effect.
		this.mSoundEffectEnabled = value;
		return SystemCfgDbOperator.getInstance().updateValues(this);
	}

	public int updateViberateEnabled(int value) {
		this.mViberateEnabled = value;
		return SystemCfgDbOperator.getInstance().updateValues(this);
	}

	/**
	 * Unlike the other updates, this one ignores the database result and always returns 0.
	 */
	public int updateVolume(int value) {
		this.mVolume = value;
		SystemCfgDbOperator.getInstance().updateValues(this);
		AudioManager audioManager = (AudioManager) AlarmApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Treats value as a percent of the stream maximum, using integer division: a maximum of 15
        // and a value of 50 give 750 / 100 = 7. Flags of 0 ask for no system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (maxVolume * value) / 100, 0);
        // Played after the stream volume is set, so the feedback clip sounds at the new level, and
        // only when sound effects are enabled.
        OperationSoundManager.getInstance().play(OperationSoundManager.SET_VOLUME);
        return 0;
	}

	public int updateNightModeAlpha(int value) {
		this.mNightModeAlpha = value;
		return SystemCfgDbOperator.getInstance().updateValues(this);
	}

	public int updateScreenWidth(int value) {
		// UiConfiguration receives the stored size only in the constructor; a value saved here is
		// not pushed to it.
		this.mScreenWidth = value;
		return SystemCfgDbOperator.getInstance().updateValues(this);
	}

	public int updateScreenHeight(int value) {
		this.mScreenHeight = value;
		return SystemCfgDbOperator.getInstance().updateValues(this);
	}

	public int updateIsAddAlarmGuideDisplayed(int value) {
		this.mIsAddAlarmGuideDisplayed = value;
		return SystemCfgDbOperator.getInstance().updateValues(this);
	}

	public int updateIsShowAlarmsGuideDisplayed(int value) {
		this.mIsShowAlarmsGuideDisplayed = value;
		return SystemCfgDbOperator.getInstance().updateValues(this);
	}

	public int updateIsDeleteAlarmGuideDisplayed(int value) {
		this.mIsDeleteAlarmGuideDisplayed = value;
		return SystemCfgDbOperator.getInstance().updateValues(this);
	}

	public int updateIsShowMusicsGuideDisplayed(int value) {
		this.mIsShowMusicsGuideDisplayed = value;
		return SystemCfgDbOperator.getInstance().updateValues(this);
	}

	public int updateIsAddMusicGuideDisplayed(int value) {
		this.mIsAddMusicGuideDisplayed = value;
		return SystemCfgDbOperator.getInstance().updateValues(this);
	}

	public int updateIsSelectTimeGuideDisplayed(int value) {
		this.mIsSelectTimeGuideDisplayed = value;
		return SystemCfgDbOperator.getInstance().updateValues(this);
	}

	public ContentValues getContentValues() {
		// _id is left out; only the setting columns are put.
		ContentValues cv = new ContentValues();
		// Keys come from the constants above, so they match the names from getItemNames.
		cv.put(FIRST_TIME, getFirstTime());
		cv.put(SOUND_EFFECT_ENABLED, getSoundEffectEnabled());
		cv.put(VIBERATE_ENABLED, getVibrateEnabled());
		cv.put(VOLUME, getVolume());
		cv.put(NIGHT_MODE_ALPHA, getNightModeAlpha());
		cv.put(SCREEN_WIDTH, getScreenWidth());
		cv.put(SCREEN_HEIGHT, getScreenHeight());
		cv.put(IS_ADD_ALARM_GUIDE_DISPLAYED, getIsAddAlarmGuideDisplayed());
		cv.put(IS_SHOW_ALARMS_GUIDE_DISPLAYED, getIsShowAlarmsGuideDisplayed());
		cv.put(IS_DELETE_ALARM_GUIDE_DISPLAYED, getIsDeleteAlarmGuideDisplayed());
		cv.put(IS_SHOW_MUSICS_GUIDE_DISPLAYED, getIsShowMusicsGuideDisplayed());
		cv.put(IS_ADD_MUSIC_GUIDE_DISPLAYED, getIsAddMusicGuideDisplayed());
		cv.put(IS_SELECT_TIME_GUIDE_DISPLAYED, getIsSelectTimeGuideDisplayed());
		return cv;
	}

	@Override
	public String toString() {
		// The constructor logs this after loading, to show the values read.
		return "ID: " + mId
				+ " - mFirstTime: " + mFirstTime
				+ " - mSoundEffectEnabled: " + mSoundEffectEnabled
				+ " - mViberateEnabled: " + mViberateEnabled
				+ " - mVolume: " + mVolume
				+ " - mNightModeAlpha: " + mNightModeAlpha
				+ " - mScreenWidth: " + mScreenWidth
				+ " - mScreenHeight: " + mScreenHeight
				+ " - mIsAddAlarmGuideDisplayed: " + mIsAddAlarmGuideDisplayed
				+ " - mIsShowAlarmsGuideDisplayed: " + mIsShowAlarmsGuideDisplayed
				+ " - mIsDeleteAlarmGuideDisplayed: " + mIsDeleteAlarmGuideDisplayed
				+ " - mIsShowMusicsGuideDisplayed: " + mIsShowMusicsGuideDisplayed
				+ " - mIsAddMusicGuideDisplayed: " + mIsAddMusicGuideDisplayed
				+ " - mIsSelectTimeGuideDisplayed: " + mIsSelectTimeGuideDisplayed;
	}
}
