/*
 * Base UI state whose handlers mostly do nothing, plus the behaviour that all states share:
 * showing an alarm on the main clock, adding and removing alarm rows, deleting an alarm together
 * with music no other alarm uses, and toggling an alarm on or off. It also sets the song label
 * from the shared music buffer, builds an alarm from the clock's time and days, and slides the
 * clock and music list. UiStateContext calls these handlers and passes itself as mgr, so a handler
 * can switch to another state. setMainLayout must run before setAlarm or any handler that touches
 * views; UiStateContext.setState does this for each new state.
 */
package com.obvolia.musicalarm.ui.state;

import android.view.animation.Animation;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.LocalAlarmManager;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.MusicManager;
import com.obvolia.musicalarm.OperationSoundManager;
import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.ui.AnimationFactory;
import com.obvolia.musicalarm.ui.UiCommand;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.ui.layout.MainLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * UI状态基类. 实现该类的不同状态.
 */
public class UiOperationState {
    
    /**
     * Set by setMainLayout; every handler that touches views reads it without a null check.
     */
    protected MainLayout mMainLayout;
    /**
     * The alarm being shown or edited; updateAlarm creates a new Alarm here if it is still null.
     */
    protected Alarm mAlarm;
    protected boolean mMoveEventEnabled = true;
    
    public void setMainLayout(MainLayout mainLayout) {
        mMainLayout = mainLayout;
    }
    
    /**
     * alarm must be non-null and mMainLayout already set, since both are dereferenced right away;
     * the time goes to the clock text and to both gradient backgrounds.
     */
    public void setAlarm(Alarm alarm) {
        mAlarm = alarm;
        
        // 显示时钟
        mMainLayout.mMainClockCircleLayout.showCircle(true);
        
        // 将现有的闹钟对应的时间和星期设置在主时钟上:
        mMainLayout.mMainClockCircleLayout.setTimeText(alarm.getHour(), alarm.getMinute());
        mMainLayout.mGradientBackgroundView.updateCurrentTime(alarm.getHour(), alarm.getMinute());
        mMainLayout.mBackgroundLayout.mGradientBackgroundView.updateCurrentTime(alarm.getHour(), alarm.getMinute());
        // mAlarm was just assigned from alarm, so this reads the same object.
        String days = mAlarm.getRepeatDaysOfWeek();
        mMainLayout.mMainClockCircleLayout.setSelectedDays(days);
        
        // 设置闹钟音乐名
        List<String> musics = mAlarm.getMusicsWithIdAndType();
        // Only the first music of the alarm names the song; an empty list, or an id that
        // MusicManager no longer resolves, falls back to "默认铃音".
        if (musics.size() == 0) {
            mMainLayout.mMainClockCircleLayout.setAlarmSongName("默认铃音");    
        } else {
            String musidIdAndType = musics.get(0);
            Music music = MusicManager.getInstance().getMusicByIdAndType(musidIdAndType);
            mMainLayout.mMainClockCircleLayout.setAlarmSongName(music == null ? "默认铃音" : music.getName());
        }        
    }

    // 如果返回值为true, 则不执行系统的onBackPressed事件.
    public boolean onBackPressed(UiStateContext mgr) {
        return false;
    }    
    
    /**
     * The handlers from here to onSelectTimeGuideClosed do nothing here; a state that reacts to
     * one of these events overrides it.
     */
    public void onMainTimeTextClicked(UiStateContext mgr) {
        ;
    }
    
    // 处理主时钟翻转事件, AlarmDisplayViews信号.
    public void onMainClockCircleFlipped(boolean isUp, UiStateContext mgr) {
        ;
    }

    // 处理主时钟被触碰事件.
    public void onMainClockCircleTouched(UiStateContext mgr) {
        ;
    }
    
    // 处理添加闹钟按钮被点击事件.
    public void onAddAlarmClicked(UiStateContext mgr) {
    }

    public void onTimeSelected(boolean isSelected, int hour, int minute, UiStateContext mgr) {
    }

