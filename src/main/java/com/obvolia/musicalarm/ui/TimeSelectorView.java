/*
 * Lets the user pick a time of day by dragging a translucent horizontal bar up and down the view,
 * and maps the bar's top edge linearly to minutes in five-minute steps. setCurrentTime places the
 * bar from outside. Each drag move recomputes the minutes and reports them to the listener, which
 * also hears of every touch event. The bar carries an HH:MM label, plus a slip guide bitmap until
 * the first drag and a confirm guide after a drag ends, placed on the side of the hand last
 * detected.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.obvolia.musicalarm.R;

public class TimeSelectorView extends View {
	public interface TimeSelectorListener {
		void onCurrentTimeUpdate(int hour, int minute);
		void onTimeSelectorViewTouchEvent();
	}
	
	private TimeSelectorListener mListener;
	
	private int mScreenHeight = 0;
	
	// view's width and height
	private int mWidth = 0;
	private int mHeight = 0;
	
	// background rect's height
	private int mBackgroundRectHeight = 0;
	
	// when touched, the y value of touched point
	private float mTouchedY = 0;
	
	// when touched, the top value of background rectangle
	private int mBackgroundTopWhenTouched = 0;
	
	// pixels per five-minute step
	private float mTimeScale = 0;
	
	// current time selector as minutes
	private int mCurrentMinutes = 0;
	
	// current touched state
	private boolean mIsTouched = false;
	
	// current hand
	private boolean mIsRightHand = true;
	
	// background rectangle
	private Rect mBackgroundRect = new Rect();
	private Paint mBackgroundPaint = new Paint();
	
	// current time string
	private Rect mTimeRect = new Rect();
	private Paint mTimePaint = new Paint();
	
	// is moved
	private boolean mIsMoved = false;
	
	// is up
	private boolean mIsUp = false;
	
	// slip guide bitmap
	private Bitmap mSlipGuideBitmap = null;
	private Rect mSrcRectSlipGuideBitmap = new Rect();
	private Rect mDestRectSlipGuideBitmap = new Rect();
	
	// select guide bitmap
	private Bitmap mSelectGuideBitmap = null;
	private Rect mSrcSelectGuideBitmap = new Rect();
	private Rect mDestSelectGuideBitmap = new Rect();
	
	// guide paint
	private Paint mGuidePaint = new Paint();
	
	@SuppressWarnings("unused")
	private TimeSelectorView(Context context) {
		super(context);
	}
	
	public TimeSelectorView(Context context, int width, int height, TimeSelectorListener listener) {
		super(context);
		mWidth = width;
		mHeight = height;
		mBackgroundRectHeight = height / 10;
		mScreenHeight = height;
		mListener = listener;
		
		mBackgroundRect.left = 0;
		mBackgroundRect.right = mWidth;
		mBackgroundRect.top = 0;
		mBackgroundRect.bottom = mBackgroundRectHeight;
		
		// Dividing the bar's travel by 287 puts step 287, which is 23:55, at the lowest bar
		// position; for example, height 1000 gives a 100-pixel bar and 900/287, about 3.14 pixels
		// per step.
		mTimeScale = (height - mBackgroundRectHeight) / 287.0f;
		
		mBackgroundPaint.setColor(0xff444444);
		mBackgroundPaint.setAlpha(127);
		
		mTimePaint.setAntiAlias(true);
		mTimePaint.setTextSize(mBackgroundRectHeight * 4 / 5);
		mTimePaint.setColor(0xffffffff);
		mTimePaint.setStrokeWidth(6.0f);
		
		// The guide rectangles get fixed fractions of the view's size here, and later
		// repositioning only moves them, keeping their width and height.
		mSlipGuideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.time_select_slip_guide);
		mSrcRectSlipGuideBitmap.left = 0;
		mSrcRectSlipGuideBitmap.right = mSlipGuideBitmap.getWidth();
		mSrcRectSlipGuideBitmap.top = 0;
		mSrcRectSlipGuideBitmap.bottom = mSlipGuideBitmap.getHeight();
		mDestRectSlipGuideBitmap.top = 0;
		mDestRectSlipGuideBitmap.bottom = (int) ((float) mHeight * 0.0208);
		mDestRectSlipGuideBitmap.left = 0;
		mDestRectSlipGuideBitmap.right = (int) ((float) mWidth * 0.3537);
		
		mSelectGuideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.time_select_confirm_guide);
		mSrcSelectGuideBitmap.left = 0;
		mSrcSelectGuideBitmap.right = mSelectGuideBitmap.getWidth();
		mSrcSelectGuideBitmap.top = 0;
		mSrcSelectGuideBitmap.bottom = mSelectGuideBitmap.getHeight();
		mDestSelectGuideBitmap.top = 0;
		mDestSelectGuideBitmap.bottom = (int) ((float) mHeight * 0.0208);
		mDestSelectGuideBitmap.left = 0;
		mDestSelectGuideBitmap.right = (int) ((float) mWidth * 0.1954);
		
		Log.d("TimeSelectorView", "mTimeScale = " + mTimeScale);
		Log.d("TimeSelectorView", "mScreenHeight = " + mScreenHeight);
	}
	
	public void setCurrentTime(int hour, int minute) {
		// For example, 7:33 is 453 minutes, which aligns down to 450, step 90, so mTouchedY
		// becomes 90 times the scale.
		mCurrentMinutes = hour * 60 + minute;
		// re-align the minutes value
		mCurrentMinutes = (mCurrentMinutes) / 5 * 5;
		
		// mTouchedY here only feeds the bar position; the next ACTION_DOWN replaces it with the
		// touch point.
		mTouchedY = (mCurrentMinutes / 5) * mTimeScale;
		// Rounded up to the step's first pixel, which a move converts back to the same step.
		mBackgroundRect.top = (int) Math.ceil(mTouchedY);
		mBackgroundRect.bottom = mBackgroundRect.top + mBackgroundRectHeight;
		
		mIsMoved = false;
		mIsUp = false;
		
		int width;
		int height;
		
		width = mDestRectSlipGuideBitmap.width();
		if(mIsRightHand) {
			mDestRectSlipGuideBitmap.right = mWidth;
			mDestRectSlipGuideBitmap.left = mDestRectSlipGuideBitmap.right - width;
		} else {
			mDestRectSlipGuideBitmap.right = mWidth;
			mDestRectSlipGuideBitmap.left = 0;
			mDestRectSlipGuideBitmap.right = mDestRectSlipGuideBitmap.left + width;
		}
		
		// When the bar is closer to the top than one guide height, the guide goes just below the
		// bar; otherwise it sits just above it.
		height = mDestRectSlipGuideBitmap.height();
		if(mBackgroundRect.top < height) {
			mDestRectSlipGuideBitmap.top = mBackgroundRect.bottom;
			mDestRectSlipGuideBitmap.bottom = mDestRectSlipGuideBitmap.top + height;
		} else {
			mDestRectSlipGuideBitmap.bottom = mBackgroundRect.top;
			mDestRectSlipGuideBitmap.top = mDestRectSlipGuideBitmap.bottom - height;
		}
		
		invalidate();
		
		if(mListener != null) {
			// The listener receives the hour and minute as passed, not the aligned value kept in
			// mCurrentMinutes.
			mListener.onCurrentTimeUpdate(hour, minute);
		}
	}
	
	/**
	 * Returns a copy, so changing the result does not move the bar.
	 */
	public Rect getTouchableRect() {
		Rect r = new Rect();
		r.set(mBackgroundRect);
		return r;
	}
	
	public int getCurrentMinutes() {
		return mCurrentMinutes;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// draw background rect
		canvas.drawRect(mBackgroundRect, mBackgroundPaint);
		
		// draw time selected
		drawTime(canvas);
		
		// The slip guide shows until the first move after setCurrentTime, and the confirm guide
		// shows only once a drag has ended.
		if(!mIsMoved) {
			canvas.drawBitmap(mSlipGuideBitmap, mSrcRectSlipGuideBitmap, mDestRectSlipGuideBitmap, mGuidePaint);
		}
		
		if(mIsUp) {
			canvas.drawBitmap(mSelectGuideBitmap, mSrcSelectGuideBitmap, mDestSelectGuideBitmap, mGuidePaint);
		}
	}
	
	/**
	 * For example, 450 minutes gives "07:30"; the space the text leaves in the bar is split evenly
	 * above and below its bounds.
	 */
	private void drawTime(Canvas canvas) {
		int hour = mCurrentMinutes / 60;
		int minute = mCurrentMinutes % 60;
		
		String time = "";
		
		if(hour < 10) {
			time += "0";
		}
		time += hour;
		
		time += ":";
		
		if(minute < 10) {
			time += "0";
		}
		time += minute;
		
		mTimePaint.getTextBounds(time, 0, time.length(), mTimeRect);
		
		int space = (mBackgroundRect.height() - mTimeRect.height()) / 2;
		// The label sits at the bar's left edge when the last move was in the right half;
		// otherwise it is right-aligned 20 pixels from the right edge.
		if(mIsRightHand) {
			canvas.drawText(time, mBackgroundRect.left, mBackgroundRect.bottom - space, mTimePaint);
		} else {
			canvas.drawText(time, mBackgroundRect.right - mTimeRect.width() - 20, mBackgroundRect.bottom - space, mTimePaint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The listener hears every event, including those dropped below.
		if(mListener != null) {
			mListener.onTimeSelectorViewTouchEvent();
		}
		
		// Until a touch has started, events outside the bar are consumed and ignored, so a drag
		// can only begin on the bar.
		if((!mIsTouched) && (!mBackgroundRect.contains((int) event.getX(), (int) event.getY()))) {
			return true;
		}
		
		// Events above or below the view are dropped, except the lift that ends the touch.
		if(event.getY() < 0 && event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		} else if(event.getY() > mScreenHeight && event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The touch point and the bar's top become the anchor that every move is measured
			// from.
			mIsTouched = true;
			mTouchedY = event.getY();
			mBackgroundTopWhenTouched = mBackgroundRect.top;
			break;
		case MotionEvent.ACTION_UP:
			mIsTouched = false;
			// A tap with no movement leaves the guides as they were; the confirm guide is placed
			// by the same above-or-below rule as the slip guide.
			if(mIsMoved) {
				mIsUp = true;
				
				int height = mDestSelectGuideBitmap.height();
				if(mBackgroundRect.top < height) {
					mDestSelectGuideBitmap.top = mBackgroundRect.bottom;
					mDestSelectGuideBitmap.bottom = mDestSelectGuideBitmap.top + height;
				} else {
					mDestSelectGuideBitmap.bottom = mBackgroundRect.top;
					mDestSelectGuideBitmap.top = mDestSelectGuideBitmap.bottom - height;
				}
				
				int width = mDestSelectGuideBitmap.width();
				if(mIsRightHand) {
					mDestSelectGuideBitmap.right = mWidth;
					mDestSelectGuideBitmap.left = mDestSelectGuideBitmap.right - width;
				} else {
					mDestSelectGuideBitmap.left = 0;
					mDestSelectGuideBitmap.right = mDestSelectGuideBitmap.left + width;
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(mIsTouched) {
				mIsMoved = true;
				mIsUp = false;
				
				// The half of the view the finger is in decides which side the guides and the
				// label use.
				int x = (int) event.getX();
				if(x >= mWidth / 2) {
					mIsRightHand = true;
				} else {
					mIsRightHand = false;
				}
				
				float moving = event.getY() - mTouchedY;
				// The bar follows the finger's offset from the press, clamped so that the whole
				// bar stays inside the view.
				mBackgroundRect.top = (int) moving + mBackgroundTopWhenTouched;
				if(mBackgroundRect.top < 0) {
					mBackgroundRect.top = 0;
				}
				if(mBackgroundRect.top > mScreenHeight - mBackgroundRectHeight) {
					mBackgroundRect.top = mScreenHeight - mBackgroundRectHeight;
				}
				mBackgroundRect.bottom = mBackgroundRect.top + mBackgroundRectHeight;
				// With the 900/287 scale, top 100 gives 100 / 3.136 * 5, about 159.4, truncated to
				// 159 and aligned to 155, so 2:35.
				mCurrentMinutes = (int) (mBackgroundRect.top / mTimeScale * 5.0f);
				if(mCurrentMinutes > 24 * 60) {
					mCurrentMinutes = 24 * 60;
					Log.e("onTouchEvent", "mBackgroundRect.top = " + mBackgroundRect.top + ", mTimeScale = " + mTimeScale);
				}
				mCurrentMinutes = (mCurrentMinutes) / 5 * 5;
				
				if(mListener != null) {
					// This is reported on every move, even when the step has not changed.
					mListener.onCurrentTimeUpdate((mCurrentMinutes / 60), (mCurrentMinutes % 60));
				}
				
				invalidate();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
