package com.obvolia.musicalarm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.AlarmServer;

/**
 * The start command (see README): starts the server stand-in, then the app as Android would, through
 * its first launch, saving a PNG of each screen it reaches under target/screens/. It is left out of
 * the test run and started on its own.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		AlarmServer server = AlarmServer.start(AlarmServer.PORT, null);
		try {
			controller = Robolectric.buildActivity(MainActivity.class).create();
			activity = controller.get();
			save("1-measuring");
			controller.start().resume().visible();
			runStartedServices();
			ShadowLooper.idleMainLooper();
			save("2-splash");
			Thread.sleep(3300);
			ShadowLooper.idleMainLooper();
			save("3-guide");
			activity.onGuideLayoutExit();
			ShadowLooper.idleMainLooper();
			save("4-main");
		} finally {
			server.stop();
		}
	}

	private void save(String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