    // 处理确认添加闹钟事件.
    public void onAddAlarmDecisionMade(boolean isConfirmed, UiStateContext mgr) {
        ;
    }
    
    // 处理闹钟状态点击事件.
    public void onAlarmStatusClicked(Alarm alarm, UiStateContext mgr) {
        ;
    }

    // 处理闹钟音乐列表切换按钮点击事件.
    public void onMusicOfAlarmSwitcherClicked(UiStateContext mgr) {
        ;
    }
    
    // 处理星期被点击事件.
    public void onSelectedDayClicked(int day, UiStateContext mgr) {
    	;
    }    
    
    public void onDaySelected(int day, UiStateContext mgr) {
        ;
    }
    
    public void onMainLayoutHMoveEvent(int downX, int curX, UiStateContext mgr) {
        ;
    }
    
    public void onMainLayoutHMoveUpEvent(int curX, UiStateContext mgr) {
        ;
    }

    public void onMainLayoutVMoveEvent(int downY, int curY, UiStateContext mgr) {
        ;
    }
    
    public void onMainLayoutVMoveUpEvent(int curY, UiStateContext mgr) {
        ;
    }
    
    // 当闹钟设置界面被开启,且用户点击其它部分的时候，切换到非闹钟设置界面状态.
    public void onMainLayoutClicked(UiStateContext mgr) {
        ;
    }
    
    // 用于在音乐选择结束后，显示选择的音乐名
    public void onUpdateCurrentAlarm(UiStateContext mgr) {
        ;
    }
    
    public void onSelectDaysClicked(UiStateContext mgr) {
        ;
    }
    
    public void onTimeSelectorTouchEvent(UiStateContext mgr) {
        ;
    }
    
    public void onSelectTimeGuideClosed(UiStateContext mgr) {
        ;
    }
    
