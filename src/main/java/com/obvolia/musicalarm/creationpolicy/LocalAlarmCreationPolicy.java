/*
 * Registers each chosen music with MusicManager, joins their id-and-type keys into the alarm's
 * music field and stores the alarm through LocalAlarmManager. Everything happens synchronously,
 * the Handler is ignored, and the manager's status is returned.
 */
package com.obvolia.musicalarm.creationpolicy;

import android.os.Handler;
import android.util.Log;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.LocalAlarmManager;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.MusicManager;

import java.util.List;

public class LocalAlarmCreationPolicy implements AlarmCreationPolicy {
	private static final String TAG = LocalAlarmCreationPolicy.class.getSimpleName();
	
	@Override
	public int createAlarm(Alarm alarm, List<Music> musicList, Handler handler) {
		Log.d(TAG, "createAlarm");
		
		StringBuilder sb = new StringBuilder();
		for (Music music : musicList) {
			MusicManager.getInstance().addMusic(music);
			
			sb.append(music.getMusicIdAndType()).append(";");
		}
		
		String music = sb.toString();
		// An empty list keeps the alarm's existing music; keys "12_1" and "7_4" give "12_1;7_4;".
		if (!music.equals("")) {
			alarm.setMusic(music);
		}
		
		return LocalAlarmManager.getInstance().addAlarm(alarm);
	}
}
