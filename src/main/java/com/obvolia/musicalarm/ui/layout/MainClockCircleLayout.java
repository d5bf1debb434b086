/*
 * Builds the alarm screen's clock face as a FrameLayout of absolutely positioned children: a
 * stretched clock bitmap, a MainClockCircleView, a TimeAnimationLayout holding the time, seven
 * DayOfWeekView toggles in two rows, a scrolling song name, an AM/PM label and three icons. Every
 * size and margin comes from UiConfiguration constants, fractions of the screen size or the width
 * passed in, and all are fixed in the constructor. The host drives the face through show, select
 * and start methods. It receives events through MainCircleLayoutOperationListener: clicks and
 * flips from the time layout are passed straight on, and a day click is passed on only when that
 * day is selected. Selected days move in and out as a string of the digits 1 to 7.
 */
package com.obvolia.musicalarm.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.musicalarm.R;
import com.obvolia.musicalarm.ui.DayOfWeekView;
import com.obvolia.musicalarm.ui.MainClockCircleView;
import com.obvolia.musicalarm.ui.MarqueeTextView;
import com.obvolia.musicalarm.ui.TextView;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.utils.Utils;

public class MainClockCircleLayout extends FrameLayout implements TimeAnimationLayout.TimeAnimationLayoutMotionListener
{
    /**
     * Callbacks to the host; each relay in this class first checks that the listener given to the
     * constructor is not null.
     */
    public interface MainCircleLayoutOperationListener
    {
        public void onTimeAnimationLayoutTextClick();
        
        public void onTimeAnimationLayoutFlipped(boolean isUp);
        
        public void onMainCircleFlipped();
        
        public void onSelectedDayClicked(int day);
    }
    
    private MainCircleLayoutOperationListener mListener = null;
    private int mWidth = 0;
    private int mHeight = 0;
    private Context mContext = null;
    private MainClockCircleView mMainClockCircleView = null;
    private TimeAnimationLayout mTimeAnimationLayout = null;
    private TextView mAmPmTextView = null;
    private ImageView mSmallClockImageView = null;
    private DayOfWeekView mMondayView = null;
    private DayOfWeekView mTuesdayView = null;
    private DayOfWeekView mWednesdayView = null;
    private DayOfWeekView mForthdayView = null;
    private DayOfWeekView mFridayView = null;
    private DayOfWeekView mSaturdayView = null;
    private DayOfWeekView mSundayView = null;
    private ImageView mClockImageView = null;
    private ImageView mMusicalNoteImageView = null;
    private ImageView mTimeSettingImageView = null;
    private MarqueeTextView mSongTextView = null;
    /**
     * Offset of this layout on screen, added to each day view's local margins so that the value
     * passed to DayOfWeekView.setMargins is measured from the screen rather than from this layout.
     */
    private int mAbsoluteLeftMagrin = 0;
    private int mAbsoluteTopMargin = 0;
    /**
     * One listener shared by all seven day views, which tells them apart through getDay().
     */
    private DayOfWeekView.DayOfWeekViewClickListener mDayOfWeekViewClickListener = new DayOfWeekView.DayOfWeekViewClickListener()
    {

        @Override
        public void onDayOfWeekClicked(
                DayOfWeekView dayOfWeekView)
        {
            // A click on an unselected day is dropped here and never reaches the host.
            if (dayOfWeekView.isSelected())
            {
                if (mListener!=null)
                {
                    mListener.onSelectedDayClicked(dayOfWeekView.getDay());
                }
            }
        }
        
    };
    
    private MainClockCircleLayout(Context context)
    {
        super (context);
    }

