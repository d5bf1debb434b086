/*
 * A UI state that shows one alarm on the main clock, with the music list visible and the alarm
 * list hidden. The UiStateContext receives the next state from these handlers, so flips and clicks
 * lead to the list, music-list, creation or update states. After an alarm is deleted, scrolled or
 * changed, the earliest remaining alarm is looked up and either shown here or, if none is left,
 * the state moves to NoAlarmState. Horizontal drags shift the whole layout by a clamped offset and
 * spring back on release.
 */
package com.obvolia.musicalarm.ui.state;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.OperationSoundManager;
import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.ui.layout.BackgroundLayout;
import com.obvolia.musicalarm.ui.layout.MainLayout;
import com.obvolia.musicalarm.utils.Utils;

public class AlarmDisplayState extends UiOperationState{
	/**
	 * When false, setAlarm shows the time at once instead of running the counting animation.
	 */
	private boolean mPlaySound = true;
	/**
	 * Offset currently applied by the drag translation; 0 means the layout is at rest.
	 */
	private int mLastDeltaX = 0;

	public AlarmDisplayState(){
	}

	public AlarmDisplayState(boolean playSound){
		mPlaySound = playSound;
	}

	public void setAlarm(Alarm alarm){
		super.setAlarm(alarm);
		final int hour = alarm.getHour();
		final int minute = alarm.getMinute();
		final int startTime = 0;
		// The clock counts from minute 0 to the alarm's minute of the day, so 7:30 gives 450,
		// spread over 2000 ms.
		final int stopTime = hour * 60 + minute;
		final int preDefinedDuration = 2000;
		if(mPlaySound){
			mMainLayout.mMainClockCircleLayout.startTimeAinimation(startTime, stopTime, preDefinedDuration);
		}else{
			mMainLayout.mMainClockCircleLayout.setTimeText(hour, minute);
		}
	}

	@Override
	public void setMainLayout(MainLayout mainLayout) {
		super.setMainLayout(mainLayout);
		mMainLayout.mAlarmsDisplayView.setVisibility(View.INVISIBLE);
		mMainLayout.mAlarmsDisplayView.sortAlarms(false);

		mMainLayout.mAddAlarmView.setVisibility(View.INVISIBLE);
		mMainLayout.mMusicListLayout.setVisibility(View.VISIBLE);

		mMainLayout.mMainClockCircleLayout.showDetails(true);
		mMainLayout.mMainClockCircleLayout.showTime(true);
		mMainLayout.mMainClockCircleLayout.showMainClockCircle(true);
		mMainLayout.mMainClockCircleLayout.enableTouchEvent(false);

		mMainLayout.mMusicListSwitcher.setVisibility(View.VISIBLE);
		mMainLayout.mMusicListSwitcher.setShowUp(true);

		mMainLayout.showShowAlarmsGuideLayout();
	}

	@Override
	public void onMainClockCircleFlipped(boolean up, UiStateContext mgr) {
		OperationSoundManager.getInstance().play(OperationSoundManager.DRAG);
		// Up opens the music list for the same alarm; down shows the whole alarm list.
		if(up){
			onMusicOfAlarmSwitcherClicked(mgr);
		}else{
			AlarmListDisplayState newState = new AlarmListDisplayState();
			mgr.setState(newState);	
		}
	}
	
	@Override
	public void onAddAlarmClicked(UiStateContext mgr) {
		AlarmApplication.getInstance().getMusicBuffer();
		mgr.setState(new CreationState());
	}

	@Override
	public void onAlarmStatusScrolled(Alarm alarm, UiStateContext mgr) {
		super.onAlarmStatusScrolled(alarm, mgr);
		// After the base class handles the scroll, the shown alarm may no longer be the earliest,
		// so the view is refreshed from the current earliest alarm.
		Alarm mostUrgentAlarm = Utils.getEarliestAlarm();
		if(mostUrgentAlarm == null){
			mgr.setState(new NoAlarmState());
		}else{
			setAlarm(mostUrgentAlarm);
		}
	}

	@Override
	public void onAlarmStatusClicked(Alarm alarm, UiStateContext mgr) {
		UpdateState us = new UpdateState();
		// The alarm is given after setState, the same order as in onMusicOfAlarmSwitcherClicked.
		mgr.setState(us);
		us.setAlarm(alarm);
	}
	
