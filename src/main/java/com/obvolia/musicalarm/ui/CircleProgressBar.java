package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring, inflated from a layout XML. A grey ring shows the whole, and an arc from the top
 * going clockwise shows progress out of maxProgress (100 unless set).
 */
public class CircleProgressBar extends View {
	private int mMaxProgress = 100;
	private int mProgress = 0;

	private Paint mRingPaint = new Paint();
	private Paint mProgressPaint = new Paint();
	private RectF mRectF = new RectF();

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(0xFF62686E);
		mRingPaint.setStyle(Paint.Style.STROKE);

		mProgressPaint.setAntiAlias(true);
		mProgressPaint.setColor(0xFFFEBC01);
		mProgressPaint.setStyle(Paint.Style.STROKE);
	}

	public void setMaxProgress(int maxProgress) {
		mMaxProgress = maxProgress;
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the shorter side and is drawn inside the view's bounds.
		int size = Math.min(getWidth(), getHeight());
		float stroke = size / 10f;
		mRingPaint.setStrokeWidth(stroke);
		mProgressPaint.setStrokeWidth(stroke);
		mRectF.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);

		canvas.drawArc(mRectF, 0, 360, false, mRingPaint);
		canvas.drawArc(mRectF, 270, 360f * mProgress / mMaxProgress, false, mProgressPaint);
	}
}
