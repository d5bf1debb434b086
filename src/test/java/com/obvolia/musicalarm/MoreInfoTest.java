/*
 * Drives the settings panel's "more" row into MoreInfoActivity and GuideActivity. A test reaches
 * the row through settingsPanel and taps an item. It takes the intent the app asked to start and
 * checks its DEST_URL and TITLE extras. It then builds the activity from that intent and reads the
 * address its WebView loaded from the shadow. The help page's script bridge is invoked by
 * reflection, and a failed load is simulated by calling the page's own WebViewClient.
 */
package com.obvolia.musicalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvolia.musicalarm.activity.GuideActivity;
import com.obvolia.musicalarm.activity.MoreInfoActivity;
import com.obvolia.musicalarm.ui.layout.BackgroundLayout;
import com.obvolia.musicalarm.utils.Utils;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The help, about, guide and recommendation pages reached from the settings panel's "more" row. */
public class MoreInfoTest extends MainScreenTest {

	private static final String HELP = "file:///android_asset/html/help/help.html";
	private static final String ABOUT = "file:///android_asset/html/about/about.html";
	private static final String RECOMMENDATION = "http://api.wakeup.example/system/recommand.do?version=1.0&qd=local";

	/** The activity the app asked to start last. */
	private static Intent started() {
		// Idling first lets a start posted by the tap run before the queue is read.
		ShadowLooper.idleMainLooper();
		// Each call takes the intent off Robolectric's queue, so successive calls return
		// successive starts, or null once none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Depth-first search in child order, so the first WebView found wins; returns null when the
	 * tree has none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static WebView webView(Activity page) {
		return webView(page.getWindow().getDecorView());
	}

	/** Opens the page the intent names and checks it asks for the given address and title. */
	private static MoreInfoActivity page(Intent intent, String url, int title) {
		assertEquals(MoreInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("DEST_URL"));
		assertEquals(Utils.getResourceString(title), intent.getStringExtra("TITLE"));
		MoreInfoActivity page = Robolectric.buildActivity(MoreInfoActivity.class, intent).setup().get();
		// The page must load the address during setup, since nothing else asks it to.
		assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
		return page;
	}

	/** The page's script calls a method of the jsinteractive bridge, as the WebView lets it. */
	private static void pageCalls(WebView web, String method) throws Exception {
		// Yields the object the page registered under the name jsinteractive; if none was
		// registered, getClass fails and so does the test.
		Object bridge = shadowOf(web).getJavascriptInterface("jsinteractive");
		// getMethod finds only public methods, and only ones taking no arguments.
		Method call = bridge.getClass().getMethod(method);
		// A WebView exposes only methods with this annotation to page scripts, so one without it
		// could not be reached from the page.
		assertTrue(method, call.isAnnotationPresent(JavascriptInterface.class));
		call.setAccessible(true);
		call.invoke(bridge);
	}

	private BackgroundLayout moreRow() throws Exception {
		BackgroundLayout screen = settingsPanel();
		tap(panelView(screen, "mMoreView"));
		return screen;
	}

	@Test
	public void helpAndRecommendationOpenTheirPages() throws Exception {
		BackgroundLayout screen = moreRow();

		tap(panelView(screen, "mSysHelp"));
		MoreInfoActivity help = page(started(), HELP, R.string.help);
		// A back key press on the page should finish it.
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(help.isFinishing());

		tap(panelView(screen, "mSysRecommendation"));
		page(started(), RECOMMENDATION, R.string.recommendation);
	}

	@Test
	public void helpLinksOpenAboutAndTheGuideWhichEndsAfterItsLastPage() throws Exception {
		BackgroundLayout screen = moreRow();
		tap(panelView(screen, "mSysHelp"));
		WebView help = webView(page(started(), HELP, R.string.help));

		// Both calls go through the same help WebView; each started() takes the next intent in
		// order.
		pageCalls(help, "showAbout");
		page(started(), ABOUT, R.string.about);

		pageCalls(help, "showGuide");
		Intent intent = started();
		assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		// Each drag moves 240 px to the left in 24 steps, so three of them turn from the first
		// page to the fourth, index 3.
		for (int i = 0; i < 3; i++) {
			drag(guide, 280, 200, 40, 200);
		}
		// The last page's start button: guide layout > pages > last page > button.
		ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// On the last page, child 1 is the start button.
		tap(((ViewGroup) pages.getChildAt(3)).getChildAt(1));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void aPageThatFailsToLoadShowsTheErrorPage() throws Exception {
		BackgroundLayout screen = moreRow();
		tap(panelView(screen, "mSysRecommendation"));
		WebView web = webView(page(started(), RECOMMENDATION, R.string.recommendation));

		// A host lookup failure is fed straight to the client; the page is then expected to load
		// its bundled 404 page in place of the address.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", RECOMMENDATION);
		ShadowLooper.idleMainLooper();
		assertEquals("file:///android_asset/html/404/404.html", shadowOf(web).getLastLoadedUrl());
	}
}
