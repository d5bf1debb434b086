/*
 * Shows one alarm's music list for editing and keeps the alarm's stored music in step with that
 * list. setMainLayout hides the alarm views, shows the clock details and the music switcher, and
 * slides the music list up. setAlarm reads mMainLayout, so the layout must already be set when it
 * is called. It then fills the application's shared music buffer from the alarm's stored ids,
 * gives that buffer to the list adapter and registers the adapter with the player. Edits to the
 * buffer are written back to the alarm, and music dropped from it is handed to
 * Utils.deleteUnusedMusics. Leaving clears the buffer, slides the list down, stops the player and
 * switches to AlarmDisplayState for the same alarm.
 */
package com.obvolia.musicalarm.ui.state;

import android.view.View;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.LocalAlarmManager;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.MusicManager;
import com.obvolia.musicalarm.MusicPlayer;
import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.ui.UiCommand;
import com.obvolia.musicalarm.ui.layout.MainLayout;
import com.obvolia.musicalarm.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AlarmDisplayWithMusicListState extends UiOperationState {

	@Override
	public void setAlarm(Alarm alarm) {
		super.setAlarm(alarm);
		
		// The buffer is one application-wide list, so it is cleared before refilling. Ids that
		// MusicManager cannot resolve to a Music are skipped.
		List<String> idAndTypeList = mAlarm.getMusicsWithIdAndType();
		List<Music> musicList = AlarmApplication.getInstance().getMusicBuffer();
		musicList.clear();
		for ( String idAndType : idAndTypeList ) {
			Music music = MusicManager.getInstance().getMusicByIdAndType(idAndType);
			if ( music != null ) {
				musicList.add(music);
			}
		}
		
		mMainLayout.mMusicOfAlarmListAdapter.setMusics(musicList);
		mMainLayout.mMusicOfAlarmList.setEditable(true);
		MusicPlayer.getInstance().addObserver(mMainLayout.mMusicOfAlarmListAdapter);
	}

	@Override
	public void setMainLayout(MainLayout layout) {
		super.setMainLayout(layout);
		
		mMainLayout.mAddAlarmView.setVisibility(View.GONE);
		mMainLayout.mAlarmsDisplayView.setVisibility(View.GONE);
		mMainLayout.mMainClockCircleLayout.showDetails(true);
		
		mMainLayout.mMusicListSwitcher.setVisibility(View.VISIBLE);
		
		// Handed to moveMusicListUp2. It turns off the switcher's show-up flag and gives the list
		// the empty image as its empty view.
		UiCommand cmd = new UiCommand() {
			@Override
			public void doCommand() {
				mMainLayout.mMusicListSwitcher.setShowUp(false);
				mMainLayout.mMusicOfAlarmList.setEmptyView(mMainLayout.mEmptyImage);
			}
			
		};
		
		moveMusicListUp2(cmd);
	}

	@Override
	public void onMusicOfAlarmSwitcherClicked(final UiStateContext mgr) {
		// Undoes the empty view set by setMainLayout's command before the list moves down.
		mMainLayout.mMusicOfAlarmList.setEmptyView(null);
		
		final UiCommand cmd = new UiCommand() {
			@Override
			public void doCommand() {
				// The next state becomes current before it is given the alarm.
				UiOperationState state = new AlarmDisplayState();
				mgr.setState(state);
				state.setAlarm(mAlarm);
			}
			
		};
		
		// Cleared right away, not inside the command, so the buffer is empty before the slide-down
		// starts.
		List<Music> musicList = AlarmApplication.getInstance().getMusicBuffer();
		musicList.clear();
		
		moveMusicListDown2(cmd);
		MusicPlayer.getInstance().removeObserver(mMainLayout.mMusicOfAlarmListAdapter);
		MusicPlayer.getInstance().stop();
	}

	@Override
	public boolean onBackPressed(UiStateContext mgr) {
		// Back works like a switcher tap and always consumes the event.
		onMusicOfAlarmSwitcherClicked(mgr);
		return true;
	}

	@Override
	public void onSelectedMusicChanged(UiStateContext mgr) {
		super.onSelectedMusicChanged(mgr);
		List<Music> musics = ((AlarmApplication) mMainLayout.mMainActivity.getApplication()).getMusicBuffer();
		
		// The alarm still holds the list from before the edit, because updateAlarmMusic has not
		// run yet. Rebuilding it here gives the before-edit set.
		List<String> origMusicIdAndTypes = mAlarm.getMusicsWithIdAndType();
		List<Music> origMusics = new ArrayList<Music>();
		for ( String idAndType : origMusicIdAndTypes ) {
			Music music = MusicManager.getInstance().getMusicByIdAndType(idAndType);
			if ( music != null ) {
				origMusics.add(music);
			}
		}
		
		// Each original music is searched for in the buffer with equals. Any that is missing
		// counts as removed. For example, original [A, B, C] and buffer [A, C] give removed [B].
		List<Music> removedMusics = new ArrayList<Music>();
		for ( Music music : origMusics ) {
			boolean found = false;
			for ( Music tmp : musics ) {
				if ( music.equals(tmp) )
				{
					found = true;
				}
				
				if ( found ) {
					break;
				}
			}
			
			if ( !found ) {
				removedMusics.add(music);
			}
		}
		
		// The alarm is saved with the new list first, and only then are the removed musics passed
		// on.
		updateAlarmMusic();
		Utils.deleteUnusedMusics(removedMusics);
	}

	@Override
	public void onMusicRemovedFromDataSet(Music music, UiStateContext mgr) {
		super.onMusicRemovedFromDataSet(music, mgr);
		
		updateAlarmMusic();
		
		// The single removed music is wrapped in a list because deleteUnusedMusics takes a list.
		List<Music> musicList = new ArrayList<Music>();
		musicList.add(music);
		
		Utils.deleteUnusedMusics(musicList);
	}

	@Override
	public void onMainClockCircleFlipped(boolean isUp, UiStateContext mgr) {
		// Only a flip down leaves the state. A flip up is ignored.
		if ( !isUp ){
			onMusicOfAlarmSwitcherClicked(mgr);
		}
	}

	/**
	 * Each buffered music is registered with MusicManager and its id-and-type is joined with a
	 * trailing ";". For example, "x" and "y" give "x;y;", and an empty buffer gives "". The string
	 * is stored on the alarm and the alarm is saved.
	 */
	private void updateAlarmMusic() {
		List<Music> musics = ((AlarmApplication) mMainLayout.mMainActivity.getApplication()).getMusicBuffer();
		
		StringBuilder sb = new StringBuilder();
		for ( Music tmp : musics ) {
		    MusicManager.getInstance().addMusic(tmp);
		    sb.append(tmp.getMusicIdAndType());
		    sb.append(";");
		}
		
		String musicIds = sb.toString();
		mAlarm.setMusic(musicIds);
		LocalAlarmManager.getInstance().updateAlarm(mAlarm);
	}

	@Override
	public void onUpdateCurrentAlarm(final UiStateContext mgr) {
		// If no alarm is left, the list slides down, the buffer and adapter are emptied, the
		// adapter is unregistered and NoAlarmState takes over. If the earliest alarm is a
		// different one, it is loaded in place. If it is the same alarm, nothing happens.
		Alarm alarm = Utils.getEarliestAlarm();
		if ( alarm == null ) {
			UiCommand cmd = new UiCommand() {
				@Override
				public void doCommand() {
					List<Music> musicList = AlarmApplication.getInstance().getMusicBuffer();
					musicList.clear();
					
					mMainLayout.mMusicOfAlarmListAdapter.setMusics(musicList);
					MusicPlayer.getInstance().removeObserver(mMainLayout.mMusicOfAlarmListAdapter);
					
					UiOperationState state =  new NoAlarmState();
					mgr.setState(state);
				}
			};
			
			moveMusicListDown2(cmd);
		}
		else if ( !alarm.equals(mAlarm) ) {
			setAlarm(alarm);
		}
	}
}
