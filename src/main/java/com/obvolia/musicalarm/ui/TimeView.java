/*
 * Shows a text string, "00:00" until set, in white monospace, centered horizontally with its
 * baseline 4 pixels above the bottom and a text size 2 pixels below the view height. setTimeText
 * and setTextColor each change one property and request a redraw.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

public class TimeView extends View {
	private int mWidth = 0;
	private int mHeight = 0;
	
	private String mText = "00:00";
	
	private Paint mPaint = new Paint();
	
	private Rect mTextRect = new Rect();
	private int mTextSize = 0;
	
	private TimeView(Context context) {
		super(context);
	}
	
	public TimeView(Context context, int width, int height) {
		super(context);
		
		mWidth = width;
		mHeight = height;
		
		mTextSize = mHeight - 2;
		
		mTextRect.top = 0;
		mTextRect.left = 0;
		mTextRect.right = mWidth;
		mTextRect.bottom = mHeight;
		
		mPaint.setColor(Color.GREEN);
		mPaint.setAntiAlias(true);
		// The white set here replaces the green set above, so the text starts white.
		mPaint.setColor(0xffffffff);
		mPaint.setStrokeWidth(4.0f);
		mPaint.setTextSize(mTextSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		
		Typeface font = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
		mPaint.setTypeface(font);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawTime(canvas);
	}
	
	private void drawTime(Canvas canvas) {
		// The paint's center alignment makes x the middle of the text.
		canvas.drawText(mText, mWidth / 2, mHeight - 4, mPaint);
	}
	
	public void setTimeText(String text) {
		mText = text;
		invalidate();
	}
	
	public String getTimeText() {
		return mText;
	}
	
	public void setTextColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}
}