    /**
     * The row is added and the sound played inside runOnUiThread, so the view change happens on
     * the activity's UI thread whichever thread reports the new alarm.
     */
    public void onAlarmAdded(Alarm alarm, UiStateContext mgr) {
    	 mMainLayout.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainLayout.mAlarmsDisplayView.addAlarm(alarm);
                OperationSoundManager.getInstance().play(OperationSoundManager.CREATE_ALARM);
            }
        });
    }
    
    /**
     * Same pattern as onAlarmAdded: the row is removed and the deletion sound played on the UI
     * thread.
     */
    public void onAlarmDeleted(Alarm alarm, UiStateContext mgr) {
        mMainLayout.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainLayout.mAlarmsDisplayView.deleteAlarm(alarm);
                OperationSoundManager.getInstance().play(OperationSoundManager.DELETION);
            }
        });
    }
    
    /**
     * Only the two gradient backgrounds follow the current time; the main clock text keeps the
     * alarm's time.
     */
    public void onUpdateTime(int hour, int minute, UiStateContext mgr) {
    	mMainLayout.mGradientBackgroundView.updateCurrentTime(hour, minute);
    	mMainLayout.mBackgroundLayout.mGradientBackgroundView.updateCurrentTime(hour,  minute);
    }    
    
    /**
     * The deleted alarm's music ids are read first, then the alarm is deleted, and the ids of all
     * alarms still returned are collected; each id of the deleted alarm missing from that set has
     * its music removed from MusicManager. Example: deleted alarm uses "a" and "b", another alarm
     * uses "b", so only the music for "a" is deleted.
     */
    public void onDeleteAlarmClicked(Alarm alarm, UiStateContext mgr) {
        // Read before deleteAlarm so the list is still available after the alarm is gone.
        List<String> idAndTypeListOfDeletedAlarm = alarm.getMusicsWithIdAndType();
        
        // 删除闹钟
        LocalAlarmManager.getInstance().deleteAlarm(alarm);        
        
        // 统计音乐是否被其它闹钟所用
        Set<String> idAndTypeSet = new HashSet<String>();
        List<Alarm> alarmList = LocalAlarmManager.getInstance().getAlarms();
        for (Alarm tmpAlarm : alarmList) {
            List<String> idAndTypes = tmpAlarm.getMusicsWithIdAndType();
            for (String idAndType : idAndTypes) {
                // Empty id strings are ignored here and in the loop below, so they never count as
                // a use or trigger a deletion.
                if (!idAndType.equals("")) {
                    idAndTypeSet.add(idAndType);
                }    
            }
        }        
        
        // 如果没有其它的闹钟使用到这些音乐, 则应该删除
        for (String idAndType : idAndTypeListOfDeletedAlarm) {
            if (idAndType.equals("")) {
                continue;
            }
            if (!idAndTypeSet.contains(idAndType)) {
                Music music = MusicManager.getInstance().getMusicByIdAndType(idAndType);
                // An id with no matching Music is skipped and nothing is deleted for it.
                if (music != null) {
                    MusicManager.getInstance().deleteMusic(music);
                }
            }
        }
    }    
    
    /**
     * Flips the alarm's current enabled flag through LocalAlarmManager.
     */
    public void onAlarmStatusScrolled(Alarm alarm, UiStateContext mgr) {
    	if (alarm.getEnabled()) {
    		LocalAlarmManager.getInstance().disableAlarm(alarm);
    	} else {
    		LocalAlarmManager.getInstance().enableAlarm(alarm);
    	}
    }

    /**
     * Reads the application-wide music buffer, shows the first entry's name or "默认铃音" when it is
     * empty, and hands the same list to the music list adapter.
     */
    public void onSelectedMusicChanged(UiStateContext mgr) {
        List<Music> musicList = AlarmApplication.getInstance().getMusicBuffer();
        if (musicList.size() == 0) {
            mMainLayout.mMainClockCircleLayout.setAlarmSongName("默认铃音");
        } else {
            Music music = musicList.get(0);
            mMainLayout.mMainClockCircleLayout.setAlarmSongName(music.getName());
        }
        mMainLayout.mMusicOfAlarmListAdapter.setMusics(musicList);
    }

    /**
     * Refreshes only the song label from the buffer; unlike onSelectedMusicChanged it does not
     * reset the adapter.
     */
    public void onMusicRemovedFromDataSet(Music music, UiStateContext mgr) {
        List<Music> musicList = AlarmApplication.getInstance().getMusicBuffer();
        if (musicList.size() == 0) {
            mMainLayout.mMainClockCircleLayout.setAlarmSongName("默认铃音");
        } else {
            Music tmp = musicList.get(0);
            mMainLayout.mMainClockCircleLayout.setAlarmSongName(tmp.getName());
        }
    }

    /**
     * Fills mAlarm from the UI and returns that same object; nothing is persisted here, so callers
     * save it themselves. With isSaveMusic, each buffered music is registered with MusicManager
     * and its id joined with a trailing ";", e.g. ids A and B give "A;B;". Without it, the alarm's
     * music and the buffer are left as they are.
     */
    protected Alarm updateAlarm(boolean isSaveMusic) {
        if (mAlarm == null) {
            mAlarm = new Alarm();
        }
        
        if (isSaveMusic) {
            List<Music> musics = ((AlarmApplication) mMainLayout.mMainActivity.getApplication()).
                    getMusicBuffer();
            StringBuilder sb = new StringBuilder();
            for (Music music : musics) {
                MusicManager.getInstance().addMusic(music);
                sb.append(music.getMusicIdAndType());
                sb.append(";");
            }
            // Empties the shared buffer after its ids are copied into the string, so the next
            // screen starts with no selected music.
            musics.clear();
            String musicIds = sb.toString();
            mAlarm.setMusic(musicIds);
        }
        
        // Time and repeat days are taken from what the main clock currently shows, not from
        // earlier values in mAlarm.
        String timeText = mMainLayout.mMainClockCircleLayout.getTimeText();
        mAlarm.setTime(timeText);
        // Saving always re-enables the alarm, even if it was off before.
        mAlarm.setEnabled(true);
        String days = mMainLayout.mMainClockCircleLayout.getSelectedDays();
        mAlarm.setRepeatDaysOfWeek(days);
        return mAlarm;
    }    

    /**
     * Slides the clock up by the difference between the normal and music-shown top margins over
     * 500 ms, then slides the music list up; both animations get cmd. Example: margins of 200 and
     * 50 give deltaY = -150.
     */
    protected void moveMusicListUp2(UiCommand cmd) {
        // 向上移动主时钟
        int deltaY = -(UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_NORMAL - 
                UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_WHEN_MUSIC_SHOWN);
        int mainCircleWidth = mMainLayout.mMainClockCircleLayout.getWidth();
        int mainCircleHeight = mMainLayout.mMainClockCircleLayout.getHeight();
        Animation animation = AnimationFactory.newTranslateAnimation(0,
                0, 0, deltaY, 500, 
                mainCircleWidth, mainCircleHeight,
                UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_LEFTMARGIN, 0, 
                UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_WHEN_MUSIC_SHOWN, 0, true, 
                mMainLayout.mMainClockCircleLayout, cmd);
        animation.start();
                
        moveMusicListLayoutUp(cmd);
    }
    
    /**
     * Mirror of moveMusicListUp2 with a positive deltaY; the clock animation gets null, so only
     * the music list animation carries cmd.
     */
    protected void moveMusicListDown2(UiCommand cmd) {
        int deltaY = UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_NORMAL - 
                UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_WHEN_MUSIC_SHOWN;
        int mainCircleWidth = mMainLayout.mMainClockCircleLayout.getWidth();
        int mainCircleHeight = mMainLayout.mMainClockCircleLayout.getHeight();
        Animation animation = AnimationFactory.newTranslateAnimation(0,
                0, 0, deltaY, 500, 
                mainCircleWidth, mainCircleHeight, 
                UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_LEFTMARGIN, 0, 
                UiConfiguration.MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_NORMAL, 0, true, 
                mMainLayout.mMainClockCircleLayout, null);
        animation.start();

        moveMusicListLayoutDown(cmd);
    }
    
    /**
     * The list moves up by the title height plus the list height, e.g. 60 + 400 gives -460; it
     * passes SCREEN_HEIGHT minus the whole music list layout's height.
     */
    private void moveMusicListLayoutUp(UiCommand cmd) {
        int vSpace = mMainLayout.mMusicListTitleLayout.getHeight() + 
                mMainLayout.mMusicOfAlarmList.getHeight();
        Animation animation = AnimationFactory.newTranslateAnimation(0,
                0, 0, -vSpace, 500, 
                mMainLayout.mMusicListLayout.getWidth(), mMainLayout.mMusicListLayout.getHeight(),
                0, 0, UiConfiguration.SCREEN_HEIGHT - mMainLayout.mMusicListLayout.getHeight(), 0,
                true, mMainLayout.mMusicListLayout, cmd);
        animation.start();
    }
    
    /**
     * Moves the list down by the same title-plus-list height, but passes SCREEN_HEIGHT minus only
     * the switcher's height, where the upward move uses the whole layout's height.
     */
    private void moveMusicListLayoutDown(UiCommand cmd) {
        int vSpace = mMainLayout.mMusicListTitleLayout.getHeight() + 
                mMainLayout.mMusicOfAlarmList.getHeight();
        Animation animation = AnimationFactory.newTranslateAnimation(0,
                0, 0, vSpace, 500, 
                mMainLayout.mMusicListLayout.getWidth(), mMainLayout.mMusicListLayout.getHeight(),
                0, 0, UiConfiguration.SCREEN_HEIGHT - mMainLayout.mMusicListSwitcher.getHeight(), 0,
                true, mMainLayout.mMusicListLayout, cmd);
        animation.start();
    }     
}
