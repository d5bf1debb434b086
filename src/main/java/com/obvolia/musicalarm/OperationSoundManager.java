/*
 * Plays short interface sound effects from a shared SoundPool held by one instance that is built
 * on first use. The constructor loads each clip once and maps each public constant to the sound ID
 * the pool returns. play and playLoop look that ID up, do nothing unless the stored sound-effect
 * setting is nonzero, and scale loudness to the device's current music-stream level. playLoop
 * returns a stream ID that the caller keeps and later passes to stop.
 */
package com.obvolia.musicalarm;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.obvolia.musicalarm.application.AlarmApplication;

import java.util.HashMap;
import java.util.Map;

public class OperationSoundManager {
	/**
	 * Keys into mSoundMap. No constant has the value 5 and 5 has no entry, so play and playLoop
	 * should only be given these values.
	 */
	public static int DISABLE_ALARM = 0;
	public static int ENABLE_ALARM = 1;
	public static int CREATE_ALARM = 2;
	public static int DELETION = 3;
	public static int DRAG = 4;
	public static int SELECT_TIME = 6;
	public static int SET_VOLUME = 7;
	public static int CIRCLE_ANIMATION = 8;
	public static int NORMAL_OPERATION = 9;
	public static int HORIZONTAL_FLIP = 10;
	public static int TIME_SELECT_DONE = 11;
	public static int SOUND_EFFECT_ON = 12;
	public static int TIME_ANIMATION = 13;

	private SoundPool mSoundPool = null;
	/**
	 * Maps each constant above to the sound ID returned by SoundPool.load.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Integer> mSoundMap = new HashMap<Integer, Integer>();
	
	private static OperationSoundManager INSTANCE = null;

	public static OperationSoundManager getInstance() {
		if (INSTANCE == null) {
			synchronized (OperationSoundManager.class) {
				INSTANCE = new OperationSoundManager();
			}
		}
		return INSTANCE;
	}

	private OperationSoundManager() {
		// Up to five clips can sound at once on the music stream. load returns at once and decodes
		// in the background, so a clip played before its load finishes may give no sound.
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		Application app = AlarmApplication.getInstance();
		mSoundMap.put(DISABLE_ALARM, mSoundPool.load(app, R.raw.disable_alarm, 1));
		mSoundMap.put(ENABLE_ALARM, mSoundPool.load(app, R.raw.enable_alarm, 1));
		mSoundMap.put(CREATE_ALARM, mSoundPool.load(app, R.raw.save_alarm, 1));
		mSoundMap.put(DELETION, mSoundPool.load(app, R.raw.delete_alarm, 1));
		mSoundMap.put(DRAG, mSoundPool.load(app, R.raw.drag, 1));
		mSoundMap.put(SELECT_TIME, mSoundPool.load(app, R.raw.select_time, 1));
		mSoundMap.put(SET_VOLUME, mSoundPool.load(app, R.raw.volume, 1));
		mSoundMap.put(CIRCLE_ANIMATION, mSoundPool.load(app, R.raw.circle_animation, 1));
		mSoundMap.put(NORMAL_OPERATION, mSoundPool.load(app, R.raw.alarm_operation, 1));
		mSoundMap.put(HORIZONTAL_FLIP, mSoundPool.load(app, R.raw.horizonal_flip, 1));
		mSoundMap.put(TIME_SELECT_DONE, mSoundPool.load(app, R.raw.time_select_done, 1));
		mSoundMap.put(SOUND_EFFECT_ON, mSoundPool.load(app, R.raw.sound_effect_on, 1));
		mSoundMap.put(TIME_ANIMATION, mSoundPool.load(app, R.raw.time_animation, 1));
	}

	public void play(int whichSound) {
		SystemConfiguration sysCfg = SystemConfiguration.getInstance();
		if (sysCfg.getSoundEffectEnabled() != 0) {
			AudioManager am = (AudioManager)AlarmApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
			float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);	
			// Example: stream volume 6 of a maximum 15 gives 0.4 for both the left and right
			// channels, so effects follow the user's media volume.
			float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
			// A loop value of 0 plays the clip once, at normal rate 1f.
			mSoundPool.play(mSoundMap.get(whichSound), volumnRatio, volumnRatio, 1, 0, 1f);
		}
	}
	
	public int playLoop(int whichSound) {
		// Stays -1 when effects are off, so callers can tell that no stream was started.
		int streamId = -1;
		SystemConfiguration sysCfg = SystemConfiguration.getInstance();
		if (sysCfg.getSoundEffectEnabled() != 0) {
			AudioManager am = (AudioManager)AlarmApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
			float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);	
			float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
			// A loop value of -1 repeats the clip until stop is called with the returned stream
			// ID.
			streamId = mSoundPool.play(mSoundMap.get(whichSound), volumnRatio, volumnRatio, 1, -1, 1f);
		}
		return streamId;
	}
	
	public void stop(int streamId) {
		mSoundPool.stop(streamId);
	}
}
