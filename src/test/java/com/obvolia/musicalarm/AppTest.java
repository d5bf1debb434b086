package com.obvolia.musicalarm;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obvolia.musicalarm.utils.Configuration;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test starts from a fresh process state, as Android gives a new
 * process its empty singletons, and drives the app from its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static final String[] SINGLETONS = {
		"application.AlarmApplication", "LocalAlarmManager", "AlarmService", "SystemConfiguration",
		"OperationSoundManager", "MusicManager", "MusicPlayer", "file.FileManager", "file.DownloadItemManager",
		"ui.BackgroundBitmapContainer", "user.UserManager", "message.MessageHandler", "db.AlarmDaoImpl",
		"db.AlarmDatabaseOperator", "db.MusicDatabaseOperator", "db.SystemCfgDbOperator",
		"db.UserDatabaseOperator", "db.DownloadDatabaseOperator" };

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void freshProcess() throws Exception {
		for (String name : SINGLETONS) {
			Field f = Class.forName("com.obvolia.musicalarm." + name).getDeclaredField("INSTANCE");
			f.setAccessible(true);
			if (!name.equals("application.AlarmApplication")) {
				f.set(null, null);
			}
		}
		// Robolectric's application is created anew for each test; the app keeps it in a static.
		new File(Configuration.getMusicRootDir()).mkdirs();
	}

	/** Starts the services that the app asked for, as Android would. */
	protected void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(BootService.class.getName())) {
				Robolectric.buildService(BootService.class, intent).create().startCommand(0, 1);
			}
		}
	}

	/** Launches MainActivity and waits out the splash (a three-second thread). */
	protected void launch() throws InterruptedException {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		runStartedServices();
		ShadowLooper.idleMainLooper();
		Thread.sleep(3300);
		ShadowLooper.idleMainLooper();
	}

	protected View content() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
}
