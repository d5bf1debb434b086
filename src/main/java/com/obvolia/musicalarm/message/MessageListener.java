/*
 * Completion callbacks for the three push message kinds, each reporting success or failure.
 */
package com.obvolia.musicalarm.message;

public interface MessageListener {
	public void AddAlarmMessageDone(boolean isSucceed);

	public void UserBindMessageDone(boolean isSucceed);

	public void UserUnbindMessageDone(boolean isSucceed);
}
