/*
 * Draws a full-view background that crossfades between two of twelve time-of-day bitmaps, picking
 * the pair and the blend from the stored hour and minute. Time arrives through
 * onCurrentTimeUpdate, either as the TimeSelectorListener callback or via updateCurrentTime. That
 * method also looks up a colour pair from UiConfiguration and rebuilds a linear GradientDrawable
 * sized to the view. The bitmaps are references taken from the BackgroundBitmapContainer singleton
 * at construction, and one shared Paint carries the alpha for both draws of each frame.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * 渐变背景
 * 
 */
public class GradientBackgroundView extends View implements TouchableCircleView.TouchableCircleListener,
		TimeSelectorView.TimeSelectorListener {
	// 视图的宽度和高度
	private int mWidth = 0;
	private int mHeight = 0;

	// 画背景图的图片和区域
	private Rect mSrcRect = new Rect();
	/**
	 * mDestRect spans the whole view, so each bitmap is stretched to fill it.
	 */
	private Rect mDestRect = new Rect();

	// 图片列表
	private Bitmap mBmpAm03;
	/**
	 * Each bitmap is the keyframe for the clock time in its name; onDraw blends the keyframe at
	 * the start of the current span into the one at its end.
	 */
	private Bitmap mBmpAm05;
	private Bitmap mBmpAm06;
	private Bitmap mBmpAm08;
	private Bitmap mBmpAm09;
	private Bitmap mBmpAm12;
	private Bitmap mBmpPm06;
	private Bitmap mBmpPm07;
	private Bitmap mBmpPm08;
	private Bitmap mBmpPm09;
	private Bitmap mBmpPm10;
	private Bitmap mBmpPm12;

	private int mColors[] = new int[] { 0xff000000, 0xffffffff };// 背景渐变色
	private GradientDrawable mGradientDrawable;
	/**
	 * Hour 0 to 24 and minute that pick the onDraw branch; both start at 0, so before the first
	 * update the first span is drawn with mBmpPm12 opaque and mBmpAm03 invisible.
	 */
	private int mHour = 0;
	private int mMinute = 0;

	private Paint mBitmapPaint = new Paint();

	/**
	 * Only the sized constructor is public, so outside code always supplies the dimensions the
	 * rects and gradient rely on.
	 */
	private GradientBackgroundView(Context context) {
		super(context);
	}

	public GradientBackgroundView(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		mDestRect.right = mWidth;
		mDestRect.bottom = mHeight;

		// The first gradient runs top to bottom; rebuilds in updateBackground run top-left to
		// bottom-right.
		mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mColors);
		mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		mGradientDrawable.setBounds(0, 0, mWidth, mHeight);

		mBmpAm03 = BackgroundBitmapContainer.getInstance().mBmpAm03;
		mBmpAm05 = BackgroundBitmapContainer.getInstance().mBmpAm05;
		mBmpAm06 = BackgroundBitmapContainer.getInstance().mBmpAm06;
		mBmpAm08 = BackgroundBitmapContainer.getInstance().mBmpAm08;
		mBmpAm09 = BackgroundBitmapContainer.getInstance().mBmpAm09;
		mBmpAm12 = BackgroundBitmapContainer.getInstance().mBmpAm12;

		mBmpPm06 = BackgroundBitmapContainer.getInstance().mBmpPm06;
		mBmpPm07 = BackgroundBitmapContainer.getInstance().mBmpPm07;
		mBmpPm08 = BackgroundBitmapContainer.getInstance().mBmpPm08;
		mBmpPm09 = BackgroundBitmapContainer.getInstance().mBmpPm09;
		mBmpPm10 = BackgroundBitmapContainer.getInstance().mBmpPm10;
		mBmpPm12 = BackgroundBitmapContainer.getInstance().mBmpPm12;

		// The source rect is taken from mBmpPm12 alone and reused for every bitmap, so all of them
		// are read over that bitmap's width and height.
		mSrcRect.right = mBmpPm12.getWidth();
		mSrcRect.bottom = mBmpPm12.getHeight();

		mBitmapPaint.setAntiAlias(true);
	}

	/** 更新背景颜色 */
	public void updateBackground(int[] colors) {
		// A new drawable is built each time rather than recolouring the old one, then given the
		// view's bounds before the redraw is scheduled.
		mColors = colors;
		mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, mColors);
		mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		mGradientDrawable.setBounds(0, 0, mWidth, mHeight);
		this.invalidate();
	}

	/** 更新当前时间 */
	public void updateCurrentTime(int hour, int minute) {
		// Shares the listener's path, so external callers and the time selector update the view
		// identically.
		onCurrentTimeUpdate(hour, minute);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each branch finds the span holding the time and the fraction elapsed in it, draws the
		// earlier bitmap at 255 minus keyAlpha, then the later one at keyAlpha over it. For 13:30,
		// min is 90, alpha 90/360 = 0.25 and keyAlpha 63, so mBmpAm12 is drawn at 192 and mBmpPm06
		// at 63. Hours outside 0 to 24 match no branch and nothing is drawn.
		if (mHour >= 0 && mHour < 3) {
			// 0:00 -> 3:00
			// pm.12 -> am.03
			int min = mHour * 60 + mMinute; // [0, 180]
			float alpha = min / 180f;
			int keyAlpha = (int) (255 * alpha);
			// Alpha is set before every draw because the same Paint is reused for both bitmaps and
			// across frames.
			mBitmapPaint.setAlpha(255 - keyAlpha);
			canvas.drawBitmap(mBmpPm12, mSrcRect, mDestRect, mBitmapPaint);
			mBitmapPaint.setAlpha(keyAlpha);
			canvas.drawBitmap(mBmpAm03, mSrcRect, mDestRect, mBitmapPaint);
		}
		else if (mHour >= 3 && mHour < 5) {
			// 3:00 -> 5:00
			// am.03 -> am.05
			int min = (mHour - 3) * 60 + mMinute; // [0, 120]
			// For 4:30, min is 90 and alpha 0.75, so keyAlpha is 191 and mBmpAm03 is drawn at 64.
			float alpha = min / 120f;
			int keyAlpha = (int) (255 * alpha);
			mBitmapPaint.setAlpha(255 - keyAlpha);
			canvas.drawBitmap(mBmpAm03, mSrcRect, mDestRect, mBitmapPaint);
			mBitmapPaint.setAlpha(keyAlpha);
			canvas.drawBitmap(mBmpAm05, mSrcRect, mDestRect, mBitmapPaint);
		}
		else if (mHour >= 5 && mHour < 6) {
			// 5:00 -> 6:00
			// am.05 -> am.06
			int min = mMinute; // [0, 60]
			// One-hour spans use the minute alone; at 5:45 alpha is 0.75 and keyAlpha 191.
			float alpha = min / 60f;
			int keyAlpha = (int) (255 * alpha);
			mBitmapPaint.setAlpha(255 - keyAlpha);
			canvas.drawBitmap(mBmpAm05, mSrcRect, mDestRect, mBitmapPaint);
			mBitmapPaint.setAlpha(keyAlpha);
			canvas.drawBitmap(mBmpAm06, mSrcRect, mDestRect, mBitmapPaint);
		}
		else if (mHour >= 6 && mHour < 8) {
			// 6:00 -> 8:00
			// am.06 -> am.08
			int min = (mHour - 6) * 60 + mMinute;// [0, 120]
			float alpha = min / 120f;
			int keyAlpha = (int) (255 * alpha);
			mBitmapPaint.setAlpha(255 - keyAlpha);
			canvas.drawBitmap(mBmpAm06, mSrcRect, mDestRect, mBitmapPaint);
			mBitmapPaint.setAlpha(keyAlpha);
			canvas.drawBitmap(mBmpAm08, mSrcRect, mDestRect, mBitmapPaint);
		}
		else if (mHour >= 8 && mHour < 9) {
			// 8:00 -> 9:00
			// am.08 -> am.09
			int min = mMinute; // [0, 60]
			float alpha = min / 60f;
			int keyAlpha = (int) (255 * alpha);
			mBitmapPaint.setAlpha(255 - keyAlpha);
			canvas.drawBitmap(mBmpAm08, mSrcRect, mDestRect, mBitmapPaint);
			mBitmapPaint.setAlpha(keyAlpha);
			canvas.drawBitmap(mBmpAm09, mSrcRect, mDestRect, mBitmapPaint);
		}
		else if (mHour >= 9 && mHour < 12) {
			// 9:00 -> 12:00
			// am.09 -> am.12
			int min = (mHour - 9) * 60 + mMinute; // [0, 180]
			float alpha = min / 180f;
			int keyAlpha = (int) (255 * alpha);
			mBitmapPaint.setAlpha(255 - keyAlpha);
			canvas.drawBitmap(mBmpAm09, mSrcRect, mDestRect, mBitmapPaint);
			mBitmapPaint.setAlpha(keyAlpha);
			canvas.drawBitmap(mBmpAm12, mSrcRect, mDestRect, mBitmapPaint);
		}
		else if (mHour >= 12 && mHour < 18) {
			// 12:00 -> 18:00
			// am.12 -> pm.06
			int min = (mHour - 12) * 60 + mMinute; // [0, 360]
			float alpha = min / 360f;
			int keyAlpha = (int) (255 * alpha);
			mBitmapPaint.setAlpha(255 - keyAlpha);
			canvas.drawBitmap(mBmpAm12, mSrcRect, mDestRect, mBitmapPaint);
			mBitmapPaint.setAlpha(keyAlpha);
			canvas.drawBitmap(mBmpPm06, mSrcRect, mDestRect, mBitmapPaint);
		}
		else if (mHour >= 18 && mHour < 19) {
			// 18:00 -> 19:00
			// pm.06 -> pm.07
			int min = mMinute; // [0, 60]
			float alpha = min / 60f;
			int keyAlpha = (int) (255 * alpha);
			mBitmapPaint.setAlpha(255 - keyAlpha);
			canvas.drawBitmap(mBmpPm06, mSrcRect, mDestRect, mBitmapPaint);
			mBitmapPaint.setAlpha(keyAlpha);
			canvas.drawBitmap(mBmpPm07, mSrcRect, mDestRect, mBitmapPaint);
		}
		else if (mHour >= 19 && mHour < 20) {
			// 19:00 -> 20:00
			// pm.07 -> pm.08
			int min = mMinute; // [0, 60]
			float alpha = min / 60f;
			int keyAlpha = (int) (255 * alpha);
			mBitmapPaint.setAlpha(255 - keyAlpha);
			canvas.drawBitmap(mBmpPm07, mSrcRect, mDestRect, mBitmapPaint);
			mBitmapPaint.setAlpha(keyAlpha);
			canvas.drawBitmap(mBmpPm08, mSrcRect, mDestRect, mBitmapPaint);
		}
		else if (mHour >= 20 && mHour < 21) {
			// 20:00 -> 21:00
			// pm.08 -> pm.09
			float alpha = (float) mMinute / 60f;
			int keyAlpha = (int) (255 * alpha);
			mBitmapPaint.setAlpha(255 - keyAlpha);
			canvas.drawBitmap(mBmpPm08, mSrcRect, mDestRect, mBitmapPaint);
			mBitmapPaint.setAlpha(keyAlpha);
			canvas.drawBitmap(mBmpPm09, mSrcRect, mDestRect, mBitmapPaint);
		}
		else if (mHour >= 21 && mHour < 22) {
			// 21:00 -> 22:00
			// pm.09 -> pm.10
			float alpha = (float) mMinute / 60f;
			int keyAlpha = (int) (255 * alpha);
			mBitmapPaint.setAlpha(255 - keyAlpha);
			canvas.drawBitmap(mBmpPm09, mSrcRect, mDestRect, mBitmapPaint);
			mBitmapPaint.setAlpha(keyAlpha);
			canvas.drawBitmap(mBmpPm10, mSrcRect, mDestRect, mBitmapPaint);
		}
		else if (mHour >= 22 && mHour <= 24) {
			// 22:00 -> 24:00
			// pm.10 -> pm.12
			int min = (mHour - 22) * 60 + mMinute; // [0, 120]
			// At 23:00, min is 60 and alpha 0.5, so keyAlpha is 127 and mBmpPm10 is drawn at 128.
			float alpha = min / 120f;
			int keyAlpha = (int) (255 * alpha);
			mBitmapPaint.setAlpha(255 - keyAlpha);
			canvas.drawBitmap(mBmpPm10, mSrcRect, mDestRect, mBitmapPaint);
			mBitmapPaint.setAlpha(keyAlpha);
			canvas.drawBitmap(mBmpPm12, mSrcRect, mDestRect, mBitmapPaint);
		}
	}

	@Override
	public void onAngleChanged(int curAngle) {

	}

	@Override
	public void onCurrentTimeUpdate(int hour, int minute) {
		// The colour pair is looked up for the same hour and minute that onDraw will blend by;
		// updateBackground already invalidates, and the final invalidate follows the new time
		// fields.
		mColors = UiConfiguration.getTimeColor(hour, minute);
		updateBackground(mColors);
		mHour = hour;
		mMinute = minute;
		this.invalidate();
	}

	@Override
	public void onTimeSelectorViewTouchEvent() {

	}
}
