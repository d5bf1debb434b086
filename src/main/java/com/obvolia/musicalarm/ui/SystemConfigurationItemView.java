/*
 * Draws a filled circle whose color shows an enabled flag, with a bitmap centered over it. The
 * full constructor sizes the bitmap's destination rectangle once, and updateBitmapSize can later
 * re-center it at another size. setItemEnabled swaps the circle paint between the enabled color
 * and the dimmed disabled color, and redraws.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class SystemConfigurationItemView extends View {
	private int mWidth = 0;
	private int mHeight = 0;
	
	private int mEnabledColor = UiConfiguration.SYSTEM_CFG_ITEM_ENABLED_COLOR;
	private int mDisabledColor = UiConfiguration.SYSTEM_CFG_ITEM_DISABLED_COLOR;
	private int mDisableAlpha = UiConfiguration.SYSTEM_CFG_ITEM_DISABLED_ALPHA;
	
	private Bitmap mBitmap = null;
	private Rect mBitmapSrcRect = new Rect();
	private Rect mBitmapDestRect = new Rect();
	
	private Paint mPaint = new Paint();
	private Paint mBitmapPaint = new Paint();
	
	private boolean mIsEnabled = true;
	
	public SystemConfigurationItemView(Context context) {
		super(context);
	}
	
	/**
	 * bmp must be non-null, since its size is read at once. For example, a 216x384 bitmap on a
	 * 720x1280 screen scales to 144x256, and in a 200x300 view its destination then starts at left
	 * 28, top 22.
	 */
	public SystemConfigurationItemView(Context context, int width, int height, Bitmap bmp) {
		super(context);
		mWidth = width;
		mHeight = height;
		mBitmap = bmp;
		mBitmapSrcRect.right = mBitmap.getWidth();
		mBitmapSrcRect.bottom = mBitmap.getHeight();
		// scale the bitmap from the 1080x1920 design size to the screen size
		int destWidth = (int) ((float) UiConfiguration.SCREEN_WIDTH * bmp.getWidth() / 1080.0f);
		int destHeight = (int) ((float) UiConfiguration.SCREEN_HEIGHT * bmp.getHeight() / 1920.0f);
		mBitmapDestRect.left = (mWidth - destWidth) / 2;
		mBitmapDestRect.right = mBitmapDestRect.left + destWidth;
		mBitmapDestRect.top = (mHeight - destHeight) / 2;
		mBitmapDestRect.bottom = mBitmapDestRect.top + destHeight;
		
		mPaint.setAntiAlias(true);
		mPaint.setColor(mEnabledColor);
	}
	
	/**
	 * The width and height are used as destination pixels as given, with no design-size scaling,
	 * and the source rectangle still covers the whole bitmap.
	 */
	public void updateBitmapSize(int width, int height) {
		mBitmapDestRect.left = (mWidth - width) / 2;
		mBitmapDestRect.right = mBitmapDestRect.left + width;
		mBitmapDestRect.top = (mHeight - height) / 2;
		mBitmapDestRect.bottom = mBitmapDestRect.top + height;
		invalidate();
	}
	
	public void setItemEnabled(boolean enabled) {
		mIsEnabled = enabled;
		if(mIsEnabled) {
			mPaint.setColor(mEnabledColor);
			mPaint.setAlpha(255);
		} else {
			mPaint.setColor(mDisabledColor);
			// setColor also replaces the alpha with the color's own, so setAlpha must follow it;
			// the enabled branch sets 255 explicitly for the same reason.
			mPaint.setAlpha(mDisableAlpha);
		}
		invalidate();
	}
	
	public boolean isItemEnabled() {
		return mIsEnabled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius comes from the width alone.
		canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2, mPaint);
		canvas.drawBitmap(mBitmap, mBitmapSrcRect, mBitmapDestRect, mBitmapPaint);
	}

}
