/*
 * Shows the full list of alarms. The clock circle and add-alarm view move down to their "alarms
 * shown" margins while the alarm list slides in from above. Horizontal drags shift the whole main
 * layout within a limit, and the background layout receives each drag. The clock circle shows the
 * earliest alarm's time, or the current time when there are no alarms, and is hidden or shown to
 * match. Every way out goes through exitState, which plays the reverse animations. The command
 * attached to the add-alarm view's animation picks the next state: NoAlarmState,
 * AlarmDisplayState, CreationState or UpdateState.
 */
package com.obvolia.musicalarm.ui.state;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.MusicManager;
import com.obvolia.musicalarm.OperationSoundManager;
import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.ui.AnimationFactory;
import com.obvolia.musicalarm.ui.MainClockCircleView.MainClockCircleAnimationListener;
import com.obvolia.musicalarm.ui.UiCommand;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.ui.layout.MainLayout;
import com.obvolia.musicalarm.utils.Utils;

import java.util.Calendar;
import java.util.List;

public class AlarmListDisplayState extends UiOperationState {
	
	/**
	 * When false, the entry animations get zero duration and start at their end offset, so the
	 * views jump straight into place.
	 */
	private boolean mIsAnimEnabled = true;
	/**
	 * The layout's horizontal offset from the last drag step. It is the start point of the next
	 * translation, and 0 means no offset is applied.
	 */
	private int mLastDeltaX = 0;

	public AlarmListDisplayState() {
		super();
	}

	public AlarmListDisplayState(boolean isAnimEnabled) {
		super();
		this.mIsAnimEnabled  = isAnimEnabled;
	}

