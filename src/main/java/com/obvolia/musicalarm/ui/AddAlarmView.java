/*
 * Draws the add-alarm bitmap stretched over a fixed width-by-height area and turns gestures on it
 * into listener calls. Touches pass through a GestureDetector unless turned off with
 * enableTouchEvent. A single tap reports onAddAlarmClicked, and a vertical fling of at least 500
 * pixels per second reports onAddAlarmFlipped with its direction.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obvolia.musicalarm.R;

public class AddAlarmView  extends View implements GestureDetector.OnGestureListener {
    
    AddAlarmClickListener mListener = null;
    
    private int mWidth = 0;
    private int mHeight = 0;
    
    /**
     * Destination rectangle for onDraw, sized to the whole view in the constructor; mBitmapRect is
     * the source covering the whole bitmap, so the image is scaled to fill the view.
     */
    private Rect mRect = new Rect(0, 0, 0, 0);
    private Bitmap mBitmap = null;
    private Paint mPaint = new Paint();
    private Rect mBitmapRect = new Rect();
    
    private GestureDetector mGestureDetector = null;
    private boolean mIsTouchEventEnabled = true;
    
    private AddAlarmView(Context context) {
        super(context);
    }

    public AddAlarmView(Context context, int width, int height, AddAlarmClickListener listener) {
        super(context);
        
        mWidth = width;
        mHeight = height;
        mListener = listener;
        
        mRect.right = mWidth;
        mRect.bottom = mHeight;
        
        // Decoded once per view; the source rectangle below takes the decoded bitmap's own pixel
        // size.
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.add_alarm);
        mBitmapRect.bottom = mBitmap.getHeight();
        mBitmapRect.right = mBitmap.getWidth();
        
        mGestureDetector = new GestureDetector(context, this);
    }
    
    public void enableTouchEvent(boolean enable) {
        mIsTouchEventEnabled = enable;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, mBitmapRect, mRect, mPaint);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so the detector sees nothing and no tap or
        // fling is reported.
        if (!mIsTouchEventEnabled) {
            return false;
        }
        
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event is what lets the detector keep receiving the gesture and later
        // report taps and flings.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        
        if (mListener != null) {
            mListener.onAddAlarmClicked();
        }
        
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        final int SHAKE_THRESHOLD = 500;
        
        // Slow flings are consumed but not reported; e.g. velocityY -320 gives 320 < 500, so the
        // method returns without calling the listener.
        if ((int)Math.abs(velocityY) < SHAKE_THRESHOLD) {
            return true;
        }
        
        boolean isUp = true;
        
        // Screen y grows downward, so velocityY 800 gives isUp false and -800 gives isUp true.
        if (velocityY > 0) {
            isUp = false;
        }
        
        if (mListener != null) {
            mListener.onAddAlarmFlipped(isUp);
        }
            
        return true;
    }
    
    /**
     * Callbacks raised from onSingleTapUp and onFling.
     */
    public interface AddAlarmClickListener {
        void onAddAlarmClicked();
        void onAddAlarmFlipped(boolean isUpFlip);
    }
    

}
