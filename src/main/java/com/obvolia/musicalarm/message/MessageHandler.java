/*
 * Dispatches push messages to handlers by type code and fans their completion results out to
 * registered listeners. A lazily created singleton holds a fixed map from codes "5", "6" and "7"
 * to handler instances. It passes itself to each handler as the listener, so a handler's callback
 * reaches every registered listener. Dispatch, registration and fan-out all share the instance
 * lock.
 */
package com.obvolia.musicalarm.message;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHandler implements MessageListener {
	private static final String TAG = MessageHandler.class.getSimpleName();
	/**
	 * volatile so that the double-checked creation in getInstance publishes a fully constructed
	 * handler to other threads.
	 */
	private static volatile MessageHandler INSTANCE;
	private Map<String, Message> mMessageMap;
	private List<MessageListener> mListListener;

	private MessageHandler() {
		mMessageMap = new HashMap<String, Message>();
		mListListener = new ArrayList<MessageListener>();
		mMessageMap.put("5", new AddAlarmMessage());
		mMessageMap.put("6", new UserBindedMessage());
		mMessageMap.put("7", new UserUnbindedMessage());
	}

	public static MessageHandler getInstance() {
		if (INSTANCE == null) {
			synchronized (MessageHandler.class) {
				if (INSTANCE == null) {
					INSTANCE = new MessageHandler();
				}
			}
		}

		return INSTANCE;
	}

	public synchronized void insertListener(MessageListener listener) {
		mListListener.add(listener);
	}

	public synchronized void removeListener(MessageListener listener) {
		mListListener.remove(listener);
	}

	public synchronized void handleMessage(String title, String content, String type, String extras) {
		Log.d(TAG, "handleMessage");
		// An unknown type finds no handler and is only logged.
		Message msg = mMessageMap.get(type);

		if (msg == null) {
			Log.e(TAG, "handleMessage can't handle message type: " + type);
		} else {
			msg.onMessage(title, content, extras, this);
		}
	}

	@Override
	public synchronized void AddAlarmMessageDone(boolean isSucceed) {
		// Listeners are notified in insertion order while the lock is held, and a listener
		// inserted twice is called twice.
		for (MessageListener listener : mListListener) {
			listener.AddAlarmMessageDone(isSucceed);
		}
	}

	@Override
	public synchronized void UserBindMessageDone(boolean isSucceed) {
		for (MessageListener listener : mListListener) {
			listener.UserBindMessageDone(isSucceed);
		}
	}

	@Override
	public synchronized void UserUnbindMessageDone(boolean isSucceed) {
		for (MessageListener listener : mListListener) {
			listener.UserUnbindMessageDone(isSucceed);
		}
	}
}