	@Override
	public void setMainLayout(MainLayout mainLayout) {
		super.setMainLayout(mainLayout);
		
		mMainLayout.mMusicListSwitcher.setVisibility(View.INVISIBLE);
		mMainLayout.mMainClockCircleLayout.showDetails(false);
		mMainLayout.mMainClockCircleLayout.showTime(false);
		
		mMainLayout.mAlarmsDisplayView.sortAlarms(true);
		
		int duration = mIsAnimEnabled ? 500 : 0;
		// With animation off, fromY equals the target offset, so the 0 ms translation starts and
		// ends at the same spot.
		int fromY = mIsAnimEnabled ? 0 : UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_WHEN_ALARMS_SHOWN - UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_NORMAL;
		Animation animation = AnimationFactory.newTranslateAnimation(0, 0, fromY, UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_WHEN_ALARMS_SHOWN - UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_NORMAL, duration,
    			mMainLayout.mMainClockCircleLayout.getWidth(), mMainLayout.mMainClockCircleLayout.getHeight(), UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_LEFTMARGIN, 0, UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_WHEN_ALARMS_SHOWN, 0, 
    			true, mMainLayout.mMainClockCircleLayout, null);
    	mMainLayout.mMainClockCircleLayout.startAnimation(animation);
    	
    	fromY = mIsAnimEnabled ? 0 : UiConfiguration.ADD_ALARM_VIEW_TOPMARGIN_WHEN_ALARMS_SHOWN - UiConfiguration.ADD_ALARM_VIEW_TOPMARGIN;
    	animation = AnimationFactory.newTranslateAnimation(0, 0, fromY, UiConfiguration.ADD_ALARM_VIEW_TOPMARGIN_WHEN_ALARMS_SHOWN - UiConfiguration.ADD_ALARM_VIEW_TOPMARGIN, duration,
    			mMainLayout.mAddAlarmView.getWidth(), mMainLayout.mAddAlarmView.getHeight(), UiConfiguration.ADD_ALARM_VIEW_LEFTMARGIN, 0, UiConfiguration.ADD_ALARM_VIEW_TOPMARGIN_WHEN_ALARMS_SHOWN, 0, 
    			true, mMainLayout.mAddAlarmView, null);
    	mMainLayout.mAddAlarmView.startAnimation(animation);
    	mMainLayout.mAddAlarmView.setVisibility(View.VISIBLE);
    	mMainLayout.mAlarmsDisplayView.setVisibility(View.VISIBLE);
    	
		// The alarm list's width constant is used as the vertical distance the list slides in from
		// above. When the slide ends, the delete-alarm guide is shown.
		final  int vSpace = UiConfiguration.ALARM_DISPLAY_VIEW_WIDTH;
		Animation animation1 = new TranslateAnimation(0, 0, -vSpace, 0);
		animation1.setDuration(duration);
		animation1.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMainLayout.showDeleteAlarmGuideLayout();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
		});
		
		mMainLayout.mAlarmsDisplayView.startAnimation(animation1);
	}
	
	/**
	 * Picks the time for the clock and backgrounds, and hides or shows the circle to match whether
	 * any alarm exists.
	 */
	protected void updateCurrentAlarm() {
		final Alarm earliestAlarm = Utils.getEarliestAlarm();
		int hour = 0;
		int minute = 0;
		if ( earliestAlarm == null ) {
			Calendar calendar = Calendar.getInstance();
			// Calendar.HOUR runs 0 to 11, so 12 is added for PM to get a 0 to 23 hour. For
			// example, 3 PM gives 15, and noon gives HOUR 0, which becomes 12.
			hour = calendar.get(Calendar.HOUR);
			minute = calendar.get(Calendar.MINUTE);
			
			if ( calendar.get(Calendar.AM_PM) == Calendar.PM ) {
				hour += 12;
			}
			
			// The circle is hidden only if visible. The hide runs on the UI thread after the 1000
			// ms circle animation reports completion.
			if ( mMainLayout.mMainClockCircleLayout.isCircleVisiable() )
			{
				OperationSoundManager.getInstance().play(OperationSoundManager.CIRCLE_ANIMATION);
				
				MainClockCircleAnimationListener listener = new MainClockCircleAnimationListener() {
	
					@Override
					public void onMainClockCircleAnimationCompleted() {
						mMainLayout.mMainActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mMainLayout.mMainClockCircleLayout.showCircle(false);
							}
							
						});
					}
					
				};
				mMainLayout.mMainClockCircleLayout.startCircleAnimation(false, 1000, listener);
			}
		}
		else {
			hour =  earliestAlarm.getHour();
			minute = earliestAlarm.getMinute();
			
			// Shows the circle only if hidden, posted to the UI thread, with a 1000 ms animation.
			if ( !mMainLayout.mMainClockCircleLayout.isCircleVisiable() ) {
				mMainLayout.mMainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						OperationSoundManager.getInstance().play(OperationSoundManager.CIRCLE_ANIMATION);
						mMainLayout.mMainClockCircleLayout.startCircleAnimation(true, 1000, null);
						mMainLayout.mMainClockCircleLayout.showCircle(true);
					}
					
				});
			}
		}
		
		// Both gradient backgrounds get the same hour and minute as the clock text.
		mMainLayout.mMainClockCircleLayout.setTimeText(hour, minute);
		mMainLayout.mGradientBackgroundView.updateCurrentTime(hour, minute);
		mMainLayout.mBackgroundLayout.mGradientBackgroundView.updateCurrentTime(hour, minute);
	}
	
	@Override
	public void onAlarmStatusScrolled(Alarm alarm, UiStateContext mgr) {
		super.onAlarmStatusScrolled(alarm, mgr);
		
		updateCurrentAlarm();
	}

	@Override
	public void onMainLayoutHMoveEvent(int downX, int curX, UiStateContext mgr) {
		// A rightward drag (positive delta) is ignored entirely while the add-alarm view is
		// visible, and the background is not told either.
		int deltaX = curX - downX;
		if ( deltaX > 0 && mMainLayout.mAddAlarmView.getVisibility() == View.VISIBLE ) {
			return;
		}
		
		// Drag limit of 1.2/9.2 of the screen width. For example, a width of 920 gives 120. Beyond
		// it the layout stays at its last offset, but the background still receives the move.
		int maxDelta = (int) ((float) UiConfiguration.SCREEN_WIDTH * 1.2 / 9.2); 
		if ( Math.abs(deltaX) < maxDelta ){
			// Zero duration with fillAfter moves the layout from the previous offset to the new
			// one and keeps it there.
			Animation animation = new TranslateAnimation(mLastDeltaX, deltaX, 0, 0);
			animation.setDuration(0);
			animation.setFillAfter(true);
			mMainLayout.startAnimation(animation);
			
			mLastDeltaX = deltaX;
		}
		
		mMainLayout.mBackgroundLayout.onMainLayoutHMoveEvent(downX, curX);
	}

	@Override
	public void onMainLayoutHMoveUpEvent(int curX, UiStateContext mgr) {
		// Nothing to undo if the layout was never shifted.
		if ( mLastDeltaX == 0 ) {
			return;
		}
		
		// Springs the layout back to 0 over 200 ms and passes the final offset to the background
		// before resetting it.
		Animation animation = new TranslateAnimation(mLastDeltaX, 0, 0, 0);
		animation.setDuration(200);
		mMainLayout.startAnimation(animation);
		
		mMainLayout.mBackgroundLayout.onMainLayoutUpEvent(curX, mLastDeltaX);
		mLastDeltaX = 0;
	}

	private UiCommand getExitCommand(final UiStateContext mgr) {
		// The earliest alarm is read when the command is built, not when it runs.
		final Alarm earliestAlarm = Utils.getEarliestAlarm();
		UiCommand cmd;
		if ( earliestAlarm == null ){
			cmd = new UiCommand() {
				@Override
				public void doCommand() {
					UiOperationState state = new NoAlarmState();
					mgr.setState(state);
				}	
			};
		}
		else {
			cmd = new UiCommand() {
				@Override
				public void doCommand() {
					UiOperationState state = new AlarmDisplayState();
					mgr.setState(state);
					state.setAlarm(earliestAlarm);
				}	
			};
		}
		return cmd;
	}
	
	/**
	 * Reverses the entry animations over a fixed 500 ms. The next-state command is passed only
	 * with the add-alarm view's animation. The alarm list slides up and becomes invisible when its
	 * animation ends.
	 */
	private void exitState(UiCommand cmd) {
		Animation animation = AnimationFactory.newTranslateAnimation(0, 0, 0, - (UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_WHEN_ALARMS_SHOWN - UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_NORMAL), 500,
				mMainLayout.mMainClockCircleLayout.getWidth(), mMainLayout.mMainClockCircleLayout.getHeight(), UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_LEFTMARGIN, 0, UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_NORMAL, 0, 
				true, mMainLayout.mMainClockCircleLayout, null);
		mMainLayout.mMainClockCircleLayout.startAnimation(animation);
		
		animation = AnimationFactory.newTranslateAnimation(0, 0, 0, - (UiConfiguration.ADD_ALARM_VIEW_TOPMARGIN_WHEN_ALARMS_SHOWN - UiConfiguration.ADD_ALARM_VIEW_TOPMARGIN), 500,
				mMainLayout.mAddAlarmView.getWidth(), mMainLayout.mAddAlarmView.getHeight(), UiConfiguration.ADD_ALARM_VIEW_LEFTMARGIN, 0, UiConfiguration.ADD_ALARM_VIEW_TOPMARGIN, 0, 
				true, mMainLayout.mAddAlarmView, cmd);
		mMainLayout.mAddAlarmView.startAnimation(animation);

		final  int vSpace = UiConfiguration.ALARM_DISPLAY_VIEW_WIDTH;
	    Animation animation1 = new TranslateAnimation(0, 0, 0, -vSpace);
		animation1.setDuration(500);
		animation1.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMainLayout.mAlarmsDisplayView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
		});
		mMainLayout.mAlarmsDisplayView.startAnimation(animation1);
	}

	@Override
	public boolean onBackPressed(UiStateContext mgr) {
		UiCommand cmd = getExitCommand(mgr);
		exitState(cmd);
		return true;
	}

	@Override
	public void onMainClockCircleFlipped(boolean isUp, UiStateContext mgr) {
		// Only a flip up leaves the state.
		if ( isUp ) {
			UiCommand cmd = getExitCommand(mgr);
			exitState(cmd);
		}
	}

	@Override
	public void onAddAlarmClicked(final UiStateContext mgr) {
		OperationSoundManager.getInstance().play(OperationSoundManager.NORMAL_OPERATION);
		
		// The shared music buffer is emptied so CreationState starts with no music.
		final UiCommand cmd = new UiCommand() {
			@Override
			public void doCommand() {
				AlarmApplication.getInstance().getMusicBuffer().clear();
				mgr.setState(new CreationState());
			}	
		};
		
		// If the circle is hidden, it is shown and animated in first, and exitState starts on the
		// UI thread once that animation completes. Otherwise the exit starts at once.
		if ( !mMainLayout.mMainClockCircleLayout.isCircleVisiable() ) {
			MainClockCircleAnimationListener listener = new MainClockCircleAnimationListener() {
				@Override
				public void onMainClockCircleAnimationCompleted() {
					mMainLayout.mMainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							exitState(cmd);
						}
						
					});
				}
			};
			
			mMainLayout.mMainClockCircleLayout.showCircle(true);
			mMainLayout.mMainClockCircleLayout.startCircleAnimation(true,  1000, listener);
		}
		else {
			exitState(cmd);
		}
		
	}

	@Override
	public void onAlarmStatusClicked(final Alarm alarm, final UiStateContext mgr) {
		OperationSoundManager.getInstance().play(OperationSoundManager.NORMAL_OPERATION);
		
		final UiCommand cmd = new UiCommand() {
			@Override
			public void doCommand() {
				// Loads the clicked alarm's music into the shared buffer, skipping ids that cannot
				// be resolved, before UpdateState is given the alarm.
				List<String> idAndTypeList = alarm.getMusicsWithIdAndType();
				List<Music> musicList = AlarmApplication.getInstance().getMusicBuffer();
				musicList.clear();
				for ( String idAndType : idAndTypeList ) {
					Music music = MusicManager.getInstance().getMusicByIdAndType(idAndType);
					if ( music != null ) {
						musicList.add(music);
					}
				}
				
				UiOperationState state = new UpdateState();
				mgr.setState(state);
				state.setAlarm(alarm);
			}	
		};
		
		// Same rule as adding an alarm: the circle animates in before the exit when it is hidden.
		if ( !mMainLayout.mMainClockCircleLayout.isCircleVisiable() ){
			MainClockCircleAnimationListener listener = new MainClockCircleAnimationListener() {
				@Override
				public void onMainClockCircleAnimationCompleted() {
					mMainLayout.mMainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							exitState(cmd);
						}
						
					});
				}
			};
			
			mMainLayout.mMainClockCircleLayout.startCircleAnimation(true,  1000, listener);
			mMainLayout.mMainClockCircleLayout.showCircle(true);
		}
		else {
			exitState(cmd);
		}
	}

	@Override
	public void onUpdateCurrentAlarm(final UiStateContext mgr) {
		Alarm alarm = Utils.getEarliestAlarm();
		// No alarms left means leaving for NoAlarmState through the exit animation. A different
		// earliest alarm is set in place, and the same one changes nothing.
		if ( alarm == null ) {
			UiCommand cmd = new UiCommand() {
				@Override
				public void doCommand() {
					UiOperationState state = new NoAlarmState();
					mgr.setState(state);
				}	
			};
			exitState(cmd);
		}
		else if ( !alarm.equals(mAlarm) ) {
			setAlarm(alarm);
		}
	}

	@Override
	public void onAlarmDeleted(Alarm alarm, UiStateContext mgr) {
		super.onAlarmDeleted(alarm, mgr);
		
		// The clock and circle refresh is posted to the UI thread.
		mMainLayout.mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateCurrentAlarm();
			}
			
		});
	}
}
