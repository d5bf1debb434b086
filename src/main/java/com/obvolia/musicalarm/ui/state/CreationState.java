/*
 * Sets up the screen for creating a new alarm and handles leaving it. setMainLayout shows the
 * decision and settings views and fills the clock with the current time, with no days and a fixed
 * song name. setAlarm then fills in the alarm's repeat days and the first buffered song. A
 * decision either stores the alarm or deletes recorded files, and the switcher captures the
 * current settings before handing off to CreateWithMusicListState.
 */
package com.obvolia.musicalarm.ui.state;

import android.view.View;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.LocalAlarmManager;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.OperationSoundManager;
import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.file.FileManager;
import com.obvolia.musicalarm.ui.layout.MainLayout;
import com.obvolia.musicalarm.utils.Utils;

import java.util.Calendar;
import java.util.List;

public class CreationState extends ModificationState{
	
	@Override
	public void setAlarm(Alarm alarm) {
		super.setAlarm(alarm);
		String days = mAlarm.getRepeatDaysOfWeek();
		mMainLayout.mMainClockCircleLayout.setSelectedDays(days);
		mMainLayout.mDayOfWeekLayout.setSelectedDays(days);
		// An empty buffer falls back to the same fixed name used in setMainLayout; otherwise only
		// the first music's name is shown.
		List<Music> musicList = AlarmApplication.getInstance().getMusicBuffer();
		if(musicList.size() == 0){
			mMainLayout.mMainClockCircleLayout.setAlarmSongName("\u9ed8\u8ba4\u94c3\u97f3");
		}else{
			Music music = musicList.get(0);
			mMainLayout.mMainClockCircleLayout.setAlarmSongName(music.getName());
		}
	}
	
	@Override
	public void setMainLayout(MainLayout mainLayout) {
		super.setMainLayout(mainLayout);
		mMainLayout.mAddAlarmView.setVisibility(View.GONE);
		mMainLayout.mDecisionView.setVisibility(View.VISIBLE);
		mMainLayout.mAlarmSettingLayout.setVisibility(View.VISIBLE);
		mMainLayout.mDayOfWeekLayout.setVisibility(View.INVISIBLE);
		mMainLayout.mAlarmsDisplayView.setVisibility(View.GONE);
		mMainLayout.mMainClockCircleLayout.showTime(true);
		Calendar calendar = Calendar.getInstance();
		// HOUR is 0 to 11, so PM adds 12: at 3:40 PM HOUR is 3 and the value passed on is 15, and
		// at noon HOUR is 0, giving 12.
		int hour = calendar.get(Calendar.HOUR);
		int minute = calendar.get(Calendar.MINUTE);
		if(calendar.get(Calendar.AM_PM) == Calendar.PM){
			hour += 12;
		}
		mMainLayout.mGradientBackgroundView.updateCurrentTime(hour, minute);
		mMainLayout.mBackgroundLayout.mGradientBackgroundView.updateCurrentTime(hour, minute);
		mMainLayout.mMainClockCircleLayout.setTimeText(hour, minute);
		// These defaults are overwritten when setAlarm is called after the layout is set.
		mMainLayout.mMainClockCircleLayout.setSelectedDays("");
		mMainLayout.mMainClockCircleLayout.setAlarmSongName("\u9ed8\u8ba4\u94c3\u97f3");
		mMainLayout.mDayOfWeekLayout.setSelectedDays("");
		mMainLayout.mMusicListSwitcher.setShowUp(true);
		mMainLayout.mMainClockCircleLayout.startBlingBlingTime();
		mMainLayout.showAddAlarmGuideLayout();
	}

	@Override
	public void onAddAlarmDecisionMade(boolean isConfirmed, UiStateContext mgr) {
		// While mKeyEventEnabled is false, the decision is ignored and the state does not change.
		if(mKeyEventEnabled){
			mMainLayout.mMainClockCircleLayout.stopBlingBlingTime();
			OperationSoundManager.getInstance().play(OperationSoundManager.NORMAL_OPERATION);
			mMainLayout.resetViewState();			
			if(!isConfirmed){
				List<Alarm> alarmList = LocalAlarmManager.getInstance().getAlarms();
				Alarm nearestAlarm = Utils.getEarliestAlarm();
				// An empty stored list and a null earliest alarm both lead to NoAlarmState.
				if(alarmList.size() == 0 || nearestAlarm == null){
					NoAlarmState state = new NoAlarmState();
					mgr.setState(state);
				}else{
					AlarmDisplayState state = new AlarmDisplayState();
					mgr.setState(state);
					state.setAlarm(nearestAlarm);
				}
				// music of type 4 owns its file, which is removed on cancel
				List<Music> musicList = AlarmApplication.getInstance().getMusicBuffer();
				for(Music music : musicList){
					if(music.getType() == Music.TYPE_RECORD)
						FileManager.getInstance().deleteFile(music.getPath());
				}
				// On confirm the buffer is not cleared here, so it keeps its contents.
				musicList.clear();
			}else{
				mAlarm = updateAlarm(true);
				LocalAlarmManager.getInstance().addAlarm(mAlarm);
				AlarmDisplayState state = new AlarmDisplayState();
				mgr.setState(state);
				state.setAlarm(Utils.getEarliestAlarm());
			}
		}
	}

	@Override
	public void onMusicOfAlarmSwitcherClicked(UiStateContext mgr) {
		mMainLayout.mMainClockCircleLayout.stopBlingBlingTime();
		CreateWithMusicListState state = new CreateWithMusicListState();
		// The new state is installed before updateAlarm(false) reads the current settings into
		// mAlarm, which is then handed to it.
		mgr.setState(state);
		mAlarm = updateAlarm(false);
		state.setAlarm(mAlarm);
		mMainLayout.mAlarmSettingLayout.clearAnimation();
		mMainLayout.mDayOfWeekLayout.clearAnimation();
		mMainLayout.mAlarmSettingLayout.setVisibility(View.INVISIBLE);
		mMainLayout.mDayOfWeekLayout.setVisibility(View.INVISIBLE);
	}
}
