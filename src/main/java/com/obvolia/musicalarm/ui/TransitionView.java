/*
 * Draws a bitmap scaled into a small box centred in the view, with an opacity that grows with a
 * horizontal drag distance. The sized constructor fixes the box and the alpha rate. setImageBitmap
 * and setAlpha then each trigger a redraw, and nothing is drawn until a bitmap is set.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class TransitionView extends View {

	private int mWidth = 0;
	private int mHeight = 0;
	private Paint mPaint = new Paint();
	private Rect mRect = new Rect();
	private Rect mBitmapSrcRect = new Rect();
	private Rect mBitmapDestRect = new Rect();
	private Bitmap mBitmap = null;
	private float mAlphaForPixel = 0; // alpha / pixel.

	public TransitionView(Context context) {
		super(context);
	}

	public TransitionView(Context context, int width, int height) {
		super(context);
		
		mWidth = width;
		mHeight = height;
		// Full opacity needs a drag of one and a half widths; for a width of 480 the rate is 255 /
		// 720, about 0.35 per pixel.
		mAlphaForPixel = 255 / ((float)mWidth * 3 / 2);
		
		mPaint.setAntiAlias(true);
		mRect.right = mWidth;
		mRect.bottom = mHeight;
		// For 480 by 800 the box is 184 by 25, at left 148 and top 387.
		int destWidth = (int)((float)mWidth * 5 / 13);
		int destHeight = (int)((float)mHeight * 0.5 / 15.5);
		mBitmapDestRect.left = (mWidth - destWidth) / 2;
		mBitmapDestRect.top = (mHeight - destHeight) / 2;
		mBitmapDestRect.right = mBitmapDestRect.left + destWidth;
		mBitmapDestRect.bottom = mBitmapDestRect.top + destHeight;
	}
	
	public void setImageBitmap(Bitmap bmp) {
		mBitmap = bmp;
		mBitmapSrcRect.right = bmp.getWidth();
		mBitmapSrcRect.bottom = bmp.getHeight();
		this.invalidate();
	}
	
	public void setAlpha(int deltaX) {
		// The sign of the drag is ignored.
		int value = (int)(Math.abs(deltaX) * mAlphaForPixel);
		if (value > 255) {
			value = 255;
		}
		mPaint.setAlpha(value);
		this.invalidate();
	}
	
	protected void onDraw(Canvas canvas) {
		if (null != mBitmap) {
			canvas.drawBitmap(mBitmap, mBitmapSrcRect, mBitmapDestRect, mPaint);
		}
	}
}
