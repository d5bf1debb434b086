/*
 * State for editing an existing alarm: setAlarm loads the alarm's music into the shared buffer and
 * list, and the clock blinks while the edit is open. Music the user drops from the selection is
 * gathered in mDeletedMusicList. Confirming writes the edited alarm, checks those musics for other
 * use, and shows the earliest alarm; cancelling clears the buffer and goes back to the display or
 * no-alarm state. Opening the music list passes the alarm and the same deleted-music list to
 * UpdateWithMusicListState.
 */
package com.obvolia.musicalarm.ui.state;

import android.view.View;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.LocalAlarmManager;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.MusicManager;
import com.obvolia.musicalarm.OperationSoundManager;
import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.ui.layout.MainLayout;
import com.obvolia.musicalarm.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新闹钟时的UI状态.
 */
public class UpdateState extends ModificationState {
    
    // 保存被用户清除掉的音乐.
    private List<Music> mDeletedMusicList;
    
    /**
     * Starts with an empty deleted-music list, which setDeletedMusicList may replace.
     */
    public UpdateState() {
        super();
        mDeletedMusicList = new ArrayList<Music>();
    }
    
    /**
     * Keeps the given list object itself, so two states handed the same list add to one
     * collection.
     */
    public void setDeletedMusicList(List<Music> deletedMusicList) {
        mDeletedMusicList = deletedMusicList;
    }
    
    
    // 用给定的音乐列表替换音乐缓存, 并显示第一首音乐的名字.
    public void setMusicList(List<Music> musicList) {
        // The buffer is refilled in place, so any holder of that list sees the new contents; an
        // empty musicList clears it and leaves the song label unchanged.
        List<Music> buffer = AlarmApplication.getInstance().getMusicBuffer();
        buffer.clear();
        buffer.addAll(musicList);
        
        if (musicList.size() != 0) {
            Music music = musicList.get(0);
            mMainLayout.mMainClockCircleLayout.setAlarmSongName(music.getName());
        }
    }
    
    @Override
    public void setAlarm(Alarm alarm) {
        // The base call shows the clock, time, days and first song name before the music buffer is
        // rebuilt.
        super.setAlarm(alarm);

        List<String> idAndTypeList = alarm.getMusicsWithIdAndType();
        List<Music> musicList = AlarmApplication.getInstance().getMusicBuffer();
        musicList.clear();
        // Ids that MusicManager no longer resolves are dropped, so the buffer can be shorter than
        // the alarm's id list.
        for (String idAndType : idAndTypeList) {
            Music music = MusicManager.getInstance().getMusicByIdAndType(idAndType);
            if (music != null) {
                musicList.add(music);
            }    
        }
        mMainLayout.mMusicOfAlarmListAdapter.setMusics(musicList);
        String days = mAlarm.getRepeatDaysOfWeek();
        mMainLayout.mMainClockCircleLayout.setSelectedDays(days);
        // The days go to both the main clock and the day-of-week picker, so both show the same
        // selection.
        mMainLayout.mDayOfWeekLayout.setSelectedDays(days);
    }
    
    @Override
    public void setMainLayout(MainLayout mainLayout) {
        // UiStateContext.setState calls this, so the switcher direction and blinking time are set
        // up whenever this state becomes current.
        super.setMainLayout(mainLayout);
        
        // 设置为向上展开的按钮
        mMainLayout.mMusicListSwitcher.setShowUp(true);
        
        // 时钟开始闪动, 获取焦点.
        mMainLayout.mMainClockCircleLayout.showTime(true);
        mMainLayout.mMainClockCircleLayout.startBlingBlingTime();        
    }

