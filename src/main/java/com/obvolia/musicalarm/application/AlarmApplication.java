/*
 * Application subclass that publishes itself as a static instance in onCreate, starts the JPush
 * and ShareSDK libraries, and registers a call-state listener so playback reacts to phone calls.
 * It also holds process-wide state: a shared music buffer, and the current postponed alarm with a
 * count of how many times it has been postponed.
 */
package com.obvolia.musicalarm.application;

import android.app.Application;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.Music;

import java.util.ArrayList;
import java.util.List;

public class AlarmApplication extends Application {
	
	private static final String TAG = AlarmApplication.class.getSimpleName();
	
	/**
	 * Null until onCreate runs; the database operators pass this instance as their Context, so
	 * they must not be created before then.
	 */
	private static AlarmApplication INSTANCE;
	private List<Music> mListMusicBuffer;
	
	private int mPostponedCount;
	private Alarm mPostponedAlarm; 
	
	public static AlarmApplication getInstance() {
		return INSTANCE;
	}

	public AlarmApplication() {
		mListMusicBuffer = new ArrayList<Music>();
		mPostponedCount = 0;
		mPostponedAlarm = null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.d(TAG, "onCreate called");
		
		// Assigned before the SDKs start, so code they trigger can already reach getInstance().
		INSTANCE = this;
		
		initJPush();
		
		ShareSDK.initSDK(this);
		
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        MyPhoneStateListener psl = new MyPhoneStateListener();
        // LISTEN_CALL_STATE is the PhoneStateListener constant, so only onCallStateChanged is
        // delivered to the listener.
        tm.listen(psl, MyPhoneStateListener.LISTEN_CALL_STATE);
		
	}
	
	private void initJPush() {
		boolean debug = false;
		JPushInterface.setDebugMode(debug); 
		JPushInterface.init(this);     		
	}
	
	/**
	 * Returns the live list, so changes made by callers are seen by every other user of the
	 * buffer.
	 */
	public List<Music> getMusicBuffer() {
		return mListMusicBuffer;
	}
	
	public void clearMusicBuffer() {
		mListMusicBuffer.clear();
	}
	
	public synchronized Alarm getPostponedAlarm() {
		return mPostponedAlarm;
	}

	public int getPostponedCount() {
		return mPostponedCount;
	}
	
	/**
	 * Each non-null call bumps the count and null resets it; postponing twice gives 2, then
	 * passing null gives 0.
	 */
	public synchronized void setPostponedAlarm(Alarm postponedAlarm) {
		this.mPostponedAlarm = postponedAlarm;
		
		if (postponedAlarm == null) {
			this.mPostponedCount = 0;
		} else {
			++this.mPostponedCount;
		}
	}
	
}
