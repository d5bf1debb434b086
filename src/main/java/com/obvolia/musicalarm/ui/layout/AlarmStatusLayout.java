/*
 * Shows one alarm as a square status view, with a hidden delete strip and an info line below it,
 * all sized from the given width. Gestures from the status view arrive through the motion
 * listener: scroll and click are passed on with the current alarm only while touch events are
 * enabled, and a long press reveals the delete strip. updateAlarm sets the time text, colours the
 * circle by the enabled state and can play a one-second fade of an info message.
 */
package com.obvolia.musicalarm.ui.layout;

import android.content.Context;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.R;
import com.obvolia.musicalarm.ui.AlarmStatusView;
import com.obvolia.musicalarm.ui.DeleteAlarmView;
import com.obvolia.musicalarm.ui.TextView;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.utils.Utils;

public class AlarmStatusLayout extends FrameLayout implements
		 AlarmStatusView.ALarmStatusMotionListener, DeleteAlarmView.DeleteAlarmViewClickListener{
	
	public interface AlarmStatusListener {
		
		void onDeleteAlarmClicked(Alarm alarm);
		void onAlarmStatusScrolled(Alarm alarm);
		void onAlarmStatusClicked(Alarm alarm);
	}
	
	private AlarmStatusView mAlarmStatusView;
	private DeleteAlarmView mDeleteAlarmView;
	private TextView mInfoTextView;
	
	private AlarmStatusListener mListener = null;
	private Alarm mAlarm = null;
	
	private boolean mEnableTouchEvent = true;
	
	public AlarmStatusLayout(Context context) {
		super(context);
	}
	
	public AlarmStatusLayout(Context context, Alarm alarm, int width,
			int height, AlarmStatusListener listener) {
		super(context);
		
		mAlarm = alarm;
		mListener = listener;

		// Add status layout.
		mAlarmStatusView = new AlarmStatusView(context, width, width, this);
		LayoutParams params = new LayoutParams(width, width);
		addView(mAlarmStatusView, params);

		// Add delete layout.
		mDeleteAlarmView = new DeleteAlarmView(context, width, width / 3, this);
		params = new LayoutParams(width, width / 3);
		// The delete strip is width / 3 high and starts 5 pixels below the square; at width 300 it
		// spans 305 to 405.
		params.topMargin = (width + 5);
		addView(mDeleteAlarmView, params);
		mDeleteAlarmView.setVisibility(GONE);
		
		// Add info layout.
		mInfoTextView = new TextView(context, width, width / 5);
		params = new LayoutParams(width, width / 5);
		// At width 300 the info line spans 360 to 420 and overlaps the delete strip, and
		// onLongPress hides the info line before showing the strip.
		params.topMargin = width/5 + width;
		addView(mInfoTextView, params);
		mInfoTextView.setVisibility(INVISIBLE);
		
		// Passing false sets the time and colour without showing the info message; the alarm must
		// not be null because its fields are read at once.
		updateAlarm(alarm, false);
	}
	
	public void enableAlarm()
	{
		// Reads the hour and minute back from the displayed text, so that text must be two
		// integers separated by a colon (for example "07:30" gives 7 and 30), or parseInt throws
		// NumberFormatException.
		String timeText = mAlarmStatusView.getTimeText();
		String[] hourAndMinute = timeText.split(":");
		int hour = Integer.parseInt(hourAndMinute[0]);
		int minute = Integer.parseInt(hourAndMinute[1]);
		int[] color = UiConfiguration.getTimeColor(hour, minute);
		// Only the first colour returned for that time is used for the circle.
		mAlarmStatusView.setCircleColor(color[0]);
	}
	
	public void disableAlarm()
	{
		mAlarmStatusView.setCircleColor(UiConfiguration.ALARM_STATUS_DISABLED_COLOR);
	}
	
	public void updateAlarm(Alarm alarm, boolean isNotifyUpdate)
	{
		mAlarm = alarm;
		int hour = alarm.getHour();
		int minute = alarm.getMinute();
		String timeText = Utils.getTimeString(hour, minute);
		mAlarmStatusView.setTimeText(timeText);
		
		// The message starts as the enabled text and is switched only in the disabled branch.
		String infoText = Utils.getResourceString(R.string.enable_alarm);
		if(mAlarm.getEnabled())
		{
			enableAlarm();
		}
		else
		{
			disableAlarm();
			infoText = Utils.getResourceString(R.string.disable_alarm);
		}
		
		if(isNotifyUpdate)
		{
			// Show info.
			Animation anim = new AlphaAnimation(1.0f, 0.0f); 
			anim.setDuration(1000);
			anim.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					mInfoTextView.setVisibility(INVISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}	
			});
			mInfoTextView.setText(infoText);
			mInfoTextView.startAnimation(anim);	
		}
	}
	
	public void enableTouchEvent(boolean enabled)
	{
		mEnableTouchEvent = enabled;
	}
	
	@Override
	public void onScroll() {
		// Scroll and click are both gated by the touch flag, but a long press and a delete click
		// are not.
		if(mListener != null && mEnableTouchEvent)
			mListener.onAlarmStatusScrolled(mAlarm);
	}

	@Override
	public void onLongPress() {
		mInfoTextView.setVisibility(INVISIBLE);
		mDeleteAlarmView.setVisibility(VISIBLE);
		mDeleteAlarmView.requestFocus();
	}
	
	@Override
	public void onClick() {
		if(mListener != null && mEnableTouchEvent)
			mListener.onAlarmStatusClicked(mAlarm);
	}
	
	@Override
	public void onDeleteAlarmClicked() {
		// The delete click is passed on even while touch events are disabled, and only the
		// listener null check guards it.
		Log.d("AlarmStatusLayout","mListener - mlistener = " + mListener);
		if(mListener != null)
		{
			mListener.onDeleteAlarmClicked(mAlarm);
		}
	}
}
