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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class MusicDownloadTest extends MusicTestSupport {

	private static Music music(String idAndType) {
		return MusicManager.getInstance().getMusicByIdAndType(idAndType);
	}

	private void assertDownloaded(int row) {
		assertEquals(View.VISIBLE, row(row).findViewById(R.id.id_music_of_alarm_drag).getVisibility());
		assertEquals(View.GONE, row(row).findViewById(R.id.id_music_of_alarm_download_progress).getVisibility());
	}

	@Test
	public void savedSongsDownloadFromTheirUrlsToTheirPaths() throws Exception {
		startServer("morning.mp3", "evening.mp3");
		launchToMainScreen();
		createAlarmWithSongs(song(101, "Morning", "morning.mp3"), song(102, "Evening", "evening.mp3"));

		waitForDownloads(music("101_1"), music("102_1"));
		assertArrayEquals(defaultMp3(), Files.readAllBytes(new File(music("101_1").getPath()).toPath()));
		assertArrayEquals(defaultMp3(), Files.readAllBytes(new File(music("102_1").getPath()).toPath()));
		flip(true);
		assertDownloaded(0);
		assertDownloaded(1);
	}

	@Test
	public void failedDownloadStaysQueuedAndResumesOnTheNextLaunchWithTheNetworkOn() throws Exception {
		// No server: the download fails.
		launchToMainScreen();
		createAlarmWithSongs(song(101, "Morning", "morning.mp3"));
		waitFor(() -> ShadowLog.getLogsForTag("FileManager").stream().anyMatch(l -> l.msg.equals("onDownloadFailed")));
		endProcess();
		Thread.sleep(200);
		String path = music("101_1").getPath();
		assertFalse(new File(path).exists());
		assertFalse(new File(path + ".tmp").exists());
		assertEquals(SONG_URL + "morning.mp3", query("download.db", "select url from download_item where path = ?", path));

		// Next launch, offline: the song waits with its progress ring.
		startServer("morning.mp3");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		freshProcess();
		launchToMainScreen();
		flip(true);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.id_music_of_alarm_download_progress).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.id_music_of_alarm_drag).getVisibility());

		// Back online, the user returns to the app: the download resumes and its progress moves.
		shadowOf(network).setActiveNetworkInfo(online);
		controller.pause().stop().restart().resume();
		waitForDownloads(music("101_1"));
		List<Integer> progress = new ArrayList<Integer>();
		MusicOfAlarmListAdapter.Data data = (MusicOfAlarmListAdapter.Data) main.mMusicOfAlarmListAdapter.getItem(0);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!looper.isIdle()) {
			looper.runOneTask();
			if (progress.isEmpty() || progress.get(progress.size() - 1) != data.mDownloadedSize) {
				progress.add(data.mDownloadedSize);
			}
		}
		assertTrue(progress.toString(), progress.size() > 2 && progress.get(progress.size() - 1) == 100);
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
		}
		assertArrayEquals(defaultMp3(), Files.readAllBytes(new File(path).toPath()));
		ShadowLooper.idleMainLooper();
		assertDownloaded(0);
	}
}