	@Override
	public void onDeleteAlarmClicked(Alarm alarm, UiStateContext mgr) {
		super.onDeleteAlarmClicked(alarm, mgr);
		Alarm mostUrgentAlarm = Utils.getEarliestAlarm();
		if(mostUrgentAlarm == null){
			mgr.setState(new NoAlarmState());
		}else{
			setAlarm(mostUrgentAlarm);
		}
	}
	
	@Override
	public void onMusicOfAlarmSwitcherClicked(UiStateContext mgr){
		UiOperationState state = new AlarmDisplayWithMusicListState();
		mgr.setState(state);
		state.setAlarm(mAlarm);
	}
	
	@Override
    public void onMainLayoutHMoveEvent(final int downX, final int curX,
    		UiStateContext mgr){
    	int deltaX = curX - downX;
    	// With a screen width of 920 the limit is 120, so a drag of -200 is shown as -120. The
    	// background layout below still gets the raw positions.
    	int moveLimit = (int)(UiConfiguration.SCREEN_WIDTH * 1.2 / 9.2);
    	if(Math.abs(deltaX) > moveLimit){
    		deltaX = deltaX < 0 ? -moveLimit : moveLimit;
    	}
    	
    	if(Math.abs(deltaX) <= moveLimit){
        	// A zero-length animation that is kept after its end acts as an instant move from the
        	// previous offset to the new one.
        	Animation translate = new TranslateAnimation(mLastDeltaX, deltaX, 0, 0);
        	translate.setDuration(0);
        	translate.setFillAfter(true);
        	mMainLayout.startAnimation(translate);
        	
        	mLastDeltaX = deltaX;
    	}
    	
    	BackgroundLayout backgroundLayout = mMainLayout.mBackgroundLayout;
    	backgroundLayout.onMainLayoutHMoveEvent(downX, curX);
    }
	
	@Override
	public void onMainLayoutHMoveUpEvent(int upX, UiStateContext mgr){
		// Only a layout that was moved springs back; a release with no offset also skips the
		// background callback.
		if(mLastDeltaX != 0){
	        	Animation translate = new TranslateAnimation(mLastDeltaX, 0, 0, 0);
	        	// The layout slides back to rest over 200 ms, and the background gets the last
	        	// offset that was shown.
	        	translate.setDuration(200);
	        	mMainLayout.startAnimation(translate);
	            	
	        	BackgroundLayout backgroundLayout = mMainLayout.mBackgroundLayout;
	        	backgroundLayout.onMainLayoutUpEvent(upX, mLastDeltaX);
	        	
	        	mLastDeltaX = 0;
		}
	}
	
	@Override
	public void onMainLayoutClicked(UiStateContext mgr){
		Log.e("AlarmDisplayState", "onMainLayoutClicked");
		// briefly slide the alarm list in, then back out
		mMainLayout.enableTouch(false);
		// Both animations move by the alarm view's height: the show goes from -height to 0 and the
		// hide from 0 to -height.
		final int animYOffSet = UiConfiguration.ALARM_DISPLAY_VIEW_HEIGHT;
		final TranslateAnimation hideAnimation = new TranslateAnimation(0, 0, 0, -animYOffSet);
		hideAnimation.setDuration(500);
		hideAnimation.setFillAfter(true);
		hideAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mMainLayout.enableTouch(true);
				mMainLayout.mAlarmsDisplayView.setVisibility(View.INVISIBLE);
			}
		});
		
		final TranslateAnimation showAnimation = new TranslateAnimation(0, 0, -animYOffSet, 0);
		showAnimation.setDuration(500);
		showAnimation.setFillAfter(true);
		showAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				mMainLayout.mAlarmsDisplayView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Starting the hide here means it begins only after the show has finished.
				mMainLayout.mAlarmsDisplayView.startAnimation(hideAnimation);
			}
		});
		
		mMainLayout.mAlarmsDisplayView.startAnimation(showAnimation);
	}

	@Override
	public void onUpdateCurrentAlarm(UiStateContext mgr) {
		Alarm mostUrgentAlarm = Utils.getEarliestAlarm();
		if(mostUrgentAlarm == null){
			mgr.setState(new NoAlarmState());
		}else if(!mostUrgentAlarm.equals(mAlarm)){
			setAlarm(mostUrgentAlarm);
		}
	}
}
