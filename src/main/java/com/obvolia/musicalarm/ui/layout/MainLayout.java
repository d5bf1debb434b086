/*
 * Builds the main alarm screen as one full-size frame and routes what happens on it to a
 * UiStateContext. The constructor adds every child view in a fixed order, which is also the
 * drawing order, since a FrameLayout draws later children on top. It then hides all but the clock
 * circle, and only then creates the state context. Raw touches on the frame are sorted into taps,
 * vertical flips and horizontal drags using a few shared fields, and almost every child and
 * alarm-manager callback is forwarded unchanged to the state context. Four first-run guide
 * overlays are built only on request, are gated by flags in SystemConfiguration, and are removed
 * for good once closed.
 */
package com.obvolia.musicalarm.ui.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.LocalAlarmManager;
import com.obvolia.musicalarm.MainActivity;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.MusicOfAlarmListAdapter;
import com.obvolia.musicalarm.OperationSoundManager;
import com.obvolia.musicalarm.R;
import com.obvolia.musicalarm.SystemConfiguration;
import com.obvolia.musicalarm.activity.MusicAlbumActivity;
import com.obvolia.musicalarm.ui.AddAlarmView;
import com.obvolia.musicalarm.ui.AlarmsDisplayView;
import com.obvolia.musicalarm.ui.DecisionView;
import com.obvolia.musicalarm.ui.DragableListView;
import com.obvolia.musicalarm.ui.GradientBackgroundView;
import com.obvolia.musicalarm.ui.MusicListSwitcher;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.ui.state.UiStateContext;

import java.util.List;

/**
 * Acts as the single listener for the clock circle, time selector, add button, decision bar, alarm
 * list, day picker, music adapter, alarm settings and the alarm manager, so children never talk to
 * the state context directly.
 */
