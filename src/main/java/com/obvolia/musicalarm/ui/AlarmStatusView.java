/*
 * Draws a stroked circle inset 3 px inside the view with a time string centred in it, and maps
 * gestures to listener calls. Sizes are fixed once by init, and setTimeText measures the text so
 * drawTime can centre it. A tap calls onClick, and a long press calls onLongPress and then
 * vibrates for 100 ms. A fling plays a shake animation from AnimationFactory and reports onScroll
 * only when it stops; while it plays, onTouchEvent consumes every event without handling it.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

public class AlarmStatusView extends View implements GestureDetector.OnGestureListener {
    
    private int mWidth = 0;
    private int mHeight = 0;
    private int mCenterY = 0;
    
    /**
     * Text size is a quarter of the height; e.g. height 200 gives 50 px text and mCenterY 100.
     */
    private int mTimeSize = 0;
    private String mTimeText = "12:00";
    
    private RectF mCircleRectF = new RectF();
    /**
     * Glyph bounds of mTimeText, filled only by setTimeText and read by drawTime for centring.
     */
    private Rect mTimeTextRect = new Rect();
    private Paint mCirclePaint = new Paint();
    private Paint mTimePaint = new Paint();
    
    private GestureDetector mGestureDetector = null;
    private boolean mIsAnimationPlaying = false;
    private Context mContext = null;
    
    ALarmStatusMotionListener mListener = null;

    private AlarmStatusView(Context context) {
        super(context);
    }
    
    public AlarmStatusView(Context context, int width, int height, ALarmStatusMotionListener listener) {
        super(context);
        
        mContext = context;
        mListener = listener;
        mGestureDetector = new GestureDetector(context, this);
        
        /* for detect press event */
        setFocusable(true);
        setFocusableInTouchMode(true);

        init(width, height);
    }
    
    private void init(int width, int height) {
        mWidth = width;
        mHeight = height;
        // Nothing here depends on the time text; init only derives sizes, paints and the circle
        // rectangle from width and height.
        mCenterY = mHeight / 2;
        mTimeSize = mHeight / 4;
        
        /* init paint */
        mCirclePaint.setColor(Color.YELLOW);
        mCirclePaint.setStrokeWidth(3);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        
        mTimePaint.setAntiAlias(true);
        mTimePaint.setColor(Color.WHITE);
        mTimePaint.setTextSize(mTimeSize);
        
        /* set rectf */
        mCircleRectF.top = 3;
        mCircleRectF.bottom = mHeight - 3;
        mCircleRectF.left = 3;
        mCircleRectF.right = mWidth - 3;
    }
    
    public void setTimeText(String time) {
        mTimeText = time;
        // Only measures the text; the new string appears on the next draw pass of the view.
        mTimePaint.getTextBounds(mTimeText, 0, mTimeText.length(), mTimeTextRect);
    }
    
    public void setCircleColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }
    
    public String getTimeText() {
        return mTimeText;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        drawCircle(canvas);
        drawTime(canvas);
    }
    
    private void drawCircle(Canvas canvas) {
        // A 360 degree sweep starting at 270 draws the full ring beginning at the top.
        canvas.drawArc(mCircleRectF, 270, 360, false, mCirclePaint);
    }
    
    private void drawTime(Canvas canvas) {
        int w = mTimeTextRect.width();
        int h = mTimeTextRect.height();
        
        // E.g. width 300, text bounds 120 by 40, mCenterY 100: x = (300 - 120) / 2 = 90 and
        // baseline y = 100 + 20 = 120, centring the text in the circle.
        canvas.drawText(mTimeText, (mWidth - w) / 2, mCenterY + h / 2, mTimePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed while the shake runs, so no new tap, long press or fling starts
        // mid-animation.
        if (mIsAnimationPlaying) {
            return true;
        }
        
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Takes focus on touch; this works because the constructor made the view focusable in
        // touch mode.
        requestFocus();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (mListener != null) {
            mListener.onLongPress();
        }
        
        // Haptic feedback follows the listener call.
        Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        
        if (mListener != null) {
            mListener.onClick();
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // Scroll movement is consumed but causes nothing.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        
        // The animation is built with 250 and the view height as arguments; its listener drives
        // mIsAnimationPlaying, which gates onTouchEvent.
        Animation animation = AnimationFactory.newShakeAnimation(this, 
                                                   250, 
                                                   mHeight,
                                                   new AnimationFactory.ComposedAnimationListener(){

            @Override
            public void onComposedAnimationStop() {
                // The flag is cleared before the listener runs, so touches are accepted again by
                // the time onScroll is handled.
                mIsAnimationPlaying = false;
                
                if (mListener != null) {
                    mListener.onScroll();
                }
            }

            @Override
            public void onComposedAnimationStart() {
                mIsAnimationPlaying =  true;
            }
            
        });
        
        startAnimation(animation);
        
        return false;
    }
    
    /**
     * Callbacks for long press, tap and the end of the fling shake.
     */
    public interface ALarmStatusMotionListener {
        public void onLongPress();
        public void onClick();
        public void onScroll();
    }
}
