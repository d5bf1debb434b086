/*
 * Fills a fixed rectangle from the origin to w by h with the main background colour on each draw;
 * the size is set once in the public constructor.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class MainBackgroundView extends View {

	private Rect mRect;
	private Paint mPaint;

	// this should no used
	private MainBackgroundView(Context context) {
		super(context);
	}

	public MainBackgroundView(Context context, int w, int h) {
		super(context);

		mRect = new Rect();
		mRect.left = 0;
		mRect.top = 0;
		mRect.right = w;
		mRect.bottom = h;
		mPaint = new Paint();
		mPaint.setColor(UiConfiguration.MAIN_BACKGROUND_COLOR);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(mRect, mPaint);
	}
}
