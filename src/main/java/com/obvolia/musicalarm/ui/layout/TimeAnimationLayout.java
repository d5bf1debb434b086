/*
 * Shows a time as four digit items around a colon and can run them toward a target time.
 * resetValue splits the stop minute into four digits and gives each item its digit series, rate
 * and target. It also chains the items' listeners so that each item, once it reports its target
 * found, arms stopping on the next item to its right. start then launches a background thread that
 * posts a fixed number of ticks to the handler, and each tick steps all four items until the
 * rightmost item's listener ends the thread. Touch, when enabled, goes through a gesture detector
 * and reaches the listener as taps and vertical flings.
 */
package com.obvolia.musicalarm.ui.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obvolia.musicalarm.ui.TextView;
import com.obvolia.musicalarm.ui.TimeAnimationItem;
import com.obvolia.musicalarm.ui.UiConfiguration;

public class TimeAnimationLayout extends FrameLayout implements GestureDetector.OnGestureListener{
	private Context mContext = null;
	private int mWidth = 0;
	private int mHeight = 0;
	private int mStartMinute = 0;
	private int mStopMinute = 0;
	private int mDurationMills = 0;
	private TimeAnimationItem mLeftHourItem = null;
	private TimeAnimationItem mRightHourItem = null;
	private TimeAnimationItem mLeftMinuteItem = null;
	private TimeAnimationItem mRightMinutetem = null;
	private TextView mTextView = null;
	private GestureDetector mGestureDetector = null;
	
