/*
 * Builds a row of seven day-of-week toggles, each a CircleView with a DayOfWeekView label centred
 * on it, placed by fractions of the UiConfiguration screen size. A tap reaches a circle either
 * directly through its click listener or through onTouchEvent, which hit-tests seven rectangles
 * and calls performClick on the matching circle. A click never changes the selection itself: it
 * reports the inverse of the label's current selected state to the listener, and the label only
 * changes when selectDay or setSelectedDays is called. Per-day flags set by enableDayClickEvent
 * decide whether a click reaches the listener.
 */
package com.obvolia.musicalarm.ui.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obvolia.musicalarm.ui.DayOfWeekView;
import com.obvolia.musicalarm.ui.UiConfiguration;

import java.util.HashMap;
import java.util.Map;

public class DayOfWeekLayout extends FrameLayout {

	/**
	 * Receives the day number 1–7 and the requested new state, which is always the opposite of the
	 * label's current selected state.
	 */
	public interface DayOfWeekLayoutListener {
		public void onDaySelected(int day, boolean bselected);
	}

	/**
	 * While null, clicks on every circle are dropped without effect.
	 */
	private DayOfWeekLayoutListener mListener = null;

	/**
	 * Keys 1–7 are filled once in the public constructor; any other key looks up null, which
	 * selectDay and getDayOfWeekView pass through or ignore.
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Integer, DayOfWeekView> mViewMap = new HashMap<Integer, DayOfWeekView>();
	/**
	 * All start true; false blocks only the listener call, so onTouchEvent still consumes touches
	 * on that day.
	 */
	private boolean mIsDayClickEnabled1 = true;
	private boolean mIsDayClickEnabled2 = true;
	private boolean mIsDayClickEnabled3 = true;
	private boolean mIsDayClickEnabled4 = true;
	private boolean mIsDayClickEnabled5 = true;
	private boolean mIsDayClickEnabled6 = true;
	private boolean mIsDayClickEnabled7 = true;

	/**
	 * Hit areas in this layout's coordinates: the same horizontal span as each circle but moved 30
	 * pixels below the circle's laid-out position; only the public constructor sets them,
	 * otherwise they stay empty and match nothing.
	 */
	private Rect circleTouchableRect1 = new Rect();
	private Rect circleTouchableRect2 = new Rect();
	private Rect circleTouchableRect3 = new Rect();
	private Rect circleTouchableRect4 = new Rect();
	private Rect circleTouchableRect5 = new Rect();
	private Rect circleTouchableRect6 = new Rect();
	private Rect circleTouchableRect7 = new Rect();

	private CircleView mCircle1;
	private CircleView mCircle2;
	private CircleView mCircle3;
	private CircleView mCircle4;
	private CircleView mCircle5;
	private CircleView mCircle6;
	private CircleView mCircle7;

	/**
	 * Leaves listener, circles, labels and hit rectangles unset, so a layout built this way has no
	 * day views.
	 */
	private DayOfWeekLayout(Context context) {
		super(context);
	}