    /**
     * width and height set the size of the clock bitmap and circle view and are the span the day
     * rows are centered in; a null listener means every event is dropped.
     */
    public MainClockCircleLayout(Context context, int width, int height, MainCircleLayoutOperationListener listener)
    {
        super(context);
        
        mContext = context;
        mWidth = width;
        mHeight = height;
        mListener = listener;
        
        // Children are added back to front, so this bitmap is the bottom layer and each later view
        // draws over it; FIT_XY stretches it to exactly width by height.
        mClockImageView = new ImageView(mContext);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_clock);
        mClockImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mClockImageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, mHeight);
        addView(mClockImageView, params);
        
        mMainClockCircleView = new MainClockCircleView(mContext, mWidth, mHeight);
        addView(mMainClockCircleView);
        
        // Added after the circle view so the time text draws on top of the circle.
        addTimeAnimationLayout();
        
        // These two offsets are read only while the day views below are placed, so they must be
        // set before those views are built.
        mAbsoluteLeftMagrin = UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_LEFTMARGIN;
        mAbsoluteTopMargin = UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_NORMAL;
        
        int dayTextViewWidth = UiConfiguration.DAY_TEXTVIEW_WIDTH;
        int dayTextViewHeight = UiConfiguration.DAY_TEXTVIEW_HEIGHT;
        
        // days are numbered 1 (Monday) to 7 (Sunday)
        mWednesdayView = new DayOfWeekView(context, dayTextViewWidth, dayTextViewHeight, mDayOfWeekViewClickListener);
        mWednesdayView.setDay(3);
        params = new FrameLayout.LayoutParams(dayTextViewWidth, dayTextViewHeight);
        params.topMargin = UiConfiguration.DAY_TEXTVIEW_TOPMARGIN;
        // The top row is built around the center slot. With mWidth 600 and a day width of 60,
        // Wednesday's margin is (600-60)/2 = 270.
        params.leftMargin = (mWidth-dayTextViewWidth)/2;
        mWednesdayView.setMargins(params.leftMargin + mAbsoluteLeftMagrin, params.topMargin + mAbsoluteTopMargin);
        addView(mWednesdayView, params);
        
        mTuesdayView = new DayOfWeekView(context, dayTextViewWidth, dayTextViewHeight, mDayOfWeekViewClickListener);
        mTuesdayView.setDay(2);
        params = new FrameLayout.LayoutParams(dayTextViewWidth, dayTextViewHeight);
        params.topMargin = UiConfiguration.DAY_TEXTVIEW_TOPMARGIN;
        // Neighbours sit 4/3 of a day width apart, which leaves a gap of one third of a width.
        // With the numbers above, Tuesday is at 270-80 = 190, Monday at 110, Thursday at 350 and
        // Friday at 430.
        params.leftMargin = (mWidth-dayTextViewWidth)/2 - dayTextViewWidth*4/3;
        mTuesdayView.setMargins(params.leftMargin + mAbsoluteLeftMagrin, params.topMargin + mAbsoluteTopMargin);
        addView(mTuesdayView, params);
        
        mMondayView = new DayOfWeekView(context, dayTextViewWidth, dayTextViewHeight, mDayOfWeekViewClickListener);
        mMondayView.setDay(1);
        params = new FrameLayout.LayoutParams(dayTextViewWidth, dayTextViewHeight);
        params.topMargin = UiConfiguration.DAY_TEXTVIEW_TOPMARGIN;
        params.leftMargin = (mWidth-dayTextViewWidth)/2 - dayTextViewWidth*8/3;
        mMondayView.setMargins(params.leftMargin + mAbsoluteLeftMagrin, params.topMargin + mAbsoluteTopMargin);
        addView(mMondayView, params);
        
        mForthdayView = new DayOfWeekView(context, dayTextViewWidth, dayTextViewHeight, mDayOfWeekViewClickListener);
        mForthdayView.setDay(4);
        params = new FrameLayout.LayoutParams(dayTextViewWidth, dayTextViewHeight);
        params.topMargin = UiConfiguration.DAY_TEXTVIEW_TOPMARGIN;
        params.leftMargin = (mWidth-dayTextViewWidth)/2 + dayTextViewWidth*4/3;
        mForthdayView.setMargins(params.leftMargin + mAbsoluteLeftMagrin, params.topMargin + mAbsoluteTopMargin);
        addView(mForthdayView, params);
        
        mFridayView = new DayOfWeekView(context, dayTextViewWidth, dayTextViewHeight, mDayOfWeekViewClickListener);
        mFridayView.setDay(5);
        params = new FrameLayout.LayoutParams(dayTextViewWidth, dayTextViewHeight);
        params.topMargin = UiConfiguration.DAY_TEXTVIEW_TOPMARGIN;
        params.leftMargin = (mWidth-dayTextViewWidth)/2 + dayTextViewWidth*8/3;
        mFridayView.setMargins(params.leftMargin + mAbsoluteLeftMagrin, params.topMargin + mAbsoluteTopMargin);
        addView(mFridayView, params);
        
        mSaturdayView = new DayOfWeekView(context, dayTextViewWidth, dayTextViewHeight, mDayOfWeekViewClickListener);
        mSaturdayView.setDay(6);
        params = new FrameLayout.LayoutParams(dayTextViewWidth, dayTextViewHeight);
        params.topMargin = UiConfiguration.DAY_TEXTVIEW_TOPMARGIN2;
        // The second row holds two days placed symmetrically about the center line with a gap of
        // one third of a width between them. With mWidth 600 and a width of 60, Saturday is at
        // 300-60-10 = 230 and Sunday at 300+10 = 310.
        params.leftMargin = mWidth/2 - dayTextViewWidth - dayTextViewWidth/6;
        mSaturdayView.setMargins(params.leftMargin + mAbsoluteLeftMagrin, params.topMargin + mAbsoluteTopMargin);
        addView(mSaturdayView, params);
        
        mSundayView = new DayOfWeekView(context, dayTextViewWidth, dayTextViewHeight, mDayOfWeekViewClickListener);
        mSundayView.setDay(7);
        params = new FrameLayout.LayoutParams(dayTextViewWidth, dayTextViewHeight);
        params.topMargin = UiConfiguration.DAY_TEXTVIEW_TOPMARGIN2;
        params.leftMargin = mWidth/2 + dayTextViewWidth/6;
        mSundayView.setMargins(params.leftMargin + mAbsoluteLeftMagrin, params.topMargin + mAbsoluteTopMargin);
        addView(mSundayView, params);
        
        mSongTextView = new MarqueeTextView(mContext);
        int songTextViewWidth = UiConfiguration.SONG_TEXTVIEW_WIDTH;
        int songTextViewHeight = UiConfiguration.SONG_TEXTVIEW_HEIGHT;
        params = new FrameLayout.LayoutParams(songTextViewWidth, songTextViewHeight);
        params.topMargin = UiConfiguration.SONG_TEXTVIEW_TOPMARGIN;
        params.leftMargin = UiConfiguration.SONG_TEXTVIEW_LEFTMARGIN;
        addView(mSongTextView, params);
        // Single line, MARQUEE ellipsizing and focusability are the settings Android's TextView
        // needs to scroll text that overflows; a repeat limit of -1 makes the scroll repeat
        // without end.
        mSongTextView.setSingleLine(true);
        mSongTextView.setMarqueeRepeatLimit(-1);
        mSongTextView.setFocusableInTouchMode(true);
        mSongTextView.setFocusable(true);
        mSongTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mSongTextView.setTextColor(UiConfiguration.SONG_TEXTVIEW_COLOR);
        mSongTextView.setText(Utils.getResourceString(R.string.default_ring_name));
        mSongTextView.setGravity(Gravity.LEFT);
        // The checks run in order and each later one overwrites the size. A screen height of 1280
        // or more gives 14sp, 961 to 1279 gives 13, 801 to 960 gives 12, and 800 or less gives 10.
        int textSize = 14;
        if (UiConfiguration.SCREEN_HEIGHT < 1280) {
            textSize = 13;
        }
        if (UiConfiguration.SCREEN_HEIGHT <= 960) {
            textSize = 12;
        }
        if (UiConfiguration.SCREEN_HEIGHT <= 800) {
            textSize = 10;
        }
        mSongTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        
        mSmallClockImageView = new ImageView(mContext);
        mSmallClockImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.small_clock);
        mSmallClockImageView.setImageBitmap(bitmap);
        // The size is a fraction of the screen, truncated to int. On a 1080 by 1920 screen this
        // gives 50 by 62 pixels.
        int smallClockWidth = (int)(UiConfiguration.SCREEN_WIDTH*0.0463);
        int smallClockHeight = (int)(UiConfiguration.SCREEN_HEIGHT*0.0323);
        params = new FrameLayout.LayoutParams(smallClockWidth, smallClockHeight);
        // The icon is shifted right by the difference between the AM/PM width and its own width,
        // and abs keeps that shift non-negative.
        int deltaLeft = Math.abs(UiConfiguration.AM_PM_TEXTVIEW_WIDTH - smallClockWidth);
        params.leftMargin = UiConfiguration.AM_PM_TEXTVIEW_LEFTMARGIN + deltaLeft;
        // The top margin is the AM/PM label's top minus the icon's height, so the icon sits
        // directly above the label.
        params.topMargin = UiConfiguration.AM_PM_TEXTVIEW_TOPMARGIN-smallClockHeight;
        addView(mSmallClockImageView, params);
        
        mMusicalNoteImageView = new ImageView(mContext);
        mMusicalNoteImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.musical_note);
        mMusicalNoteImageView.setImageBitmap(bitmap);
        int musicalNoteWidth = UiConfiguration.MUSICAL_NOTE_WIDTH;
        int musicalNoteHeight = UiConfiguration.MUSICAL_NOTE_HEIGHT;
        params = new FrameLayout.LayoutParams(musicalNoteWidth, musicalNoteHeight);
        params.leftMargin = UiConfiguration.MUSICAL_NOTE_LEFTMARGIN;
        params.topMargin = UiConfiguration.MUSICAL_NOTE_TOPMARGIN;
        addView(mMusicalNoteImageView, params);
        
        int amPmTextViewWidth = UiConfiguration.AM_PM_TEXTVIEW_WIDTH;
        int amPmTextViewHeight = UiConfiguration.AM_PM_TEXTVIEW_HEIGHT;
        mAmPmTextView = new TextView(mContext, amPmTextViewWidth, amPmTextViewHeight);
        // The label takes the circle's stop color from UiConfiguration.
        mAmPmTextView.setTextColor(UiConfiguration.MAIN_CLOCK_CIRCLE_STOP_COLOR);
        params = new FrameLayout.LayoutParams(amPmTextViewWidth, amPmTextViewHeight);
        params.topMargin = UiConfiguration.AM_PM_TEXTVIEW_TOPMARGIN;
        params.leftMargin = UiConfiguration.AM_PM_TEXTVIEW_LEFTMARGIN;
        addView(mAmPmTextView, params);
        
        mTimeSettingImageView = new ImageView(mContext);
        mTimeSettingImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mTimeSettingImageView.setImageResource(R.drawable.time_setting);
        // On a 1080 by 1920 screen this gives 142 by 76 pixels.
        int timeSettingWidth = (int)(UiConfiguration.SCREEN_WIDTH*0.1315);
        int timeSettingHeight = (int)(UiConfiguration.SCREEN_HEIGHT*0.0400);
        
        params = new FrameLayout.LayoutParams(timeSettingWidth, timeSettingHeight);
        // The icon sits directly above the time text and is centered across mWidth.
        params.topMargin = UiConfiguration.MAIN_TIME_TEXTVIEW_TOPMARGIN - timeSettingHeight;
        params.leftMargin = (mWidth-timeSettingWidth)/2;
        addView(mTimeSettingImageView, params);
        // It stays hidden until startBlingBlingTime makes it visible.
        mTimeSettingImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * The layout gets this object as its motion listener, so its clicks and flips come back
     * through the two overrides below.
     */
    private void addTimeAnimationLayout()
    {
        int timeAnimationLayoutWidth = UiConfiguration.MAIN_TIME_TEXTVIEW_WIDTH;
        int timeAnimationLayoutHeight = UiConfiguration.MAIN_TIME_TEXTVIEW_HEIGHT;
        mTimeAnimationLayout = new TimeAnimationLayout(mContext, timeAnimationLayoutWidth, timeAnimationLayoutHeight, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(timeAnimationLayoutWidth, timeAnimationLayoutHeight);
        params.leftMargin = UiConfiguration.MAIN_TIME_TEXTVIEW_LEFTMARGIN;
        params.topMargin = UiConfiguration.MAIN_TIME_TEXTVIEW_TOPMARGIN;
        addView(mTimeAnimationLayout, params);
    }
    
    /**
     * Only stores the offsets; the day views got their positions when the constructor ran.
     */
    public void setMargins(int leftMargin, int topMargin)
    {
        mAbsoluteLeftMagrin = leftMargin;
        mAbsoluteTopMargin = topMargin;
    }

    /**
     * INVISIBLE keeps each view's space in the layout. The time, the circle, the clock bitmap and
     * the time-setting icon are not changed by this call.
     */
    public void showDetails(boolean isShowed)
    {
        int visiblity = View.VISIBLE;
        if (!isShowed)
        {
            visiblity = View.INVISIBLE;
        }
        mMondayView.setVisibility(visiblity);
        mTuesdayView.setVisibility(visiblity);
        mWednesdayView.setVisibility(visiblity);
        mForthdayView.setVisibility(visiblity);
        mFridayView.setVisibility(visiblity);
        mSaturdayView.setVisibility(visiblity);
        mSundayView.setVisibility(visiblity);
        mMusicalNoteImageView.setVisibility(visiblity);
        mSongTextView.setVisibility(visiblity);
        mAmPmTextView.setVisibility(visiblity);
        mSmallClockImageView.setVisibility(visiblity);
    }
    
    public void showMainClockCircle(boolean isShowed)
    {
        int visiblity = View.VISIBLE;
        if (!isShowed)
        {
            visiblity = View.INVISIBLE;
        }
        mClockImageView.setVisibility(visiblity);
    }
    
    /**
     * Checks the background clock bitmap, not the MainClockCircleView; isCircleVisiable checks
     * that view.
     */
    public boolean isMainClockCircleVisiable()
    {
        return (mClockImageView.getVisibility()==View.VISIBLE);
    }
    
    public void showCircle(boolean isShowed)
    {
        int visiblity = View.VISIBLE;
        if (!isShowed)
        {
            visiblity = View.INVISIBLE;
        }
        mMainClockCircleView.setVisibility(visiblity);
    }
    
    public void showTime(boolean isShowed)
    {
        int visiblity = View.VISIBLE;
        if (!isShowed)
        {
            visiblity = View.INVISIBLE;
        }
        mTimeAnimationLayout.setVisibility(visiblity);
    }
    
    /**
     * hour is read on a 24-hour scale: 12 to 23 show PM and 0 to 11 show AM, so 12 gives PM and 0
     * gives AM.
     */
    public void setTimeText(int hour, int minute)
    {
        mTimeAnimationLayout.setTimeText(hour, minute);
        if (hour >= 12)
        {
            mAmPmTextView.setText(Utils.getResourceString(R.string.pm));
        }
        else
        {
            mAmPmTextView.setText(Utils.getResourceString(R.string.am));
        }
    }
    
    public String getTimeText()
    {
        return mTimeAnimationLayout.getTimeText();
    }
    
    /**
     * The layout is reset with the new range before start, so each run begins from startMinute and
     * not from where the last run stopped.
     */
    public void startTimeAinimation(int startMinute,  int stopMinute, int durationMills)
    {
        mTimeAnimationLayout.resetValue(startMinute, stopMinute, durationMills);
        mTimeAnimationLayout.start();
    }
    
    public boolean isCircleVisiable()
    {
        return (mMainClockCircleView.getVisibility()==View.VISIBLE);
    }
    
    /**
     * Passes a click on the time text from TimeAnimationLayout on to the host.
     */
    @Override
    public void onTimeAnimationLayoutTextClick()
    {
        if (mListener != null)
        {
            mListener.onTimeAnimationLayoutTextClick();
        }
    }

    @Override
    public void onTimeAnimationLayoutFlipped(boolean isUp)
    {
        if (mListener != null)
        {
            mListener.onTimeAnimationLayoutFlipped(isUp);
        }
    }

    /**
     * Digits are added in day order, so any string returned is ascending. For example, Monday and
     * Saturday give "16", and no selection gives an empty string.
     */
    public String getSelectedDays()
    {
        String selectedDays = "";
        if (mMondayView.isSelected())
        {
            selectedDays += "1";
        }
        if (mTuesdayView.isSelected())
        {
            selectedDays += "2";
        }
        if (mWednesdayView.isSelected())
        {
            selectedDays += "3";
        }
        if (mForthdayView.isSelected())
        {
            selectedDays += "4";
        }
        if (mFridayView.isSelected())
        {
            selectedDays += "5";
        }
        if (mSaturdayView.isSelected())
        {
            selectedDays += "6";
        }
        if (mSundayView.isSelected())
        {
            selectedDays += "7";
        }
        return selectedDays;
    }

    /**
     * Each of the seven days is set, not just the ones listed, so a day missing from the string is
     * cleared. Digit order and repeats make no difference, other characters are ignored, and a
     * null string throws NullPointerException.
     */
    public void setSelectedDays(String selectedDays)
    {
        if (selectedDays.contains("1"))
        {
            mMondayView.setSelected(true);
        }
        else
        {
            mMondayView.setSelected(false);
        }
        if (selectedDays.contains("2"))
        {
            mTuesdayView.setSelected(true);
        }
        else
        {
            mTuesdayView.setSelected(false);
        }
        if (selectedDays.contains("3"))
        {
            mWednesdayView.setSelected(true);
        }
        else
        {
            mWednesdayView.setSelected(false);
        }
        if (selectedDays.contains("4"))
        {
            mForthdayView.setSelected(true);
        }
        else
        {
            mForthdayView.setSelected(false);
        }
        if (selectedDays.contains("5"))
        {
            mFridayView.setSelected(true);
        }
        else
        {
            mFridayView.setSelected(false);
        }
        if (selectedDays.contains("6"))
        {
            mSaturdayView.setSelected(true);
        }
        else
        {
            mSaturdayView.setSelected(false);
        }
        if (selectedDays.contains("7"))
        {
            mSundayView.setSelected(true);
        }
        else
        {
            mSundayView.setSelected(false);
        }
    }

    /**
     * A day outside 1 to 7 matches no branch and changes nothing.
     */
    public void selectDay(int day, boolean isSelected)
    {
        if (day==1)
        {
            mMondayView.setSelected(isSelected);
        }
        if (day==2)
        {
            mTuesdayView.setSelected(isSelected);
        }
        if (day==3)
        {
            mWednesdayView.setSelected(isSelected);
        }
        if (day==4)
        {
            mForthdayView.setSelected(isSelected);
        }
        if (day==5)
        {
            mFridayView.setSelected(isSelected);
        }
        if (day==6)
        {
            mSaturdayView.setSelected(isSelected);
        }
        if (day==7)
        {
            mSundayView.setSelected(isSelected);
        }
    }

    /**
     * Returns null for any day outside 1 to 7.
     */
    public DayOfWeekView getDayOfWeekView(int day)
    {
        return (day==1)?mMondayView:
            (day == 2)?mTuesdayView:
                (day==3)?mWednesdayView:
                    (day==4)?mForthdayView:
                        (day==5)?mFridayView:
                            (day==6)?mSaturdayView:
                                (day==7)?mSundayView:null;
    }

    public void setAlarmSongName(String alarmSongName)
    {
        mSongTextView.setText(alarmSongName);
    }

    /**
     * Forwards to the circle view; the listener passed in is handed on to MainClockCircleView
     * unchanged.
     */
    public void startCircleAnimation(boolean isHalfCircle,int lowerLimit, MainClockCircleView.MainClockCircleAnimationListener  listener)
    {
        mMainClockCircleView.startCircleAnimation(isHalfCircle, lowerLimit, listener);
    }

    /**
     * The time fades from full to 20% opacity over one second and repeats without end, each cycle
     * starting again at full. The time-setting icon is shown while it runs.
     */
    public void startBlingBlingTime()
    {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setDuration(1000);
        mTimeAnimationLayout.startAnimation(alphaAnimation);
        mTimeSettingImageView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Undoes startBlingBlingTime: the fade is removed, so the time returns to full opacity, and
     * the icon is hidden again.
     */
    public void stopBlingBlingTime()
    {
        mTimeAnimationLayout.clearAnimation();
        mTimeSettingImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the time layout is affected; the day views keep their own click handling.
     */
    public void enableTouchEvent(boolean enabled)
    {
        mTimeAnimationLayout.enableTouch(enabled);
    }
}
