/*
 * Builds the full-screen view shown while an alarm rings and links its parts to the owning
 * activity. The view holds a gradient background coloured by the alarm's set time, a clock circle
 * showing the current time and repeat days, a postpone label below the circle, and a second label
 * near the top. Tapping the top label, or swiping sideways more than a quarter of the layout width
 * anywhere a child does not take the touch, calls the activity's fireAlarm; tapping the postpone
 * label calls postponeAlarm. As a music player listener, it shows the playing track's name in the
 * clock circle and tells the activity when playback completes.
 */
package com.obvolia.musicalarm.ui.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.MusicManager;
import com.obvolia.musicalarm.MusicPlayer;
import com.obvolia.musicalarm.R;
import com.obvolia.musicalarm.activity.AlarmPlayerActivity;
import com.obvolia.musicalarm.ui.BlingBlingTextView;
import com.obvolia.musicalarm.ui.GradientBackgroundView;
import com.obvolia.musicalarm.ui.TextView;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.utils.Utils;

import java.util.Calendar;

public class AlarmPlayerLayout extends FrameLayout implements MusicPlayer.MusicPlayerListener {
	
	private Context mContext = null;
	
	private int mWidth = 0;
	private int mHeight = 0;
	
	private AlarmPlayerActivity mAlarmPlayerActivity = null;
	private Alarm mAlarm = null;
		
	private GradientBackgroundView mGradientBackgroundView = null;
	private MainClockCircleLayout mMainClockCircleLayout = null;
	private TextView mPostponeView = null;
	private BlingBlingTextView mFireView = null;
	
	private int mDownX = 0;
	
	/**
	 * Private, so outside code can only use the full constructor; this one leaves every size, the
	 * alarm and the activity at their defaults.
	 */
	private AlarmPlayerLayout(Context context)
	{
		super(context);
	}
	
	/**
	 * The alarm player layout.
	 * @param context The context.
	 * @param width the width of the alarm player layout
	 * @param height the height of the alarm player layout
	 * @param alarm the alarm instance this player layout uses
	 * @param alarmPlayerActivity the alarm player activity.
	 */
	
	public AlarmPlayerLayout(Context context, int width, int height, Alarm alarm, AlarmPlayerActivity alarmPlayerActivity)
	{
		super(context);
		
		mContext = context;
		mWidth = width;
		mHeight = height;
		
		mAlarmPlayerActivity = alarmPlayerActivity;
		mAlarm = alarm;
		// A null alarm is replaced by a default Alarm so the later getHour, getMinute and
		// getRepeatDaysOfWeek calls have an object to read.
		if(mAlarm == null)
		{
			mAlarm = new Alarm();
		}
		
		// FrameLayout draws children in the order they are added, so the background must come
		// first and the two labels last to sit on top.
		addGradientBackgroundView();
		
		addMainClockCircleLayout();
		
		addPostponeView();
		
		addFireView();
	}
	
	private void addGradientBackgroundView()
	{
		mGradientBackgroundView = new GradientBackgroundView(mContext, mWidth, mHeight);
		addView(mGradientBackgroundView);
		
		// The background is coloured from the alarm's set hour and minute, not from the current
		// clock.
		mGradientBackgroundView.updateCurrentTime(mAlarm.getHour(), mAlarm.getMinute());
	}
	
	private void addMainClockCircleLayout()
	{
		int width = UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_WIDTH;
		int height = UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_HEIGHT;
		LayoutParams params = new LayoutParams(width, height);
		params.leftMargin = UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_LEFTMARGIN;
		params.topMargin = UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_NORMAL;
		mMainClockCircleLayout = new MainClockCircleLayout(mContext, width, height, null);
		addView(mMainClockCircleLayout, params);
		
		mMainClockCircleLayout.setSelectedDays(mAlarm.getRepeatDaysOfWeek());
		// Calendar.HOUR runs 0 to 11, so 12 is added for PM to get a 24-hour value: 3 PM gives
		// HOUR 3, then 15; noon gives HOUR 0, then 12.
		Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        if(calendar.get(Calendar.AM_PM) == Calendar.PM)
        {
        	hour += 12;
        }
		mMainClockCircleLayout.setTimeText(hour, minute);
	}
	
	private void addPostponeView()
	{
		// Sizes are fractions of the layout; at 1080x1920 the label is 149 wide and 69 high, and
		// (1080 - 149) / 2 = 465 centres it horizontally.
		int height = (int)((float)mHeight * 0.036);
		int width = (int)((float)mWidth * 0.138);
		
		mPostponeView = new TextView(mContext, width, height);
		mPostponeView.setText(Utils.getResourceString(R.string.nap));
		
		LayoutParams params = new LayoutParams(width, height);
		params.leftMargin = (mWidth - width)/2;
		// The top edge sits at the circle's centre Y plus its radius, which is the circle's lowest
		// point.
		params.topMargin = UiConfiguration.MAIN_CLOCK_CIRCLE_CENTER_Y + UiConfiguration.MAIN_CLOCK_CIRCLE_RADIUS;
		
		addView(mPostponeView, params);
		
		mPostponeView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mAlarmPlayerActivity.postponeAlarm();
			}			
		});
	}
	
	private void addFireView()
	{
		int height = (int)((float)mHeight * 0.038);
		int width = (int)((float)mWidth * 0.48);
		
		mFireView = new BlingBlingTextView(mContext, width, height);
		mFireView.setText(Utils.getResourceString(R.string.slip_to_stop_alarm));
		
		LayoutParams params = new LayoutParams(width, height);
		params.leftMargin = (mWidth - width)/2;
		// At a height of 1920 this puts the label 187 pixels from the top.
		params.topMargin = (int)((float)mHeight * 0.0974);
		
		addView(mFireView, params);
		
		mFireView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mAlarmPlayerActivity.fireAlarm();
			}  
        });
	}
	
	/**
	 * Returning true for every event keeps this layout receiving the rest of a gesture after
	 * ACTION_DOWN; returning false would mean ACTION_UP never arrives. For example, at a width of
	 * 1080 the threshold is 270, so a press at x 100 released at x 400 (offset 300) fires the
	 * alarm in either direction.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
       
        // Get the action that was done on this touch event
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
        	mDownX = (int)event.getX();
        }
        
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
        	int x = (int)event.getX();
        	int off = x - mDownX;
        	// The start point is cleared after each release so the next gesture measures from its
        	// own ACTION_DOWN.
        	mDownX = 0;
        	
        	if(Math.abs(off) > mWidth/4)
        		mAlarmPlayerActivity.fireAlarm();
        }
        
        return true;
    }
	
	@Override
	public void onMusicPlayerStart() {
		
	}

	@Override
	public void onMusicPlayerStop() {
		
	}

	@Override
	public void onMusicPlayerStartFailed() {
		
	}

	@Override
	public void onMusicPlayerPlaying(int index, String filePath) {
		// The track is looked up by index, and an unknown index skips the update; the text change
		// is posted to the UI thread because Android views may only be changed there.
		final Music music = MusicManager.getInstance().getMusic(index);
		if(music != null)
		{
			mAlarmPlayerActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					mMainClockCircleLayout.setAlarmSongName(music.getName());
				}
			});
		}
	}

	@Override
	public void onMusicPlayerUpdateProgress(int index, int maxProgress, int progress) {
		
	}

	@Override
	public void onMusicPlayerCompletion() {
		// Completion is passed straight to the activity on the calling thread, without posting to
		// the UI thread.
		mAlarmPlayerActivity.alarmMusicsPlayingDone();	
	}
}
