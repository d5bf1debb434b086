/*
 * Animates a rolling label: strings from an array scroll downward one after another, the outgoing
 * one leaving through the bottom while the next enters from the top. A caller calls resetValue,
 * then calls step repeatedly to advance the scroll, and calls enableStopWhenEquals once the roll
 * may end. When the string that has just settled equals the destination, the view stops on it and
 * notifies the listener. setDestString ends the animation at once on a fixed string.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class TimeAnimationItem extends View {
	public interface SameValueFoundListener {
		void onSameValueFound();
	}
	
	private SameValueFoundListener mListener = null;
	
	// view's width and height
	private int mWidth = 0;
	private int mHeight = 0;
	
	// drawing item
	private Paint mPaint = new Paint();
	private String[] mTextArray = null;
	private String mDestString = null;
	
	private int mNextCharPos = 0;
	private float mStepDelta = 0;
	private float mCenterX = 0;
	private float mDeltaY = 0;
	
	private boolean mEnableStop = false;
	
	private boolean mIsDone = false;
	
	public TimeAnimationItem(Context context) {
		super(context);
	}
	
	public TimeAnimationItem(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		mCenterX = mWidth / 2;
		
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mHeight);
		mPaint.setColor(UiConfiguration.MAIN_CLOCK_CIRCLE_STOP_COLOR);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTypeface(Typeface.MONOSPACE);
	}
	
	/**
	 * Stopping is turned off again, and index 1 makes the first frame show element 0 leaving and
	 * element 1 entering.
	 */
	public void resetValue(String[] textArray, float stepDelta, String destString, SameValueFoundListener listener) {
		mEnableStop = false;
		
		mIsDone = false;
		
		mListener = listener;
		
		mDestString = destString;
		mNextCharPos = 1;
		mTextArray = textArray;
		mStepDelta = stepDelta;
		
		invalidate();
	}
	
	public void setDestString(String dest) {
		mIsDone = true;
		mDeltaY = 0;
		
		mDestString = dest;
		invalidate();
	}
	
	public String getDestString() {
		return mDestString;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(mIsDone) {
			canvas.drawText(mDestString, mCenterX, mHeight - 4, mPaint);
		} else {
			if(mTextArray == null || mTextArray.length < 2) {
				return;
			}
			String s1 = "";
			if(mNextCharPos == 0) {
				s1 = mTextArray[mTextArray.length - 1];
			} else {
				s1 = mTextArray[mNextCharPos - 1];
			}
			
			String s2 = mTextArray[mNextCharPos];
			
			// At offset 0 the outgoing string rests 4 pixels above the bottom, and the incoming
			// one lies a full height above, out of view.
			canvas.drawText(s1, mCenterX, mHeight + mDeltaY - 4, mPaint);
			canvas.drawText(s2, mCenterX, mDeltaY - 4, mPaint);
		}
	}
	
	public void step() {
		if(mIsDone) {
			return;
		}
		
		// While index 1 is current, element 0 is the settled string, so a matching first element
		// stops the roll before it moves on.
		if(mNextCharPos == 1) {
			String s = mTextArray[0];
			if(mDestString.equals(s) && mEnableStop) {
				mIsDone = true;
				if(mListener != null) {
					mListener.onSameValueFound();
				}
				return;
			}
		}
		
		// With height 50 and stepDelta 10, the offset goes 10 to 40 with redraws, and the fifth
		// step reaches 50, resets to 0 and advances the index, which wraps past the end to 0.
		mDeltaY += mStepDelta;
		if(mDeltaY < mHeight) {
			invalidate();
		} else {
			mDeltaY = 0;
			mNextCharPos++;
			if(mNextCharPos >= mTextArray.length) {
				mNextCharPos = 0;
			}
			
			String s = "";
			if(mNextCharPos == 0) {
				s = mTextArray[mTextArray.length - 1];
			} else {
				s = mTextArray[mNextCharPos - 1];
			}
			if(mDestString.equals(s) && mEnableStop) {
				mIsDone = true;
				if(mListener != null) {
					mListener.onSameValueFound();
				}
			}
			invalidate();
		}
	}
	
	public void enableStopWhenEquals(boolean stopWhenEquals) {
		mEnableStop = stopWhenEquals;
	}

}
