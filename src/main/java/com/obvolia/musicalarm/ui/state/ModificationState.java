/*
 * Drives the main layout while an alarm is being edited. setMainLayout applies the editing
 * visibility, and the handlers then animate between the clock circle, the time selector, the
 * day-of-week row and the alarm settings panel. mKeyEventEnabled is cleared while the time
 * selector is shown or hidden and set again when those fades end; back presses, upward flips and
 * circle touches do nothing while it is false. Once the selector has faded in, either a guide is
 * shown or a background thread counts idle time and closes the selector through
 * onDecisionMade(true) on the UI thread.
 */
package com.obvolia.musicalarm.ui.state;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.MusicPlayer;
import com.obvolia.musicalarm.OperationSoundManager;
import com.obvolia.musicalarm.SystemConfiguration;
import com.obvolia.musicalarm.ui.DayOfWeekView;
import com.obvolia.musicalarm.ui.MainClockCircleView.MainClockCircleAnimationListener;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.ui.layout.MainLayout;

public class ModificationState extends UiOperationState {
	/**
	 * Cleared by showTimeSelector and onTimeSelected and set back to true only in the
	 * onAnimationEnd of their final fade, so key and gesture handlers are ignored for the whole
	 * transition.
	 */
	protected boolean mKeyEventEnabled = true;
	
	@Override
	public void setMainLayout(MainLayout layout) {
		super.setMainLayout(layout);
		
		// Editing layout: the add button and alarm list are removed, while the settings panel,
		// decision view and music list are shown. The day row is INVISIBLE rather than GONE, so it
		// keeps its place for onSelectDaysClicked to slide it in.
		mMainLayout.mAddAlarmView.setVisibility(View.GONE);
		mMainLayout.mAlarmSettingLayout.setVisibility(View.VISIBLE);
		mMainLayout.mDayOfWeekLayout.setVisibility(View.INVISIBLE);
		mMainLayout.mDecisionView.setVisibility(View.VISIBLE);
		mMainLayout.mAlarmsDisplayView.setVisibility(View.GONE);
		mMainLayout.mMusicListLayout.setVisibility(View.VISIBLE);
		mMainLayout.mMainClockCircleLayout.showDetails(true);
		mMainLayout.mMainClockCircleLayout.enableTouchEvent(true);
		mMainLayout.mMusicListSwitcher.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTimeSelected(final boolean set, final int hour, final int minute, UiStateContext mgr) {
		mKeyEventEnabled = false;
		
		OperationSoundManager.getInstance().play(OperationSoundManager.TIME_SELECT_DONE);
		
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMainLayout.mTimeSelectorLayout.setVisibility(View.GONE);
				mMainLayout.mMusicListLayout.setVisibility(View.VISIBLE);	
				mMainLayout.mMainClockCircleLayout.setVisibility(View.VISIBLE);
				mMainLayout.mMainClockCircleLayout.showDetails(true);
				mMainLayout.mMainClockCircleLayout.showCircle(true);
				mMainLayout.mMainClockCircleLayout.showMainClockCircle(true);
				mMainLayout.mMainClockCircleLayout.startBlingBlingTime();
				
				if (set) {
					mMainLayout.mMainClockCircleLayout.setTimeText(hour, minute);
				}
				
				mMainLayout.mAlarmSettingLayout.setVisibility(View.VISIBLE);
				mMainLayout.mDayOfWeekLayout.setVisibility(View.INVISIBLE);
				mMainLayout.mDecisionView.setVisibility(View.VISIBLE);
				
				// Keys are re-enabled only after every view has been restored.
				mKeyEventEnabled = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
		});
		