	/**
	 * Created without a looper argument, so it is bound to the thread that builds the view, and
	 * the items are stepped there rather than on the update thread. The null check drops ticks
	 * still queued after the task was cleared by setTimeText or by the last item's listener.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mUpdateTask != null){
				mLeftHourItem.step();
				mRightHourItem.step();
				mLeftMinuteItem.step();
				mRightMinutetem.step();
			}
		}
	};
	
	private UpdateTask mUpdateTask = null;
	private TimeAnimationLayoutMotionListener mListener = null;
	private boolean mIsTouchEnabled = false;
	
	private TimeAnimationLayout(Context context){
		super(context);
	}
	
	public TimeAnimationLayout(Context context, int width, int height, TimeAnimationLayoutMotionListener listener){
		super(context);
		mContext = context;
		mWidth = width;
		mHeight = height;
		mListener = listener;
		
		mGestureDetector = new GestureDetector(context, this);
		
		// Width is split into fifths. For a width of 600, each digit is 120, the colon 60 and the
		// gap 20, giving left edges of 0, 140, 260 for the colon, 340 and 480, so the last digit
		// ends at 600.
		int lrEachWidth = mWidth / 5;
		int middleWidth = lrEachWidth / 2;
		int middleMargin = lrEachWidth / 6;
		mLeftHourItem = new TimeAnimationItem(mContext, lrEachWidth, mHeight);
		mRightHourItem = new TimeAnimationItem(mContext, lrEachWidth, mHeight);
		mLeftMinuteItem = new TimeAnimationItem(mContext, lrEachWidth, mHeight);
		mRightMinutetem = new TimeAnimationItem(mContext, lrEachWidth, mHeight);
		mTextView = new TextView(mContext, middleWidth, mHeight);
		mTextView.setText(":");
		mTextView.setTextColor(UiConfiguration.MAIN_CLOCK_CIRCLE_STOP_COLOR);
		
		FrameLayout.LayoutParams params = null;
		
		params = new FrameLayout.LayoutParams(lrEachWidth, mHeight);
		addView(mLeftHourItem, params);
		
		params = new FrameLayout.LayoutParams(lrEachWidth, mHeight);
		params.leftMargin = lrEachWidth + middleMargin;
		addView(mRightHourItem, params);
		
		params = new FrameLayout.LayoutParams(middleWidth, mHeight);
		params.leftMargin = lrEachWidth * 2 + middleMargin;
		addView(mTextView, params);
		
		params = new FrameLayout.LayoutParams(lrEachWidth, mHeight);
		params.leftMargin = lrEachWidth * 3 - middleMargin;
		addView(mLeftMinuteItem, params);
		
		params = new FrameLayout.LayoutParams(lrEachWidth, mHeight);
		params.leftMargin = lrEachWidth * 4;
		addView(mRightMinutetem, params);
	}
	
	public void resetValue(int startMinute, int stopMinute, int durationMills){
		mStartMinute = startMinute;
		mStopMinute = stopMinute;
		mDurationMills = durationMills;
		
		// Rates shrink by 10, 6 and 10, the carries between the digit places. With a screen width
		// of 1100 the rates are 200, 20, about 3.33 and about 0.33, from right minute to left
		// hour.
		final float rightMinuteDeltaT = UiConfiguration.SCREEN_WIDTH * 2.0f / 11.0f;
		final float leftMinuteDeltaT = rightMinuteDeltaT / 10.0f;
		final float rightHourDeltaT = leftMinuteDeltaT / 6.0f;
		final float leftHourDeltaT = rightHourDeltaT / 10.0f;
		
		// For a stopMinute of 615 this gives hour 10 and minute 15, so the digits are 1, 0, 1 and
		// 5.
		final int dstHour = stopMinute / 60;
		final int dstMinute = stopMinute % 60;
		int dstLeftHour = dstHour / 10;
		int dstRightHour = dstHour % 10;
		int dstLeftMinute = dstMinute / 10;
		int dstRightMinute = dstMinute % 10;
		
		final String leftHourSeries[] = new String[]{
			"0", "1", "2"
		};
		
		final String rightHourSeries[] = new String[]{
			"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
		};
		
		final String leftMinuteSeries[] = new String[]{
			"0", "1", "2", "3", "4", "5"
		};
		
		final String rightMinuteSeries[] = new String[]{
			"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
		};
		
		// Each listener arms the next item only after this one reports its target found, so the
		// items are armed in order from left hour to right minute.
		mLeftHourItem.resetValue(leftHourSeries, leftHourDeltaT, Integer.toString(dstLeftHour), new TimeAnimationItem.SameValueFoundListener(){
			public void onSameValueFound(){
				mRightHourItem.enableStopWhenEquals(true);
			}
		});
		
		mRightHourItem.resetValue(rightHourSeries, rightHourDeltaT, Integer.toString(dstRightHour), new TimeAnimationItem.SameValueFoundListener(){
			public void onSameValueFound(){
				mLeftMinuteItem.enableStopWhenEquals(true);
			}
		});
		
		mLeftMinuteItem.resetValue(leftMinuteSeries, leftMinuteDeltaT, Integer.toString(dstLeftMinute), new TimeAnimationItem.SameValueFoundListener(){
			public void onSameValueFound(){
				mRightMinutetem.enableStopWhenEquals(true);
			}
		});
		
		// The last item ends the tick thread, and interrupting it breaks both its sleep and its
		// loop.
		mRightMinutetem.resetValue(rightMinuteSeries, rightMinuteDeltaT, Integer.toString(dstRightMinute), new TimeAnimationItem.SameValueFoundListener(){
			public void onSameValueFound(){
				if(mUpdateTask != null){
					mUpdateTask.interrupt();
				}
				mUpdateTask = null;
			}
		});
		
		// Only the leftmost item starts armed; the others wait for the chain above.
		mLeftHourItem.enableStopWhenEquals(true);
	}
	
	public void start(){
		// For example, 2000 ms over 0 to 615 gives a 3 ms interval and 615 ticks. If start equals
		// stop, the count is 0 and no tick is sent. If stop is below start, the count is the
		// distance between them as well.
		int interval = (int)((float)mDurationMills / Math.abs(mStopMinute - mStartMinute));
		mUpdateTask = new UpdateTask(interval, Math.abs(mStopMinute - mStartMinute));
		mUpdateTask.start();
	}
	
	public void setTimeText(int hour, int minute){
		// A running animation is stopped first, so later ticks don't move the digits away from the
		// values set here.
		if(mUpdateTask != null){
			mUpdateTask.interrupt();
		}
		mUpdateTask = null;
		
		// Values are split into tens and units, so hour 7 and minute 5 give 0, 7, 0 and 5.
		int dstLeftHour = hour / 10;
		int dstRightHour = hour % 10;
		int dstLeftMinute = minute / 10;
		int dstRightMinute = minute % 10;
		
		mLeftHourItem.setDestString(Integer.toString(dstLeftHour));
		mRightHourItem.setDestString(Integer.toString(dstRightHour));
		mLeftMinuteItem.setDestString(Integer.toString(dstLeftMinute));
		mRightMinutetem.setDestString(Integer.toString(dstRightMinute));
	}
	
	public String getTimeText(){
		// With digits 1, 0, 1 and 5 this returns "10:15".
		return mLeftHourItem.getDestString() + mRightHourItem.getDestString() + ":" 
				+ mLeftMinuteItem.getDestString() + mRightMinutetem.getDestString();
	}
	
	public void enableTouch(boolean enable){
		mIsTouchEnabled = enable;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When touch is disabled, returning false leaves the event unconsumed, so it goes on to
		// the parent.
		return (mIsTouchEnabled) ? mGestureDetector.onTouchEvent(event) : false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Consuming the down event is what lets the detector receive the rest of the gesture,
		// including taps and flings.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap that neither scrolled nor flung is the text click.
		if(mListener != null){
			mListener.onTimeAnimationLayoutTextClick();
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// Only vertical speed counts, at 500 pixels per second or more. Screen y grows downward,
		// so a negative velocity means upward: -800 gives isUp true, while 300 is ignored.
		if((int)(Math.abs(velocityY)) >= 500){
			final boolean isUp = velocityY > 0 ? false : true;
			if(mListener != null){
				mListener.onTimeAnimationLayoutFlipped(isUp);
			}
		}
		
		return true;
	}
	
	/**
	 * Runs on its own thread and only posts messages; the items themselves are stepped by the
	 * handler.
	 */
	private class UpdateTask  extends Thread{
		private int mSleepTime = 0;
		private int mRepeateCount = 0;
		
		public UpdateTask(int sleepTime, int count){
			mSleepTime = sleepTime;
			mRepeateCount = count;
		}
		
		@Override
		public void run() {
			try{
				// Counts down mRepeateCount, so a count of 0 sends nothing. An interrupt during
				// sleep throws, the catch swallows it, and the loop ends.
				while(mRepeateCount -- > 0){
					mHandler.sendEmptyMessage(1);
					sleep(mSleepTime);
				}
			}catch(Exception e){};
		}
	}
	
	/**
	 * Callbacks for a vertical flip, with its direction, and for a tap on the time.
	 */
	public interface TimeAnimationLayoutMotionListener{
		public void onTimeAnimationLayoutFlipped(boolean isUp);
		public void onTimeAnimationLayoutTextClick();
	}
}
