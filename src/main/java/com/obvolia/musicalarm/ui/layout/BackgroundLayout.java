/*
 * A full-screen FrameLayout that stacks a gradient background, the main layout, a nap countdown
 * label, a night view, a sliding transition icon, a configuration layout and two more labels;
 * every layer above the main layout starts invisible. The main layout, night view and
 * configuration layout report horizontal drags to the move handlers here, which pin the transition
 * icon at a screen edge. The matching up handlers then either retract the icon or slide the night
 * view or configuration layout in or out. mLastDeltaX carries the drag distance from each move
 * call to the up call that follows, and is reset once a gesture completes. While night mode shows,
 * a background thread posts the minutes left until the alarm each second to a handler that formats
 * them into the nap label.
 */
package com.obvolia.musicalarm.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.obvolia.musicalarm.AlarmService;
import com.obvolia.musicalarm.MainActivity;
import com.obvolia.musicalarm.OperationSoundManager;
import com.obvolia.musicalarm.R;
import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.ui.GradientBackgroundView;
import com.obvolia.musicalarm.ui.NightView;
import com.obvolia.musicalarm.ui.TextView;
import com.obvolia.musicalarm.ui.TransitionView;
import com.obvolia.musicalarm.ui.UiCommand;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class BackgroundLayout extends FrameLayout {
	
	private Context mContext = null;
	private int mWidth = 0;
	private int mHeight = 0;
	private Bitmap mMoonBitmap = null;
	private Bitmap mClockBitmap = null;
	private Bitmap mSettingBitmap = null;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj holds a whole number of minutes. For example, 1530 gives 1 day and a
			// remainder of 90, which is 1 hour and 30 minutes. Days and hours are appended only
			// when they are non-zero, but minutes are always appended, so a past alarm reads as 0
			// minutes.
			long alarmTime = (Long)msg.obj;
			String text = Utils.getResourceString(R.string.time_to_alarm);
			
			// day
			long day = alarmTime/1440;
			if (day > 0) {
				text += day;
				text += Utils.getResourceString(R.string.day);
			}
			
			// hour
			alarmTime = alarmTime%1440;
			long hour = alarmTime/60;
			if (hour > 0) {
				text += hour;
				text += Utils.getResourceString(R.string.hour);
			}
			
			// minute
			long minute = alarmTime%60;
			text += minute;
			text += Utils.getResourceString(R.string.minute);
			
			mNapTextView.setText(text);
		}
	};
	/**
	 * Non-null only while night mode is showing: the night-view command creates it, and the night
	 * exit and onDetachedFromWindow interrupt it and clear it.
	 */
	private UpdateTimeTask mUpdateTimeTask = null; 
	
	//UI Components
	public MainLayout mMainLayout = null;
	public TransitionView mTransitionView = null;
	public NightView mNightView = null;
	public SystemConfigurationLayout mConfigurationLayout = null;
	public TextView mNapTextView = null;
	public TextView mNightTextView = null;
	public TextView mAlphaTextView = null;
	public GradientBackgroundView mGradientBackgroundView = null; 
	
	private BackgroundLayout(Context context) {
		super(context);
	}
	
	/**
	 * FrameLayout draws later children on top, so the order of the add calls sets the stacking.
	 * The configuration layout covers the night view, which covers the main layout, and the night
	 * and alpha labels sit above both. The three icon bitmaps are decoded once here and reused by
	 * every drag.
	 */
	public BackgroundLayout(Context context, int width, int height, MainActivity activity) {
		super(context);
		
		mContext = context;
		mWidth = width;
		mHeight = height;
		mMoonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.moon);
		mClockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.clock);
		mSettingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.setting);
		
		addGradientBackgroundView();
		mMainLayout = new MainLayout(context, width, height, activity, this);
		addView(mMainLayout);
		addNapTextView();
		addNightView();
		addTransitionView();
		addConfigurationLayout();
		addNightTextView();
		addAlphaTextView();
		// Only the gradient background and the main layout stay visible after construction.
		mTransitionView.setVisibility(View.INVISIBLE);
		mNightView.setVisibility(View.INVISIBLE);
		mConfigurationLayout.setVisibility(View.INVISIBLE);
		mNightTextView.setVisibility(View.INVISIBLE);
		mNapTextView.setVisibility(View.INVISIBLE);
		mAlphaTextView.setVisibility(View.INVISIBLE);
	}
	
	public MainLayout getMainLayout() {
		return mMainLayout;
	}
	
	private void addTransitionView() {
		int width = UiConfiguration.TRANSITION_VIEW_WIDTH;
		int height = UiConfiguration.TRANSITION_VIEW_HEIGHT;
		mTransitionView = new TransitionView(mContext, width, height);
		addView(mTransitionView);
	}

	private void addNightView() {
		mNightView = new NightView(mContext, mWidth, mHeight, this);
		addView(mNightView);
	}
	
	private void addConfigurationLayout() {
		mConfigurationLayout = new SystemConfigurationLayout(mContext, mWidth, mHeight, this);
		addView(mConfigurationLayout);
	}
	
	private void addNapTextView() {
		int width = UiConfiguration.NAP_TEXTVIEW_WIDTH;
		int height = UiConfiguration.NAP_TEXTVIEW_HEIGHT;
		mNapTextView = new TextView(mContext, width, height);
		mNapTextView.setText("");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		// Centres the label horizontally: with mWidth 720 and a width of 400 the left margin is
		// 160.
		params.leftMargin = (mWidth - width)/2;
		params.topMargin = UiConfiguration.NAP_TEXTVIEW_TOPMARGIN;
		addView(mNapTextView, params);
	}
	
	private void addNightTextView() {
		int width = UiConfiguration.NIGHT_TEXTVIEW_WIDTH;
		int height = UiConfiguration.NIGHT_TEXTVIEW_HEIGHT;
		mNightTextView = new TextView(mContext, width, height);
		mNightTextView.setText(Utils.getResourceString(R.string.night_mode));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = UiConfiguration.NIGHT_TEXTVIEW_LEFTMARGIN;
		params.topMargin = UiConfiguration.NIGHT_TEXTVIEW_TOPMARGIN;
		addView(mNightTextView, params);
	}
	
	private void addAlphaTextView() {
		int width = UiConfiguration.ALPHA_TEXTVIEW_WIDTH;
		int height = UiConfiguration.ALPHA_TEXTVIEW_HEIGHT;
		mAlphaTextView = new TextView(mContext, width, height);
		// Placeholder until onNightViewVMoveEvent writes the real percentage.
		mAlphaTextView.setText("50%");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = UiConfiguration.ALPHA_TEXTVIEW_LEFTMARGIN;
		params.topMargin = UiConfiguration.ALPHA_TEXTVIEW_TOPMARGIN;
		addView(mAlphaTextView, params);
	}
	
	private void addGradientBackgroundView() {
		mGradientBackgroundView = new GradientBackgroundView(mContext, mWidth, mHeight);
		addView(mGradientBackgroundView);
	}
	
	/*
	 * Horizontal moves on the main layout slide in the transition icon and,
	 * once released, open either the night view or the system configuration layout.
	 */
	private int mLastDeltaX = 0;
	/**
	 * deltaX is positive when the finger moves left, which shows the setting icon at the right
	 * edge, and negative when it moves right, which shows the moon icon at the left edge. Taking W
	 * as the transition width and a drag of 30 px, the icon is placed at mWidth - 30 or at -W +
	 * 30, so 30 px of it shows. Beyond W it is capped fully on screen. fromX equals toX with zero
	 * duration and fillAfter, so the icon jumps to that spot and stays there.
	 */
	public void onMainLayoutHMoveEvent(int downX, int curX) {
		int deltaX = downX - curX;
		int margin = UiConfiguration.TRANSITION_VIEW_WIDTH;
		Bitmap icon = null;
		int fromX = 0;
		int toX = 0;
		if (deltaX > 0) {	
			margin = Math.min(deltaX, margin);
			fromX = mWidth - margin;
			toX = mWidth - margin;
			icon = mSettingBitmap;
		} else {
			fromX = -UiConfiguration.TRANSITION_VIEW_WIDTH + Math.abs(deltaX);
			fromX = (fromX > 0) ? 0 : fromX;
			toX = -UiConfiguration.TRANSITION_VIEW_WIDTH + Math.abs(deltaX);
			toX = (toX > 0) ? 0 : toX;
			icon = mMoonBitmap;
		}
		
		mTransitionView.setImageBitmap(icon);
		mTransitionView.setAlpha(deltaX);
		
		Animation motionEventAnimation = new TranslateAnimation(fromX, toX, 0, 0);
		motionEventAnimation.setDuration(0);
		motionEventAnimation.setFillAfter(true);
		mTransitionView.startAnimation(motionEventAnimation);
		
		// Once the full icon width is crossed, finish the gesture with a synthetic up event
		mLastDeltaX = deltaX;
		// After a full icon width, the main layout is handed an ACTION_UP at the current finger x,
		// so the release handling runs before the real lift.
		if (Math.abs(mLastDeltaX) >= UiConfiguration.TRANSITION_VIEW_WIDTH) {
			MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), 
					SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, mLastDeltaX+downX, 0f, 0);
			mMainLayout.dispatchTouchEvent(event);
		}
	}
	/**
	 * Reads mLastDeltaX, left by the last onMainLayoutHMoveEvent, rather than its own parameters.
	 * The icon slides back off its edge over 200 ms and is hidden at the end. A negative value
	 * opens the night view and a positive one opens the configuration layout.
	 */
	public void onMainLayoutUpEvent(int curX, int deltaX) 
	{	
		int moveWidth = UiConfiguration.TRANSITION_VIEW_WIDTH;
		int fromX = 0;
		int toX = 0;
		// With mLastDeltaX at 0 the else branch runs with fromX and toX both at -W, so the icon
		// does not move and no target is chosen.
		if (mLastDeltaX > 0) {
			moveWidth = Math.min(mLastDeltaX, moveWidth);
			fromX = mWidth - moveWidth;
			toX = mWidth;
		} else {
			fromX = -moveWidth + Math.abs(mLastDeltaX);
			fromX = (fromX > 0) ? 0 : fromX;
			toX = -UiConfiguration.TRANSITION_VIEW_WIDTH;
			toX = (toX > 0) ? 0 : toX;
		}
		Animation motionEventAnimation = new TranslateAnimation(fromX, toX, 0, 0);
		motionEventAnimation.setDuration(200);
		motionEventAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				mTransitionView.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		mTransitionView.startAnimation(motionEventAnimation);
		
		View targetView = null;
		UiCommand cmd = null;
		if (mLastDeltaX < 0) {
			fromX = -mWidth;
			targetView = mNightView;
			// Runs only after the night view has slid fully in, which is when its labels appear
			// and the countdown thread starts.
			cmd = new UiCommand() {
				@Override
				public void doCommand() {
					mNightTextView.setVisibility(View.VISIBLE);
					mNapTextView.setVisibility(View.VISIBLE);
					mAlphaTextView.setVisibility(View.VISIBLE);
					mUpdateTimeTask = new UpdateTimeTask();
					mUpdateTimeTask.start();
					MobclickAgent.onEvent(AlarmApplication.getInstance(), "nightmode");
				}
			};
		} else if (mLastDeltaX > 0) {
			fromX = mWidth;
			targetView = mConfigurationLayout;
			
			// Capture the main layout as the blur source
			mMainLayout.setDrawingCacheEnabled(true);
			mMainLayout.mGradientBackgroundView.setVisibility(View.VISIBLE);
			Bitmap bitmap = Bitmap.createBitmap(mMainLayout.getDrawingCache());
			mMainLayout.mGradientBackgroundView.setVisibility(View.INVISIBLE);
			mMainLayout.setDrawingCacheEnabled(false);
			// Downscale the source bitmap
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/4, bitmap.getHeight()/4, true);
			mConfigurationLayout.setBlurSourceBitmap(bitmap);
			
			// The main layout is hidden at once, while the configuration layout slides in over it
			// from the right edge.
			mMainLayout.setVisibility(View.INVISIBLE);
		} 
		if (targetView != null) {
			OperationSoundManager.getInstance().play(OperationSoundManager.HORIZONTAL_FLIP);
			// targetView and cmd are reassigned above, so final copies are needed for the
			// anonymous listener to capture them.
			View finalTargetView = targetView;
			UiCommand finalCmd = cmd;
			motionEventAnimation = new TranslateAnimation(fromX, 0, 0, 0);
			motionEventAnimation.setDuration(200);
			motionEventAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					finalTargetView.setVisibility(View.VISIBLE);
					if (finalCmd != null)
						finalCmd.doCommand();
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
			});
			finalTargetView.startAnimation(motionEventAnimation);
			// Reset only when a target opened; otherwise mLastDeltaX is already 0.
			mLastDeltaX = 0;
		}
	}
	
	/**
	 * Stores the drag even when it is negative, but only a leftward drag (zero or positive) shows
	 * the clock icon at the right edge, using the same capped placement as the main layout's left
	 * drag.
	 */
	public void onNightViewHMoveEvent(int downX, int curX) {
		mLastDeltaX = downX - curX;
		if (mLastDeltaX >= 0) {
			int margin = UiConfiguration.TRANSITION_VIEW_WIDTH;
			margin = Math.min(mLastDeltaX, margin);
			margin = mWidth - margin;
			mTransitionView.setImageBitmap(mClockBitmap);
			mTransitionView.setAlpha(mLastDeltaX);
			Animation motionEventAnimation = new TranslateAnimation(margin, margin, 0, 0);
			motionEventAnimation.setDuration(0);
			motionEventAnimation.setFillAfter(true);
			mTransitionView.startAnimation(motionEventAnimation);
		}
	}
	
	public void onNightViewVMoveEvent(int downY, int curY) {
		int deltaY = curY - downY;
		// Scales the drag so a quarter of the screen height maps to 128. With mHeight 1280 a 160
		// px downward drag gives 160*128/320 = 64, and an upward drag gives a negative value. A
		// height under 4 would divide by zero.
		deltaY = deltaY*128/(mHeight/4);	
		mNightView.setAlpha(deltaY);
		
		// Treats the night view's alpha as 0–255 and truncates, so 128 shows as 50%.
		int percentAlpha = (mNightView.getCurrentAlpha()*100)/255;
		String str = percentAlpha + "%";
		mAlphaTextView.setText(str);
	}
	
	/**
	 * The night view's exit uses the deltaX parameter, while the icon's retreat uses mLastDeltaX
	 * from the last move. Nothing happens, and mLastDeltaX is not reset, when deltaX is zero or
	 * negative.
	 */
	public void onNightViewUpEvent(int curX, int deltaX) {
		if (deltaX > 0) {
			int margin = UiConfiguration.TRANSITION_VIEW_WIDTH;
			int moveWidth = deltaX;
			if (moveWidth > margin) {
				moveWidth = margin;
			}
			// Below 1.5 icon widths the view springs back. For example, with W 100 a drag of 120
			// returns from -100, and a drag of 150 or more slides the view out to -mWidth.
			if (deltaX < margin*3/2) {
				Animation motionEventAnimation = new TranslateAnimation(-moveWidth, 0, 0, 0);
				motionEventAnimation.setDuration(200);
				motionEventAnimation.setFillAfter(true);
				mNightView.startAnimation(motionEventAnimation);
			} else {
				Animation motionEventAnimation = new TranslateAnimation(-moveWidth, -mWidth, 0, 0);
				motionEventAnimation.setDuration(200);
				motionEventAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// Labels are hidden and the countdown thread is stopped as soon as the
						// exit starts; the view itself is hidden only when the exit ends.
						OperationSoundManager.getInstance().play(OperationSoundManager.HORIZONTAL_FLIP);
						mNightTextView.setVisibility(View.INVISIBLE);
						mNapTextView.setVisibility(View.INVISIBLE);
						mAlphaTextView.setVisibility(View.INVISIBLE);
						if (mUpdateTimeTask !=  null) {
							mUpdateTimeTask.interrupt();
						}
						mUpdateTimeTask = null;
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						mNightView.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
				});
				mNightView.startAnimation(motionEventAnimation);
			}
			
			int margin2 = UiConfiguration.TRANSITION_VIEW_WIDTH;
			margin2 = Math.min(mLastDeltaX, margin2);
			int fromX = mWidth - margin2;
			int toX = mWidth;
			Animation motionEventAnimation2 = new TranslateAnimation(fromX, toX, 0, 0);
			motionEventAnimation2.setDuration(200);
			motionEventAnimation2.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mTransitionView.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
			});
			mTransitionView.startAnimation(motionEventAnimation2);
			
			mLastDeltaX =0; 
		}
	}
	
	/**
	 * Here a rightward drag is positive. The icon x is deltaX - W clamped to the range -W to 0, so
	 * a drag of 0 keeps it fully off the left edge and a drag of W shows it whole.
	 */
	public void onConfigurationLayoutHMoveEvent(int downX, int curX) {
		mLastDeltaX = curX - downX;
		if (mLastDeltaX >= 0) {
			int margin = UiConfiguration.TRANSITION_VIEW_WIDTH;
			int x = mLastDeltaX - margin;
			if (x > 0) x = 0; //we will set the maximum cross range
			if (x < -margin) x = -margin;
			mTransitionView.setImageBitmap(mClockBitmap);
			mTransitionView.setAlpha(mLastDeltaX);
			Animation motionEventAnimation = new TranslateAnimation(x, x, 0, 0);
			motionEventAnimation.setDuration(0);
			motionEventAnimation.setFillAfter(true);
			mTransitionView.startAnimation(motionEventAnimation);
		}
	}
	
	/**
	 * The icon always retreats to -W, and the nap label is hidden along with it. The configuration
	 * layout moves from min(mLastDeltaX, W) back to 0, unless the drag exceeded 1.5 W. For
	 * example, with W 100 a drag of 160 slides it out to mWidth, while a drag of 120 snaps back
	 * from 100.
	 */
	public void onConfigurationLayoutUpEvent(int curX, int deltaX) {
		if (mLastDeltaX > 0) {
			int margin = UiConfiguration.TRANSITION_VIEW_WIDTH;
			int margin2 = margin*3/2;
			
			int x = mLastDeltaX - margin;
			if (x > 0) x = 0;
			Animation motionEventAnimation = new TranslateAnimation(x, -margin, 0, 0);
			motionEventAnimation.setDuration(200);
			motionEventAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mTransitionView.setVisibility(View.INVISIBLE);
					mNapTextView.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
			});
			mTransitionView.startAnimation(motionEventAnimation);
			
			boolean isOut = false;
			int fromX = mLastDeltaX;
			int toX = 0;
			fromX = fromX > margin ? margin : fromX;
			if (mLastDeltaX > margin2) {
				isOut = true;
				toX = mWidth;
			}
			Animation motionEventAnimation2 = new TranslateAnimation(fromX, toX, 0, 0);
			motionEventAnimation2.setDuration(200);
			if (isOut) {
				// The main layout is made visible before the slide starts, so it is already
				// underneath as the configuration layout leaves.
				mMainLayout.setVisibility(View.VISIBLE);
				OperationSoundManager.getInstance().play(OperationSoundManager.HORIZONTAL_FLIP);
				motionEventAnimation2.setAnimationListener(new Animation.AnimationListener() {		
					@Override
					public void onAnimationStart(Animation animation) {}	
					@Override
					public void onAnimationRepeat(Animation animation) {}			
					@Override
					public void onAnimationEnd(Animation animation) {
						mConfigurationLayout.setVisibility(View.INVISIBLE);
					}
				});
			}
			mConfigurationLayout.startAnimation(motionEventAnimation2);
			mLastDeltaX = 0;
		}
	}
	
	/**
	 * Closes the configuration layout without a drag. It takes the same exit path as the drag
	 * version, but starts from 0 and plays no sound.
	 */
	public void hideConfigurationLayout() {
		mMainLayout.setVisibility(View.VISIBLE);
		Animation motionEventAnimation2 = new TranslateAnimation(0, mWidth, 0, 0);
		motionEventAnimation2.setDuration(200);
		motionEventAnimation2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				mConfigurationLayout.setVisibility(View.INVISIBLE);
			}
		});
		mConfigurationLayout.startAnimation(motionEventAnimation2);
	}
	
	/**
	 * The layout leaves its window only when the activity is destroyed, so the countdown thread
	 * ends here too if night mode is still showing.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Interrupting makes the thread's sleep throw, which ends its loop; the field is cleared
		// so the next night mode starts a fresh thread.
		if (mUpdateTimeTask != null) {
			mUpdateTimeTask.interrupt();
		}
		mUpdateTimeTask = null;
	}
	
	/**
	 * A non-static inner class, so it can reach mHandler and hand each value to the handler's
	 * thread rather than touching the label itself.
	 */
	class UpdateTimeTask extends Thread {
		@Override
		public void run() {
			long alarmTime = 0;
			long currentTime = 0;
			// The loop only ends when sleep throws, which happens when onNightViewUpEvent or
			// onDetachedFromWindow interrupts the thread. A message is posted about once a second.
			while (true) {
				alarmTime = AlarmService.getInstance().getAlarmTime();
				currentTime = System.currentTimeMillis();
				// The alarm time is used as epoch milliseconds. An alarm 90.5 minutes ahead gives
				// 5,430,000 ms, which truncates to 90 minutes, and an alarm already past is
				// clamped to 0.
				long deathLineTimeInMilliseconds = alarmTime - currentTime;
				long deathLineTimeInMinute = deathLineTimeInMilliseconds/60000;
				if (deathLineTimeInMinute < 0) {
					deathLineTimeInMinute = 0;
				}
				Message msg = new Message();
				msg.obj = deathLineTimeInMinute;
				mHandler.sendMessage(msg);
				try {
					sleep(1000);
				} catch (Exception e) {
					return;
				}
			}
		}
	}
}
