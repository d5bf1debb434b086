/*
 * Shows an up or down arrow that scrolls vertically in a loop, moved by a background thread that
 * exists only while the view is attached to a window. The thread calls updateArrowPosition every
 * 100 ms, and that method and onDraw share mCurrentTop under the view's lock. setShowUp swaps the
 * bitmap and the direction of travel.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.obvolia.musicalarm.R;

/**
 * 音乐列表切换按钮
 */
public class MusicListSwitcher extends View {

	private int mWidth = 0;
	private int mHeight = 0;
	private Rect mRect = new Rect();
	private Paint mPaint = new Paint();
	private Bitmap mUpBitmap = null;
	private Bitmap mDownBitmap = null;
	private Bitmap mBitmap = null;
	/**
	 * Pixels the arrow has moved up from its start; onDraw puts the arrow's bottom edge at mHeight
	 * minus this value.
	 */
	private int mCurrentTop = 0;
	private int mDelta = 0;
	private Rect mBitmapSrcRect = new Rect();
	private Rect mBitmapDestRect = new Rect();
	private boolean mIsShowUp = true;

	private MoveArrowTask mMoveArrowTask = null;

	private MusicListSwitcher(Context context) {
		super(context);
	}

	public MusicListSwitcher(Context context, int width, int height) {
		super(context);

		mWidth = width;
		mHeight = height;
		// Pixels moved per 100 ms tick; the sign sets the direction. For example, a width of 200
		// gives a step of 20, upwards as the up arrow shown first moves.
		mDelta = mWidth / 10;
		mRect.left = 0;
		mRect.right = mWidth;
		mRect.top = 0;
		mRect.bottom = mHeight;

		mPaint.setColor(UiConfiguration.MUSIC_LIST_COLOR);
		mUpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.up);
		mDownBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.down);
		mBitmap = mUpBitmap;
		mBitmapSrcRect.left = 0;
		mBitmapSrcRect.right = mUpBitmap.getWidth();
		mBitmapSrcRect.top = 0;
		mBitmapSrcRect.bottom = mUpBitmap.getHeight();
		// Only left and right persist, because onDraw recomputes top and bottom each frame; the
		// arrow spans the middle half of the width and a third of the height.
		mBitmapDestRect.left = mWidth / 4;
		mBitmapDestRect.right = mWidth * 3 / 4;
		mBitmapDestRect.top = mHeight * 2 / 3;
		mBitmapDestRect.bottom = 0;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attach starts a fresh thread, matched by the interrupt on detach.
		mMoveArrowTask = new MoveArrowTask();
		mMoveArrowTask.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mMoveArrowTask.interrupt();
	}

	private synchronized void updateArrowPosition() {
		mCurrentTop += mDelta;
		// Wraps after 4/3 of the height: with a height of 90 and a step of 20 the offset runs 20
		// to 120, then 140 exceeds 120 and resets to 0. Moving down, passing -120 restarts it at
		// 90.
		if (mCurrentTop > mHeight * 4 / 3) {
			mCurrentTop = 0;
		}
		else if (mCurrentTop < -mHeight * 4 / 3) {
			mCurrentTop = mHeight;
		}
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		mBitmapDestRect.bottom = mHeight - mCurrentTop;
		mBitmapDestRect.top = mBitmapDestRect.bottom - mHeight / 3;
		canvas.drawBitmap(mBitmap, mBitmapSrcRect, mBitmapDestRect, mPaint);
	}

	public synchronized void setShowUp(boolean isUp) {
		mIsShowUp = isUp;
		if (mIsShowUp) {
			mBitmap = mUpBitmap;
			// Setting the sign from the absolute value keeps repeated calls in the same direction
			// instead of toggling it; no redraw is requested, so the next tick shows the new
			// bitmap.
			mDelta = Math.abs(mDelta);
		}
		else {
			mBitmap = mDownBitmap;
			mDelta = Math.abs(mDelta);
			mDelta = -mDelta;
		}
	}

	private class MoveArrowTask extends Thread {

		@Override
		public void run() {
			try {
				// Ticks every 100 ms while the view is in a window; the loop ends only through an
				// exception such as the interrupt when the view leaves it.
				while (true) {
					this.sleep(100);
					updateArrowPosition();
				}
			} catch (Exception e) {
				return;
			}
		}
	}
}
