/*
 * Runs the alarm-creation screen while the music list is raised, so the user can edit the shared
 * music buffer for a new alarm. setMainLayout slides the list up and registers the list adapter as
 * a MusicPlayer observer. Lowering the list, going back or flipping the clock down all pass
 * through onMusicOfAlarmSwitcherClicked, which removes that observer and returns to a
 * CreationState with the same alarm. A confirm or cancel decision removes the observer as well,
 * then either stores the alarm or deletes recorded files, and empties the buffer.
 */
package com.obvolia.musicalarm.ui.state;

import android.view.View;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.LocalAlarmManager;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.MusicPlayer;
import com.obvolia.musicalarm.OperationSoundManager;
import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.file.FileManager;
import com.obvolia.musicalarm.ui.UiCommand;
import com.obvolia.musicalarm.ui.layout.MainLayout;
import com.obvolia.musicalarm.utils.Utils;

import java.util.List;

public class CreateWithMusicListState extends UiOperationState{
	@Override
	public void setMainLayout(MainLayout mainLayout) {
		super.setMainLayout(mainLayout);
		// The panels are hidden only in the command run after the slide-up, and their running
		// animations are cleared first so the INVISIBLE state is not undone.
		moveMusicListUp2(new UiCommand() {
			@Override
			public void doCommand() {
				mMainLayout.mMusicListSwitcher.setShowUp(false);
				mMainLayout.mMusicOfAlarmList.setEmptyView(mMainLayout.mEmptyImage);
				mMainLayout.mAlarmSettingLayout.clearAnimation();
				mMainLayout.mDayOfWeekLayout.clearAnimation();
				mMainLayout.mAlarmSettingLayout.setVisibility(View.INVISIBLE);
				mMainLayout.mDayOfWeekLayout.setVisibility(View.INVISIBLE);
			}
		});
		// Each exit path below removes this observer, so the adapter receives player updates only
		// while this state is shown.
		MusicPlayer.getInstance().addObserver(mMainLayout.mMusicOfAlarmListAdapter);
	}
	
	@Override
	public void setAlarm(Alarm alarm) {
		mAlarm = alarm;
		List<Music> musicList = AlarmApplication.getInstance().getMusicBuffer();
		// The adapter shows the application-wide buffer, so edits made here are what CreationState
		// later reads for its song label.
		mMainLayout.mMusicOfAlarmListAdapter.setMusics(musicList);
		mMainLayout.mMusicOfAlarmList.setEditable(true);
	}
	
	@Override
	public void onMusicOfAlarmSwitcherClicked(final UiStateContext mgr) {
		// The empty view is cleared before sliding down, so the empty image does not appear over
		// the lowered list.
		mMainLayout.mMusicOfAlarmList.setEmptyView(null);
		moveMusicListDown2(new UiCommand() {
			@Override
			public void doCommand() {
				UiOperationState state = new CreationState();
				mgr.setState(state);
				// The alarm passed on is the one this state received, so settings captured before
				// the list was raised carry back.
				state.setAlarm(mAlarm);
			}
		});
		MusicPlayer.getInstance().removeObserver(mMainLayout.mMusicOfAlarmListAdapter);
		MusicPlayer.getInstance().stop();
	}
	
	@Override
	public void onAddAlarmDecisionMade(final boolean isConfirmed, final UiStateContext mgr) {
		MusicPlayer.getInstance().removeObserver(mMainLayout.mMusicOfAlarmListAdapter);
		MusicPlayer.getInstance().stop();
		OperationSoundManager.getInstance().play(OperationSoundManager.NORMAL_OPERATION);
		mMainLayout.resetViewState();
		UiCommand cmd = new UiCommand() {
			@Override
			public void doCommand() {
				// The buffer is read inside the command, after the slide-down, and cleared at the
				// end on both confirm and cancel.
				List<Music> musicList = AlarmApplication.getInstance().getMusicBuffer();
				if(!isConfirmed){
					Alarm nearestAlarm = Utils.getEarliestAlarm();
					if(nearestAlarm == null){
						UiOperationState state = new NoAlarmState();
						mgr.setState(state);
					}else{
						UiOperationState state = new AlarmDisplayState();
						mgr.setState(state);
						state.setAlarm(nearestAlarm);
					}
					// music of type 4 owns its file, which is removed on cancel
					for(Music music : musicList){
						if(music.getType() == Music.TYPE_RECORD)
							FileManager.getInstance().deleteFile(music.getPath());
					}
				}else{
					// The earliest alarm is displayed afterwards, which may not be the alarm just
					// added.
					mAlarm = updateAlarm(true);
					LocalAlarmManager.getInstance().addAlarm(mAlarm);
					UiOperationState state = new AlarmDisplayState();
					mgr.setState(state);
					state.setAlarm(Utils.getEarliestAlarm());
				}
				musicList.clear();
			}
		};
		moveMusicListDown2(cmd);
	}
	
	@Override
	public boolean onBackPressed(UiStateContext mgr) {
		// Back always counts as handled and behaves like lowering the list.
		onMusicOfAlarmSwitcherClicked(mgr);
		return true;
	}
	
	@Override
	public void onMusicRemovedFromDataSet(Music music, UiStateContext mgr) {
		super.onMusicRemovedFromDataSet(music, mgr);
		// Stops playback only if the removed music is the one playing, then deletes its file when
		// it is a recording.
		if(MusicPlayer.getInstance().isMusicPlaying(music))
			MusicPlayer.getInstance().stop();
		if(music.getType() == Music.TYPE_RECORD)
			FileManager.getInstance().deleteFile(music.getPath());
	}
	
	@Override
	public void onMainClockCircleFlipped(boolean isUp, UiStateContext mgr) {
		if(!isUp){
			onMusicOfAlarmSwitcherClicked(mgr);
		}
	}
}
