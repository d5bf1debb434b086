/*
 * Checks the first launch. One test waits out the splash, finds the guide, leaves it for the main
 * screen and then expects the stored first-launch flag to read 0 and a screen width above 0. The
 * other stops before any measurement finishes and expects onKeyDown to report the back key as
 * handled.
 */
package com.obvolia.musicalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.obvolia.musicalarm.ui.SizeCaculatorLayout;
import com.obvolia.musicalarm.ui.layout.BackgroundLayout;
import com.obvolia.musicalarm.ui.layout.GuideLayout;
import com.obvolia.musicalarm.ui.layout.SplashLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void firstLaunchMeasuresThenGuideThenMainScreen() throws Exception {
		launch();
		assertTrue(content() instanceof GuideLayout);
		activity.onGuideLayoutExit();
		assertTrue(content() instanceof BackgroundLayout);
		assertEquals(0, SystemConfiguration.getInstance().getFirstTime());
		assertTrue(SystemConfiguration.getInstance().getScreenWidth() > 0);
	}

	@Test
	public void backWhileTheScreenIsMeasuredIsLeftToTheSystem() {
		// No setup() or visible() here, so the measuring layout is still the content when back is
		// pressed.
		activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		assertTrue(content() instanceof SizeCaculatorLayout);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}
