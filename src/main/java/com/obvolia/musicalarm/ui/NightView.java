/*
 * Paints a black rectangle with an adjustable alpha, starting at 128, and turns touches on it into
 * gestures for its BackgroundLayout. Every move reports the vertical drag to the layout. A
 * leftward drag past 50 pixels switches to horizontal mode, which slides the view left and reports
 * horizontal moves until the finger lifts.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.obvolia.musicalarm.ui.layout.BackgroundLayout;

/**
 * 黑夜视图
 * 
 */
public class NightView extends View {

	private Paint mPaint = new Paint();
	private Rect mRect = new Rect();
	private int mAlpha = 128;
	private BackgroundLayout mBackgroundLayout = null;

	private int mDeltaX = 0;
	private int mDownX = 0;
	private int mDownY = 0;
	private int mLastAlpha = -1;

	private boolean mIsHMoveEnable = false;

	public NightView(Context context) {
		super(context);
	}

	public NightView(Context context, int width, int height, BackgroundLayout backgroundLayout) {
		super(context);
		this.mBackgroundLayout = backgroundLayout;
		mRect.right = width;
		mRect.bottom = height;
		mPaint.setColor(Color.BLACK);
		mPaint.setAlpha(mAlpha);
	}

	/** 增加透明度 */
	public void increaseAlpha(int deltaAlpha) {
		// Clamped to 0 to 255; for example 200 plus 100 stays at 255.
		mAlpha += deltaAlpha;
		if (mAlpha > 255) {
			mAlpha = 255;
		}
		if (mAlpha < 0) {
			mAlpha = 0;
		}
		mPaint.setAlpha(mAlpha);
		invalidate();
	}

	/** 设置透明度 */
	public void setAlpha(int delta) {
		// Adds delta to the alpha saved at ACTION_DOWN, so repeated calls in one drag do not
		// accumulate: from 128, deltas of 20 then 40 give 148 then 168. Outside a gesture
		// mLastAlpha is -1.
		mAlpha = mLastAlpha + delta;
		if (mAlpha > 255) {
			mAlpha = 255;
		}
		if (mAlpha < 0) {
			mAlpha = 0;
		}
		mPaint.setAlpha(mAlpha);
		invalidate();
	}

	public int getCurrentAlpha() {
		return mAlpha;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(mRect, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) event.getX();
			mDownY = (int) event.getY();
			mLastAlpha = mAlpha;
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int currentX = (int) event.getX();
			final int currentY = (int) event.getY();

			mBackgroundLayout.onNightViewVMoveEvent(mDownY, currentY);

			if (!mIsHMoveEnable) {
				if (mDownX - currentX > 50) {
					mIsHMoveEnable = true;
					// Resetting the origin here makes the slide start from 0 instead of jumping by
					// the 50-pixel threshold.
					mDownX = currentX;
				}
			}
			else {
				if (mIsHMoveEnable) {
					mDeltaX = mDownX - currentX;
					// 平移距离限制在 [0, width]
					int offset = mDeltaX;
					if (offset < 0)
						offset = 0;
					// The cap is 1.2/9.2 of the view width; a width of 920 gives 120.
					final int width = (int) ((float) mRect.width() * 1.2 / 9.2);
					if (offset > width) {
						offset = width;
					}

					// A zero-length animation with fill-after leaves the view drawn shifted left
					// by offset after each move.
					TranslateAnimation ta = new TranslateAnimation(-offset, -offset, 0, 0);
					ta.setDuration(0);
					ta.setFillAfter(true);
					startAnimation(ta);
					mBackgroundLayout.onNightViewHMoveEvent(mDownX, currentX);
				}
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			mLastAlpha = -1;
			if (mIsHMoveEnable) {
				mIsHMoveEnable = false;
				// Passes the unclamped drag distance, then clears it for the next gesture.
				mBackgroundLayout.onNightViewUpEvent((int) event.getX(), mDeltaX);
				mDeltaX = 0;
			}
		}
		// Consuming ACTION_DOWN is what makes the rest of the gesture arrive here.
		return true;
	}

}
