/*
 * Draws one string centered horizontally, with its baseline at seven eighths of the view's height,
 * in a sans-serif paint; setText shrinks the text size until the measured glyph bounds fit the
 * height.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

public class TextView extends View {
	private int mWidth = 0;
	private int mHeight = 0;
	
	private String mText = "";
	private int mColor = 0xffeeeeee;
	
	private Paint mPaint = new Paint();
	private int mDrawX = 0;
	private int mDrawY = 0;
	
	private TextView(Context context) {
		super(context);
	}
	
	public TextView(Context context, int width, int height) {
		super(context);
		
		mWidth = width;
		mHeight = height;
		
		// With center alignment, x is the middle of the view, and the baseline at 7/8 leaves the
		// bottom eighth of the view below it.
		mDrawX = mWidth / 2;
		mDrawY = mHeight * 7 / 8;
		
		mPaint.setTextSize(mHeight);
		mPaint.setColor(mColor);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		mPaint.setTypeface(font);
	}
	
	/**
	 * The paint is shared, so changes made through it show on the next draw, but the next setText
	 * call resets the text size.
	 */
	public Paint getPaint() {
		return mPaint;
	}
	
	public void setText(String text) {
		mText = text;
		
		// text must not be null. Bounds are first measured at the full height. Each pass then
		// drops height/20, at least 1, from 4/5 of the height, so height 40 tries 30, 28, 26 until
		// the glyphs fit.
		int size = mHeight * 4 / 5;
		Rect tmp = new Rect();
		mPaint.setTextSize(mHeight);
		mPaint.getTextBounds(text, 0, text.length(), tmp);
		while(tmp.height() > mHeight) {
			size -= Math.max(1, mHeight / 20);
			mPaint.setTextSize(size);
			mPaint.getTextBounds(text, 0, text.length(), tmp);
		}
		
		invalidate();
	}
	
	public String getText() {
		return mText;
	}
	
	public void setTextColor(int color) {
		mColor = color;
		mPaint.setColor(mColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// draw text
		canvas.drawText(mText, mDrawX, mDrawY, mPaint);
	}

}
