/*
 * Lays out a row of three square image buttons for day selection, music album and recording, with
 * each button's size and position set as a fraction of the screen size. Day selection is passed to
 * the listener. The album and recording buttons open their activities for a result through the
 * hosting activity, with a set transition animation. Each button plays the normal operation sound
 * before acting and does nothing while the shared click flag is false; setClickEnabled changes
 * that flag for all three buttons at once.
 */
package com.obvolia.musicalarm.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.musicalarm.OperationSoundManager;
import com.obvolia.musicalarm.R;
import com.obvolia.musicalarm.activity.MusicAlbumActivity;
import com.obvolia.musicalarm.activity.RecordingActivity;
import com.obvolia.musicalarm.ui.UiConfiguration;

public class AlarmSettingLayout extends FrameLayout {
	
	public interface AlarmSettingLayoutListener {
		void onSelectDaysClicked();
	}
	
	private Context mContext = null;
	private Activity mActivity = null;
	
	private ImageView mDaySelectionView = null;
	private ImageView mRecordView = null;
	private ImageView mMusicAlbumView = null;
	
	private boolean mIsClickEnabled = true;
	private AlarmSettingLayoutListener mListener = null;
			
	private AlarmSettingLayout(Context context)
	{
		super(context);
	}
	
	public AlarmSettingLayout(Context context, int width, int height, Activity activity, AlarmSettingLayoutListener listener)
	{
		super(context);
		
		mContext = context;
		mActivity = activity;
		mListener = listener;
		
		// The button's side is 20.37% of the screen width and its height equals its width, so the
		// buttons are square; on a screen 1080 wide each side is 219.
		int layoutWidth = (int)((float)UiConfiguration.SCREEN_WIDTH * 0.2037);
		int layoutHeight = layoutWidth;
		
		// Each bitmap is stretched with FIT_XY to fill the square whatever its own aspect ratio.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.alarm_setting_day);
		mDaySelectionView = new ImageView(mContext);
		mDaySelectionView.setImageBitmap(bmp);
		mDaySelectionView.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams params = new LayoutParams(layoutWidth, layoutHeight);
		// The left button starts 11.85% of the screen width in from the left edge, which is 127 at
		// a width of 1080.
		params.leftMargin = (int)((float)UiConfiguration.SCREEN_WIDTH * 0.1185);
		params.topMargin = (int)((float)UiConfiguration.SCREEN_HEIGHT * 0.03434);
		addView(mDaySelectionView, params);
		mDaySelectionView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Unlike the other two buttons, this one also needs a listener; with a null
				// listener a tap does nothing and plays no sound.
				if(mIsClickEnabled && mListener != null)
				{
					OperationSoundManager.getInstance().play(OperationSoundManager.NORMAL_OPERATION);
					mListener.onSelectDaysClicked();
				}
			}			
		});
		
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.alarm_setting_album);
		mMusicAlbumView = new ImageView(mContext);
		mMusicAlbumView.setImageBitmap(bmp);
		mMusicAlbumView.setScaleType(ImageView.ScaleType.FIT_XY);
		int startLeftMargin = (int)((float)UiConfiguration.SCREEN_WIDTH * 0.1185);
		int stopLeftMargin = UiConfiguration.SCREEN_WIDTH - startLeftMargin;
		// sep is the gap that spaces three buttons evenly between the left and right margins. At a
		// width of 1080: start 127, stop 953, sep (953 - 127 - 657) / 2 = 84, so the middle
		// button's left edge is 127 + 219 + 84 = 430.
		int sep = (stopLeftMargin - startLeftMargin - 3 * layoutWidth)/2;
		params = new LayoutParams(layoutWidth, layoutHeight);
		params.leftMargin = (int)((float)UiConfiguration.SCREEN_WIDTH * 0.1185) + layoutWidth + sep;
		params.topMargin = (int)((float)UiConfiguration.SCREEN_HEIGHT * 0.03434);
		addView(mMusicAlbumView, params);
		mMusicAlbumView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mIsClickEnabled)
				{
					OperationSoundManager.getInstance().play(OperationSoundManager.NORMAL_OPERATION);
					Intent intent = new Intent(mContext, MusicAlbumActivity.class);
		            // Both the album and recording activities are started with request code 0 on
		            // the hosting activity.
		            mActivity.startActivityForResult(intent, 0);
		            // overridePendingTransition must follow startActivityForResult straight away
		            // to set the enter and exit animations for that transition.
		            mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
				}
			}
		});
		
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.alarm_setting_record);
		mRecordView = new ImageView(mContext);
		mRecordView.setImageBitmap(bmp);
		mRecordView.setScaleType(ImageView.ScaleType.FIT_XY);
		params = new LayoutParams(layoutWidth, layoutHeight);
		// The right button is mirrored from the right edge: 1080 - 127 - 219 = 734, which leaves a
		// gap of about 85 after the middle button.
		params.leftMargin = UiConfiguration.SCREEN_WIDTH - (int)((float)UiConfiguration.SCREEN_WIDTH * 0.1185) - layoutWidth;
		params.topMargin = (int)((float)UiConfiguration.SCREEN_HEIGHT * 0.03434);
		addView(mRecordView, params);
		mRecordView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mIsClickEnabled)
				{
					OperationSoundManager.getInstance().play(OperationSoundManager.NORMAL_OPERATION);
					Intent intent = new Intent();
		            intent.setClass(mActivity, RecordingActivity.class);
		            mActivity.startActivityForResult(intent, 0);
		            mActivity.overridePendingTransition(R.anim.left_in, android.R.anim.fade_out);
				}
			}
		});
	}
	
	/**
	 * Changes the flag read by all three click handlers; while it is false, taps play no sound and
	 * start nothing.
	 */
	public void setClickEnabled(boolean isEnabled)
	{
		mIsClickEnabled = isEnabled;
	}
	
	public boolean getClickEnabled()
	{
		return mIsClickEnabled;
	}
}
