/*
 * Wraps a time selector view in a vertical layout of the given size and passes its events on to a
 * TimeSelectorListener. Before a decision is forwarded, the selector's current minute count is
 * turned into hours and minutes, while setTime goes the other way into the selector.
 */
package com.obvolia.musicalarm.ui.layout;

import android.content.Context;
import android.graphics.Rect;
import android.widget.LinearLayout;

import com.obvolia.musicalarm.ui.DecisionView;
import com.obvolia.musicalarm.ui.TimeSelectorView;

public class TimeSelectorLayout extends LinearLayout implements DecisionView.DecisionListener, TimeSelectorView.TimeSelectorListener {
	private int mWidth = 0;
	private int mHeight = 0;
	private TimeSelectorListener mListener;
	private DecisionView mDecisionView;
	private TimeSelectorView mTimeSelectorView;
	
	private TimeSelectorLayout(Context context) {
		super(context);
	}

	public TimeSelectorLayout(Context context, int width, int height, TimeSelectorListener listener) {
		super(context);
		
		setOrientation(VERTICAL);
		mWidth = width;
		mHeight = height;
		mListener = listener;
		
		LayoutParams params = new LayoutParams(mWidth, mHeight / 10);
		// The decision view is created but not added to the layout
		mDecisionView = new DecisionView(context, mWidth, mHeight / 10, this);
		
		params = new LayoutParams(mWidth, mHeight);
		mTimeSelectorView = new TimeSelectorView(context, mWidth, mHeight, this);
		addView(mTimeSelectorView, params);
	}

	public void setTime(int hour, int minute){
		mTimeSelectorView.setCurrentTime(hour, minute);
	}

	/**
	 * While the decision view is part of this layout, the rect is moved down by a tenth of the
	 * height, the band sized for it.
	 */
	public Rect getTouchableRect(){
		Rect rect = mTimeSelectorView.getTouchableRect();
		if (mDecisionView.getParent() == this) {
			rect.top += mHeight / 10;
			rect.bottom += mHeight / 10;
		}
		return rect;
	}
	
	@Override
	public void onDecisionMade(boolean confirmed) {
		if(mListener != null){
			int retHours = 0;
			int retMinutes = 0;
			if(confirmed == true){
				int minutes = mTimeSelectorView.getCurrentMinutes();
				retHours = minutes / 60;
				retMinutes = minutes % 60;
			}
			
			mListener.onTimeSelected(confirmed, retHours, retMinutes);
		}
	}

	@Override
	public void onCurrentTimeUpdate(int hour, int minute) {
		if(mListener != null){
			mListener.onUpdateTime(hour, minute);
		}
	}

	@Override
	public void onTimeSelectorViewTouchEvent() {
		if(mListener != null){
			mListener.onTimeSelectorTouchEvent();
		}
	}
	
	/**
	 * Implemented by the owner to receive the chosen or cancelled time, each current-time update
	 * from the selector, and touches on it.
	 */
	public interface TimeSelectorListener{
		public void onTimeSelected(boolean result, int hours, int minute);
		public void onUpdateTime(int hours, int minute);
		public void onTimeSelectorTouchEvent();
	}
}
