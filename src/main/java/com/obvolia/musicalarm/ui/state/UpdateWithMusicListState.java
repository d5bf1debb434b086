/*
 * Drives the main screen while an existing alarm's music list is shown for editing, as one state
 * in a state machine run by UiStateContext. setMainLayout slides the list up and registers the
 * list adapter with the music player, and setAlarm fills the list from the application's shared
 * music buffer. Removals by the user are collected in mDeletedMusicList. Leaving by switcher, back
 * key or a downward clock flip hands the alarm, a copy of the buffer and that list to a new
 * UpdateState. A confirm or cancel decision instead saves or drops the edit, picks the next state
 * and clears the shared buffer.
 */
package com.obvolia.musicalarm.ui.state;

import android.view.View;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.LocalAlarmManager;
import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.MusicManager;
import com.obvolia.musicalarm.MusicPlayer;
import com.obvolia.musicalarm.OperationSoundManager;
import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.ui.UiCommand;
import com.obvolia.musicalarm.ui.layout.MainLayout;
import com.obvolia.musicalarm.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UpdateWithMusicListState extends UiOperationState {

    /**
     * Musics taken out of the alarm during this edit, gathered from both direct removals and
     * selection changes; it goes on to UpdateState, or to Utils.deleteUnusedMusics when the edit
     * is confirmed.
     */
    private List<Music> mDeletedMusicList = new ArrayList<>();

    /**
     * Keeps the caller's list object itself, so later additions here also show up in the list the
     * previous state passed in.
     */
    public void setDeletedMusicList(List<Music> deletedMusicList) {
        mDeletedMusicList = deletedMusicList;
    }

    @Override
    public void setAlarm(Alarm alarm) {
        super.setAlarm(alarm);

        // 更新视图
        List<Music> musicList = AlarmApplication.getInstance().getMusicBuffer();
        // The adapter shows the shared buffer itself rather than a copy, so edits made through the
        // list change the same buffer the other methods read.
        mMainLayout.mMusicOfAlarmListAdapter.setMusics(musicList);
        mMainLayout.mMusicOfAlarmList.setEditable(true);
        // An empty buffer leaves the clock's song name as it was; otherwise the first entry names
        // the alarm's song.
        if (musicList.size() != 0) {
            Music music = musicList.get(0);
            mMainLayout.mMainClockCircleLayout.setAlarmSongName(music.getName());
        }
    }

    @Override
    public void setMainLayout(MainLayout layout) {
        super.setMainLayout(layout);
        // The reset steps run inside the command handed to moveMusicListUp2, that is, as part of
        // the list's upward move rather than before it.
        moveMusicListUp2(new UiCommand() {
            @Override
            public void doCommand() {
                // 重置
                mMainLayout.mMusicListSwitcher.setShowUp(false);
                mMainLayout.mMusicOfAlarmList.setEmptyView(mMainLayout.mEmptyImage);
                mMainLayout.mAlarmSettingLayout.clearAnimation();
                mMainLayout.mDayOfWeekLayout.clearAnimation();
                mMainLayout.mAlarmSettingLayout.setVisibility(View.INVISIBLE);
                mMainLayout.mDayOfWeekLayout.setVisibility(View.INVISIBLE);
            }
        });
        // Observer registration is undone in onMusicOfAlarmSwitcherClicked and
        // onAddAlarmDecisionMade, the two ways out of this state.
        MusicPlayer.getInstance().addObserver(mMainLayout.mMusicOfAlarmListAdapter);
    }

    @Override
    public void onMusicOfAlarmSwitcherClicked(final UiStateContext mgr) {
        // Clearing the empty view here undoes the one set in setMainLayout.
        mMainLayout.mMusicOfAlarmList.setEmptyView(null);
        moveMusicListDown2(new UiCommand() {
            @Override
            public void doCommand() {
                // 状态切换
                UpdateState state = new UpdateState();
                // The new state becomes current before it gets its alarm and lists.
                mgr.setState(state);
                List<Music> musicList = AlarmApplication.getInstance().getMusicBuffer();
                // Copies the buffer element by element so UpdateState keeps its own list, which
                // the buffer.clear() done in onAddAlarmDecisionMade does not empty.
                List<Music> buffer = new ArrayList<>();
                for (Music music : musicList) {
                    buffer.add(music);
                }
                // updateAlarm(false) is used here, against updateAlarm(true) on the confirm path;
                // nothing is written through LocalAlarmManager on this path.
                state.setAlarm(updateAlarm(false));
                state.setDeletedMusicList(mDeletedMusicList);
                state.setMusicList(buffer);
            }
        });
        // Detaches the adapter and stops playback once the downward move has been started.
        MusicPlayer.getInstance().removeObserver(mMainLayout.mMusicOfAlarmListAdapter);
        MusicPlayer.getInstance().stop();
    }

    @Override
    public void onAddAlarmDecisionMade(final boolean isConfirmed, final UiStateContext mgr) {
        MusicPlayer.getInstance().removeObserver(mMainLayout.mMusicOfAlarmListAdapter);
        MusicPlayer.getInstance().stop();
        OperationSoundManager.getInstance().play(OperationSoundManager.NORMAL_OPERATION);

        mMainLayout.resetViewState();

        UiCommand cmd = new UiCommand() {
            @Override
            public void doCommand() {
                // On cancel the edit is dropped: the earliest stored alarm is shown, or
                // NoAlarmState with the music list hidden if there is none.
                if (!isConfirmed) {
                    Alarm nearestAlarm = Utils.getEarliestAlarm();
                    if (nearestAlarm == null) {
                        UiOperationState state = new NoAlarmState();
                        mgr.setState(state);
                        mMainLayout.mMusicListLayout.setVisibility(View.INVISIBLE);
                    } else {
                        UiOperationState state = new AlarmDisplayState();
                        mgr.setState(state);
                        state.setAlarm(nearestAlarm);
                    }
                } else {
                    // On confirm the alarm is rebuilt, stored, and only then are the collected
                    // deleted musics handed to Utils.deleteUnusedMusics, before the earliest alarm
                    // is displayed.
                    mAlarm = updateAlarm(true);
                    LocalAlarmManager.getInstance().updateAlarm(mAlarm);
                    Utils.deleteUnusedMusics(mDeletedMusicList);
                    UiOperationState state = new AlarmDisplayState();
                    mgr.setState(state);
                    state.setAlarm(Utils.getEarliestAlarm());
                }
                ((AlarmApplication)mMainLayout.mMainActivity.getApplication()).getMusicBuffer().clear();
            }
        };
        moveMusicListDown2(cmd);
    }

    @Override
    public boolean onBackPressed(UiStateContext mgr) {
        // Back acts exactly like the switcher, and returning true marks the key as handled.
        onMusicOfAlarmSwitcherClicked(mgr);
        return true;
    }

    @Override
    public void onMusicRemovedFromDataSet(Music music, UiStateContext mgr) {
        super.onMusicRemovedFromDataSet(music, mgr);
        // Recorded before the playback check, so a removed song is tracked whether or not it was
        // playing.
        mDeletedMusicList.add(music);

        // 如果正在播放，停止播放
        if (MusicPlayer.getInstance().isMusicPlaying(music)) {
            MusicPlayer.getInstance().stop();
        }
    }

    @Override
    public void onSelectedMusicChanged(UiStateContext mgr) {
        super.onSelectedMusicChanged(mgr);
        List<Music> musics = ((AlarmApplication)mMainLayout.mMainActivity.getApplication()).getMusicBuffer();
        // The alarm's stored entries are id-and-type strings; ones MusicManager cannot resolve to
        // a Music are skipped.
        List<String> origMusicIdAndTypes = mAlarm.getMusicsWithIdAndType();

        // 得到原来的列表
        List<Music> origMusics = new ArrayList<>();
        for (String idAndType : origMusicIdAndTypes) {
            Music music = MusicManager.getInstance().getMusicByIdAndType(idAndType);
            if (music != null) {
                origMusics.add(music);
            }
        }

        // 得到被移除的列表
        List<Music> removedMusics = new ArrayList<>();
        // Marks as removed each original music that no buffer entry equals; for example, originals
        // A, B, C against buffer A, C give removedMusics = [B]. The inner loop stops at the first
        // match.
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

    @Override
    public void onMainClockCircleFlipped(boolean isUp, UiStateContext mgr) {
        // Only a downward flip leaves the edit; an upward flip does nothing here.
        if (!isUp) {
            onMusicOfAlarmSwitcherClicked(mgr);
        }
    }
}
