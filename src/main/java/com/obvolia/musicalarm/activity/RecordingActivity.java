/*
 * Hosts the recording layout at the configured screen size and reports a record-click event when
 * created. When the screen stops being visible, onStop force-stops any recording, returns
 * RESULT_CANCELED and finishes, so leaving the screen always ends the session.
 */
package com.obvolia.musicalarm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.ui.layout.RecordLayout;
import com.umeng.analytics.MobclickAgent;

/** 录音界面的Activity，实例化RecordLayout来显示界面。 */
public class RecordingActivity extends Activity {
	
	private static final String TAG = RecordingActivity.class.getSimpleName();
	
	/** 录音时显示的界面类 */
	private RecordLayout mRecordLayout; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// The layout gets this activity as its last argument along with the configured width and
		// height.
		mRecordLayout = new RecordLayout(this, 
				UiConfiguration.SCREEN_WIDTH, UiConfiguration.SCREEN_HEIGHT, this);
		
		setContentView(mRecordLayout);
		
		//友盟统计
		MobclickAgent.onEvent(AlarmApplication.getInstance(), "recordclick");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// force stop recording in case the recording still running
		mRecordLayout.forceStop();
		
		// 返回取消结果并结束界面
		this.setResult(RESULT_CANCELED);
		// Finishing here means a recording screen that goes to the background is closed, not
		// resumed.
		this.finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
