package com.obvolia.musicalarm.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.obvolia.musicalarm.ui.UiConfiguration;

/**
 * Circle outline filling a width x height box: the tappable ring around one day label.
 */
public class CircleView extends View {
	private Paint mPaint = new Paint();
	private RectF mRectF = new RectF();

	private CircleView(Context context) {
		super(context);
	}

	public CircleView(Context context, int width, int height) {
		super(context);

		// The 2-pixel stroke is kept inside the box.
		mRectF.set(1, 1, width - 1, height - 1);

		mPaint.setAntiAlias(true);
		mPaint.setColor(UiConfiguration.DAY_TEXTVIEW_UNSELECTED_COLOR);
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawOval(mRectF, mPaint);
	}
}
