/*
 * Holds one ring that grows outward from a base rectangle and fades as it grows. Each wave call
 * widens it by the step on every side and lowers its alpha; draw paints the current ring. Once the
 * growth passes the maximum it restarts at the base size and full alpha.
 */
package com.obvolia.musicalarm.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

class AlphaCircle {

    private static int MIN_ALPHA = 0;
    private static int MAX_ALPHA = 255;
    
    private int mStepDelta = 0;
    private int mMaxDelta = 0;
    private int mCurDelta = 0;
    
    private RectF mCircleBaseRectF = null;
    private RectF mCircleCurRectF = new RectF();
    
    private int mColor = 0;
    
    private Paint mPaint = new Paint();
    
    private int mAlphaForStep = 0;
    private int mCurAlpha = 0;
    
    public AlphaCircle(RectF rectf, int color, int maxDelta, int stepDelta) {
        mCircleBaseRectF = rectf;
        mColor = color;
        mMaxDelta = maxDelta;
        mStepDelta = stepDelta;
        
        // Alpha lost per wave call; e.g. maxDelta 40 gives 255 / 40 = 6. A maxDelta of zero throws
        // ArithmeticException here.
        mAlphaForStep = MAX_ALPHA / mMaxDelta;

        mCurAlpha = MAX_ALPHA;
        
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
        mPaint.setAlpha(mCurAlpha);
        mPaint.setStrokeWidth(UiConfiguration.MAIN_CLOCK_CIRCLE_STROKE_WIDTH);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setShadowLayer(2, 0, 0, Color.BLACK);
    }
    
    public void wave() {
        mCurDelta += mStepDelta;
        
        // With maxDelta 40 and step 2, after 20 calls the delta is 40 and alpha 255 - 120 = 135;
        // the 21st call reaches 42, resets, and yields delta 0 and alpha 249.
        if (mCurDelta > mMaxDelta) {
            mCurDelta = 0;
            mCurAlpha = MAX_ALPHA;
        }
        
        mCurAlpha = mCurAlpha - mAlphaForStep;
        
        if (mCurAlpha < MIN_ALPHA) {
            mCurAlpha = MIN_ALPHA;
        }
        
        mPaint.setAlpha(mCurAlpha);
        
        // The base rectangle is the caller's object, not a copy, so changes to it move the ring on
        // the next wave.
        mCircleCurRectF.left = mCircleBaseRectF.left - mCurDelta;
        mCircleCurRectF.right = mCircleBaseRectF.right + mCurDelta;
        mCircleCurRectF.top = mCircleBaseRectF.top - mCurDelta;
        mCircleCurRectF.bottom = mCircleBaseRectF.bottom + mCurDelta;
    }
    
    public void draw(Canvas canvas) {
        canvas.drawArc(mCircleCurRectF, 270, 360, false, mPaint);
    }
    
}
