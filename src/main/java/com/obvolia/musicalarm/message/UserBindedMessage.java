/*
 * Applies a bind notification to the current user. The extras carry a "user" field holding JSON
 * text. From it, id, name, phone, nick name and profile image URL are copied onto the user taken
 * from UserManager. The profile image download is then started, the user is saved back, the
 * message content is shown as a toast, and the listener is told of success. A JSON parse failure
 * reports false instead.
 */
package com.obvolia.musicalarm.message;

import android.util.Log;
import android.widget.Toast;

import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.file.FileDownloader;
import com.obvolia.musicalarm.user.User;
import com.obvolia.musicalarm.user.UserManager;
import com.obvolia.musicalarm.utils.Configuration;
import com.obvolia.musicalarm.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBindedMessage extends Message {
	private static final String TAG = UserBindedMessage.class.getSimpleName();

	@Override
	public void onMessage(String title, String content, String extras, MessageListener listener) {
		try {
			Log.d(TAG, "extras = " + extras);
			JSONObject userBindMsgJsonObject = new JSONObject(extras);
			// The "user" value is itself a JSON string and needs a second parse.
			String userBindMsg = userBindMsgJsonObject.getString("user");

			JSONObject userBindJsonObject = new JSONObject(userBindMsg);

			User user = UserManager.getInstance().getUser();
			user.setBindUserId(Utils.getJsonIntegerValue(userBindJsonObject, "id"));
			user.setBindUserName(Utils.getJsonStringValue(userBindJsonObject, "name"));
			user.setBindUserPhone(Utils.getJsonStringValue(userBindJsonObject, "phone"));
			user.setBindUserNickName(Utils.getJsonStringValue(userBindJsonObject, "nickName"));
			user.setBindUserProfileImageUrl(Utils.getJsonStringValue(userBindJsonObject, "profileImageUrl"));

			FileDownloader downloader = new FileDownloader(user.getBindProfileImageUrl(), Configuration.BINDED_USER_PROFILE_IMAGE_PATH, null);
			downloader.download();

			UserManager.getInstance().setUser(user);

			Toast.makeText(AlarmApplication.getInstance(), content, Toast.LENGTH_LONG).show();
			if (listener != null) {
				listener.UserBindMessageDone(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a JSONException reaches here, and a null listener is skipped.
			if (listener != null) {
				listener.UserBindMessageDone(false);
			}
		}
	}
}