		mMainLayout.mTimeSelectorLayout.startAnimation(animation);
		
	}

	@Override
	public void onMainTimeTextClicked(UiStateContext mgr) {	
		// The blinking time is stopped before the clock is handed over to the time selector.
		mMainLayout.mMainClockCircleLayout.stopBlingBlingTime();
		OperationSoundManager.getInstance().play(OperationSoundManager.NORMAL_OPERATION);
		showTimeSelector();
	}

	@Override
	public void onSelectedDayClicked(final int day, UiStateContext mgr) {
		OperationSoundManager.getInstance().play(OperationSoundManager.NORMAL_OPERATION);
		
		final DayOfWeekView selector = mMainLayout.mDayOfWeekLayout.getDayOfWeekView(day);
		final DayOfWeekView selected = mMainLayout.mMainClockCircleLayout.getDayOfWeekView(day);
		Rect selectorRect = selector.getAbsoluteRect();
		Rect selectedRect = selected.getAbsoluteRect();
		int fromXDelta = selectedRect.left - selectorRect.left;
		int fromYDelta = selectedRect.top - selectorRect.top;
		
		final Animation scale = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f);
		scale.setDuration(300);
		
		
		Animation translation = new TranslateAnimation(
				fromXDelta, 0, fromYDelta, 0);
		translation.setDuration(500);
		translation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mMainLayout.mDayOfWeekLayout.enableDayClickEvent(day, false);	
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMainLayout.mMainClockCircleLayout.selectDay(day, false);	
				mMainLayout.mDayOfWeekLayout.selectDay(day, false);
				mMainLayout.mDayOfWeekLayout.enableDayClickEvent(day, true);
				
				selector.startAnimation(scale);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {			
			}
			
		});

		selector.startAnimation(translation);
	}

	@Override
	public void onDaySelected(final int day, UiStateContext mgr) {
		OperationSoundManager.getInstance().play(OperationSoundManager.NORMAL_OPERATION);
		
		final DayOfWeekView selector = mMainLayout.mDayOfWeekLayout.getDayOfWeekView(day);
		final DayOfWeekView selected = mMainLayout.mMainClockCircleLayout.getDayOfWeekView(day);
		Rect selectorRect = selector.getAbsoluteRect();
		Rect selectedRect = selected.getAbsoluteRect();
		int toXDelta = selectedRect.left - selectorRect.left;
		int toYDelta = selectedRect.top - selectorRect.top;
		
		final Animation scale = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f);
		scale.setDuration(300);
		
		
		Animation translation = new TranslateAnimation(
				0, toXDelta, 0, toYDelta);
		translation.setDuration(500);
		translation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mMainLayout.mDayOfWeekLayout.enableDayClickEvent(day, false);	
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMainLayout.mMainClockCircleLayout.selectDay(day, true);	
				mMainLayout.mDayOfWeekLayout.selectDay(day, true);
				mMainLayout.mDayOfWeekLayout.enableDayClickEvent(day, true);
				
				selected.startAnimation(scale);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {			
			}
			
		});

		selector.startAnimation(translation);
	}

	@Override
	public boolean onBackPressed(UiStateContext mgr) {
		if (mKeyEventEnabled) {
			onAddAlarmDecisionMade(false, mgr);
		}
		
		return true;
	}

	@Override
	public void onMainClockCircleFlipped(boolean isFlippingUp, UiStateContext mgr) {
		// Only an upward flip acts, and only while keys are enabled; it is routed to the music
		// switcher handler.
		if (isFlippingUp) {
			if (mKeyEventEnabled) {
				onMusicOfAlarmSwitcherClicked(mgr);
			}			
		}
		
	}

	@Override
	public void onMainClockCircleTouched(UiStateContext mgr) {
		if (mKeyEventEnabled) {
		
			int visibility = mMainLayout.mAlarmSettingLayout.getVisibility();
			// getClickEnabled is false from the start to the end of any panel slide, so touches
			// during a slide, or while the panel is already visible, start nothing.
			if ((visibility != View.VISIBLE) && 
					(mMainLayout.mAlarmSettingLayout.getClickEnabled())) {
				int deltaY = (int) (UiConfiguration.SCREEN_HEIGHT * 0.1833);
				
				Animation animation = new TranslateAnimation(0, 0, -deltaY, 0);
				animation.setDuration(500);
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						mMainLayout.mAlarmSettingLayout.setClickEnabled(false);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mMainLayout.mAlarmSettingLayout.setVisibility(View.VISIBLE);
						mMainLayout.mAlarmSettingLayout.setClickEnabled(true);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
				});
				
				mMainLayout.mAlarmSettingLayout.startAnimation(animation);
				
				animation = new TranslateAnimation(0, 0, 0, deltaY);
				animation.setDuration(500);
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mMainLayout.mDayOfWeekLayout.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
				});
				mMainLayout.mDayOfWeekLayout.startAnimation(animation);
				
			}
		}
		
	}

	@Override
	public void onSelectDaysClicked(UiStateContext mgr) {	
		int deltaY = (int) (UiConfiguration.SCREEN_HEIGHT * 0.1833);
		
		Animation animation = new TranslateAnimation(0, 0, 0, -deltaY);
		animation.setDuration(500);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mMainLayout.mAlarmSettingLayout.setClickEnabled(false);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMainLayout.mAlarmSettingLayout.setVisibility(View.INVISIBLE);
				mMainLayout.mAlarmSettingLayout.setClickEnabled(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
		});
		
		mMainLayout.mAlarmSettingLayout.startAnimation(animation);
		
		animation = new TranslateAnimation(0, 0, deltaY, 0);
		animation.setDuration(500);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMainLayout.mDayOfWeekLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
		});
		mMainLayout.mDayOfWeekLayout.startAnimation(animation);
		
	}

	
	/*************************
	 * 
	 * Automatic termination of TimeSelectorLayout
	 * 
	 *************************/
	
	private int mCounter = 0;
	/**
	 * Holds the most recently started idle-countdown thread; each start replaces the reference.
	 */
	private TimeSelectorViewTerminator mTimeSelectorViewTerminator = null;
	
	private void terminateTimeSelectorView() {
		// Called from the terminator thread, so the view call is posted to the UI thread.
		mMainLayout.mMainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mMainLayout.mTimeSelectorLayout.onDecisionMade(true);		
			}
			
		});	
	}
	
	/**
	 * The counter accessors are synchronized because the terminator thread increments the counter
	 * while touches on the UI thread reset it.
	 */
	private synchronized void resetCounter() {
		mCounter = 0;
	}
	
	private synchronized int getCounter() {
		return mCounter;
	}
	
	private synchronized void increaseCounter() {
		++mCounter;
	}
	
	/**
	 * Closes the selector after about 1.5 s without touches. Every 300 ms the counter rises by
	 * one, and a touch resets it to 0. For example, a touch after three ticks means five more
	 * ticks are needed. Reaching 5 triggers termination; an exception such as an interrupt resets
	 * the counter and leaves the selector open.
	 */
	private class TimeSelectorViewTerminator extends Thread {
		@Override
		public void run() {
			resetCounter();
			
			try {
				do {				
					sleep(300);
					increaseCounter();
				} while (getCounter() < 5);
				
				terminateTimeSelectorView();
			} catch (Exception e) {
				resetCounter();
			}	
		}
	}
	
	/**
	 * Runs the transition in a chain: the circle collapses over 1000 ms, then the time text moves
	 * and fades over 500 ms, then the clock is swapped for the selector, which fades in over 500
	 * ms. Only after that are keys enabled and the guide or countdown started.
	 */
	protected final void showTimeSelector() {
		mKeyEventEnabled = false;
		
		mMainLayout.mDecisionView.setVisibility(View.INVISIBLE);
		mMainLayout.mAlarmSettingLayout.setVisibility(View.INVISIBLE);
		mMainLayout.mDayOfWeekLayout.setVisibility(View.INVISIBLE);
		mMainLayout.mMusicListLayout.setVisibility(View.INVISIBLE);
		mMainLayout.mMainClockCircleLayout.showDetails(false);
		mMainLayout.mMainClockCircleLayout.showMainClockCircle(false);
		String timeText = mMainLayout.mMainClockCircleLayout.getTimeText();
		
		// Expects "H:MM"-style text; "7:30" gives 7 and 30. Text without a colon or with
		// non-numeric parts throws here.
		String[] strs = timeText.split(":");
		final int selectedHour = Integer.parseInt(strs[0]);
		final int selectedMinute = Integer.parseInt(strs[1]);
		
		mMainLayout.mTimeSelectorLayout.setTime(selectedHour, selectedMinute);

		final Rect rect = mMainLayout.mTimeSelectorLayout.getTouchableRect();
		// The text moves by rect.top minus (clock top + margin). For example, a touchable top of
		// 600, a clock top of 300 and a margin of 50 move it 250 px down onto the selector.
		int timeTextTop = mMainLayout.mMainClockCircleLayout.getTop();
		timeTextTop += UiConfiguration.MAIN_TIME_TEXTVIEW_TOPMARGIN;
		
		
		// The set shares one interpolator, and setDuration on the set gives both the move and the
		// fade 500 ms.
		final AnimationSet animSet = new AnimationSet(true);

		Animation animation = new TranslateAnimation(
				0, 0, 0, rect.top - timeTextTop);
		Animation alpha = new AlphaAnimation(1.0f, 0.0f);
		animSet.addAnimation(animation);
		animSet.addAnimation(alpha);
		
		animSet.setDuration(500);	
		
		final Animation timeAnimation = new AlphaAnimation(0.0f, 1.0f);
		timeAnimation.setDuration(500);
		timeAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {				
			}

			@Override
			public void onAnimationEnd(Animation animation) {	
				mKeyEventEnabled = true;
				
				SystemConfiguration sysCfg = SystemConfiguration.getInstance();
				// When the guide has not been shown (flag 0), the countdown is not started here;
				// onSelectTimeGuideClosed starts it once the guide closes.
				if (sysCfg.getIsSelectTimeGuideDisplayed() == 0) {
					mMainLayout.showSelectTimeGuideLayout();
				} else {
					mTimeSelectorViewTerminator = new TimeSelectorViewTerminator();
					mTimeSelectorViewTerminator.start();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
		});
		
		animSet.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMainLayout.mMainClockCircleLayout.setVisibility(View.INVISIBLE);
				mMainLayout.mTimeSelectorLayout.setVisibility(View.VISIBLE);
				
				mMainLayout.mTimeSelectorLayout.startAnimation(timeAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
		});
		
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				mMainLayout.mMainClockCircleLayout.showCircle(false);
				mMainLayout.mMainClockCircleLayout.startAnimation(animSet);					
			}
		};
		
		MainClockCircleAnimationListener listener = 
				new MainClockCircleAnimationListener() {

					@Override
					public void onMainClockCircleAnimationCompleted() {
						// Posted through runOnUiThread, so the view changes run on the UI thread
						// whichever thread reports completion.
						mMainLayout.mMainActivity.runOnUiThread(runnable);
					}	
		};
		
		mMainLayout.mMainClockCircleLayout.startCircleAnimation(false, 1000, listener);
	}

	@Override
	public void onTimeSelectorTouchEvent(UiStateContext mgr) {
		resetCounter();
	}

	@Override
	public void onSelectTimeGuideClosed(UiStateContext mgr) {
		mTimeSelectorViewTerminator = new TimeSelectorViewTerminator();
		mTimeSelectorViewTerminator.start();
	}
	
	@Override
	public void onMusicRemovedFromDataSet(Music music, UiStateContext mgr) {
		super.onMusicRemovedFromDataSet(music, mgr);
		if (MusicPlayer.getInstance().isMusicPlaying(music)) {
			MusicPlayer.getInstance().stop();
		}
	}
}
