/*
 * Covers the alarm's music list on the main screen, driven by synthetic touches from
 * MusicTestSupport. The tests check that a tap previews a song and a second tap stops it, and that
 * dragging a row by its handle reorders the music. A left swipe reveals delete, while a cancelled
 * drag or a right swipe changes nothing. They also check when a deleted song's database row and
 * file are removed: not while another alarm still uses it, and only on save while an alarm is
 * being edited. Results are read from alarm.db, whose music column joins id-and-type keys each
 * ending in ";", from music.db, and from the files on disk.
 */
package com.obvolia.musicalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obvolia.musicalarm.db.MusicDatabaseOperator;
import com.obvolia.musicalarm.ui.AlarmStatusView;
import com.obvolia.musicalarm.ui.UiConfiguration;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/** The alarm's music list, flipped up on the main screen: changes are saved at once. */
public class MusicListTest extends MusicTestSupport {

	/**
	 * Set by alarmWithTwoSongsInTheList, or by the test that builds two alarms, and used to find
	 * the songs' file paths.
	 */
	private Music morning;
	private Music evening;

	/** An alarm with two downloaded songs, its music list flipped up. */
	private void alarmWithTwoSongsInTheList() throws Exception {
		startServer("morning.mp3", "evening.mp3");
		launchToMainScreen();
		createAlarmWithSongs(song(101, "Morning", "morning.mp3"), song(102, "Evening", "evening.mp3"));
		morning = MusicManager.getInstance().getMusicByIdAndType("101_1");
		evening = MusicManager.getInstance().getMusicByIdAndType("102_1");
		// The downloads must finish before flipping up, so the rows show drag handles rather than
		// progress.
		waitForDownloads(morning, evening);
		flip(true);
	}

	@Test
	public void tappingASongPreviewsItAndTappingAgainStops() throws Exception {
		alarmWithTwoSongsInTheList();
		// The shadow media player needs a registered duration for the file's path; 30000 ms
		// becomes the progress bar's maximum.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(evening.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));

		// Tapping the song name of row 1 starts its preview.
		tap(main.mMusicOfAlarmList, songX(1), rowY(1));
		ProgressBar progress = (ProgressBar) row(1).findViewById(R.id.id_music_of_alarm_progressbar);
		// Idling between checks lets the player's progress updates run until the maximum is set.
		waitFor(() -> {
			idle(20);
			return progress.getMax() == 30000;
		});
		assertTrue(MusicPlayer.getInstance().isMusicPlaying(evening));
		// Only the playing row takes the playing colour; row 0 keeps the normal one.
		assertEquals(UiConfiguration.MUSIC_LIST_SONG_PLAYING_COLOR, songView(1).getCurrentTextColor());
		assertEquals(UiConfiguration.MUSIC_LIST_SONG_COLOR, songView(0).getCurrentTextColor());

		tap(main.mMusicOfAlarmList, songX(1), rowY(1));
		idle(20);
		assertFalse(MusicPlayer.getInstance().isMusicPlaying(evening));
		assertEquals(UiConfiguration.MUSIC_LIST_SONG_COLOR, songView(1).getCurrentTextColor());
	}

	@Test
	public void draggingASongByItsHandleReordersTheAlarmsMusic() throws Exception {
		alarmWithTwoSongsInTheList();
		View handle = row(0).findViewById(R.id.id_music_of_alarm_drag);
		// The x is the handle's centre, and a shared down time makes the three events one gesture.
		float x = handle.getLeft() + handle.getWidth() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(main.mMusicOfAlarmList, MotionEvent.ACTION_DOWN, x, rowY(0), down);
		touch(main.mMusicOfAlarmList, MotionEvent.ACTION_MOVE, x, rowY(1), down);
		touch(main.mMusicOfAlarmList, MotionEvent.ACTION_UP, x, rowY(1), down);
		idle(20);

		assertEquals(List.of("Evening", "Morning"), listedSongs());
		// The alarm's music column now holds the keys in the new order, each followed by ";".
		assertEquals("102_1;101_1;", query("alarm.db", "select music from alarm_info"));
	}

	@Test
	public void aCancelledDragLeavesNoSnapshotAndARightSwipeOpensNothing() throws Exception {
		alarmWithTwoSongsInTheList();
		View handle = row(0).findViewById(R.id.id_music_of_alarm_drag);
		float x = handle.getLeft() + handle.getWidth() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(main.mMusicOfAlarmList, MotionEvent.ACTION_DOWN, x, rowY(0), down);
		touch(main.mMusicOfAlarmList, MotionEvent.ACTION_MOVE, x, rowY(1), down);
		touch(main.mMusicOfAlarmList, MotionEvent.ACTION_CANCEL, x, rowY(1), down);
		// A drag snapshot would be an ImageView window; after the cancel none is left in the
		// window manager.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			assertFalse(window instanceof ImageView);
		}