    @Override
    public void onAddAlarmDecisionMade(boolean isConfirmed, UiStateContext mgr) {
    	
    	// mKeyEventEnabled comes from the parent class; while it is false both confirm and cancel
    	// are ignored.
    	if (!mKeyEventEnabled) {
    		return;
    	}
    	
        // 停止闪动,
        mMainLayout.mMainClockCircleLayout.stopBlingBlingTime();
        
        OperationSoundManager.getInstance().play(OperationSoundManager.NORMAL_OPERATION);

        // 恢复初始状态
        mMainLayout.resetViewState();
        
        // 如果放弃添加的, 则直接回到AlarmDisplayView或是NoAlarmState, 根据闹钟数量而定
        if (isConfirmed == false) {
            Alarm nearestAlarm = Utils.getEarliestAlarm();
            if (nearestAlarm == null) {
                UiOperationState state = new NoAlarmState();
                mgr.setState(state);
            } else {
                // setState runs before setAlarm so the new state has its layout when it draws the
                // alarm.
                UiOperationState state = new AlarmDisplayState();
                mgr.setState(state);
                state.setAlarm(nearestAlarm);
            }
            
            // 清空音乐缓存.
            ((AlarmApplication) mMainLayout.mMainActivity.getApplication()).getMusicBuffer().clear();
            
        } else {// 确定保存的, 更新然后保存闹钟.
            // updateAlarm(true) moves the buffered music into mAlarm and empties the buffer before
            // the alarm is stored.
            mAlarm = updateAlarm(true);
            LocalAlarmManager.getInstance().updateAlarm(mAlarm);
            
            // 判断被删除的音乐是否还被其它闹钟所用, 如果是则不需要删除，否则清除音乐并删除相关文件.
            Utils.deleteUnusedMusics(mDeletedMusicList);
            
            UiOperationState state = new AlarmDisplayState();
            mgr.setState(state);
            // Shows the earliest alarm, which may differ from the one just edited.
            state.setAlarm(Utils.getEarliestAlarm());
        }
    }

    @Override
    public void onMusicOfAlarmSwitcherClicked(UiStateContext mgr) {
        mMainLayout.mMainClockCircleLayout.stopBlingBlingTime();
        
        UpdateWithMusicListState state = new UpdateWithMusicListState();
        mgr.setState(state);
        // updateAlarm(false) copies the clock's time and days into mAlarm but keeps its music and
        // the buffer, so the selection survives the switch.
        mAlarm = updateAlarm(false);
        state.setAlarm(mAlarm);
        // The same list object is handed over, so music removed in the next state is added to the
        // list this state built.
        state.setDeletedMusicList(mDeletedMusicList);

        // 必须清掉动画残余，否则隐藏不了
        mMainLayout.mAlarmSettingLayout.clearAnimation();
        mMainLayout.mDayOfWeekLayout.clearAnimation();
        mMainLayout.mAlarmSettingLayout.setVisibility(View.INVISIBLE);
        mMainLayout.mDayOfWeekLayout.setVisibility(View.INVISIBLE);
    }        
    
    @Override
    public void onSelectedMusicChanged(UiStateContext mgr) {
        // The parent call refreshes the song label and list adapter first.
        super.onSelectedMusicChanged(mgr);
        
        List<Music> musics = ((AlarmApplication) mMainLayout.mMainActivity.getApplication()).
                getMusicBuffer();
        
        // mAlarm's stored music is only replaced on save, so the comparison is always against the
        // saved selection.
        List<String> origMusicIdAndTypes = mAlarm.getMusicsWithIdAndType();
        List<Music> origMusics = new ArrayList<Music>();
        for (String idAndType : origMusicIdAndTypes) {
            Music music = MusicManager.getInstance().getMusicByIdAndType(idAndType);
            if (music != null) {
                origMusics.add(music);
            }
        }
        
        // Any saved music missing from the current buffer counts as removed; e.g. saved A and B
        // with buffer B and C adds A.
        List<Music> removedMusics = new ArrayList<Music>();
        for (Music music : origMusics) {
            boolean found = false;
            for (Music tmp : musics) {
                if (music.equals(tmp)) {
                    found = true;
                }
                if (found) {
                    break;
                }
            }
            if (!found) {
                removedMusics.add(music);
            }
        }
        mDeletedMusicList.addAll(removedMusics);
    }    
}
