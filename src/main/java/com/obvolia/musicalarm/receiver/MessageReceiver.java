/*
 * Receives JPush broadcasts, logs each action, and only for a received custom message passes its
 * title, message text, content type and extras string to the shared MessageHandler; other actions
 * stop after the log line.
 */
package com.obvolia.musicalarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.obvolia.musicalarm.message.MessageHandler;

public class MessageReceiver extends BroadcastReceiver {
	private static final String TAG = MessageReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive: " + intent.getAction());
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// The extras are read without a null check, and a key the bundle lacks yields a null
			// string that goes on to handleMessage.
			Bundle bundle = intent.getExtras();
			String title = bundle.getString(JPushInterface.EXTRA_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			MessageHandler.getInstance().handleMessage(title, content, type, extras);
		}
	}
}
