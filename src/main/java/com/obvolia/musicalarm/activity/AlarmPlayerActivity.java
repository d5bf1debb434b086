/*
 * Rings an alarm in a full-screen overlay window that sits above other windows and the lock
 * screen. Creating the activity wakes the screen, disables the keyguard, sets the music stream
 * volume, may start a vibration thread, and plays the alarm's music through the shared
 * MusicPlayer, which has the layout registered as an observer. The user's snooze or dismiss goes
 * through postponeAlarm or fireAlarm, which stop the player, tell LocalAlarmManager, set mStopped
 * and finish. onDestroy fires the alarm if neither ran, then uninit releases the wake lock,
 * keyguard, overlay view and vibration.
 */
package com.obvolia.musicalarm.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.LocalAlarmManager;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.MusicManager;
import com.obvolia.musicalarm.MusicPlayer;
import com.obvolia.musicalarm.SystemConfiguration;
import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.ui.layout.AlarmPlayerLayout;
import com.obvolia.musicalarm.utils.Configuration;
import com.umeng.analytics.MobclickAgent;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
 * 播放闹钟音乐的Activity。<br/>
 * 通过Intent传入的Alarm对象启动，闹钟界面显示在所有窗口的最上面。<br/>
 * 退出这个Activity之前会释放掉手机的唤醒锁，并恢复键盘锁，所以在任何情况下都要记得释放资源。<br/>
 */
public class AlarmPlayerActivity extends Activity {
	
	private static final String TAG = AlarmPlayerActivity.class.getSimpleName();
	
	/** AlarmPlayerLayout实例 */
	private AlarmPlayerLayout mAlarmPlayerLayout = null;
	/** 控制屏幕亮度的WakeLock */
	private PowerManager.WakeLock mWakeLock;
	/** 使手机解锁的KeyguardLock */
	private KeyguardManager.KeyguardLock mKeyguardLock;
	/** 当前音乐闹钟对象 */
	private Alarm mAlarm = null;
	/** 音乐播放器实例 */
	private MusicPlayer mMusicPlayer = MusicPlayer.getInstance();
	/** 窗体管理器 */
	private WindowManager mWindowManager;
	/** 当前闹钟是否已经由用户处理（稍后或关闭） */
	private boolean mStopped = false;
	
