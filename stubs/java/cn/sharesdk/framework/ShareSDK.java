// Stand-in for ShareSDK: knows the QQ, WeChat Moments and Sina Weibo platforms by name; nothing is sent.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class ShareSDK {
	private static final String TAG = "ShareSDK";

	private static final List<String> NAMES = Arrays.asList("QQ", "WechatMoments", "SinaWeibo");

	public static void initSDK(Context context) {
		Log.d(TAG, "initSDK " + context);
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	public static Platform getPlatform(String name) {
		return NAMES.contains(name) ? new Platform(name) : null;
	}
}
