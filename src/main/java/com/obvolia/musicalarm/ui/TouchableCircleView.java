/*
 * Draws a ring-shaped dial that the user drags around, with a yellow arc growing from the top to
 * the touch point, and reports the arc's angle to a listener. The sized constructor fixes all
 * geometry and paints from the given width and height. onDraw draws a full orange ring with the
 * yellow arc over it. On a press, onTouchEvent decides whether the touch is near the ring and
 * keeps that in mIsTouched. Only then do the press and the later moves recompute the angle through
 * getArcSweepAngle, redraw and notify the listener.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class TouchableCircleView extends View {

	public interface TouchableCircleListener {
		public void onAngleChanged(int angle);
	}
	
	private static int BACKGROUND_ARC_STROKE_WIDTH = 8;
	private static int ARC_STROKE_WIDTH = 4;
	private static int MARGIN_LEFT = 40;
	private static int MARGIN_RIGHT = 40;
	/**
	 * Degrees per radian, about 57.3.
	 */
	private static float ANGLE_PER_RADIAN = (float) (360 / (Math.PI * 2F));

	private int mWidth = 0;
	private int mHeight = 0;
	private int mInnerCircleRadius = 0;
	private int mOutterCircleRadius = 0;
	private float mCenterX = 0;
	private float mCenterY = 0;
	private float mTouchedX = 0;
	private float mTouchedY = 0;
	private int mTouchedArcSweepAngle = 0;
	private boolean mIsTouched = false;

	private Paint mTouchedArcPaint;
	private Paint mBackgroundArcPaint;
	private RectF mBackgroundArcRectF;
	private RectF mTouchedArcRectF;
	
	private TouchableCircleListener mListener;
	
	public TouchableCircleView(Context context) {
		super(context);
	}
	
	public TouchableCircleView(final Context context, int width, int height,
			TouchableCircleListener listener) {
		super(context);

		setFocusable(true);
		mListener = listener;
		
		mWidth = width;
		mHeight = height;
		mCenterX = mWidth / 2;
		mCenterY = mHeight / 2;
		// With a width of 480 the outer radius is (480 - 40 - 40) / 2 = 200 and the inner radius
		// is 192, so the background stroke covers 192 to 200 from the centre.
		mOutterCircleRadius = (mWidth - MARGIN_LEFT - MARGIN_RIGHT) / 2;
		mInnerCircleRadius = mOutterCircleRadius - BACKGROUND_ARC_STROKE_WIDTH;

		// Init paints.
		mTouchedArcPaint = new Paint();
		mTouchedArcPaint.setAntiAlias(true);
		mTouchedArcPaint.setColor(Color.YELLOW);
		mTouchedArcPaint.setStrokeWidth(ARC_STROKE_WIDTH);
		mTouchedArcPaint.setStyle(Style.STROKE);
		
		// Background Arc paint.
		mBackgroundArcPaint = new Paint();
		mBackgroundArcPaint.setAntiAlias(true);
		mBackgroundArcPaint.setARGB(255, 255, 85, 0);
		mBackgroundArcPaint.setStrokeWidth(BACKGROUND_ARC_STROKE_WIDTH);
		mBackgroundArcPaint.setStyle(Style.STROKE);
		mBackgroundArcPaint.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);

		// Init the arc's rectangle.
		mBackgroundArcRectF = new RectF();
		// Both rectangles work out to the inner radius plus 4 on each side (196 in that example),
		// so the 4-wide yellow stroke sits centred within the 8-wide orange one.
		mBackgroundArcRectF.left = mCenterX - mInnerCircleRadius
				- BACKGROUND_ARC_STROKE_WIDTH / 2;
		mBackgroundArcRectF.top = mCenterY - mInnerCircleRadius
				- BACKGROUND_ARC_STROKE_WIDTH / 2;
		mBackgroundArcRectF.right = mCenterX + mInnerCircleRadius
				+ BACKGROUND_ARC_STROKE_WIDTH / 2;
		mBackgroundArcRectF.bottom = mCenterY + mInnerCircleRadius
				+ BACKGROUND_ARC_STROKE_WIDTH / 2;
		mTouchedArcRectF = new RectF();
		mTouchedArcRectF.left = mCenterX - mInnerCircleRadius
				- ARC_STROKE_WIDTH / 2
				- (BACKGROUND_ARC_STROKE_WIDTH - ARC_STROKE_WIDTH) / 2;
		mTouchedArcRectF.top = mCenterY - mInnerCircleRadius
				- ARC_STROKE_WIDTH / 2
				- (BACKGROUND_ARC_STROKE_WIDTH - ARC_STROKE_WIDTH) / 2;
		mTouchedArcRectF.right = mCenterX + mInnerCircleRadius
				+ ARC_STROKE_WIDTH / 2
				+ (BACKGROUND_ARC_STROKE_WIDTH - ARC_STROKE_WIDTH) / 2;
		mTouchedArcRectF.bottom = mCenterY + mInnerCircleRadius
				+ ARC_STROKE_WIDTH / 2
				+ (BACKGROUND_ARC_STROKE_WIDTH - ARC_STROKE_WIDTH) / 2;
	}

	/**
	 * Accepts points whose truncated distance from the centre is strictly between 20 less than the
	 * inner radius and 20 more than the outer radius, a wider target than the drawn ring; with
	 * radii 192 and 200 that is 173 to 219.
	 */
	public boolean isBetweenInnerOutter(float x, float y) {
		float tmpX = Math.abs(x - mCenterX);
		float tmpY = Math.abs(y - mCenterY);
		int distance = (int) Math.sqrt(Math.pow(tmpX, 2) + Math.pow(tmpY, 2));
		if (distance > mInnerCircleRadius - 20
				&& distance < mOutterCircleRadius + 20) {
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawArc(canvas, mBackgroundArcPaint, mBackgroundArcRectF, 360);
		drawArc(canvas, mTouchedArcPaint, mTouchedArcRectF,
				mTouchedArcSweepAngle);
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		mTouchedX = event.getX();
		mTouchedY = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mIsTouched = isBetweenInnerOutter(mTouchedX, mTouchedY);
				if (mIsTouched) {
					// Clockwise angle from the top of the circle to the touched point.
					mTouchedArcSweepAngle = getArcSweepAngle(mCenterX, mCenterY, mTouchedX, mTouchedY);
					invalidate();
					if (null != mListener) {
						mListener.onAngleChanged(mTouchedArcSweepAngle);
					}
				} else {
					// A press away from the ring shrinks the whole view to nothing over two
					// seconds, about a point near its centre. Returning false here means the rest
					// of that gesture is not delivered to this view.
					Animation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF,
							0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.45f);
					animation.setDuration(2000);
					this.startAnimation(animation);

					result = false;
				}
				return result;
			}

			case MotionEvent.ACTION_MOVE: {
				if (mIsTouched) {
					mTouchedArcSweepAngle = getArcSweepAngle(mCenterX, mCenterY,
							mTouchedX, mTouchedY);
					invalidate();
					if (null != mListener) {
						mListener.onAngleChanged(mTouchedArcSweepAngle);
					}
				} else {
					result = false;
				}
				return result;
			}

			case MotionEvent.ACTION_UP: {
				// Clearing the flag makes later moves count only after a new press lands on the
				// ring.
				mIsTouched = false;
				return result;
			}
		}
		return result;
	}

	private void drawArc(Canvas canvas, Paint paint, RectF arcRectF,
			int sweepAngle) {
		// On a Canvas, 0 degrees points to 3 o'clock and angles grow clockwise, so a start of 270
		// puts the arc's start at the top.
		canvas.drawArc(arcRectF, 270, sweepAngle, false, paint);
	}

	// Get the clockwise angle from the top of the circle to the touched point.
	private int getArcSweepAngle(float centerX, float centerY, float movedX, float movedY) {
		double offset = 0;
		// The half is chosen from the stored touch point, which every caller also passes in as
		// movedX.
		if (mTouchedX >= mCenterX) {
			offset = Math.PI / 2;
		} else {
			offset = Math.PI * 3 / 2;
		}

		// atan gives -90..90 degrees. Adding 90 maps the right half, with the vertical line through
		// the centre, to 0..180 and adding 270 maps the left half to 180..360, since y grows
		// downward. A point directly right of the centre gives 0 + 90 = 90.
		double radian = Math.atan((movedY - centerY) / (movedX - centerX));
		radian += offset;

		int angle = (int) (radian * ANGLE_PER_RADIAN);
		// Truncation leaves points just left of the top at 359, so these are snapped to a full
		// circle.
		if (angle == 359) {
			angle = 360;
		}

		return angle;
	}
}
