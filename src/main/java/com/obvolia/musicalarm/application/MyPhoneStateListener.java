/*
 * Pauses the shared MusicPlayer while a call is ringing and resumes it when the call is answered
 * (off-hook) or ends (idle); any other state is ignored.
 */
package com.obvolia.musicalarm.application;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obvolia.musicalarm.MusicPlayer;

class MyPhoneStateListener extends PhoneStateListener {
	
	@Override
	public void onCallStateChanged(int state,String incomingNumber){
		switch(state){
			case TelephonyManager.CALL_STATE_RINGING:
				MusicPlayer.getInstance().pause();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				MusicPlayer.getInstance().resume();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				MusicPlayer.getInstance().resume();
				break;
			default:
				break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}
}
