/*
 * Paints a full-size black-to-blue vertical gradient, optionally a gradient-stroked main clock
 * circle, and optionally expanding rings from AlphaCircle. Circle geometry is computed once in the
 * constructor from UiConfiguration. startDrawAlphaCircles builds three rings 8 px outside the main
 * circle and starts an AlphaChanger thread that advances one ring and requests a redraw every 30
 * ms. stopDrawAlphaCircles clears the shared flag, interrupts the thread and redraws.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class BackgroundView extends View {
    
    private int mWidth = 0;
    private int mHeight = 0;
    
    /**
     * Bounds are set to the full view size, so the gradient spans the whole height.
     */
    private GradientDrawable mGradientDrawable;
    
    private int mStartColor = Color.BLACK;
    private int mStopColor = Color.BLUE;

    /************** For main circle ***************/
    private int mCircleCenterX = 0;
    private int mCircleCenterY = 0;
    private int mMainCircleRadius = 0;
    private Paint mMainCirclePaint = new Paint();
    private RectF mMainCircleArcRectF = new RectF();
    private boolean mIsDrawCircle = false;
    
    /************* For alpha effect ****************/
    private boolean mIsDrawAlphaCircle = false;
    private AlphaCircle mAlphaCircle1 = null;
    private AlphaCircle mAlphaCircle2 = null;
    private AlphaCircle mAlphaCircle3 = null;
    
    private AlphaChanger mAlphaChanger = null;
    
    private BackgroundView(Context context) {
        super(context);
    }

    public BackgroundView(Context context, int width, int height) {
        super(context);
        
        mWidth = width;
        mHeight = height;

        mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{mStartColor, mStopColor});
        mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mGradientDrawable.setBounds(0, 0, mWidth, mHeight);

        /* Init circle */
        mMainCirclePaint.setAntiAlias(true);
        mMainCirclePaint.setStrokeWidth(UiConfiguration.MAIN_CLOCK_CIRCLE_STROKE_WIDTH);
        mMainCirclePaint.setStyle(Paint.Style.STROKE);
        mMainCirclePaint.setShadowLayer(2, 0, 0, Color.BLACK);
        
        mMainCircleRadius = UiConfiguration.MAIN_CLOCK_CIRCLE_RADIUS;
        mCircleCenterX = mWidth / 2;
        // Centre sits horizontally in the middle and at 40.6 percent of screen height; e.g.
        // SCREEN_HEIGHT 800 gives y 324.
        mCircleCenterY = (int)(UiConfiguration.SCREEN_HEIGHT * 0.406);
        
        mMainCircleArcRectF.left = mCircleCenterX - mMainCircleRadius;
        mMainCircleArcRectF.top = mCircleCenterY - mMainCircleRadius;
        mMainCircleArcRectF.right = mCircleCenterX + mMainCircleRadius;
        mMainCircleArcRectF.bottom = mCircleCenterY + mMainCircleRadius;
        
        // The shader runs diagonally across the circle's bounding box, so the stroke shifts
        // between the two colours around the ring.
        LinearGradient gradient = new LinearGradient(mMainCircleArcRectF.left, 
                                                     mMainCircleArcRectF.top,
                                                     mMainCircleArcRectF.right,
                                                     mMainCircleArcRectF.bottom,
                                                     0xff3ac2f2,
                                                     0xff40f2b6,
                                                     Shader.TileMode.MIRROR);

        mMainCirclePaint.setShader(gradient);
    }

    public void enableDrawCircle(boolean enable) {
        // Only sets the flag; the change shows on the next draw pass.
        mIsDrawCircle = enable;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        mGradientDrawable.draw(canvas);
        
        if (mIsDrawCircle) {
            drawCircle(canvas);
        }
        
        drawAlphaCircles(canvas);
    }
    
    private void drawCircle(Canvas canvas) {
        canvas.drawArc(mMainCircleArcRectF, 270, 360, false, mMainCirclePaint);
    }
    
    private void drawAlphaCircles(Canvas canvas) {
        // The rings are null until startDrawAlphaCircles, which sets this flag in the same call.
        if (!mIsDrawAlphaCircle) {
            return;
        }
        
        mAlphaCircle1.draw(canvas);
        mAlphaCircle2.draw(canvas);
        mAlphaCircle3.draw(canvas);
        
    }
    
    public void startDrawAlphaCircles() {
        mIsDrawAlphaCircle = true;
        
        RectF rectf = new RectF();
        
        // Rings start 8 px outside the main circle on every side.
        rectf.left = mMainCircleArcRectF.left - 8;
        rectf.top = mMainCircleArcRectF.top - 8;
        rectf.right = mMainCircleArcRectF.right + 8;
        rectf.bottom = mMainCircleArcRectF.bottom + 8;
        
        // The first ring grows 1 px per wave up to 60; the other two would grow 2 px up to 40.
        mAlphaCircle1 = new AlphaCircle(rectf, 0xff3ac2f2, 60, 1);
        mAlphaCircle2 = new AlphaCircle(rectf, 0xff3ac2f2, 40, 2);
        mAlphaCircle3 = new AlphaCircle(rectf, 0xff3ac2f2, 40, 2);
        
        mAlphaChanger = new AlphaChanger();
        mAlphaChanger.start();
    }
    
    public void stopDrawAlphaCircles() {
        mIsDrawAlphaCircle = false;
        
        if (mAlphaChanger != null) {
            // Interrupting wakes the thread from sleep; the exception ends its loop.
            mAlphaChanger.interrupt();
            mAlphaChanger = null;
        }
        
        invalidate();
    }

    /**
     * Background loop that runs while mIsDrawAlphaCircle is set; each pass advances mAlphaCircle1
     * and uses postInvalidate because it runs off the UI thread.
     */
    class AlphaChanger extends Thread {
        @Override
        public void run() {
            // Exits at once if drawing was stopped before the thread began.
            if (!mIsDrawAlphaCircle) {
                return;
            }
            
            while (mIsDrawAlphaCircle) {
                try {
                    sleep(30);
                    mAlphaCircle1.wave();
                    postInvalidate();
                } catch (Exception e) {
                    break;
                }
            }
        }
    }
}