public class MainLayout extends FrameLayout implements
		MainClockCircleLayout.MainCircleLayoutOperationListener,
		TimeSelectorLayout.TimeSelectorListener,
		AddAlarmView.AddAlarmClickListener, DecisionView.DecisionListener,
		LocalAlarmManager.LocalAlarmManagerListener,
		AlarmsDisplayView.AlarmsDisplayStatusListener,
		DayOfWeekLayout.DayOfWeekLayoutListener,
		MusicOfAlarmListAdapter.MusicListAdapterDataChangerListener,
		AlarmSettingLayout.AlarmSettingLayoutListener {
	private static final String TAG = MainLayout.class.getSimpleName();

	/**
	 * Pixel size given by the caller; most child sizes and margins are computed from these two
	 * values.
	 */
	private int mWidth = 0;
	private int mHeight = 0;

	private Context mContext;
	/**
	 * Stays null until the last step of the public constructor; every forwarding method below
	 * dereferences it.
	 */
	private UiStateContext mUiStateManager = null;

	public MainActivity mMainActivity;
	public BackgroundLayout mBackgroundLayout;
	public GradientBackgroundView mGradientBackgroundView;
	public MainClockCircleLayout mMainClockCircleLayout;
	public TimeSelectorLayout mTimeSelectorLayout;
	public AddAlarmView mAddAlarmView;
	public AlarmsDisplayView mAlarmsDisplayView;
	public DayOfWeekLayout mDayOfWeekLayout;
	public DecisionView mDecisionView;
	public MusicListLayout mMusicListLayout;
	public MusicListSwitcher mMusicListSwitcher;
	public DragableListView mMusicOfAlarmList;
	public MusicOfAlarmListAdapter mMusicOfAlarmListAdapter = null;
	public FrameLayout mMusicListTitleLayout;
	/**
	 * The four guide fields below are null except while their overlay is attached, which is why
	 * resetViewState checks them.
	 */
	public AlarmSettingLayout mAlarmSettingLayout = null;
	public ImageView mEmptyImage;
	public FrameLayout mAddAlarmGuideLayout = null;
	public FrameLayout mShowAlarmsGuideLayout = null;
	public FrameLayout mDeleteAlarmGuideLayout = null;
	public FrameLayout mSelectTimeGuideLayout = null;

	/**
	 * Start point of the current gesture. mTouchDownX is moved to the current x when a horizontal
	 * drag begins, and it is set to 0 after each up event.
	 */
	private int mTouchDownX = 0;
	private int mTouchDownY = 0;

	/**
	 * True once the finger has moved more than 50 px sideways, which turns the rest of the gesture
	 * into a horizontal drag.
	 */
	private boolean mIsHMoveEnable = false;
	/**
	 * Set once a vertical flip has been reported, so a gesture yields at most one flip and later
	 * move events are ignored.
	 */
	private boolean mIsVMoveDone = false;
	private boolean mIsHMoveDone = false;

	/**
	 * Timestamp of the down event, used to tell a tap (under 200 ms) from a press.
	 */
	private long mDownEventTime = 0;

	/**
	 * When false, onTouchEvent still consumes every event but does nothing with it.
	 */
	private boolean mTouchEnable = true;

	@SuppressWarnings("unused")
	private MainLayout(Context context) {
		super(context);
	}

	public MainLayout(Context context, int width, int height,
			MainActivity mainActivity, BackgroundLayout backgroundLayout) {
		super(context);

		this.mWidth = width;
		this.mHeight = height;
		this.mContext = context;
		this.mMainActivity = mainActivity;
		this.mBackgroundLayout = backgroundLayout;

		// The call order is the z-order: the gradient is at the bottom, and the music list layout
		// is added last, so it draws over the alarm setting layout and everything else. Guide
		// overlays added later sit above all of these.
		addGradientBackgroundView();
		addMainClockCircleLayout();
		addAddAlarmView();
		addTimeSelectorLayout();
		addAlarmsDisplayView();
		addDayOfWeekLayout();
		addDecisionView();
		addAlarmSettingLayout();
		addMusicListLayout();

		// Must follow the add calls because it dereferences each child field.
		resetViewState();
		mUiStateManager = new UiStateContext(this);
	}

	/**
	 * Puts the screen back to its idle look with only the clock circle showing. The gradient and
	 * the alarm setting layout become INVISIBLE and keep their layout space, while the others
	 * become GONE. Guide overlays are hidden but stay attached and keep their fields, and their
	 * persisted flags are left unchanged.
	 */
	public void resetViewState() {
		mGradientBackgroundView.setVisibility(View.INVISIBLE);
		mMainClockCircleLayout.setVisibility(View.VISIBLE);
		mMainClockCircleLayout.showCircle(true);
		mTimeSelectorLayout.setVisibility(View.GONE);
		mAlarmsDisplayView.setVisibility(View.GONE);
		mAddAlarmView.setVisibility(View.GONE);
		mDayOfWeekLayout.setVisibility(View.GONE);
		mDecisionView.setVisibility(View.GONE);
		mAlarmSettingLayout.setVisibility(View.INVISIBLE);
		if(mAddAlarmGuideLayout != null){
			mAddAlarmGuideLayout.setVisibility(View.GONE);
		}
		
		if(mShowAlarmsGuideLayout != null){
			mShowAlarmsGuideLayout.setVisibility(View.GONE);
		}
		
		if(mDeleteAlarmGuideLayout != null){
			mDeleteAlarmGuideLayout.setVisibility(View.GONE);
		}
		
		if(mSelectTimeGuideLayout != null){
			mSelectTimeGuideLayout.setVisibility(View.GONE);
		}
	}

	public void updateCurrentAlarm() {
		mUiStateManager.updateCurrentAlarm();
	}

	public void enableTouch(boolean enable) {
		mTouchEnable = enable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs before the enable check, so focus is taken even while touch is disabled.
		requestFocus();

		if (!mTouchEnable) {
			return true;
		}

		// A new gesture clears both done flags, and the state context is told about the press at
		// once, before the gesture is classified.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchDownX = (int) event.getX();
			mTouchDownY = (int) event.getY();
			mIsVMoveDone = false;
			mIsHMoveDone = false;
			mDownEventTime = event.getEventTime();
			mUiStateManager.onMainClockCircleTouched();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int upX = (int) event.getX();
			// An up event more than 50 px sideways from the start counts as horizontal even if no
			// move event crossed that limit.
			if (Math.abs(mTouchDownX - upX) > 50) {
				mIsHMoveEnable = true;
			}
			if (!mIsHMoveEnable) {
				int upY = (int) event.getY();
				boolean isUp = upY <= mTouchDownY;
				int offset = Math.abs(upY - mTouchDownY);
				// The vertical limit is a fifteenth of the screen height; on a 1920 px screen that
				// is 128 px. isUp is true when the finger ended at or above its start point,
				// because y grows downward.
				if (offset > UiConfiguration.SCREEN_HEIGHT / 15
						&& mIsVMoveDone == false) {
					mIsVMoveDone = true;
					mUiStateManager.onMainClockCircleFlipped(isUp);
				}
			}
			// A tap needs no horizontal or vertical classification and less than 200 ms between
			// down and up; a longer still press reports nothing here.
			if (!mIsHMoveEnable && !mIsVMoveDone) {
				long eventTime = event.getEventTime();
				if (eventTime - mDownEventTime < 200) {
					// a short tap on the main layout
					mUiStateManager.onMainLayoutClicked();
				}
			}

			mTouchDownX = 0;
			// Reports the final x at most once per gesture, even for taps and flips. After the
			// synthetic up sent from the move branch, the real lift finds this flag already set
			// and reports nothing more.
			if (!mIsHMoveDone) {
				mIsHMoveDone = true;
				mUiStateManager.onMainLayoutHMoveUpEvent((int) event.getX());
			}
			mIsHMoveEnable = false;

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// After a flip or an up has been handled, the remaining moves of the gesture are
			// dropped.
			if (mIsVMoveDone == true || mIsHMoveDone == true) {
				// if mIsVMoveDone or mIsHMoveDone is done then don't perform
				// ACTION_MOVE
			} else {
				int moveX = (int) event.getX();
				int offsetX = Math.abs(mTouchDownX - moveX);
				int moveY = (int) event.getY();
				int offsetY = Math.abs(mTouchDownY - moveY);

				// Before a drag starts, each move checks both axes. Crossing 50 px sideways starts
				// drag mode and moves the start x to the current x, so later reported offsets
				// begin at 0.
				if (mIsHMoveEnable == false) {
					if (offsetX > 50) {
						mIsHMoveEnable = true;
						mTouchDownX = moveX;
					}
					// A vertical move past the limit is turned into a synthetic up at the current
					// point, which goes back through dispatchTouchEvent into the up branch above,
					// so the flip fires without waiting for the finger to lift. If the same move
					// also crossed the sideways limit, mIsHMoveEnable is already true, so the
					// synthetic up reports a horizontal release and no flip. For example, a move
					// of 60 px sideways and 200 px down gives no flip.
					if (offsetY > UiConfiguration.SCREEN_HEIGHT / 15) {
						MotionEvent me = MotionEvent
								.obtain(SystemClock.uptimeMillis(),
										SystemClock.uptimeMillis(),
										MotionEvent.ACTION_UP, moveX, moveY, 0);
						dispatchTouchEvent(me);
					}
				} else {
					// In drag mode the state context receives the start x (moved to where the drag
					// began) and the current x on every move.
					mUiStateManager.onMainLayoutHMoveEvent(mTouchDownX,
							(int) event.getX());
				}
			}
		}
		// Every event is consumed, so parents never receive touches that reach this frame.
		return true;
	}

	private void addGradientBackgroundView() {
		mGradientBackgroundView = new GradientBackgroundView(mContext, mWidth,
				mHeight);
		addView(mGradientBackgroundView);
	}

	/**
	 * Size and both margins come from fixed UiConfiguration values rather than from mWidth and
	 * mHeight.
	 */
	private void addMainClockCircleLayout() {
		int width = UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_WIDTH;
		int height = UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_HEIGHT;

		LayoutParams params = new LayoutParams(width, height);
		params.leftMargin = UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_LEFTMARGIN;
		params.topMargin = UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_NORMAL;

		mMainClockCircleLayout = new MainClockCircleLayout(mContext, width,
				height, this);
		addView(mMainClockCircleLayout, params);
	}

	private void addAddAlarmView() {
		int width = UiConfiguration.ADD_ALARM_VIEW_WIDTH;
		int height = UiConfiguration.ADD_ALARM_VIEW_HEIGHT;

		mAddAlarmView = new AddAlarmView(mContext, width, height, this);
		LayoutParams params = new LayoutParams(width, height);
		// Centres the view horizontally; for example, a 1080 px frame and a 600 px view give a
		// left margin of 240.
		params.leftMargin = (mWidth - width) / 2;
		params.topMargin = UiConfiguration.ADD_ALARM_VIEW_TOPMARGIN;
		addView(mAddAlarmView, params);
	}

	private void addTimeSelectorLayout() {
		// Covers the whole frame at mWidth by mHeight, with no margins.
		mTimeSelectorLayout = new TimeSelectorLayout(mContext, mWidth, mHeight,
				this);
		 LayoutParams frameParams = new LayoutParams(mWidth,
		 mHeight);		
		addView(mTimeSelectorLayout, frameParams);
	}

	/**
	 * A full-width strip at a fixed top margin. It is filled once here with every alarm
	 * LocalAlarmManager holds at construction time, and later status changes reach it through
	 * updateAlarm in the callbacks below.
	 */
	private void addAlarmsDisplayView() {
		int width = mWidth;
		int height = UiConfiguration.ALARM_DISPLAY_VIEW_HEIGHT;

		mAlarmsDisplayView = new AlarmsDisplayView(mContext, width, height, this);
		LayoutParams params = new LayoutParams(width, height);
		params.topMargin = UiConfiguration.ALARM_DISPLAY_VIEW_TOP_MARGIN;
		addView(mAlarmsDisplayView, params);

		// fill the alarmsDisplayView with alarms
		List<Alarm> alarmList = LocalAlarmManager.getInstance().getAlarms();
		for (Alarm alarm : alarmList) {
			mAlarmsDisplayView.addAlarm(alarm);
		}
	}

	private void addDayOfWeekLayout() {
		int width = mWidth;
		// The day picker is wrapped in a plain frame pinned to the top and 92.3% of the screen
		// tall. It is added to that frame without params, so it gets FrameLayout's default
		// match-parent size. Visibility is switched on the picker, not on the wrapper.
		int height = (int) (UiConfiguration.SCREEN_HEIGHT * 0.923);
		mDayOfWeekLayout = new DayOfWeekLayout(mContext, width, height, this);
		FrameLayout frameLayout = new FrameLayout(mContext);
		LayoutParams params = new LayoutParams(width, height);
		addView(frameLayout, params);
		frameLayout.addView(mDayOfWeekLayout);
	}

	private void addDecisionView() {
		int width = mWidth;
		// Height is a tenth of the frame and the top margin is half of that; with mHeight 1920 the
		// bar is 192 px tall and starts at 96.
		int height = mHeight / 10;
		mDecisionView = new DecisionView(mContext, mWidth, mHeight / 10, this);
		LayoutParams params = new LayoutParams(width, height);
		params.topMargin = height / 2;
		addView(mDecisionView, params);
	}

	/**
	 * Stacks the switcher, the title row and the song list inside one frame. The frame's top
	 * margin is mHeight minus the switcher height, so at first only the switcher strip is inside
	 * the screen and the title and list lie below it. On 1080 by 1920: the switcher is 101 by 50
	 * px (the products are truncated to int), the list is 640 px, and the frame starts at 1870.
	 */
	private void addMusicListLayout() {
		mMusicListLayout = new MusicListLayout(mContext);
		int switcherWidth = (int) (mWidth * 0.0472 * 2);
		int switcherHeight = (int) (mHeight * 0.00885 * 3);
		int titleLayoutWidth = UiConfiguration.MUSIC_LIST_TITLE_WIDTH;
		int titleLayoutHeight = UiConfiguration.MUSIC_LIST_TITLE_HEIGHT;
		int listWidth = mWidth;
		int listHeight = mHeight / 3;
		int layoutWidth = mWidth;
		int layoutHeight = switcherHeight + titleLayoutHeight + listHeight;
		LayoutParams params = new LayoutParams(layoutWidth, layoutHeight);
		params.topMargin = mHeight - switcherHeight;
		addView(mMusicListLayout, params);

		// add music list switcher
		mMusicListSwitcher = new MusicListSwitcher(mContext, switcherWidth,
				switcherHeight);
		mMusicListSwitcher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		LayoutParams switcherParams = new LayoutParams(switcherWidth,
				switcherHeight);
		switcherParams.leftMargin = (mWidth - switcherWidth) / 2;
		mMusicListLayout.addView(mMusicListSwitcher, switcherParams);

		// add music list title
		mMusicListTitleLayout = new FrameLayout(mContext);
		int titleLayoutColor = UiConfiguration.MUSIC_LIST_TITLE_COLOR;
		mMusicListTitleLayout.setBackgroundColor(titleLayoutColor);
		LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(
				titleLayoutWidth, titleLayoutHeight);
		titleLayoutParams.topMargin = switcherHeight;
		mMusicListLayout.addView(mMusicListTitleLayout, titleLayoutParams);

		// add ring image
		int ringWidth = (int) (UiConfiguration.SCREEN_WIDTH * 0.769);
		int elemHeight = (int) (UiConfiguration.SCREEN_HEIGHT * 0.0818);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.music_list_title_ring);
		ImageView ringImg = new ImageView(mContext);
		ringImg.setScaleType(ImageView.ScaleType.FIT_XY);
		ringImg.setImageBitmap(bmp);
		LayoutParams ringParams = new FrameLayout.LayoutParams(ringWidth,
				elemHeight);
		mMusicListTitleLayout.addView(ringImg, ringParams);

		// add album image
		int albumWidth = (int) (UiConfiguration.SCREEN_WIDTH * 0.2306);
		bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.music_list_title_album);
		ImageView albumImg = new ImageView(mContext);
		albumImg.setScaleType(ImageView.ScaleType.FIT_XY);
		albumImg.setImageBitmap(bmp);
		LayoutParams albumParams = new FrameLayout.LayoutParams(albumWidth,
				elemHeight);
		albumParams.leftMargin = ringWidth;
		mMusicListTitleLayout.addView(albumImg, albumParams);

		// Opens the album screen through the activity with request code 0, so the result is
		// delivered to MainActivity rather than to this view.
		albumImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MusicAlbumActivity.class);
				mMainActivity.startActivityForResult(intent, 0);
			}
		});

		// add music list for listview
		mMusicOfAlarmList = new DragableListView(mContext);
		mMusicOfAlarmList.setBackgroundColor(UiConfiguration.MUSIC_LIST_COLOR);
		// Each row is a twelfth of the frame height, and this layout is passed as the adapter's
		// data-change listener, which leads to onDataChanged and onMusicRemovedFromDataSet below.
		mMusicOfAlarmListAdapter = new MusicOfAlarmListAdapter(mContext,
				mWidth, mHeight / 12, mMainActivity, this);
		mMusicOfAlarmList.setAdapter(mMusicOfAlarmListAdapter);

		LayoutParams listParams = new FrameLayout.LayoutParams(listWidth,
				listHeight);
		listParams.topMargin = switcherHeight + titleLayoutHeight;
		mMusicListLayout.addView(mMusicOfAlarmList, listParams);

		// add music list image for listview
		mEmptyImage = new ImageView(mContext);
		mEmptyImage.setBackgroundColor(UiConfiguration.MUSIC_LIST_COLOR);
		mEmptyImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mEmptyImage.setImageResource(R.drawable.music_list_bk);
		LayoutParams listImageParams = new FrameLayout.LayoutParams(listWidth,
				listHeight);
		listImageParams.topMargin = switcherHeight + titleLayoutHeight;
		mMusicListLayout.addView(mEmptyImage, listImageParams);
		mEmptyImage.setVisibility(View.INVISIBLE);
	}

	private void addAlarmSettingLayout() {
		int width = mWidth;
		// On a 1920 px screen this layout is 341 px tall and placed 1352 px from the top (70.42%),
		// inside its own wrapper frame.
		int height = (int) (UiConfiguration.SCREEN_HEIGHT * 0.1778);
		mAlarmSettingLayout = new AlarmSettingLayout(mContext, width, height,
				mMainActivity, this);

		int topMargin = (int) (UiConfiguration.SCREEN_HEIGHT * 0.7042);
		LayoutParams params = new LayoutParams(width, height);
		params.topMargin = topMargin;
		FrameLayout frameLayout = new FrameLayout(mContext);
		addView(frameLayout, params);

		LayoutParams paramsFrame = new LayoutParams(width, height);
		frameLayout.addView(mAlarmSettingLayout, paramsFrame);
	}
	
	/**
	 * Built only while the persisted flag is not 1. The overlay covers the whole frame and its
	 * touch listener consumes every touch, so nothing beneath reacts while it is shown. Because it
	 * is added after all other children, it draws on top.
	 */
	private void addAddAlarmGuideLayout(){
		SystemConfiguration sycCfg = SystemConfiguration.getInstance();
		if(sycCfg.getIsAddAlarmGuideDisplayed() != 1){

			mAddAlarmGuideLayout = new FrameLayout(mContext);			
			mAddAlarmGuideLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			LayoutParams params = new LayoutParams(mWidth, mHeight);
			addView(mAddAlarmGuideLayout, params);
			
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setBackgroundResource(R.drawable.add_alarm_guide);
			LayoutParams bodyParams = new LayoutParams(mWidth, mHeight);
			mAddAlarmGuideLayout.addView(image, bodyParams);
			
			ImageView confirmImage = new ImageView(mContext);
			confirmImage.setScaleType(ImageView.ScaleType.FIT_XY);
			confirmImage.setBackgroundResource(R.drawable.close_guide);
			// The close button sits at 64% across and 2.76% down and is 30.6% by 7.03% of the
			// frame; on 1080 by 1920 that is left 691, top 52, 330 by 134 px. The other three
			// guides use the same numbers.
			int leftMargin = (int)(mWidth*0.64);
			int topMargin = (int)(mHeight*0.0276);
			int cWidth = (int)(mWidth * 0.306);
			int cHeight = (int)(mHeight * 0.0703);
			LayoutParams confirmParams = new LayoutParams(cWidth, cHeight);
			confirmParams.leftMargin = leftMargin;
			confirmParams.topMargin = topMargin;
			mAddAlarmGuideLayout.addView(confirmImage, confirmParams);
			
			confirmImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the flag as 1 first, so later show calls skip this guide. The view is
					// then hidden, detached and its field cleared, which keeps resetViewState from
					// touching a detached view.
					SystemConfiguration.getInstance().updateIsAddAlarmGuideDisplayed(1);
					mAddAlarmGuideLayout.setVisibility(View.GONE);
					MainLayout.this.removeView(mAddAlarmGuideLayout);
					mAddAlarmGuideLayout = null;
				}
			});
		}
	}
	
	/**
	 * Both this method and the add method test the same flag, so when the test passes here the
	 * field has just been set and can be made visible.
	 */
	public void showAddAlarmGuideLayout(){
		SystemConfiguration sycCfg = SystemConfiguration.getInstance();
		if(sycCfg.getIsAddAlarmGuideDisplayed() != 1){
			addAddAlarmGuideLayout();
			mAddAlarmGuideLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same structure as the add-alarm guide, but with its own image and its own persisted flag.
	 */
	private void addShowAlarmsGuideLayout(){
		SystemConfiguration sycCfg = SystemConfiguration.getInstance();
		if(sycCfg.getIsShowAlarmsGuideDisplayed() != 1){

			mShowAlarmsGuideLayout = new FrameLayout(mContext);			
			mShowAlarmsGuideLayout.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			

			LayoutParams params = new LayoutParams(mWidth, mHeight);
			addView(mShowAlarmsGuideLayout, params);
			
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setBackgroundResource(R.drawable.show_alarms_guide);
			LayoutParams bodyParams = new LayoutParams(mWidth, mHeight);
			mShowAlarmsGuideLayout.addView(image, bodyParams);
			
			ImageView confirmImage = new ImageView(mContext);
			confirmImage.setScaleType(ImageView.ScaleType.FIT_XY);
			confirmImage.setBackgroundResource(R.drawable.close_guide);
			int leftMargin = (int)(mWidth*0.64);
			int topMargin = (int)(mHeight*0.0276);
			int cWidth = (int)(mWidth * 0.306);
			int cHeight = (int)(mHeight * 0.0703);
			LayoutParams confirmParams = new LayoutParams(cWidth, cHeight);
			confirmParams.leftMargin = leftMargin;
			confirmParams.topMargin = topMargin;
			mShowAlarmsGuideLayout.addView(confirmImage, confirmParams);
			
			confirmImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SystemConfiguration.getInstance().updateIsShowAlarmsGuideDisplayed(1);
					mShowAlarmsGuideLayout.setVisibility(View.GONE);
					MainLayout.this.removeView(mShowAlarmsGuideLayout);
					mShowAlarmsGuideLayout = null;
				}
			});
		}
	}
	
	public void showShowAlarmsGuideLayout(){
		SystemConfiguration sycCfg = SystemConfiguration.getInstance();
		if(sycCfg.getIsShowAlarmsGuideDisplayed() != 1){
			addShowAlarmsGuideLayout();
			mShowAlarmsGuideLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same structure as the other guides, backed by the delete-alarm flag.
	 */
	private void addDeleteAlarmGuideLayout(){
		SystemConfiguration sycCfg = SystemConfiguration.getInstance();
		if(sycCfg.getIsDeleteAlarmGuideDisplayed() != 1){

			mDeleteAlarmGuideLayout = new FrameLayout(mContext);			
			mDeleteAlarmGuideLayout.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			

			LayoutParams params = new LayoutParams(mWidth, mHeight);
			addView(mDeleteAlarmGuideLayout, params);
			
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setBackgroundResource(R.drawable.delete_alarm_guide);
			LayoutParams bodyParams = new LayoutParams(mWidth, mHeight);
			mDeleteAlarmGuideLayout.addView(image, bodyParams);
			
			ImageView confirmImage = new ImageView(mContext);
			confirmImage.setScaleType(ImageView.ScaleType.FIT_XY);
			confirmImage.setBackgroundResource(R.drawable.close_guide);
			int leftMargin = (int)(mWidth*0.64);
			int topMargin = (int)(mHeight*0.0276);
			int cWidth = (int)(mWidth * 0.306);
			int cHeight = (int)(mHeight * 0.0703);
			LayoutParams confirmParams = new LayoutParams(cWidth, cHeight);
			confirmParams.leftMargin = leftMargin;
			confirmParams.topMargin = topMargin;
			mDeleteAlarmGuideLayout.addView(confirmImage, confirmParams);
			
			confirmImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SystemConfiguration.getInstance().updateIsDeleteAlarmGuideDisplayed(1);
					mDeleteAlarmGuideLayout.setVisibility(View.GONE);
					MainLayout.this.removeView(mDeleteAlarmGuideLayout);
					mDeleteAlarmGuideLayout = null;
				}
			});
		}
	}
	
	public void showDeleteAlarmGuideLayout(){
		SystemConfiguration sycCfg = SystemConfiguration.getInstance();
		if(sycCfg.getIsDeleteAlarmGuideDisplayed() != 1){
			addDeleteAlarmGuideLayout();
			mDeleteAlarmGuideLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same structure as the other guides; only this one also tells the state context when it is
	 * closed.
	 */
	private void addSelectTimeGuideLayout(){
		SystemConfiguration sycCfg = SystemConfiguration.getInstance();
		if(sycCfg.getIsSelectTimeGuideDisplayed() != 1){

			mSelectTimeGuideLayout = new FrameLayout(mContext);			
			mSelectTimeGuideLayout.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			

			LayoutParams params = new LayoutParams(mWidth, mHeight);
			addView(mSelectTimeGuideLayout, params);
			
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setBackgroundResource(R.drawable.select_time_guide);
			LayoutParams bodyParams = new LayoutParams(mWidth, mHeight);
			mSelectTimeGuideLayout.addView(image, bodyParams);
			
			ImageView confirmImage = new ImageView(mContext);
			confirmImage.setScaleType(ImageView.ScaleType.FIT_XY);
			confirmImage.setBackgroundResource(R.drawable.close_guide);
			int leftMargin = (int)(mWidth*0.64);
			int topMargin = (int)(mHeight*0.0276);
			int cWidth = (int)(mWidth * 0.306);
			int cHeight = (int)(mHeight * 0.0703);
			LayoutParams confirmParams = new LayoutParams(cWidth, cHeight);
			confirmParams.leftMargin = leftMargin;
			confirmParams.topMargin = topMargin;
			mSelectTimeGuideLayout.addView(confirmImage, confirmParams);
			
			confirmImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SystemConfiguration.getInstance().updateIsSelectTimeGuideDisplayed(1);
					mSelectTimeGuideLayout.setVisibility(View.GONE);
					MainLayout.this.removeView(mSelectTimeGuideLayout);
					mSelectTimeGuideLayout = null;
					// Runs after the field is cleared, so the state context sees the overlay
					// already gone.
					mUiStateManager.onSelectTimeGuideClosed();
				}
			});
		}
	}
	
	public void showSelectTimeGuideLayout(){
		SystemConfiguration sycCfg = SystemConfiguration.getInstance();
		if(sycCfg.getIsSelectTimeGuideDisplayed() != 1){
			addSelectTimeGuideLayout();
			mSelectTimeGuideLayout.setVisibility(View.VISIBLE);
		}
	}

	public boolean onBackPressed() {
		return mUiStateManager.onBackPressed();
	}

	public void onSelectedMusicChanged() {
		mUiStateManager.onSelectedMusicChanged();
	}

	@Override
	public void onMusicRemovedFromDataSet(Music music) {
		mUiStateManager.onMusicRemovedFromDataSet(music);
	}

	/**
	 * Passes false as the second argument, whereas the alarm-manager callbacks below pass true.
	 */
	public void updateAlarmStatus(Alarm alarm) {
		mAlarmsDisplayView.updateAlarm(alarm, false);
	}

	@Override
	public void onMainCircleFlipped() {
		// The clock circle's own flip callback carries no direction, so it is always forwarded as
		// a downward flip.
		mUiStateManager.onMainClockCircleFlipped(false);
	}

	@Override
	public void onSelectedDayClicked(int dayOfWeek) {
		mUiStateManager.onSelectedDayClicked(dayOfWeek);
	}

	@Override
	public void onTimeAnimationLayoutTextClick() {
		mUiStateManager.onMainTimeTextClicked();
	}

	@Override
	public void onTimeAnimationLayoutFlipped(boolean isUp) {
		mUiStateManager.onMainClockCircleFlipped(isUp);
	}

	/**
	 * A selected day goes to onDaySelected, while a deselected one goes to the same handler used
	 * when a selected day is clicked.
	 */
	@Override
	public void onDaySelected(int dayOfWeek, boolean select) {
		if (select) {
			mUiStateManager.onDaySelected(dayOfWeek);
		} else {
			mUiStateManager.onSelectedDayClicked(dayOfWeek);
		}
	}

	@Override
	public void onTimeSelected(boolean isDone, int hour, int minute) {
		mUiStateManager.onTimeSelected(isDone, hour, minute);
	}

	@Override
	public void onUpdateTime(int hour, int minute) {
		mUiStateManager.onUpdateTime(hour, minute);
	}

	@Override
	public void onTimeSelectorTouchEvent() {
		mUiStateManager.onTimeSelectorTouchEvent();
	}

	@Override
	public void onAddAlarmClicked() {
		mUiStateManager.onAddAlarmClicked();
	}

	@Override
	public void onAddAlarmFlipped(boolean isUp) {
		// Flipping the add-alarm view goes to the same handler as flipping the clock circle,
		// keeping its direction.
		mUiStateManager.onMainClockCircleFlipped(isUp);
	}

	@Override
	public void onDecisionMade(boolean isAccepted) {
		// The decision bar's accept or reject is treated as the answer to adding an alarm.
		mUiStateManager.onAddAlarmDecisionMade(isAccepted);
	}

	@Override
	public void onDeleteAlarmClicked(Alarm alarm) {
		Log.d(TAG, "onAlarmDeleteClicked");
		mUiStateManager.onDeleteAlarmClicked(alarm);
	}

	@Override
	public void onAlarmStatusScrolled(Alarm alarm) {
		Log.d(TAG, "onAlarmStatusScrolled");
		mUiStateManager.onAlarmStatusScrolled(alarm);
	}

	@Override
	public void onAlarmStatusClicked(Alarm alarm) {
		Log.d(TAG, "onAlarmStatusClicked");
		mUiStateManager.onAlarmStatusClicked(alarm);
	}

	@Override
	public void onSelectDaysClicked() {
		mUiStateManager.onSelectDaysClicked();
	}

	@Override
	public void onAlarmAdded(Alarm alarm) {
		mUiStateManager.onAlarmAdded(alarm);
	}

	@Override
	public void onAlarmDeleted(Alarm alarm) {
		mUiStateManager.onAlarmDeleted(alarm);
	}

	@Override
	public void onAlarmDelayed(Alarm alarm) {
	}

	@Override
	public void onAlarmUpdated(Alarm alarm) {
		// Alarm-manager changes refresh the row in the alarm strip directly, without going through
		// the state context.
		mAlarmsDisplayView.updateAlarm(alarm, true);
	}

	@Override
	public void onAlarmFired(Alarm alarm) {
	}

	@Override
	public void onAlarmPostponed(Alarm alarm) {
	}

	@Override
	public void onAlarmDisabled(Alarm alarm) {
		// Besides refreshing the row, it plays the disable sound; onAlarmEnabled below does the
		// same with the enable sound.
		mAlarmsDisplayView.updateAlarm(alarm, true);
		OperationSoundManager.getInstance().play(
				OperationSoundManager.DISABLE_ALARM);
	}

	@Override
	public void onAlarmEnabled(Alarm alarm) {
		mAlarmsDisplayView.updateAlarm(alarm, true);
		OperationSoundManager.getInstance().play(
				OperationSoundManager.ENABLE_ALARM);
	}

	@Override
	public void onDataChanged() {
		// A change in the adapter's data is handled the same way as a change in the selected
		// music.
		onSelectedMusicChanged();
	}

}