	/**
	 * The width and height arguments are not read; all geometry comes from
	 * UiConfiguration.SCREEN_WIDTH and SCREEN_HEIGHT.
	 */
	public DayOfWeekLayout(Context context, int width, int height,
			DayOfWeekLayoutListener dayOfWeekLayoutListener) {
		super(context);

		mListener = dayOfWeekLayoutListener;

		final DayOfWeekView view01;
		final DayOfWeekView view02;
		final DayOfWeekView view03;
		final DayOfWeekView view04;
		final DayOfWeekView view05;
		final DayOfWeekView view06;
		final DayOfWeekView view07;

		// Each value is truncated to int; with a 1080×1920 screen: circleWidth (int)118.04 = 118,
		// circleTopMargin (int)1466.88 = 1466, circlePadding (int)20.99 = 20.
		final int circleWidth = (int) (UiConfiguration.SCREEN_WIDTH * 0.1093);
		final int circleHeight = circleWidth;
		final int circleTopMargin = (int) (UiConfiguration.SCREEN_HEIGHT * 0.764);
		final int circlePadding = (int) (UiConfiguration.SCREEN_WIDTH * 0.01944);

		// Each next left edge adds circleWidth + circlePadding; for 1080 wide: 62, 200, 338, 476,
		// 614, 752, 890, so the last circle ends at 1008.
		final int circleLeftMargin01 = (int) (UiConfiguration.SCREEN_WIDTH * 0.05833);
		final int circleLeftMargin02 = circleLeftMargin01 + circleWidth
				+ circlePadding;
		final int circleLeftMargin03 = circleLeftMargin02 + circleWidth
				+ circlePadding;
		final int circleLeftMargin04 = circleLeftMargin03 + circleWidth
				+ circlePadding;
		final int circleLeftMargin05 = circleLeftMargin04 + circleWidth
				+ circlePadding;
		final int circleLeftMargin06 = circleLeftMargin05 + circleWidth
				+ circlePadding;
		final int circleLeftMargin07 = circleLeftMargin06 + circleWidth
				+ circlePadding;

		mCircle1 = new CircleView(context, circleWidth, circleHeight);
		LayoutParams circle1_params = new LayoutParams(circleWidth,
				circleHeight);
		circle1_params.topMargin = circleTopMargin;
		circle1_params.leftMargin = circleLeftMargin01;
		addView(mCircle1, circle1_params);

		// With top 1466 and height 118 the hit area spans y 1496 to 1614; Rect.contains includes
		// left/top and excludes right/bottom, so adjacent rectangles never overlap.
		circleTouchableRect1.set(circleLeftMargin01, circleTopMargin + 30,
				circleLeftMargin01 + circleWidth, circleTopMargin
						+ circleHeight + 30);
		circleTouchableRect2.set(circleLeftMargin02, circleTopMargin + 30,
				circleLeftMargin02 + circleWidth, circleTopMargin
						+ circleHeight + 30);
		circleTouchableRect3.set(circleLeftMargin03, circleTopMargin + 30,
				circleLeftMargin03 + circleWidth, circleTopMargin
						+ circleHeight + 30);
		circleTouchableRect4.set(circleLeftMargin04, circleTopMargin + 30,
				circleLeftMargin04 + circleWidth, circleTopMargin
						+ circleHeight + 30);
		circleTouchableRect5.set(circleLeftMargin05, circleTopMargin + 30,
				circleLeftMargin05 + circleWidth, circleTopMargin
						+ circleHeight + 30);
		circleTouchableRect6.set(circleLeftMargin06, circleTopMargin + 30,
				circleLeftMargin06 + circleWidth, circleTopMargin
						+ circleHeight + 30);
		circleTouchableRect7.set(circleLeftMargin07, circleTopMargin + 30,
				circleLeftMargin07 + circleWidth, circleTopMargin
						+ circleHeight + 30);

		final int textViewWidth = UiConfiguration.DAY_TEXTVIEW_WIDTH;
		final int textViewHeight = UiConfiguration.DAY_TEXTVIEW_HEIGHT;
		// Centres the label on its circle; with a 118-pixel circle and an 80-pixel label the
		// offset is 19, and a label larger than the circle gets a negative offset and overhangs
		// it.
		final int leftX = (circleWidth - textViewWidth) / 2;
		final int topY = (circleHeight - textViewHeight) / 2;

		LayoutParams textview1_params = new LayoutParams(textViewWidth,
				textViewHeight);
		textview1_params.leftMargin = circleLeftMargin01 + leftX;
		textview1_params.topMargin = circleTopMargin + topY;
		view01 = new DayOfWeekView(context, textViewWidth, textViewHeight, null);
		view01.setColor(UiConfiguration.DAY_TEXTVIEW_SELECTED_COLOR,
				UiConfiguration.DAY_TEXTVIEW_UNSELECTED_COLOR);
		view01.setDay(1);
		view01.setMargins(textview1_params.leftMargin, circleTopMargin + topY);
		addView(view01, textview1_params);
		mViewMap.put(1, view01);

		// The listener reads view01's state at click time, so two quick clicks before the listener
		// updates the label both request the same state.
		mCircle1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsDayClickEnabled1) {
					if (mListener != null) {
						if (view01.isSelected()) {
							mListener.onDaySelected(1, false);
						} else {
							mListener.onDaySelected(1, true);
						}
					}
				}
			}
		});

		// Days 2–7 repeat the day-1 steps with the next left margin and day number; a change to
		// one block has to be made in all seven.
		mCircle2 = new CircleView(context, circleWidth, circleHeight);
		LayoutParams circle2_params = new LayoutParams(circleWidth,
				circleHeight);
		circle2_params.topMargin = circleTopMargin;
		circle2_params.leftMargin = circleLeftMargin02;
		addView(mCircle2, circle2_params);

		LayoutParams textview2_params = new LayoutParams(textViewWidth,
				textViewHeight);
		textview2_params.leftMargin = circleLeftMargin02 + leftX;
		textview2_params.topMargin = circleTopMargin + topY;
		view02 = new DayOfWeekView(context, textViewWidth, textViewHeight, null);
		view02.setColor(UiConfiguration.DAY_TEXTVIEW_SELECTED_COLOR,
				UiConfiguration.DAY_TEXTVIEW_UNSELECTED_COLOR);
		view02.setDay(2);
		view02.setMargins(textview2_params.leftMargin, circleTopMargin + topY);
		addView(view02, textview2_params);
		mViewMap.put(2, view02);

		mCircle2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsDayClickEnabled2) {
					if (mListener != null) {
						if (view02.isSelected()) {
							mListener.onDaySelected(2, false);
						} else {
							mListener.onDaySelected(2, true);
						}
					}
				}
			}
		});

		mCircle3 = new CircleView(context, circleWidth, circleHeight);
		LayoutParams circle3_params = new LayoutParams(circleWidth,
				circleHeight);
		circle3_params.topMargin = circleTopMargin;
		circle3_params.leftMargin = circleLeftMargin03;
		addView(mCircle3, circle3_params);

		LayoutParams textview3_params = new LayoutParams(textViewWidth,
				textViewHeight);
		textview3_params.leftMargin = circleLeftMargin03 + leftX;
		textview3_params.topMargin = circleTopMargin + topY;
		view03 = new DayOfWeekView(context, textViewWidth, textViewHeight, null);
		view03.setColor(UiConfiguration.DAY_TEXTVIEW_SELECTED_COLOR,
				UiConfiguration.DAY_TEXTVIEW_UNSELECTED_COLOR);
		view03.setDay(3);
		view03.setMargins(textview3_params.leftMargin, circleTopMargin + topY);
		addView(view03, textview3_params);
		mViewMap.put(3, view03);

		mCircle3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsDayClickEnabled3) {
					if (mListener != null) {
						if (view03.isSelected()) {
							mListener.onDaySelected(3, false);
						} else {
							mListener.onDaySelected(3, true);
						}
					}
				}
			}
		});

		mCircle4 = new CircleView(context, circleWidth, circleHeight);
		LayoutParams circle4_params = new LayoutParams(circleWidth,
				circleHeight);
		circle4_params.topMargin = circleTopMargin;
		circle4_params.leftMargin = circleLeftMargin04;
		addView(mCircle4, circle4_params);

		LayoutParams textview4_params = new LayoutParams(textViewWidth,
				textViewHeight);
		textview4_params.leftMargin = circleLeftMargin04 + leftX;
		textview4_params.topMargin = circleTopMargin + topY;
		view04 = new DayOfWeekView(context, textViewWidth, textViewHeight, null);
		view04.setColor(UiConfiguration.DAY_TEXTVIEW_SELECTED_COLOR,
				UiConfiguration.DAY_TEXTVIEW_UNSELECTED_COLOR);
		view04.setDay(4);
		view04.setMargins(textview4_params.leftMargin, circleTopMargin + topY);
		addView(view04, textview4_params);
		mViewMap.put(4, view04);

		mCircle4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsDayClickEnabled4) {
					if (mListener != null) {
						if (view04.isSelected()) {
							mListener.onDaySelected(4, false);
						} else {
							mListener.onDaySelected(4, true);
						}
					}
				}
			}
		});

		mCircle5 = new CircleView(context, circleWidth, circleHeight);
		LayoutParams circle5_params = new LayoutParams(circleWidth,
				circleHeight);
		circle5_params.topMargin = circleTopMargin;
		circle5_params.leftMargin = circleLeftMargin05;
		addView(mCircle5, circle5_params);

		LayoutParams textview5_params = new LayoutParams(textViewWidth,
				textViewHeight);
		textview5_params.leftMargin = circleLeftMargin05 + leftX;
		textview5_params.topMargin = circleTopMargin + topY;
		view05 = new DayOfWeekView(context, textViewWidth, textViewHeight, null);
		view05.setColor(UiConfiguration.DAY_TEXTVIEW_SELECTED_COLOR,
				UiConfiguration.DAY_TEXTVIEW_UNSELECTED_COLOR);
		view05.setDay(5);
		view05.setMargins(textview5_params.leftMargin, circleTopMargin + topY);
		addView(view05, textview5_params);
		mViewMap.put(5, view05);

		mCircle5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsDayClickEnabled5) {
					if (mListener != null) {
						if (view05.isSelected()) {
							mListener.onDaySelected(5, false);
						} else {
							mListener.onDaySelected(5, true);
						}
					}
				}
			}
		});

		mCircle6 = new CircleView(context, circleWidth, circleHeight);
		LayoutParams circle6_params = new LayoutParams(circleWidth,
				circleHeight);
		circle6_params.topMargin = circleTopMargin;
		circle6_params.leftMargin = circleLeftMargin06;
		addView(mCircle6, circle6_params);

		LayoutParams textview6_params = new LayoutParams(textViewWidth,
				textViewHeight);
		textview6_params.leftMargin = circleLeftMargin06 + leftX;
		textview6_params.topMargin = circleTopMargin + topY;
		view06 = new DayOfWeekView(context, textViewWidth, textViewHeight, null);
		view06.setColor(UiConfiguration.DAY_TEXTVIEW_SELECTED_COLOR,
				UiConfiguration.DAY_TEXTVIEW_UNSELECTED_COLOR);
		view06.setDay(6);
		view06.setMargins(textview6_params.leftMargin, circleTopMargin + topY);
		addView(view06, textview6_params);
		mViewMap.put(6, view06);

		mCircle6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsDayClickEnabled6) {
					if (mListener != null) {
						if (view06.isSelected()) {
							mListener.onDaySelected(6, false);
						} else {
							mListener.onDaySelected(6, true);
						}
					}
				}
			}
		});

		mCircle7 = new CircleView(context, circleWidth, circleHeight);
		LayoutParams circle7_params = new LayoutParams(circleWidth,
				circleHeight);
		circle7_params.topMargin = circleTopMargin;
		circle7_params.leftMargin = circleLeftMargin07;
		addView(mCircle7, circle7_params);

		LayoutParams textview7_params = new LayoutParams(textViewWidth,
				textViewHeight);
		textview7_params.leftMargin = circleLeftMargin07 + leftX;
		textview7_params.topMargin = circleTopMargin + topY;
		view07 = new DayOfWeekView(context, textViewWidth, textViewHeight, null);
		view07.setColor(UiConfiguration.DAY_TEXTVIEW_SELECTED_COLOR,
				UiConfiguration.DAY_TEXTVIEW_UNSELECTED_COLOR);
		view07.setDay(7);
		view07.setMargins(textview7_params.leftMargin, circleTopMargin + topY);
		addView(view07, textview7_params);
		mViewMap.put(7, view07);

		mCircle7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsDayClickEnabled7) {
					if (mListener != null) {
						if (view07.isSelected()) {
							mListener.onDaySelected(7, false);
						} else {
							mListener.onDaySelected(7, true);
						}
					}
				}
			}
		});
	}

	/**
	 * Setting an OnClickListener makes each circle clickable, so touches it takes do not reach
	 * here; this handles points inside a hit rectangle that no child consumed, such as the
	 * 30-pixel band below each circle. Returning false for a down outside every rectangle means
	 * the rest of that gesture is not delivered.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isClicked = false;
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		// Down and moves are taken too, so the gesture's up arrives; only the up clicks.
		boolean isUp = event.getAction() == MotionEvent.ACTION_UP;

		// The first matching rectangle wins. An up that lands outside every rectangle returns
		// false and clicks nothing, even if the down was inside one.
		if (circleTouchableRect1.contains(touchX, touchY)) {
			if (isUp) {
				// performClick runs the same listener as a direct tap, so the enable flag and the
				// null-listener check still apply.
				mCircle1.performClick();
			}
			isClicked = true;
		} else if (circleTouchableRect2.contains(touchX, touchY)) {
			if (isUp) {
				mCircle2.performClick();
			}
			isClicked = true;
		} else if (circleTouchableRect3.contains(touchX, touchY)) {
			if (isUp) {
				mCircle3.performClick();
			}
			isClicked = true;
		} else if (circleTouchableRect4.contains(touchX, touchY)) {
			if (isUp) {
				mCircle4.performClick();
			}
			isClicked = true;
		} else if (circleTouchableRect5.contains(touchX, touchY)) {
			if (isUp) {
				mCircle5.performClick();
			}
			isClicked = true;
		} else if (circleTouchableRect6.contains(touchX, touchY)) {
			if (isUp) {
				mCircle6.performClick();
			}
			isClicked = true;
		} else if (circleTouchableRect7.contains(touchX, touchY)) {
			if (isUp) {
				mCircle7.performClick();
			}
			isClicked = true;
		}

		return isClicked;
	}

	/**
	 * Updates only the label; the listener is not notified, and days outside 1–7 are ignored.
	 */
	public void selectDay(int day, boolean isSelected) {
		DayOfWeekView dayOfWeekView = mViewMap.get(day);
		if (dayOfWeekView != null) {
			dayOfWeekView.setSelected(isSelected);
		}
	}

	/**
	 * Each digit is tested by substring, so order, separators and duplicates make no difference:
	 * "135" and "1,3,5" both select days 1, 3 and 5 and clear the rest. An empty string clears all
	 * seven, digits 0, 8 and 9 are ignored, and a null argument throws NullPointerException.
	 */
	public void setSelectedDays(String days) {
		if (days.contains("1")) {
			selectDay(1, true);
		} else {
			selectDay(1, false);
		}
		if (days.contains("2")) {
			selectDay(2, true);
		} else {
			selectDay(2, false);
		}
		if (days.contains("3")) {
			selectDay(3, true);
		} else {
			selectDay(3, false);
		}
		if (days.contains("4")) {
			selectDay(4, true);
		} else {
			selectDay(4, false);
		}
		if (days.contains("5")) {
			selectDay(5, true);
		} else {
			selectDay(5, false);
		}
		if (days.contains("6")) {
			selectDay(6, true);
		} else {
			selectDay(6, false);
		}
		if (days.contains("7")) {
			selectDay(7, true);
		} else {
			selectDay(7, false);
		}
	}

	/**
	 * Returns null for any day other than 1–7.
	 */
	public DayOfWeekView getDayOfWeekView(int day) {
		return mViewMap.get(day);
	}
	
	/**
	 * Day numbers outside 1–7 change nothing.
	 */
	public void enableDayClickEvent(int day, boolean bEnable){
		if(day==1){
			mIsDayClickEnabled1 = bEnable;
		}else if(day==2){
			mIsDayClickEnabled2 = bEnable;
		}else if(day==3){
			mIsDayClickEnabled3 = bEnable;
		}else if(day==4){
			mIsDayClickEnabled4 = bEnable;
		}else if(day==5){
			mIsDayClickEnabled5 = bEnable;
		}else if(day==6){
			mIsDayClickEnabled6 = bEnable;
		}else if(day==7){
			mIsDayClickEnabled7 = bEnable;
		}		
	}
}
