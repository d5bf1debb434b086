/*
 * Clears the bind id and name on the current user, saves it, shows the message content as a toast
 * and reports success to the listener. The extras are only logged.
 */
package com.obvolia.musicalarm.message;

import android.util.Log;
import android.widget.Toast;

import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.user.User;
import com.obvolia.musicalarm.user.UserManager;

public class UserUnbindedMessage extends Message {
	private static final String TAG = UserUnbindedMessage.class.getSimpleName();

	@Override
	public void onMessage(String title, String content, String extras, MessageListener listener) {
		Log.d(TAG, "extras = " + extras);
		User user = UserManager.getInstance().getUser();
		// With no current user, nothing changes and the listener is not called.
		if (user == null) {
			Log.e(TAG, "why got unbind message for an invalid user");
		} else {
			user.setBindUserId(0);
			user.setBindUserName("");

			UserManager.getInstance().setUser(user);

			Toast.makeText(AlarmApplication.getInstance(), content, Toast.LENGTH_LONG).show();
			if (listener != null) {
				listener.UserUnbindMessageDone(true);
			}
		}
	}

}
