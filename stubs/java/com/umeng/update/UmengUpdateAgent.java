// Stand-in for the umeng update SDK: logs and checks nothing.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";

	public static void update(Context context) {
		Log.d(TAG, "update " + context);
	}
}
