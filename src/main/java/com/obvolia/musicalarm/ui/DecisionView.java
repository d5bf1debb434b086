/*
 * Draws a cross button near the top-left corner and a tick button near the top-right corner, and
 * reports which one is pressed through DecisionListener: false for the cross, true for the tick.
 * The constructor derives every size and position from the given width and the screen height. Each
 * button gets a touch rectangle 20 px larger on each side than its drawn image. onTouchEvent
 * filters touches against those rectangles before passing them to a GestureDetector, whose onDown
 * callback decides at the moment of the press.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obvolia.musicalarm.R;

public class DecisionView extends View implements GestureDetector.OnGestureListener {

	DecisionListener mListener;

	public interface DecisionListener {
		public void onDecisionMade(boolean isConfirm);
	}

	private int mWidth = 0;
	private GestureDetector mGestureDetector = null;

	private Paint mPaint = new Paint();

	private Bitmap mCrossBitmap;
	/**
	 * Source rectangles cover the whole bitmap, so drawBitmap scales the full image into the
	 * destination rectangle.
	 */
	private Rect mCrossBitmapRect = new Rect();
	private Rect mCrossBitmapDestRect = new Rect();
	private Rect mCrossTouchableRect = new Rect();

	private Bitmap mTickBitmap;
	private Rect mTickBitmapRect = new Rect();
	private Rect mTickBitmapDestRect = new Rect();
	private Rect mTickTouchableRect = new Rect();

	@SuppressWarnings("unused")
	private DecisionView(Context context) {
		super(context);
	}

	public DecisionView(Context context, int width, int height,
			DecisionListener listener) {
		super(context);

		mWidth = width;

		mListener = listener;

		mGestureDetector = new GestureDetector(context, this);

		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(3);
		mPaint.setAntiAlias(true);

		/** 加载 Bitmap -- 并计算相关位置 */
		mCrossBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.delete);
		mCrossBitmapRect.right = mCrossBitmap.getWidth();
		mCrossBitmapRect.bottom = mCrossBitmap.getHeight();
		// Example with width 1080: side (int) 57.996 = 57, left and top (int) 85.5 = 85, image
		// 85..142 and touch rectangle 65..162 on both axes.
		int crossBitmapDestWidth = (int) ((float) (mWidth) * 0.0537);
		int crossBitmapDestHeight = crossBitmapDestWidth;
		mCrossBitmapDestRect.left = (int) ((crossBitmapDestWidth) * 1.50);
		mCrossBitmapDestRect.right = mCrossBitmapDestRect.left
				+ crossBitmapDestWidth;
		// Top reuses the left inset, so the cross sits equally far from the top and left edges.
		mCrossBitmapDestRect.top = mCrossBitmapDestRect.left;
		mCrossBitmapDestRect.bottom = mCrossBitmapDestRect.top
				+ crossBitmapDestHeight;
		mCrossTouchableRect.left = mCrossBitmapDestRect.left - 20;
		mCrossTouchableRect.right = mCrossBitmapDestRect.right + 20;
		mCrossTouchableRect.top = mCrossBitmapDestRect.top - 20;
		mCrossTouchableRect.bottom = mCrossBitmapDestRect.bottom + 20;

		mTickBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.confirm);
		mTickBitmapRect.right = mTickBitmap.getWidth();
		mTickBitmapRect.bottom = mTickBitmap.getHeight();
		int tickBitmapDestWidth = (int) ((float) (mWidth) * 0.0704);
		// Tick height comes from the screen height, not the width, so the tick need not be square.
		int tickBitmapDestHeight = (int) ((float) (UiConfiguration.SCREEN_HEIGHT) * 0.0276);
		// Mirrors the cross inset from the right edge: with width 1080 the tick width is 76,
		// giving left 1080 - 85 - 76 = 919, right 995 and touch rectangle 899..1015.
		mTickBitmapDestRect.left = mWidth - mCrossBitmapDestRect.left
				- tickBitmapDestWidth;
		mTickBitmapDestRect.right = mTickBitmapDestRect.left
				+ tickBitmapDestWidth;
		mTickBitmapDestRect.top = mCrossBitmapDestRect.left;
		mTickBitmapDestRect.bottom = mTickBitmapDestRect.top
				+ tickBitmapDestHeight;
		mTickTouchableRect.left = mTickBitmapDestRect.left - 20;
		mTickTouchableRect.right = mTickBitmapDestRect.right + 20;
		mTickTouchableRect.top = mTickBitmapDestRect.top - 20;
		mTickTouchableRect.bottom = mTickBitmapDestRect.bottom + 20;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawCross(canvas);
		drawTick(canvas);
	}

	private void drawCross(Canvas canvas) {
		canvas.drawBitmap(mCrossBitmap, mCrossBitmapRect, mCrossBitmapDestRect,
				mPaint);
	}

	private void drawTick(Canvas canvas) {
		canvas.drawBitmap(mTickBitmap, mTickBitmapRect, mTickBitmapDestRect,
				mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press outside both rectangles returns false, so under Android touch dispatch the rest
		// of that gesture is not delivered here.
		if (mCrossTouchableRect.contains((int) event.getX(),
				(int) event.getY()) == false
				&& mTickTouchableRect.contains((int) event.getX(),
						(int) event.getY()) == false) {
			return false;
		}
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The decision fires on the down event without waiting for the lift; the cross is tested
		// first, so if the rectangles overlap, cancel wins.
		if (mCrossTouchableRect.contains((int) e.getX(), (int) e.getY())) {
			if (mListener != null) {
				mListener.onDecisionMade(false);
			}
			return true;
		}

		if (mTickTouchableRect.contains((int) e.getX(), (int) e.getY())) {
			if (mListener != null) {
				mListener.onDecisionMade(true);
			}
			return true;
		}
		return false;
	}

	/**
	 * The remaining gesture callbacks consume nothing, so only onDown produces a decision.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
