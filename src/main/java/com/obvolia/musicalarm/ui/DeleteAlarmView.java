/*
 * Draws an X-shaped delete button and reports a lifted touch to its listener. Being focusable in
 * touch mode lets it take focus. The focus listener then makes it INVISIBLE once focus moves
 * elsewhere, and it stays hidden until its owner shows it again.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class DeleteAlarmView extends View {

	private DeleteAlarmViewClickListener mListener = null;

	private int mWidth = 0;
	private int mHeight = 0;

	private Paint mCrossPaint = new Paint();

	public interface DeleteAlarmViewClickListener {
		public void onDeleteAlarmClicked();
	}

	public DeleteAlarmView(Context context) {
		super(context);
	}

	public DeleteAlarmView(Context context, int width, int height,
			DeleteAlarmViewClickListener listener) {
		super(context);

		mWidth = width;
		mHeight = height;
		mListener = listener;

		mCrossPaint.setStrokeWidth(3);
		mCrossPaint.setColor(Color.WHITE);
		mCrossPaint.setAntiAlias(true);

		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("onFocusChange", "onFocusChange");
				// Only losing focus hides the view; gaining focus does nothing.
				if (hasFocus == false) {
					setVisibility(View.INVISIBLE);
				}
			}
		});

		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The X fills a square whose side is the view height, centred horizontally: width 100 and
		// height 40 give lines spanning x 30 to 70.
		canvas.drawLine((mWidth - mHeight) / 2, 0, (mWidth - mHeight) / 2
				+ mHeight, mHeight, mCrossPaint);
		canvas.drawLine((mWidth - mHeight) / 2 + mHeight, 0,
				(mWidth - mHeight) / 2, mHeight, mCrossPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event of a gesture (down, moves and up) arrives here; only the up reaches the listener.
		Log.d("onTouchEvent", "onTouchEvent - mListener = " + mListener);
		if (mListener != null && event.getAction() == MotionEvent.ACTION_UP) {
			mListener.onDeleteAlarmClicked();
		}
		return true;
	}
}
