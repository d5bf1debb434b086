package com.obvolia.musicalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvolia.musicalarm.ui.layout.BackgroundLayout;
import com.obvolia.musicalarm.ui.layout.GuideLayout;
import com.obvolia.musicalarm.ui.layout.SplashLayout;

import org.junit.Test;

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
}
