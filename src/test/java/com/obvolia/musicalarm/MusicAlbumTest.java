/*
 * Covers the album activity that adds songs to an alarm, driven through the helpers of
 * MusicTestSupport. Each test reaches the album from an alarm's setting screen with openAlbum and
 * closes the album's first-use guide. It then invokes the ring page's script bridge by reflection
 * with call(), which idles the main looper after each call. openAlbum stores the album intent that
 * done() later hands back to the main activity, so done() must follow the openAlbum that made its
 * controller. The result is read back from the alarm's music list after flipping the main screen
 * up.
 */
package com.obvolia.musicalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.obvolia.musicalarm.activity.MusicAlbumActivity;
import com.obvolia.musicalarm.utils.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

public class MusicAlbumTest extends MusicTestSupport {

	/**
	 * The cast to WebView picks Robolectric's WebView shadow, whose last loaded URL is returned
	 * for the view with that id.
	 */
	private static String loadedUrl(MusicAlbumActivity album, int id) {
		return shadowOf((WebView) album.findViewById(id)).getLastLoadedUrl();
	}

	@Test
	public void songsChosenInTheAlbumShowInTheAlarmsMusicList() throws Exception {
		launchToMainScreen();
		startNewAlarm();

		// First use: the guide, then the three pages.
		ActivityController<MusicAlbumActivity> album = openAlbum(settingAlbumButton());
		// The ring page's web view is absent while the guide shows; closeAlbumGuide relies on this
		// null to decide whether to close the guide.
		assertNull(album.get().findViewById(R.id.music_album_webview_ring));
		closeAlbumGuide(album.get());
		// Each page loads its base URL with the device id set by launchToMainScreen appended, for
		// example the album URL followed by "device-1".
		assertEquals(Configuration.getAlbumUrl() + "device-1", loadedUrl(album.get(), R.id.music_album_webview_ring));
		assertEquals(Configuration.getRadioUrl() + "device-1", loadedUrl(album.get(), R.id.music_album_webview_radio));
		assertEquals(Configuration.getFavoriteSongUrl() + "device-1",
				loadedUrl(album.get(), R.id.music_album_webview_collection));

		Object page = bridge(album.get());
		// addSong takes a JSON array of page items, and getMusicsOfCurrentAlarm answers the song
		// ids as JSON array text in the order they were added.
		call(page, "addSong", "[" + song(101, "Morning", "morning.mp3") + "," + song(102, "Evening", "evening.mp3") + "]");
		assertEquals("[101,102]", call(page, "getMusicsOfCurrentAlarm"));
		done(album);

		// Flipping up shows the music list, with names in the order the page added them.
		flip(true);
		assertEquals(List.of("Morning", "Evening"), listedSongs());

		// The list's own album button; the guide is not shown again.
		assertEquals("1", query("system_cfg.db", "select is_add_music_guide_displayed from cfg_info"));
		album = openAlbum(listAlbumButton());
		assertNotNull(album.get().findViewById(R.id.music_album_webview_ring));
		page = bridge(album.get());
		// After the deletion only song 102 remains, which the next line checks.
		call(page, "delSong", "[" + song(101, "Morning", "morning.mp3") + "]");
		assertEquals("[102]", call(page, "getMusicsOfCurrentAlarm"));
		// onEnterAlbum hides Done; done() calls onEnterSubject before its click, which brings it
		// back.
		call(page, "onEnterAlbum");
		assertEquals(View.GONE, album.get().findViewById(R.id.music_album_done).getVisibility());
		done(album);
		assertEquals(List.of("Evening"), listedSongs());
	}

	@Test
	public void pageReadsTheSongsRadioAndLiveOfTheAlarmApart() throws Exception {
		launchToMainScreen();
		startNewAlarm();
		ActivityController<MusicAlbumActivity> album = openAlbum(settingAlbumButton());
		closeAlbumGuide(album.get());
		Object page = bridge(album.get());
		// One addSong call mixes a song, a radio item and a live item.
		call(page, "addSong", "[" + song(101, "Morning", "morning.mp3") + ","
				+ pageItem("radio", 201, "Station", "station") + "," + pageItem("live", 301, "Concert", "concert") + "]");
		// Each getter answers only the ids of its own item type, so the three lists stay apart.
		assertEquals("[101]", call(page, "getMusicsOfCurrentAlarm"));
		assertEquals("[201]", call(page, "getRadioOfCurrentAlarm"));
		assertEquals("[301]", call(page, "getLiveOfCurrentAlarm"));
	}