	/** 闹钟启动时间变量 */
	private long mAlarmStartTime = 0;
	/** 震动的Task */
	private VibrateTask mVibrateTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "onCreate");
		
		// 点亮屏幕，屏幕唤醒
		PowerManager pm = (PowerManager)AlarmApplication.getInstance().getSystemService(Context.POWER_SERVICE);   
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment of acquire rather than only
		// keeping it on; the lock is held until uninit releases it.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright"); //屏幕唤醒的标志       
		mWakeLock.acquire();   

		//锁屏幕，解锁
		KeyguardManager km= (KeyguardManager)AlarmApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);    
		// The keyguard stays disabled for the activity's whole life; uninit re-enables it through
		// this same lock object.
		mKeyguardLock = km.newKeyguardLock("unLock");          
		mKeyguardLock.disableKeyguard();   
		
		// 以下代码是让闹钟activity启动时显示在keyguard的上面
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | 			    // dismiss the keyguard
							 WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |				// turn on screen if currently off
							 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON 				// keeps the screen on while this window is visible
							 );   
		
		// 获闹钟Activity启动时所传递的Intent
		Intent intent = this.getIntent();
		// 获得闹钟对象
		Serializable serializable = intent.getExtras().getSerializable("ALARM");
		// Needs an "ALARM" extra holding an Alarm; if the intent has no extras, getExtras()
		// returns null and the line above throws NullPointerException.
		mAlarm = (Alarm)serializable;   
		
		// 生成界面
		SystemConfiguration sysCfg = SystemConfiguration.getInstance();
		int width = sysCfg.getScreenWidth();
		int height = sysCfg.getScreenHeight();
		
		// 获得用户设置的音量
		int nUserSetVolume = sysCfg.getVolume();    
		AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);       
		int nMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);     
		// Converts the user's percentage to a stream index, multiplying before dividing so integer
		// division keeps precision, e.g. max 15 at 60% gives 15*60/100 = 9; 0% mutes and 100%
		// gives the maximum.
		int nCurVolume = nMaxVolume * nUserSetVolume / 100;     
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nCurVolume, AudioManager.FLAG_PLAY_SOUND);
		
		// The layout gets both the alarm and this activity, and is later added as the player's
		// observer so it follows track changes.
		mAlarmPlayerLayout = new AlarmPlayerLayout(this, width, height, mAlarm, this);
		// 获得WindowManager
		this.mWindowManager = this.getWindowManager();
		// 获得屏幕信息
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		//根据屏幕信息设置布局参数
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// The overlay is sized to the display's full pixel size rather than the activity's content
		// area.
		params.width = dm.widthPixels;
		params.height = dm.heightPixels;
		
		// Because the layout goes to the WindowManager directly instead of setContentView, it is
		// not torn down with the activity and must be removed explicitly in uninit.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR; //一个系统调用的window,永远都在最顶端。
		
		// 给WindowManager设置根Layout以及LayoutParams
	    mWindowManager.addView(mAlarmPlayerLayout, params);
		
	    //震动
	    boolean bVibrateEnabled = SystemConfiguration.getInstance().getVibrateEnabled() == 1;
	    // The vibration thread runs until uninit interrupts it; the observer is registered before
	    // playback starts so the layout sees the first track.
	    if(bVibrateEnabled) {
		    mVibrateTask = new VibrateTask();
		    mVibrateTask.start();
	    }
	    // 向音乐播放器注册播放的音乐改变的observer
		mMusicPlayer.addObserver(mAlarmPlayerLayout);
		
		// log闹钟启动时间
		mAlarmStartTime = System.currentTimeMillis();

		//播放音乐
		playAlarmMusics();
		
	}
	
	/** 在开始操作时，向日志文件写入Log */
	private void logOnStart() {
		// Appends a separator line and the alarm's text to a file at the external storage root;
		// any I/O failure is printed and otherwise ignored.
		try {
			String strLogFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qct_alarm_log.txt";
			FileOutputStream fos = new FileOutputStream(strLogFileName, true);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			
			// Lines use CRLF endings so the log reads correctly in text editors on other
			// platforms.
			String strLog = "\r\n\r\n"; 
			strLog += "================================================================================\r\n"; 
			strLog += "\tAlarm: ";        
			strLog += mAlarm.toString();
			strLog += "\r\n";
			osw.write(strLog);
			osw.flush();   
			
			osw.close();
			
			fos.close();
		} catch (Exception e) {
		   e.printStackTrace();
		}
	}
	
	/** 在停止操作时，向日志文件写入Log */
	private void logOnStop() {
		try {
			String strLogFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qct_alarm_log.txt";
			FileOutputStream fos = new FileOutputStream(strLogFileName, true);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			
			// Elapsed time is measured from mAlarmStartTime, which onCreate sets just before
			// playback starts.
			long lTime = System.currentTimeMillis();
			lTime -= mAlarmStartTime;
			String strLog = "Alarm fired after " + lTime + "ms, alarm = ";
			strLog += mAlarm.toString();
			osw.write(strLog);
			
			osw.close();
			
			fos.close();
		} catch (Exception e) {
		   e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(TAG, "onResume");
		
		MobclickAgent.onResume(this);
		
		Window window = getWindow();
		// The bits are ORed in, so flags already set on the window stay set.
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// 锁屏时也显示窗口
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED; 
		// 保持屏幕常亮
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// 点亮屏幕
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;   
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		MobclickAgent.onPause(this); 
	}

	@Override
	protected void onStop() {
		super.onStop();	
		Log.d(TAG, "onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.d(TAG, "onDestroy");
		
		// mStopped is false when the activity is destroyed without the user snoozing or
		// dismissing; the alarm is then stopped and fired here so it is not left ringing.
		if(!mStopped) { //如果用户没有处理闹钟，停止当前闹钟
			//停止当前闹钟的音乐
			mMusicPlayer.stop();	
			// 关闭当前的这个闹钟
			LocalAlarmManager.getInstance().fireAlarm(mAlarm);
		}
		
		// uninit must run on every exit path because it alone releases the wake lock, re-enables
		// the keyguard and removes the overlay window.
		uninit();
		
		finish();
	}
	
	/** 屏蔽所有按键，不做任何操作。
	* 当闹钟响起的时候，引起用户的注意，直到用户对闹钟进行操作时，才停止闹铃。
	* @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {     
        // Reporting every key-down as handled skips the default Activity handling, so keys do
        // nothing until the user acts through the layout.
        return true;
    }
	
	/** 播放闹钟音乐 */
	private void playAlarmMusics() {
		// 获取当前闹钟设置的音乐列表
		List<String> alarmMusicList = mAlarm.getMusicsWithIdAndType();
		// Each id/type string is resolved through MusicManager; entries that resolve to null are
		// dropped, so the list passed to the player may be shorter than the alarm's list, or
		// empty.
		List<Music> musicList = new ArrayList<Music>();
		for(String idAndType : alarmMusicList) {
			Music music = MusicManager.getInstance().getMusicByIdAndType(idAndType);
			if(music != null) {
				musicList.add(music);
			}
		}
		// 播放音乐
		mMusicPlayer.playMusic(musicList);
	}
	
	/** 将闹钟稍后 */
	public void postponeAlarm() {
		// 停止正在播放的音乐
		mMusicPlayer.stop();
		// 稍后该闹钟
		LocalAlarmManager.getInstance().postponeAlarm(mAlarm);
		
		// Marks the alarm as handled so onDestroy does not fire it after it has been postponed.
		mStopped = true;
		
		// finish leads to onDestroy, where uninit releases the window, locks and vibration.
		finish();
		
		// Reports how long the alarm rang, in milliseconds, before the user snoozed it.
		MobclickAgent.onEventDuration(AlarmApplication.getInstance(), "napclick", System.currentTimeMillis() - mAlarmStartTime);
	}
	
	/** 闹钟不再响铃 */
	public void fireAlarm() {
		// 停止正在播放的音乐
		mMusicPlayer.stop();
		// 停止该闹钟的响铃
		LocalAlarmManager.getInstance().fireAlarm(mAlarm);
		
		mStopped = true;
		
		finish();
		
		// 闹钟响起的时长和稍后的次数
		int nPostponedCount = AlarmApplication.getInstance().getPostponedCount();
		HashMap<String, String> mapHashMap = new HashMap<String, String>();
		mapHashMap.put("napcount", Integer.toString(nPostponedCount));
		MobclickAgent.onEventDuration(AlarmApplication.getInstance(), "ringwhenclose", mapHashMap, System.currentTimeMillis() - mAlarmStartTime);
	}
	
	/** 播放列表的音乐播放完毕 */
	public void alarmMusicsPlayingDone() {
		// If the list ends 4 minutes after start and ALARM_LEAST_PLAYING_TIME is larger, the same
		// list plays again; once the elapsed time reaches the threshold, postponeAlarm snoozes the
		// alarm and finishes the activity.
		long lTime = System.currentTimeMillis();
		// 如果闹钟响了少于30分钟，则继续响铃
		if(lTime - mAlarmStartTime < Configuration.ALARM_LEAST_PLAYING_TIME) {
			// 播放音乐
			playAlarmMusics();
		}
		// 否则将闹钟稍后
		else {
			postponeAlarm();				
		}
	}

	// 从view窗口移除布局和移除组件作用的函数
	private void uninit() {
		// 将闹钟布局从观察者列表中移除	
		mMusicPlayer.removeObserver(mAlarmPlayerLayout);		
		// 从窗口管理器中移除布局
		if (mAlarmPlayerLayout != null) {
			// removeView is needed because the layout was added to the WindowManager rather than
			// set as content.
			mWindowManager.removeView(mAlarmPlayerLayout);				
		}
		mAlarmPlayerLayout = null;
		
		// Each resource is nulled after release so it is not released again through this object.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
		}
		
		//震动
		if(mVibrateTask != null) {
			// The interrupt makes Thread.sleep throw InterruptedException, which the catch turns
			// into a return and ends the loop.
			mVibrateTask.interrupt();
		}
	}
	
	/**
	 * Vibrate returns at once, so each loop pass gives one 350 ms pulse followed by a one-second
	 * pause, repeating until interrupted.
	 */
	private class VibrateTask extends Thread {
		private VibrateTask() {}
		@Override
		public void run() {
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			try {
				while (true) {
					vibrator.vibrate(350);
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				return;
			}
		}
	}

}
