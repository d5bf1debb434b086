/*
 * Persistence contract for alarms; operations report an int status, which AlarmDaoImpl uses as 0
 * for success and -1 for failure.
 */
package com.obvolia.musicalarm.db;

import com.obvolia.musicalarm.Alarm;

import java.util.List;

public interface AlarmDao {
	public int init();
	
	public int uninit();
	
	public int addAlarm(Alarm alarm);
	
	public int deleteAlarm(Alarm alarm);
	
	public int updateAlarm(Alarm alarm);
	
	public int enableAlarm(Alarm alarm);
	
	public int disableAlarm(Alarm alarm);
	
	public List<Alarm> getAlarms();
	
	public Alarm getAlarm(int id);
}
