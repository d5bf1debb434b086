/*
 * Draws a gradient-stroked ring of mCircleAngle degrees around a centre point, starting from the
 * top, and animates it by sweeping that angle on a background thread. startCircleAnimation
 * replaces any running AnimationTask, which steps the angle 10 degrees at a time and posts
 * redraws. When it finishes while still current, the task restores a full ring, clears the shared
 * task field under the view's lock and calls its listener from the animation thread.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * 主界面时钟周围的圆环动画
 * 
 */
public class MainClockCircleView extends View {

	/**
	 * Set from UiConfiguration in init before setCenter, which derives the arc bounds from it.
	 */
	private int mClockRadius = 0;
	private int mCenterX = 0;
	private int mCenterY = 0;
	/**
	 * Sweep in degrees drawn from the top; 360 is a full ring and the resting value, written by
	 * the animation thread and read by onDraw.
	 */
	private int mCircleAngle = 360;
	private RectF mClockCircleArcRectF = new RectF();
	private Paint mClockCirclePaint = new Paint();
	private AnimationTask mAnimationTask = null;

	private MainClockCircleView(Context context) {
		super(context);
	}

	public MainClockCircleView(Context context, int w, int h) {
		super(context);
		init(w, h);
	}

	/** 初始化 */
	private void init(int w, int h) {
		// 初始化半径等
		mClockRadius = UiConfiguration.MAIN_CLOCK_CIRCLE_RADIUS;
		// 初始化画笔
		mClockCirclePaint.setAntiAlias(true); // 抗锯齿
		mClockCirclePaint.setARGB(0xff, 0xff, 0x55, 0);
		mClockCirclePaint.setStrokeWidth(UiConfiguration.MAIN_CLOCK_CIRCLE_STROKE_WIDTH); // 设置圆弧的宽度
		mClockCirclePaint.setStyle(Paint.Style.STROKE); // 画笔的风格

		// 设置圆心的位置
		setCenter(w / 2, h / 2);

		// 着色
		LinearGradient linearGradient = new LinearGradient(mClockCircleArcRectF.left, mClockCircleArcRectF.top,
				mClockCircleArcRectF.right, mClockCircleArcRectF.bottom,
				UiConfiguration.MAIN_CLOCK_CIRCLE_START_COLOR, UiConfiguration.MAIN_CLOCK_CIRCLE_STOP_COLOR,
				Shader.TileMode.MIRROR);
		// The gradient is built from the bounds setCenter has just set, so it spans the ring
		// diagonally; later setCenter calls move the arc but not this shader.
		mClockCirclePaint.setShader(linearGradient);
	}

	/** 设置中心点之后调用 */
	public void setCenter(int x, int y) {
		// 设置圆心位置
		mCenterX = x;
		mCenterY = y;
		// The bounds are the square of side twice the radius around the centre; a centre of (300,
		// 400) with radius 100 gives (200, 300) to (400, 500). No redraw is requested here.
		mClockCircleArcRectF.left = mCenterX - mClockRadius;// 左上角的x
		mClockCircleArcRectF.top = mCenterY - mClockRadius;// 左上角的y
		mClockCircleArcRectF.right = mCenterX + mClockRadius;// 右下角的x
		mClockCircleArcRectF.bottom = mCenterY + mClockRadius;// 右下角的y
	}

	/**
	 * 启动圆弧动画
	 * 
	 * @param isClockwise
	 *            是否是顺时针
	 * @param time
	 *            动画时间，单位:毫秒
	 * @param listener
	 *            回调接口
	 */
	public synchronized void startCircleAnimation(boolean isClockwise, int time, MainClockCircleAnimationListener listener) {
		// Interrupting a sleeping task sends it to its catch block, which leaves the ring to the
		// new task and does not call the old task's listener.
		if (mAnimationTask != null) {
			// 强制停掉
			mAnimationTask.interrupt();
		}
		mAnimationTask = new AnimationTask(isClockwise, time, listener);
		mAnimationTask.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawClockCircle(canvas);
	}

	private void drawClockCircle(Canvas canvas) {
		// Start angle 270 is the top of the circle, and a positive sweep runs clockwise on screen.
		canvas.drawArc(mClockCircleArcRectF, 270, mCircleAngle, false, mClockCirclePaint);
	}

	/**
	 * 动画线程
	 */
	private class AnimationTask extends Thread {

		// 是否顺时针
		private boolean mIsClockWise = true;
		// 动画总共的时间
		private int mAnimationTime = 500;

		private MainClockCircleAnimationListener mListener;

		public AnimationTask(boolean isClockwise, int time, MainClockCircleAnimationListener listener) {
			mIsClockWise = isClockwise;
			mAnimationTime = time;
			mListener = listener;
		}

		@Override
		public void run() {
			// 动画把圆滑完
			if (mIsClockWise) {
				mCircleAngle = 0;
			}
			else {
				mCircleAngle = 360;
			}

			// 共需要画36个更新
			final int times = 36;
			// Whole milliseconds per frame: 500 ms gives 13 ms, so the 36 frames sleep about 468
			// ms in total.
			int sleepTime = (int) ((float) mAnimationTime / times);
			try {
				// Clockwise draws 10, 20 up to 360 and stops at 370; counter-clockwise draws 350
				// down to 0 and stops at -10, so each direction posts 36 frames.
				while (true) {
					// 顺时针
					if (mIsClockWise) {
						mCircleAngle += 10;
					}
					else {
						mCircleAngle -= 10;
					}
					if (mCircleAngle > 360 || mCircleAngle < 0) {
						break;
					}
					MainClockCircleView.this.postInvalidate();
					this.sleep(sleepTime);
				}

				synchronized (MainClockCircleView.this) {
					// A task started after this one's last frame owns the ring and the field.
					if (mAnimationTask != this) {
						return;
					}
					mCircleAngle = 360;
					mAnimationTask = null;
				}
				MainClockCircleView.this.postInvalidate();
				if (mListener != null) {
					mListener.onMainClockCircleAnimationCompleted();
				}
			} catch (Exception e) {
				if (e instanceof InterruptedException) {
					return;
				}
				// Other exceptions still end on a full ring and notify the listener.
				mCircleAngle = 360;
				MainClockCircleView.this.postInvalidate();
				if (mListener != null) {
					mListener.onMainClockCircleAnimationCompleted();
				}
			}
		}
	}

	/**
	 * 动画接口
	 */
	public interface MainClockCircleAnimationListener {

		/** 当动画完成 */
		void onMainClockCircleAnimationCompleted();
	}
}
