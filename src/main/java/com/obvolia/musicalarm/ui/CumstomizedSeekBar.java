/*
 * Draws a horizontal progress bar whose thumb is a circle with a radius of half the view height,
 * and maps touches to a percentage from 0 to 100. The sizing constructor fixes the geometry once.
 * setPos turns a percentage into the pixel split between the left and right track rectangles, and
 * onDraw paints those rectangles plus the circle at that split. Touches recompute the percentage
 * from x, move the thumb and notify the listener.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class CumstomizedSeekBar extends View {

	private CumstomSeekBarListener mListener = null;

	private int mWidth = 0;
	private int mHeight = 0;

	private int mMax = 100;
	private int mCurPos = 50;
	private int mLeftColor = Color.WHITE;
	private int mRightColor = Color.BLACK;

	/**
	 * X coordinate where the left track ends and the right track begins; it is also the thumb's
	 * centre.
	 */
	private int mDivision = 0; // 结合 mCurPos 计算
	private int mCenterY = 0; // 结合 Height 计算

	private int mScaledWidth = 0;

	private Paint mPaint = new Paint();
	private Paint mLeftPaint = new Paint();
	private Paint mRightPaint = new Paint();

	private Rect mLeftRect = new Rect();
	private Rect mRightRect = new Rect();

	public CumstomizedSeekBar(Context context) {
		super(context);
	}

	public CumstomizedSeekBar(Context context, int width, int height,
			CumstomSeekBarListener listener) {
		super(context);

		mListener = listener;

		mWidth = width;
		mHeight = height;

		// Half the height is used both as the thumb radius and as the inset at each end, so the
		// circle stays inside the view at 0 and 100.
		mCenterY = mHeight / 2;
		// Track length is the width minus two radii.
		mScaledWidth = mWidth - 2 * mCenterY;

		final int mSeekBarHeight = mHeight / 5;
		mLeftRect.top = (mHeight - mSeekBarHeight) / 2;
		mLeftRect.bottom = mLeftRect.top + mSeekBarHeight;
		mLeftRect.left = mCenterY;

		mRightRect.top = mLeftRect.top;
		mRightRect.bottom = mLeftRect.bottom;
		mRightRect.right = mWidth - mCenterY;

		mPaint.setColor(mLeftColor);
		mLeftPaint.setColor(mLeftColor);
		mRightPaint.setColor(mRightColor);

		setPos(50);
	}

	public void setPos(int pos) {
		mCurPos = pos;
		if (mCurPos < 0) {
			mCurPos = 0;
		}
		if (mCurPos > mMax) {
			mCurPos = mMax;
		}

		// Example: width 300 and height 40 give an inset of 20 and a track of 260, so position 50
		// puts the split at 20 + 260 * 50 / 100 = 150.
		mDivision = mCenterY + (mScaledWidth * mCurPos / 100);
		if (mDivision < mCenterY) {
			mDivision = mCenterY;
		}
		if (mDivision > (mWidth - mCenterY)) {
			mDivision = mWidth - mCenterY;
		}

		mLeftRect.right = mDivision;
		mRightRect.left = mDivision;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(mLeftRect, mLeftPaint);
		canvas.drawRect(mRightRect, mRightPaint);

		canvas.drawCircle(mDivision, mCenterY, mCenterY, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();

		// Left of the track start this sets 0 and notifies on every such event.
		if (x <= mCenterY) {
			setPos(0);
			if (mListener != null) {
				mListener.onProgressUpdate(0);
			}
			return true;
		} else if (x >= (mWidth - mCenterY)) {
			// Past the track end the listener is told only when the position changes to 100.
			if (mCurPos != 100) {
				setPos(100);
				if (mListener != null) {
					mListener.onProgressUpdate(100);
				}
			}
			return true;
		} else {
			final int pos = (int) ((float) (x - mCenterY) * 100 / (float) (mScaledWidth));
			setPos(pos);

			// Inside the track the thumb follows every move, but the listener hears only the value
			// at which the finger lifts.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (mListener != null) {
					mListener.onProgressUpdate(pos);
				}
			}
			return true;
		}
	}

	public interface CumstomSeekBarListener {
		public void onProgressUpdate(int pos);
	}

}
