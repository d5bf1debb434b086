/*
 * Shows the usage guide layout sized to the screen and finishes when the layout reports that the
 * user left it.
 */
package com.obvolia.musicalarm.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obvolia.musicalarm.SystemConfiguration;
import com.obvolia.musicalarm.ui.layout.GuideLayout;

/**
 * 使用方式导览界面Activity
 */
public class GuideActivity extends Activity implements GuideLayout.GuideLayoutListener {
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int nScreenWidth = SystemConfiguration.getInstance().getScreenWidth();             //得到屏幕宽度
		int nScreenHeight = SystemConfiguration.getInstance().getScreenHeight();            //得到屏幕高度
		
		// This activity is passed as the layout's listener, so the layout's exit callback reaches
		// onGuideLayoutExit below.
		GuideLayout layout = new GuideLayout(this, nScreenWidth, nScreenHeight, this);
		
		this.setContentView(layout);
	}

	@Override
	public void onGuideLayoutExit() {
		this.finish();
	}
}
