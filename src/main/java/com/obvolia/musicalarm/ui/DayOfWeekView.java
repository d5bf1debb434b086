/*
 * Draws one day name in a single colour chosen by a selected flag. The text comes from a static
 * table, keyed by day number, that is built once at class load from string resources. Positioning
 * and hit-testing happen outside this view. It refuses touches, and setMargins records its
 * rectangle in parent coordinates for whoever lays it out and tests taps against it. Selection is
 * kept in its own field rather than in the View's built-in state.
 */
package com.obvolia.musicalarm.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.obvolia.musicalarm.R;
import com.obvolia.musicalarm.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class DayOfWeekView extends View {

	/**
	 * Keys run from 1 (Monday) to 7 (Sunday); get returns null for any other number, and setDay
	 * stores that null as the text.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, String> DAY_MAP = new HashMap<Integer, String>();

	static {
		DAY_MAP.put(1, Utils.getResourceString(R.string.monday));
		DAY_MAP.put(2, Utils.getResourceString(R.string.tuesday));
		DAY_MAP.put(3, Utils.getResourceString(R.string.wednesday));
		DAY_MAP.put(4, Utils.getResourceString(R.string.thursday));
		DAY_MAP.put(5, Utils.getResourceString(R.string.friday));
		DAY_MAP.put(6, Utils.getResourceString(R.string.saturday));
		DAY_MAP.put(7, Utils.getResourceString(R.string.sunday));
	}

	public interface DayOfWeekViewClickListener {
		public void onDayOfWeekClicked(DayOfWeekView view);
	}

	private DayOfWeekViewClickListener mListener = null;

	private int mWidth = 0;
	private int mHeight = 0;
	private int mDay = 0;
	private String mDayText = "";
	private boolean mIsSelected = false;

	private Rect mAbsoluteRect = new Rect();

	private Paint mUnselectedPaint;
	private Paint mSelectedPaint;

	@SuppressWarnings("unused")
	private DayOfWeekView(Context context) {
		super(context);
	}

	public DayOfWeekView(Context context, int width, int height,
			DayOfWeekViewClickListener listener) {
		super(context);

		mListener = listener;

		mWidth = width;
		mHeight = height;

		mUnselectedPaint = new Paint();
		mUnselectedPaint.setAntiAlias(true);
		mUnselectedPaint.setColor(UiConfiguration.DAY_TEXTVIEW_UNSELECTED_COLOR);
		mUnselectedPaint.setStrokeWidth(3);
		// Text size equals the view height, so each name fills the view vertically.
		mUnselectedPaint.setTextSize(mHeight);
		// Alpha 50 of 255 dims unselected days.
		mUnselectedPaint.setAlpha(50);

		mSelectedPaint = new Paint();
		mSelectedPaint.setAntiAlias(true);
		mSelectedPaint.setColor(UiConfiguration.DAY_TEXTVIEW_SELECTED_COLOR);
		mSelectedPaint.setStrokeWidth(3);
		mSelectedPaint.setTextSize(mHeight);
	}

	public void setMargins(int left, int top) {
		mAbsoluteRect.left = left;
		mAbsoluteRect.top = top;
		// The rectangle's size comes from the constructor dimensions, so it stays correct only if
		// the view is laid out at that size.
		mAbsoluteRect.right = mAbsoluteRect.left + mWidth;
		mAbsoluteRect.bottom = mAbsoluteRect.top + mHeight;
	}

	public void setDay(int day) {
		mDay = day;
		mDayText = DAY_MAP.get(day);
	}

	public int getDay() {
		return mDay;
	}

	@Override
	public void setSelected(boolean selected) {
		// Does not call the superclass, so the View's own selected and drawable state are
		// untouched; invalidate repaints with the other paint.
		mIsSelected = selected;
		invalidate();
	}

	@Override
	public boolean isSelected() {
		return mIsSelected;
	}

	public Rect getAbsoluteRect() {
		return mAbsoluteRect;
	}

	public void setColor(int unselected, int selected) {
		// Paint.setColor also sets alpha from the colour value, so this replaces the constructor's
		// dimming alpha with the given colour's alpha.
		mUnselectedPaint.setColor(unselected);
		mSelectedPaint.setColor(selected);

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = mUnselectedPaint;
		if (mIsSelected) {
			paint = mSelectedPaint;
		}
		// Baseline 3 px above the bottom at x 0, so glyph bottoms sit just inside the view.
		canvas.drawText(mDayText, 0, (mHeight - 3), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves every touch to the parent.
		return false;
	}

}
