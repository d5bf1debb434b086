/*
 * Strategy for creating an alarm from its music list; the int is a status code, and the Handler
 * lets an implementation report its outcome later.
 */
package com.obvolia.musicalarm.creationpolicy;

import android.os.Handler;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.Music;

import java.util.List;

public interface AlarmCreationPolicy {
	public int createAlarm(Alarm alarm, List<Music> musicList, Handler handler);
}
