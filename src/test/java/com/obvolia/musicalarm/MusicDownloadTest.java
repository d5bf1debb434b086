/*
 * Covers the downloads of an alarm's songs, using a local HTTP server that serves copies of
 * default.mp3. Alarms are created through the album, and the tests poll from the test thread while
 * the download thread runs. They watch files on disk, the queue rows in download.db, and log lines
 * of the downloader and the file manager. leftOverDownloadOffline saves the active network in
 * online and takes the device offline, and backOnline restores it, so the two must run in that
 * order.
 */
package com.obvolia.musicalarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.obvolia.musicalarm.file.FileManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class MusicDownloadTest extends MusicTestSupport {

	/**
	 * The shadowed connectivity service, through which the tests switch the device between offline
	 * and online.
	 */
	private final ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.CONNECTIVITY_SERVICE);
	/**
	 * The active network saved before going offline; backOnline puts it back.
	 */
	private NetworkInfo online;

	/**
	 * Songs are looked up by the id-and-type key under which the app stores them, such as "101_1".
	 */
	private static Music music(String idAndType) {
		return MusicManager.getInstance().getMusicByIdAndType(idAndType);
	}

	/**
	 * A downloaded row shows its drag handle and hides its progress bar.
	 */
	private void assertDownloaded(int row) {
		assertEquals(View.VISIBLE, row(row).findViewById(R.id.id_music_of_alarm_drag).getVisibility());
		assertEquals(View.GONE, row(row).findViewById(R.id.id_music_of_alarm_download_progress).getVisibility());
	}

	@Test
	public void savedSongsDownloadFromTheirUrlsToTheirPaths() throws Exception {
		startServer("morning.mp3", "evening.mp3");
		launchToMainScreen();
		createAlarmWithSongs(song(101, "Morning", "morning.mp3"), song(102, "Evening", "evening.mp3"));

		// waitForDownloads also waits for the queue to empty; each file must then match the served
		// default.mp3 byte for byte.
		waitForDownloads(music("101_1"), music("102_1"));
		assertArrayEquals(defaultMp3(), Files.readAllBytes(new File(music("101_1").getPath()).toPath()));
		assertArrayEquals(defaultMp3(), Files.readAllBytes(new File(music("102_1").getPath()).toPath()));
		flip(true);
		assertDownloaded(0);
		assertDownloaded(1);
	}

	/**
	 * A song whose download failed (no server), then the next launch, offline, with the server up:
	 * the song's row in the flipped-up list.
	 */
	private String leftOverDownloadOffline() throws Exception {
		launchToMainScreen();
		createAlarmWithSongs(song(101, "Morning", "morning.mp3"));
		// No server is started, so nothing answers on the port and the download fails.
		waitFor(() -> logged("onDownloadFailed"));
		// The lone failed download waits; it is not started again at once.
		Thread.sleep(500);
		// One connect line for the URL means exactly one attempt.
		assertEquals(1, requests("morning.mp3"));
		// endProcess is also the @After method; calling it here ends the first process partway
		// through the test.
		endProcess();
		Thread.sleep(200);
		String path = music("101_1").getPath();
		// Neither the file nor its .tmp file exists, yet the queue row still holds the song's URL
		// for that path.
		assertFalse(new File(path).exists());
		assertFalse(new File(path + ".tmp").exists());
		assertEquals(SONG_URL + "morning.mp3", query("download.db", "select url from download_item where path = ?", path));

		startServer("morning.mp3");
		online = network.getActiveNetworkInfo();
		// A null active network is how the device is taken offline.
		shadowOf(network).setActiveNetworkInfo(null);
		freshProcess();
		launchToMainScreen();
		flip(true);
		// While its download is still queued, the row shows progress instead of the drag handle.
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.id_music_of_alarm_download_progress).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.id_music_of_alarm_drag).getVisibility());
		return path;
	}

	/** Back online, the user returns to the app. */
	private void backOnline() {
		shadowOf(network).setActiveNetworkInfo(online);
		// After the network is restored, the activity goes through stop and restart as when the
		// user returns; waitForDownloads then confirms the queued download ran.
		controller.pause().stop().restart().resume();
	}

	@Test
	public void failedDownloadStaysQueuedAndResumesOnTheNextLaunchWithTheNetworkOn() throws Exception {
		String path = leftOverDownloadOffline();

		backOnline();
		waitForDownloads(music("101_1"));
		// Main looper tasks run one at a time and each change of the percentage is recorded, so
		// separate posted progress updates stay visible as separate values.
		List<Integer> progress = new ArrayList<Integer>();
		MusicOfAlarmListAdapter.Data data = (MusicOfAlarmListAdapter.Data) main.mMusicOfAlarmListAdapter.getItem(0);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!looper.isIdle()) {
			looper.runOneTask();
			if (progress.isEmpty() || progress.get(progress.size() - 1) != data.mDownloadedSize) {
				progress.add(data.mDownloadedSize);
			}
		}
		// More than two distinct values ending at 100 show real percentages arrived; the loop
		// below requires every step to increase.
		assertTrue(progress.toString(), progress.size() > 2 && progress.get(progress.size() - 1) == 100);
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
		}
		assertArrayEquals(defaultMp3(), Files.readAllBytes(new File(path).toPath()));
		// The remaining tasks run so the row is redrawn in its downloaded state.
		ShadowLooper.idleMainLooper();
		assertDownloaded(0);
	}

	/** The download attempts of a file, as the downloader logs them. */
	private static long requests(String file) {
		// The count matches the exact URL, so attempts for other files are not included.
		return ShadowLog.getLogsForTag("FileDownloader").stream()
				.filter(l -> l.msg.equals("connect to url: " + SONG_URL + file)).count();
	}

	/**
	 * The prefix match means "onDownload" also matches any longer message, such as
	 * "onDownloadFailed".
	 */
	private static boolean logged(String message) {
		return ShadowLog.getLogsForTag("FileManager").stream().anyMatch(l -> l.msg.startsWith(message));
	}

	@Test
	public void songDeletedWhileItsDownloadRunsStopsDownloading() throws Exception {
		startServer("morning.mp3");
		launchToMainScreen();
		String path;
		// The download's first progress report needs the music manager, so it waits until the song is deleted.
		synchronized (MusicManager.getInstance()) {
			createAlarmWithSongs(song(101, "Morning", "morning.mp3"));
			path = music("101_1").getPath();
			waitFor(() -> requests("morning.mp3") > 0);
			flip(true);
			swipeAndDelete(0);
		}
		// Once the lock is released, the download thread's blocked report goes ahead and is
		// logged.
		waitFor(() -> logged("onDownload"));
		Thread.sleep(500);
		// After the song is deleted there is no second attempt, no file and no queue row.
		assertEquals(1, requests("morning.mp3"));
		assertFalse(new File(path).exists());
		assertEquals("0", query("download.db", "select count(*) from download_item"));
	}

	/** Progress reports of a 30 MB song, then of one of unknown size (total 0). */
	@Test
	public void downloadProgressShowsAsAPercentageOfAnyLength() throws Exception {
		// The server serves no files, so missing.mp3 fails and the row stays with its music.
		startServer();
		launchToMainScreen();
		createAlarmWithSongs(song(101, "Morning", "missing.mp3"));
		waitFor(() -> logged("onDownloadFailed"));
		flip(true);
		MusicOfAlarmListAdapter.Data data = (MusicOfAlarmListAdapter.Data) main.mMusicOfAlarmListAdapter.getItem(0);
		// 24,000,000 bytes of a 30,000,000 total must show as 80 percent.
		FileManager.getInstance().onUpdateProgress(data.mMusic.getUrl(), data.mMusic.getPath(), 30000000, 24000000);
		ShadowLooper.idleMainLooper();
		assertEquals(80, data.mDownloadedSize);
		// A total of 0 means an unknown length, and the percentage must read 0 without dividing by
		// it.
		FileManager.getInstance().onUpdateProgress(data.mMusic.getUrl(), data.mMusic.getPath(), 0, 4096);
		ShadowLooper.idleMainLooper();
		assertEquals(0, data.mDownloadedSize);
	}

	@Test
	public void songDeletedBeforeItsDownloadLeavesTheQueue() throws Exception {
		// Deleting a song whose download is still queued while offline removes its queue row and
		// leaves no file.
		String path = leftOverDownloadOffline();
		swipeAndDelete(0);
		assertEquals("0", query("download.db", "select count(*) from download_item"));
		assertFalse(new File(path).exists());
	}
}
