/*
 * Owns the current UI state and forwards every UI event to it, passing itself so a handler can
 * install the next state through setState. The constructor picks the first state from the stored
 * alarms: NoAlarmState when there are none or no earliest alarm can be found, otherwise
 * AlarmDisplayState showing the earliest alarm. setState gives each new state the shared
 * MainLayout before any handler or setAlarm call reaches it.
 */
package com.obvolia.musicalarm.ui.state;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.LocalAlarmManager;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.ui.layout.MainLayout;
import com.obvolia.musicalarm.utils.Utils;

import java.util.List;

/**
 * UI状态管理类. 
 */
public class UiStateContext {
    /**
     * The one layout shared by every state this context installs.
     */
    private MainLayout mMainLayout = null;
    /**
     * Set in the constructor, so every forwarding method below can call it without a null check.
     */
    private UiOperationState mState = null;
    
    public UiStateContext(MainLayout mainLayout) {
        mMainLayout = mainLayout;
        // 程序启动时，根据本地保存的闹钟数量，判断是否进入有闹钟状态.
        List<Alarm> alarmList = LocalAlarmManager.getInstance().getAlarms();
        Alarm alarm = Utils.getEarliestAlarm();
        // Either condition leads to NoAlarmState; an alarm is shown only when the list is
        // non-empty and an earliest alarm exists.
        if (alarmList.size() == 0 || alarm == null) {
            setState(new NoAlarmState());
        } else {
            setState(new AlarmDisplayState(false));
            // Called after setState, so the state already holds the layout that setAlarm draws on.
            mState.setAlarm(alarm);
        }
    }
    
    /**
     * Does not pass an alarm; callers that need one call setAlarm on the new state afterwards.
     */
    public void setState(UiOperationState state) {
        mState = state;
        mState.setMainLayout(mMainLayout);
    }
    
    /**
     * Forwards to onUpdateCurrentAlarm, which the base class leaves empty.
     */
    public void updateCurrentAlarm() {
        mState.onUpdateCurrentAlarm(this);
    }
    
    // 如果返回值为true, 则不执行系统的onBackPressed事件.
    public boolean onBackPressed() {
        // true means the current state handled the back key.
        return mState.onBackPressed(this);
    }
    
    public void onMainTimeTextClicked() {
        mState.onMainTimeTextClicked(this);
    }
    
    public void onDeleteAlarmClicked(Alarm alarm) {
        mState.onDeleteAlarmClicked(alarm, this);
    }
    
    public void onAlarmStatusScrolled(Alarm alarm) {
    	mState.onAlarmStatusScrolled(alarm, this);
    }
    
    // 处理主时钟翻转事件.
    public void onMainClockCircleFlipped(boolean isUp) {
        mState.onMainClockCircleFlipped(isUp, this);
    }
    
    public void onMainClockCircleTouched() {
        mState.onMainClockCircleTouched(this);
    }
    
    // 处理星期被点击事件.
    public void onSelectedDayClicked(int day) {
    	mState.onSelectedDayClicked(day, this);
    }    

    public void onDaySelected(int day) {
        mState.onDaySelected(day, this);
    }
    
    // 处理添加闹钟按钮被点击事件.
    public void onAddAlarmClicked() {
        mState.onAddAlarmClicked(this);
    }
    
    public void onTimeSelected(boolean isSelected, int hour, int minute) {
        mState.onTimeSelected(isSelected, hour, minute, this);
    }
    
    // 关闭选择时间引导后的事件.
    public void onSelectTimeGuideClosed() {
        mState.onSelectTimeGuideClosed(this);
    }
    
    public void onUpdateTime(int hour, int minute) {
    	mState.onUpdateTime(hour, minute, this);
    }

    public void onAddAlarmDecisionMade(boolean isConfirmed) {
        mState.onAddAlarmDecisionMade(isConfirmed, this);
    }

    // 处理闹钟状态点击事件.
    public void onAlarmStatusClicked(Alarm alarm) {
        // The state's handler runs first; if it called setState, setAlarm then goes to the new
        // state, since mState is read again.
        mState.onAlarmStatusClicked(alarm, this);
        mState.setAlarm(alarm);
    }

    // 处理闹钟音乐列表切换按钮点击事件.
    public void onMusicOfAlarmSwitcherClicked() {
        mState.onMusicOfAlarmSwitcherClicked(this);
    }
    
    public void onMainLayoutHMoveEvent(int downX, int curX) {
        mState.onMainLayoutHMoveEvent(downX, curX, this);
    }
    
    public void onMainLayoutHMoveUpEvent(int curX) {
        mState.onMainLayoutHMoveUpEvent(curX, this);
    }

    public void onMainLayoutVMoveEvent(int downY, int curY) {
        mState.onMainLayoutVMoveEvent(downY, curY, this);
    }
    
    public void onMainLayoutVMoveUpEvent(int curY) {
        mState.onMainLayoutVMoveUpEvent(curY, this);
    }
    
    public void onMainLayoutClicked() {
        mState.onMainLayoutClicked(this);
    }
    
    public void onSelectedMusicChanged() {
        mState.onSelectedMusicChanged(this);
    }
    
    public void onMusicRemovedFromDataSet(Music music) {
        mState.onMusicRemovedFromDataSet(music, this);
    }

    public void onSelectDaysClicked() {
        mState.onSelectDaysClicked(this);
    }
    
    public void onTimeSelectorTouchEvent() {
        mState.onTimeSelectorTouchEvent(this);
    }
    
    public void onAlarmAdded(Alarm alarm) {
        mState.onAlarmAdded(alarm, this);
    }
    
    public void onAlarmDeleted(Alarm alarm) {
        mState.onAlarmDeleted(alarm, this);
    }
}
