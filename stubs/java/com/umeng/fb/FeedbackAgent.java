// Stand-in for the umeng feedback SDK: logs and sends nothing.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private static final String TAG = "FeedbackAgent";

	public FeedbackAgent(Context context) {
		Log.d(TAG, "FeedbackAgent " + context);
	}

	public void sync() {
		Log.d(TAG, "sync");
	}

	public void startFeedbackActivity() {
		Log.d(TAG, "startFeedbackActivity");
	}
}
