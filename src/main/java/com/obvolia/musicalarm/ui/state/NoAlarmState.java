/*
 * Sets up the main layout for when no alarm exists: the add button is shown, the circle is
 * collapsed, and the clock and both gradient backgrounds show the current time. Tapping add
 * expands the circle and, once that ends, clears the music buffer and switches to CreationState. A
 * downward flip opens AlarmListDisplayState. Horizontal drags shift the whole layout by a clamped
 * offset kept in mLastDeltaX, and releasing animates it back.
 */
package com.obvolia.musicalarm.ui.state;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.obvolia.musicalarm.OperationSoundManager;
import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.ui.MainClockCircleView.MainClockCircleAnimationListener;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.ui.layout.BackgroundLayout;
import com.obvolia.musicalarm.ui.layout.MainLayout;

import java.util.Calendar;

public class NoAlarmState extends UiOperationState {

	/**
	 * Offset left by the last drag frame, 0 at rest. The next frame starts from it so the layout
	 * does not jump.
	 */
	private int mLastDeltaX = 0;

	public NoAlarmState() {
		
	}
	
	@Override
	public void setMainLayout(MainLayout layout) {
		super.setMainLayout(layout);
		
		mMainLayout.mAddAlarmView.setVisibility(View.VISIBLE);
		mMainLayout.mMusicListLayout.setVisibility(View.INVISIBLE);
		mMainLayout.mMainClockCircleLayout.showDetails(false);
		mMainLayout.mMainClockCircleLayout.showTime(false);
		mMainLayout.mMainClockCircleLayout.setVisibility(View.VISIBLE);
		mMainLayout.mMainClockCircleLayout.showMainClockCircle(true);
		
		if (mMainLayout.mMainClockCircleLayout.isCircleVisiable()) {
			mMainLayout.mMainClockCircleLayout.startCircleAnimation(false, 1000, 
					new MainClockCircleAnimationListener() {
	
						@Override
						public void onMainClockCircleAnimationCompleted() {
							mMainLayout.mMainClockCircleLayout.showCircle(false);						
						}
				
			});
		}
		
		Calendar calendar = Calendar.getInstance();
		// HOUR runs 0–11, so 12 is added for PM to get 24-hour time. 3 PM becomes 15, noon becomes
		// 12, and midnight stays 0.
		int hour = calendar.get(Calendar.HOUR);
		int minute = calendar.get(Calendar.MINUTE);
		if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
			hour += 12;
		}
		mMainLayout.mMainClockCircleLayout.setTimeText(hour, minute);
		mMainLayout.mGradientBackgroundView.updateCurrentTime(hour, minute);
		mMainLayout.mBackgroundLayout.mGradientBackgroundView.updateCurrentTime(hour, minute);
		mMainLayout.mAlarmsDisplayView.sortAlarms(false);
	}

	@Override
	public void onAddAlarmClicked(final UiStateContext mgr) {
		// Acts only while the circle is hidden. The state change waits for the expansion's
		// completion callback and runs on the UI thread.
		if (!mMainLayout.mMainClockCircleLayout.isCircleVisiable()) {
			mMainLayout.mMainClockCircleLayout.startCircleAnimation(true, 1000, 
					new MainClockCircleAnimationListener() {

					@Override
					public void onMainClockCircleAnimationCompleted() {
						mMainLayout.mMainActivity.runOnUiThread(
								new Runnable() {

									@Override
									public void run() {										
										AlarmApplication.getInstance().getMusicBuffer().clear();
										mgr.setState(new CreationState());
									}
								});	
					}	
				});
			
			mMainLayout.mMainClockCircleLayout.showCircle(true);			
			
			OperationSoundManager.getInstance().play(
					OperationSoundManager.CIRCLE_ANIMATION);
		}
	}

	
	@Override
	public void onMainClockCircleFlipped(boolean isFlipUp,	UiStateContext mgr) {
		if (!isFlipUp) {
			OperationSoundManager.getInstance().play(OperationSoundManager.DRAG);
			AlarmListDisplayState state = new AlarmListDisplayState();
			mgr.setState(state);
		} 	
	}

	@Override
	public void onMainLayoutHMoveEvent(int downX, int currentX, UiStateContext mgr) {
		// Rightward drags are ignored while the add button is visible.
		int deltaX = currentX - downX;	

		if ((deltaX > 0 ) 
			&& (mMainLayout.mAddAlarmView.getVisibility() == View.VISIBLE)) {
			return;
		}
		
		// The limit is width × 1.2 / 9.2; for example, 1080 gives 140.
		int moveLimit = (int) ((float) UiConfiguration.SCREEN_WIDTH * 1.2 / 9.2);

		
		// Any drag beyond the limit, in either direction, is clamped to the leftward maximum
		// -moveLimit.
		if (Math.abs(deltaX) > moveLimit) {		
			deltaX = -moveLimit;
		}
		
		if (Math.abs(deltaX) <= moveLimit) {
			Animation animation = new TranslateAnimation(
					mLastDeltaX, deltaX, 0, 0);
			// Zero duration with fillAfter holds the layout at the new offset immediately.
			animation.setDuration(0);
			animation.setFillAfter(true);
			mMainLayout.startAnimation(animation);		
			
			mLastDeltaX = deltaX;
		}
		
		BackgroundLayout bgLayout = mMainLayout.mBackgroundLayout;
		bgLayout.onMainLayoutHMoveEvent(downX, currentX);
		
	}

	@Override
	public void onMainLayoutHMoveUpEvent(int currentX, UiStateContext mgr) {
		// Only a moved layout is animated back, over 200 ms. The background gets the last offset,
		// which is then reset to 0.
		if (mLastDeltaX != 0) {
			Animation animation = new TranslateAnimation(
					mLastDeltaX, 0, 0, 0);
			animation.setDuration(200);
			mMainLayout.startAnimation(animation);	
			
			BackgroundLayout bgLayout = mMainLayout.mBackgroundLayout;
			bgLayout.onMainLayoutUpEvent(currentX, mLastDeltaX);
			
			mLastDeltaX = 0;
		}
		
	}

}