	@Test
	public void pageSharesAlertsAndCountsEvents() throws Exception {
		launchToMainScreen();
		startNewAlarm();
		ActivityController<MusicAlbumActivity> album = openAlbum(settingAlbumButton());
		closeAlbumGuide(album.get());
		Object page = bridge(album.get());

		// shareSong takes a JSON object holding the platform, a website link and the song's name,
		// singer, image and source URL; shareSubject takes a subject with its big image instead.
		call(page, "shareSong", "{\"platform\":\"wechatmoments\",\"website\":\"http://www.wakeup.example/s/7\","
				+ "\"song\":{\"name\":\"Morning\",\"singerName\":\"Singer\",\"imagePath\":\"http://img.example/m.jpg\","
				+ "\"source\":\"" + SONG_URL + "morning.mp3\"}}");
		call(page, "shareSubject", "{\"platform\":\"sinaweibo\",\"website\":\"http://www.wakeup.example/s/7\","
				+ "\"subject\":{\"bigImage\":\"http://img.example/big.jpg\"}}");
		// Only log lines starting with "share " count, so other lines under the same tag are
		// ignored; they keep the order of the two calls.
		List<String> shared = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareSDK")) {
			if (item.msg.startsWith("share ")) {
				shared.add(item.msg);
			}
		}
		assertEquals(2, shared.size());
		// The logged line is passed as the failure message, so a mismatch shows what was actually
		// shared.
		assertTrue(shared.get(0), shared.get(0).startsWith("share WechatMoments: type=5")
				&& shared.get(0).contains("imageUrl=http://img.example/m.jpg musicUrl=" + SONG_URL + "morning.mp3"));
		assertTrue(shared.get(1), shared.get(1).startsWith("share SinaWeibo: type=2")
				&& shared.get(1).contains("http://www.wakeup.example/s/7") && shared.get(1).contains("imageUrl=http://img.example/big.jpg"));

		call(page, "alertInfo", "Added to the alarm");
		assertEquals("Added to the alarm", ShadowToast.getTextOfLatestToast());

		// The event id, params map and duration are expected in the last line logged under that
		// tag.
		call(page, "onStatsEvent", "{\"eventId\":\"listen\",\"params\":{\"subject\":\"7\"},\"duration\":30}");
		assertEquals("onEventValue listen {subject=7} 30",
				ShadowLog.getLogsForTag("MobclickAgent").get(ShadowLog.getLogsForTag("MobclickAgent").size() - 1).msg);
	}

	@Test
	public void outsideLinksGoToTheBrowserAndBackKeyWorksInTheCollection() throws Exception {
		launchToMainScreen();
		startNewAlarm();
		ActivityController<MusicAlbumActivity> album = openAlbum(settingAlbumButton());
		closeAlbumGuide(album.get());
		MusicAlbumActivity a = album.get();
		WebView ring = a.findViewById(R.id.music_album_webview_ring);
		// A link under the app's server URL loads in the ring page itself, while a link to any
		// other host starts an activity whose data is that link.
		String subject = Configuration.SERVER_URL + "subject/page/7.do";
		shadowOf(ring).getWebViewClient().shouldOverrideUrlLoading(ring, subject);
		shadowOf(ring).getWebViewClient().shouldOverrideUrlLoading(ring, "http://www.elsewhere.example/");
		assertEquals(subject, loadedUrl(a, R.id.music_album_webview_ring));
		assertEquals("http://www.elsewhere.example/", shadowOf(a).getNextStartedActivity().getDataString());

		// After switching to the collection tab, the back key acts on the collection page.
		a.findViewById(R.id.music_album_collection).performClick();
		WebView collection = a.findViewById(R.id.music_album_webview_collection);
		// Forcing canGoBack makes the back key go back one page in the web view, so the activity
		// is not finishing.
		shadowOf(collection).setCanGoBack(true);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(collection).getGoBackInvocations());
		assertFalse(a.isFinishing());
	}
}