		// A long swipe to the right is no tap: nothing previews.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(evening.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
		down = SystemClock.uptimeMillis();
		touch(main.mMusicOfAlarmList, MotionEvent.ACTION_DOWN, songX(1), rowY(1), down);
		touch(main.mMusicOfAlarmList, MotionEvent.ACTION_UP, songX(1) + 150, rowY(1), down);
		idle(500);
		// No preview started, so the row keeps the normal colour.
		assertEquals(UiConfiguration.MUSIC_LIST_SONG_COLOR, songView(1).getCurrentTextColor());
		// The right swipe opened nothing, so the left swipe of swipeAndDelete still reveals row
		// 1's delete button.
		swipeAndDelete(1);
		assertEquals(List.of("Morning"), listedSongs());
	}

	@Test
	public void swipingASongShowsDeleteWhichRemovesItAndItsFile() throws Exception {
		alarmWithTwoSongsInTheList();
		swipeAndDelete(0);

		assertEquals(List.of("Evening"), listedSongs());
		// Deleting removes the key from the alarm, the music row and the file, and leaves the
		// other song's file in place.
		assertEquals("102_1;", query("alarm.db", "select music from alarm_info"));
		assertEquals("0", query("music.db", "select count(*) from music_info where id_and_type = ?", "101_1"));
		assertFalse(new File(morning.getPath()).exists());
		assertTrue(new File(evening.getPath()).exists());
	}

	@Test
	public void deletingBothSongsWithinTheSlideOutRemovesEach() throws Exception {
		alarmWithTwoSongsInTheList();
		// Both rows are swiped open before either delete button is tapped.
		swipeAndDelete(0, 1);

		assertEquals(List.of(), listedSongs());
		assertEquals("0", query("music.db", "select count(*) from music_info"));
	}

	/** A song looked up in the music database by id, and by id and type, leaves no cursor open. */
	@Test
	public void lookingUpASongInTheDatabaseClosesItsCursor() {
		MusicDatabaseOperator db = MusicDatabaseOperator.getInstance();
		db.getReadableDatabase();
		// The count is taken after the database is opened, so only cursors leaked by the two
		// lookups below would add errors.
		int open = ShadowCloseGuard.getErrors().size();
		db.getMusic("101");
		db.getMusicByIdAndType("101_1");
		assertEquals(open, ShadowCloseGuard.getErrors().size());
	}

	@Test
	public void aSongAnotherAlarmStillUsesIsKept() throws Exception {
		startServer("morning.mp3", "evening.mp3");
		launchToMainScreen();
		createAlarmWithSongs(song(101, "Morning", "morning.mp3"), song(102, "Evening", "evening.mp3"));
		showAlarmList();
		// A second alarm, made from the alarm list, also uses song 101.
		createAlarmWithSongs(song(101, "Morning", "morning.mp3"));
		morning = MusicManager.getInstance().getMusicByIdAndType("101_1");
		waitForDownloads(morning, MusicManager.getInstance().getMusicByIdAndType("102_1"));

		flip(true);
		swipeAndDelete(0);
		// One alarm still lists 101_1, so its music row and file must stay.
		assertEquals("1", query("alarm.db", "select count(*) from alarm_info where music like ?", "%101_1;%"));
		assertEquals("1", query("music.db", "select count(*) from music_info where id_and_type = ?", "101_1"));
		assertTrue(new File(morning.getPath()).exists());
	}

	@Test
	public void whileAnAlarmIsEditedASongIsDeletedOnlyWhenTheEditIsSaved() throws Exception {
		alarmWithTwoSongsInTheList();
		flip(false);
		showAlarmList();
		View badge = find(main.mAlarmsDisplayView, AlarmStatusView.class);
		// Tapping the alarm's status badge opens it for editing, which is ready once the decision
		// bar is visible.
		tap(badge, badge.getWidth() / 2f, badge.getHeight() / 2f);
		waitFor(() -> {
			idle(20);
			return main.mDecisionView.getVisibility() == View.VISIBLE;
		});
		flip(true);
		swipeAndDelete(0);
		assertEquals(List.of("Evening"), listedSongs());
		// Before saving, the list already drops the song while the stored alarm and the file are
		// unchanged.
		assertEquals("101_1;102_1;", query("alarm.db", "select music from alarm_info"));
		assertTrue(new File(morning.getPath()).exists());

		// Saving the edit applies the deletion to the alarm, the music database and the file.
		confirm();
		assertEquals("102_1;", query("alarm.db", "select music from alarm_info"));
		assertEquals("0", query("music.db", "select count(*) from music_info where id_and_type = ?", "101_1"));
		assertFalse(new File(morning.getPath()).exists());
	}

	/**
	 * Searches depth-first, checking each view before its children, and returns the first view of
	 * the type or null.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
