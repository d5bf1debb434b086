/*
 * Drives a full-screen voice-recording screen. A touch inside a circle-shaped hot zone starts,
 * pauses or resumes recording through LameActivity, which reports back through the
 * RecordingStatusListener methods. Those callbacks switch the RecordingStatus field and the
 * visible controls on the UI thread. A TimeUpdateTask thread ticks once per second to show elapsed
 * time, first while recording and again while the single MediaPlayer plays a finished recording.
 * After stopping, the user can play, delete or save the file whose path the stop callback stores
 * in mRecordFilePath; saving adds a Music entry to the application's music buffer, while delete
 * and back remove the file.
 */
package com.obvolia.musicalarm.ui.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.OperationSoundManager;
import com.obvolia.musicalarm.R;
import com.obvolia.musicalarm.activity.RecordingActivity;
import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.ui.BackgroundView;
import com.obvolia.musicalarm.ui.ColorView;
import com.obvolia.musicalarm.ui.TextView;
import com.obvolia.musicalarm.ui.TimeView;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.utils.Configuration;
import com.obvolia.musicalarm.utils.Utils;
import com.samsung.sample.lame4android.LameActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

/**
 * Holds every view of the screen and is itself the listener that the LameActivity built in the
 * constructor reports recording status to.
 */
public class RecordLayout extends FrameLayout implements LameActivity.RecordingStatusListener {
    private RecordingActivity mRecordingActivity = null;
    private Context mContext = null;
    private int mWidth = 0, mHeight = 0;
    private BackgroundView mBackgroundView = null;
    private TimeView mTimeView = null;
    private TextView mBackTextView = null, mStatusTextView = null, mStopRecordView = null, mPlayRecordView = null;
    private ImageView mDeleteRecordView = null, mSaveRecordView = null, mMicrophoneView = null;
    private ColorView mColorPanelView = null;
    private Rect mClickableRect = new Rect();
    /**
     * Recorder built in the constructor with this layout as listener; its start and stop are
     * called on fresh background threads so the UI thread is not blocked.
     */
    private LameActivity mLame = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Path of the last finished recording, empty when there is none or it has been saved or
     * deleted; mTimeText keeps the recorded length so it can be shown again after playback.
     */
    private String mRecordFilePath = "", mTimeText = "";
    /**
     * One player is reused for every playback, reset before each new data source and released only
     * in forceStop.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    
    /**
     * Moves NOT_STARTED to PREPARE_TO_START on a touch, to RECORDING when the recorder reports the
     * start, between RECORDING and PAUSING on later touches, and to STOPPED when the file is
     * reported; resetLayout and a failure return it to NOT_STARTED.
     */
    private enum RecordingStatus {
        NOT_STARTED,
        PREPARE_TO_START,
        STOPPED,
        RECORDING,
        PAUSING,
    }
    
    private RecordingStatus mRecordingStatus = RecordingStatus.NOT_STARTED; /* 录音的实时状态 */
    
    /**
     * Volatile because it is assigned on the UI thread and also in onRecordStarted outside its
     * runOnUiThread block, that is on whatever thread invokes the callback.
     */
    private volatile TimeUpdateTask mTimeUpdateTask = null;
    /**
     * Counts elapsed seconds until interrupted; interrupting makes sleep throw, and the loop then
     * exits through the catch, which is the only way the thread ends.
     */
    private class TimeUpdateTask extends Thread {
        /**
         * Volatile so a flag set from the UI thread is seen by the sleeping loop.
         */
        private volatile boolean mIsPaused = false;
        
        public void pause(boolean paused) {
            mIsPaused = paused;
        }
        
        @Override
        public void run() {
            final class TimeValue {
                public int time = 0;
            }
            // The counter lives in a local holder so the posted Runnables can increment it; it is
            // only changed on the UI thread, and each new task starts again from zero.
            final TimeValue timeValue = new TimeValue();
            try {
                while (true) {
                    sleep(1000);
                    // While paused the loop keeps sleeping but posts nothing, so the count freezes
                    // and carries on from the same value once unpaused.
                    if (!mIsPaused) {
                        mRecordingActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                StringBuilder sb = new StringBuilder();
                                ++timeValue.time;
                                // Example: at 75 seconds minute is 1 and second is 15, giving
                                // "01:15"; from 100 minutes on the minute part has three digits.
                                int minute = timeValue.time / 60;
                                int second = timeValue.time % 60;
                                if (minute < 10) {
                                    sb.append("0");
                                }
                                sb.append(minute);
                                sb.append(":");
                                if (second < 10) {
                                    sb.append("0");
                                }
                                sb.append(second);
                                mTimeView.setTimeText(sb.toString());
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // 线程被中断时结束计时
            }
        }
    }
    
    /**
     * Leaves every field unset; only the four-argument constructor builds the views and the
     * recorder.
     */
    private RecordLayout(Context context) {
        super(context);
    }
    
    public RecordLayout(Context context, int width, int height, RecordingActivity recordingActivity) {
        super(context);
        mContext = context;
        mWidth = width;
        mHeight = height;
        mRecordingActivity = recordingActivity;
        /* 初始化录音组件 */
        mLame = new LameActivity(this);
        
        /* 添加界面组件 */
        addBackgroundView();
        // Children draw in the order they are added, so the background lies beneath everything and
        // the delete and save images, added after the color panel, draw over it.
        addTimeView();
        addBackTextView();
        addStatusTextView();
        addStopRecordView();
        addColorPanelView();
        addDeleteRecordView();
        addSaveRecordView();
        addMicrophoneView();
        addPlayRecordView();
        
        /* 初始化其它外部变量 */
        mClickableRect.top = UiConfiguration.SCREEN_CENTER_Y - UiConfiguration.MAIN_CLOCK_CIRCLE_RADIUS * 3 / 2;
        // With the top set just above, the touch zone runs from 1.5 radii above the screen centre
        // to half a radius below it, and one radius either side; with radius 200 and centre (540,
        // 960) it is left 340, top 660, right 740, bottom 1060.
        mClickableRect.bottom = mClickableRect.top + UiConfiguration.MAIN_CLOCK_CIRCLE_RADIUS * 2;
        mClickableRect.left = UiConfiguration.SCREEN_CENTER_X - UiConfiguration.MAIN_CLOCK_CIRCLE_RADIUS;
        mClickableRect.right = mClickableRect.left + UiConfiguration.MAIN_CLOCK_CIRCLE_RADIUS * 2;
        // Stop, panel, delete, save and microphone appear only once recording starts or stops; the
        // play button hides itself in addPlayRecordView.
        mStopRecordView.setVisibility(View.INVISIBLE);
        mColorPanelView.setVisibility(View.INVISIBLE);
        mDeleteRecordView.setVisibility(View.INVISIBLE);
        mSaveRecordView.setVisibility(View.INVISIBLE);
        mMicrophoneView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 重置界面空间背景和状态
     * */
    private void resetLayout() {
        // Returns the screen to the pre-recording state after a save or delete. It does not touch
        // the file, so callers delete or keep it themselves, and it interrupts any timer so the
        // next recording counts from zero.
        mRecordFilePath = "";
        mStopRecordView.setVisibility(View.INVISIBLE);
        mColorPanelView.setVisibility(View.INVISIBLE);
        mDeleteRecordView.setVisibility(View.INVISIBLE);
        mSaveRecordView.setVisibility(View.INVISIBLE);
        mMicrophoneView.setVisibility(View.INVISIBLE);
        mPlayRecordView.setVisibility(View.INVISIBLE);
        mPlayRecordView.setText(Utils.getResourceString(R.string.play_record));
        mRecordingStatus = RecordingStatus.NOT_STARTED;
        mTimeView.setTimeText("00:00");
        mTimeView.setTextColor(0xffeeeeee);
        mStatusTextView.setText(Utils.getResourceString(R.string.start_recording));
        if (mTimeUpdateTask != null) {
            mTimeUpdateTask.interrupt();
        }
        mTimeUpdateTask = null;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press inside mClickableRect is consumed; Rect.contains includes the left and top
        // edges but not the right and bottom. Presses elsewhere return false, so this view gets no
        // further events of that gesture.
        boolean processed = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (mClickableRect.contains(x, y)) {
                if (mRecordingStatus == RecordingStatus.NOT_STARTED) { //尚未开始录音
                    startRecording();
                } else if (mRecordingStatus == RecordingStatus.PAUSING) { //录音已被暂停
                    resumeRecording();
                } else if (mRecordingStatus == RecordingStatus.RECORDING) { //录音已开始，点击暂停
                    pauseRecording();
                }
                // Set even when no branch matched, as in PREPARE_TO_START while the recorder is
                // starting or STOPPED after a recording, so those presses are swallowed without
                // effect.
                processed = true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        case MotionEvent.ACTION_UP:
            break;
        default:
            break;
        }
        return processed;
    }
    
    /**
     * 添加背景界面
     * */
    private void addBackgroundView() {
        // The alpha circles drawn on this background are started and stopped by the record
        // callbacks.
        mBackgroundView = new BackgroundView(mContext, mWidth, mHeight);
        mBackgroundView.enableDrawCircle(true);
        addView(mBackgroundView);
    }
    
    /**
     * 添加录音时长界面
     * */
    private void addTimeView() {
        // Centred box five elevenths of the layout width; at a width of 1080 it is 490 px wide
        // with a left margin of 295.
        int width = mWidth * 5 / 11;
        int height = UiConfiguration.RECORD_TIME_TEXTVIEW_HEIGHT;
        mTimeView = new com.obvolia.musicalarm.ui.TimeView(mContext, width, height);
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = (mWidth - width) / 2;
        params.topMargin = UiConfiguration.RECORD_TIME_TEXTVIEW_TOPMARGIN;
        addView(mTimeView, params);
    }
    
    /**
     * 添加返回界面
     * */
    private void addBackTextView() {
        // Sized from the screen width, not the layout width: at 1080 px the button is 162 by 81
        // and sits 86 px from the left.
        int width = (int) ((float) UiConfiguration.SCREEN_WIDTH * 0.15);
        int height = width / 2;
        int left = (int) ((float) UiConfiguration.SCREEN_WIDTH * 0.08);
        int top = (int) ((float) UiConfiguration.SCREEN_HEIGHT * 0.04635);
        mBackTextView = new TextView(mContext, width, height);
        mBackTextView.setText(Utils.getResourceString(R.string.back));
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        addView(mBackTextView, params);
        mBackTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the timer and any playback, deletes an unsaved recording, then cancels the
                // activity. After a save, resetLayout has already cleared the path, so a saved
                // file is kept.
                if (mTimeUpdateTask != null) {
                    mTimeUpdateTask.interrupt();
                }
                mTimeUpdateTask = null;
                
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                if (!mRecordFilePath.equals("")) {
                    File file = new File(mRecordFilePath);
                    file.delete();
                    mRecordFilePath = "";
                }
                mRecordingActivity.setResult(Activity.RESULT_CANCELED);
                mRecordingActivity.finish();
            }
        });
    }
    
    /**
     * 添加播放录音
     * */
    private void addPlayRecordView() {
        // Centred over the layout width, with its top at 68.54% of the screen height.
        int width = (int) ((float) UiConfiguration.SCREEN_WIDTH * 0.15);
        int height = width / 2;
        int left = (mWidth - width) / 2;
        int top = (int) ((float) UiConfiguration.SCREEN_HEIGHT * 0.6854);
        mPlayRecordView = new TextView(mContext, width, height);
        mPlayRecordView.setText(Utils.getResourceString(R.string.play_record));
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        addView(mPlayRecordView, params);
        mPlayRecordView.setVisibility(View.INVISIBLE);
        mPlayRecordView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button's own label picks the action, so every path that ends playback must
                // put the play label back, and a successful start must switch it to the stop
                // label.
                String text = mPlayRecordView.getText();
                if (text.equals(Utils.getResourceString(R.string.play_record))) { //开始播放录音
                    Music music = new Music();
                    music.setPath(mRecordFilePath);
                    music.setType(Music.TYPE_RECORD);
                    try {
                        // Reset returns the reused player to its idle state so a new data source
                        // can be set; prepare loads synchronously, so start follows only once the
                        // file is ready.
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(mRecordFilePath);
                        mMediaPlayer.prepare();
                        // Registered before start. When playback ends on its own, it restores the
                        // label, shows the recorded length again and ends the playback timer.
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mPlayRecordView.setText(Utils.getResourceString(R.string.play_record));
                                mTimeView.setTimeText(mTimeText);
                                if (mTimeUpdateTask != null) {
                                    mTimeUpdateTask.interrupt();
                                }
                                mTimeUpdateTask = null;
                            }
                        });
                        mMediaPlayer.start();
                        mPlayRecordView.setText(Utils.getResourceString(R.string.stop_playing_record));
                        mTimeView.setTimeText("00:00");
                        // A playback timer restarts from 00:00 to show the position; any earlier
                        // timer is interrupted first so only one ticks.
                        if (mTimeUpdateTask != null) {
                            mTimeUpdateTask.interrupt();
                        }
                        mTimeUpdateTask = new TimeUpdateTask();
                        mTimeUpdateTask.start();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else { //停止播放录音
                    // Stop followed by reset leaves the player idle and ready for the next play.
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    mPlayRecordView.setText(Utils.getResourceString(R.string.play_record));
                    mTimeView.setTimeText(mTimeText);
                    if (mTimeUpdateTask != null) {
                        mTimeUpdateTask.interrupt();
                    }
                    mTimeUpdateTask = null;
                }
            }
        });
    }
    
    /**
     * 添加录音状态界面
     * */
    private void addStatusTextView() {
        // At a layout width of 1080 it is 405 by 101 with a left margin of 337, with its top at
        // 38.28% of the screen height.
        int width = mWidth * 3 / 8;
        int height = width / 4;
        mStatusTextView = new TextView(mContext, width, height);
        mStatusTextView.setText(Utils.getResourceString(R.string.start_recording));
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = (mWidth - width) / 2;
        params.topMargin = (int) ((float) UiConfiguration.SCREEN_HEIGHT * 0.3828);
        addView(mStatusTextView, params);
    }
    
    /**
     * 添加停止录音
     * */
    private void addStopRecordView() {
        int width = (int) ((float) UiConfiguration.SCREEN_WIDTH * 0.15);
        int height = width / 2;
        mStopRecordView = new TextView(mContext, width, height);
        mStopRecordView.setText(Utils.getResourceString(R.string.stop_recording));
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = (mWidth - width) / 2;
        // Its top edge lies one radius below the screen centre, half a radius below the bottom of
        // the touch zone.
        params.topMargin = UiConfiguration.SCREEN_CENTER_Y + UiConfiguration.MAIN_CLOCK_CIRCLE_RADIUS;
        addView(mStopRecordView, params);
        mStopRecordView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopRecording();
            }
        });
    }
    
    /**
     * 添加调色板界面
     * */
    private void addColorPanelView() {
        // Full-width strip along the bottom, 10.52% of the screen height tall; the delete and save
        // images, of the same height, cover it.
        int width = mWidth;
        int height = (int) ((float) UiConfiguration.SCREEN_HEIGHT * 0.1052);
        int color = 0xff4a4d9e;
        mColorPanelView = new ColorView(mContext, width, height, color);
        LayoutParams params = new LayoutParams(width, height);
        params.topMargin = UiConfiguration.SCREEN_HEIGHT - height;
        addView(mColorPanelView, params);
    }
    
    /**
     * 添加删除录音
     * */
    private void addDeleteRecordView() {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.record_delete);
        // Covers about the left half of the bottom strip; the save image covers the right half.
        int width = (int) ((float) UiConfiguration.SCREEN_WIDTH * 0.502);
        int height = (int) ((float) UiConfiguration.SCREEN_HEIGHT * 0.1052);
        mDeleteRecordView = new ImageView(mContext);
        mDeleteRecordView.setScaleType(ImageView.ScaleType.FIT_XY);
        mDeleteRecordView.setImageBitmap(bitmap);
        LayoutParams params = new LayoutParams(width, height);
        params.topMargin = UiConfiguration.SCREEN_HEIGHT - height;
        addView(mDeleteRecordView, params);
        mDeleteRecordView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty path means nothing is recorded or it was already saved, so the tap is
                // ignored; playback is stopped before the file is deleted.
                if (!mRecordFilePath.equals("")) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                    File file = new File(mRecordFilePath);
                    file.delete();
                    mRecordFilePath = "";
                    Toast.makeText(mContext, Utils.getResourceString(R.string.record_has_been_deleted), Toast.LENGTH_LONG).show();
                    resetLayout();
                    MobclickAgent.onEvent(AlarmApplication.getInstance(), "recorddel");
					OperationSoundManager.getInstance().play(OperationSoundManager.DELETION);
                }
            }
        });
    }
    
    /**
     * 添加保存录音
     * */
    private void addSaveRecordView() {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.record_save);
        int width = (int) ((float) UiConfiguration.SCREEN_WIDTH * 0.4981);
        int height = (int) ((float) UiConfiguration.SCREEN_HEIGHT * 0.1052);
        mSaveRecordView = new ImageView(mContext);
        mSaveRecordView.setScaleType(ImageView.ScaleType.FIT_XY);
        mSaveRecordView.setImageBitmap(bitmap);
        LayoutParams params = new LayoutParams(width, height);
        // Right-aligned: its left margin is the layout width minus its own width.
        params.leftMargin  = mWidth - width;
        params.topMargin = UiConfiguration.SCREEN_HEIGHT - height;
        addView(mSaveRecordView, params);
        mSaveRecordView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the timer and playback and keeps the file, registering it as a record in
                // the application's music buffer.
                if (!mRecordFilePath.equals("")) {
                    if (mTimeUpdateTask != null) {
                        mTimeUpdateTask.interrupt();
                    }
                    mTimeUpdateTask = null;
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                    // The name is the path with the music root directory and ".mp3" removed.
                    String musicName = mRecordFilePath.replace(Configuration.getMusicRootDir(), "").replace(".mp3", "");
                    // The id is read from whatever follows the first ten characters, "Record" plus
                    // four more; a remainder of "17" gives id 17, and any remainder that is not an
                    // integer makes parseInt throw.
                    int musicId = Integer.parseInt(musicName.substring("Record".length() + 4)); //根据当前文件名得到Id
                    Music music = new Music();
                    music.setId(musicId);
                    music.setPath(mRecordFilePath);
                    music.setType(Music.TYPE_RECORD);
                    music.setName(musicName);
                    music.setSinger(Utils.getResourceString(R.string.record));
                    ((AlarmApplication)mRecordingActivity.getApplication()).getMusicBuffer().add(music);
                    Toast.makeText(mContext, Utils.getResourceString(R.string.record_has_been_saved), Toast.LENGTH_LONG).show();
                    resetLayout();
                    MobclickAgent.onEvent(AlarmApplication.getInstance(), "recordring");
					OperationSoundManager.getInstance().play(OperationSoundManager.NORMAL_OPERATION);
                }
            }
        });
    }
    
    /**
     * 添加录音动画界面
     * */
    private void addMicrophoneView() {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.microphone);
        // Sized from the layout dimensions, unlike most controls here, which use the screen size.
        int width = (int) ((float) mWidth * 0.14074);
        int height = (int) ((float) mHeight * 0.1193);
        mMicrophoneView = new ImageView(mContext);
        mMicrophoneView.setScaleType(ImageView.ScaleType.FIT_XY);
        mMicrophoneView.setImageBitmap(bitmap);
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = (mWidth - width) / 2;
        // Its bottom edge lands 10 px below the bottom of the touch zone, which is the screen
        // centre plus half a radius.
        params.topMargin = UiConfiguration.SCREEN_CENTER_Y + UiConfiguration.MAIN_CLOCK_CIRCLE_RADIUS / 2 - height + 10;
        addView(mMicrophoneView, params);
    }
    
    /**
     * Only marks PREPARE_TO_START; RECORDING is set once onRecordStarted arrives, so taps in
     * between are ignored.
     */
    private void startRecording() {
    	OperationSoundManager.getInstance().play(OperationSoundManager.NORMAL_OPERATION);
        mRecordingStatus = RecordingStatus.PREPARE_TO_START;
        new Thread() {
            public void run() {
                mLame.start();
            }
        }.start();
    }
    
    private void stopRecording() {
        // Acts only after onRecordStarted has created a timer. A non-null dialog means a stop is
        // already under way, so a second tap starts no second stop thread.
        if (mTimeUpdateTask != null) {
            if (mTimeUpdateTask != null) {
                mTimeUpdateTask.interrupt();
            }
            mTimeUpdateTask = null;
            // Kept so the recorded length can be shown again whenever playback ends.
            mTimeText = mTimeView.getTimeText();
            if (mProgressDialog == null) {
                // Indeterminate and not cancelable; it stays up until onRecordStopped,
                // onRecordFailed or onRecordCanceled dismisses it.
                mProgressDialog = ProgressDialog.show(mContext, Utils.getResourceString(R.string.saving), 
                	Utils.getResourceString(R.string.saving_and_wait), true, false);
                new Thread() {
                    public void run() {
                        mLame.stop(true); //true表示保存到文件中
                    }
                }.start();
            }
        }
    }
    
    private void pauseRecording() {
        // The timer freezes at once; onRecordPaused sets the same flag again when it updates the
        // label and state.
        mLame.pause();
        if (mTimeUpdateTask != null) {
            mTimeUpdateTask.pause(true);
        }
    }
    
    private void resumeRecording() {
        // The timer resumes at once; onRecordResumed later sets the state and label back to
        // recording.
        mLame.resume();
        if (mTimeUpdateTask != null) {
            mTimeUpdateTask.pause(false);
        }
    }
    
    /**
     * 强制停止录音
     */
    public void forceStop() {
        // Releasing the player means no playback can happen afterwards; stop(false), unlike
        // stopRecording's true, ends recording without saving it to a file.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        mMediaPlayer.release();
        if (mLame != null) {
            mLame.stop(false);
        }
        if (mTimeUpdateTask != null) {
            mTimeUpdateTask.interrupt();
            mTimeUpdateTask = null;
        }
    }
    
    /* 录音状态变化时的回调 */
    
    public void onRecordStarted() {
        // On the UI thread the back button hides while recording, the microphone slides into
        // place, the circles start, and an analytics event begins that onRecordStopped ends.
        mRecordingActivity.runOnUiThread(new Runnable() {
            public void run() {
                mRecordingStatus = RecordingStatus.RECORDING;
                mStopRecordView.setVisibility(View.VISIBLE);
                mStatusTextView.setText(Utils.getResourceString(R.string.pause_recording));
                mBackTextView.setVisibility(View.INVISIBLE);
                // The offset equals the layout height plus 10 minus the microphone's top margin,
                // so the image starts 10 px below the layout's bottom edge and rises into place
                // over 500 ms.
                int fromY = mHeight - (UiConfiguration.SCREEN_CENTER_Y + UiConfiguration.MAIN_CLOCK_CIRCLE_RADIUS / 2 - mMicrophoneView.getHeight());
                Animation translateAnimation = new TranslateAnimation(0, 0, fromY, 0.0f);
                translateAnimation.setDuration(500);
                mMicrophoneView.startAnimation(translateAnimation);
                mMicrophoneView.setVisibility(View.VISIBLE);
                mBackgroundView.startDrawAlphaCircles();
                
                MobclickAgent.onEventBegin(AlarmApplication.getInstance(), "record");
            }
        });
        // The timer starts here, on the thread that reported the start, rather than inside the UI
        // runnable.
        mTimeUpdateTask = new TimeUpdateTask();
        mTimeUpdateTask .start();
    }
    
    public void onRecordStopped(String path) {
        mRecordingActivity.runOnUiThread(new Runnable() {
            public void run() {
            	// Shows back and play again and hides stop; the panel, delete and save views then
            	// slide up from one panel height below, sharing a single 300 ms animation.
            	mRecordingStatus = RecordingStatus.STOPPED;
                mStatusTextView.setText(Utils.getResourceString(R.string.recording_done));
                mStopRecordView.setVisibility(View.INVISIBLE);
                mBackgroundView.stopDrawAlphaCircles();
                mBackTextView.setVisibility(View.VISIBLE);
                mPlayRecordView.setVisibility(View.VISIBLE);
                int fromY = mColorPanelView.getHeight();
                Animation translateAnimation = new TranslateAnimation(0, 0, fromY, 0);
                translateAnimation.setDuration(300);
                mColorPanelView.startAnimation(translateAnimation);
                mColorPanelView.setVisibility(View.VISIBLE);
                mDeleteRecordView.startAnimation(translateAnimation);
                mDeleteRecordView.setVisibility(View.VISIBLE);
                mSaveRecordView.startAnimation(translateAnimation);
                mSaveRecordView.setVisibility(View.VISIBLE);
                
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                
                MobclickAgent.onEventEnd(AlarmApplication.getInstance(), "record");
            }
        });
        // Stored for the play, delete, save and back handlers, which treat an empty path as
        // nothing to act on.
        mRecordFilePath = path;
    }
    
    public void onRecordPaused() {
        mRecordingActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Freezes the timer and stops the circles; the next touch in the zone will resume.
                mRecordingStatus = RecordingStatus.PAUSING;
                mStatusTextView.setText(Utils.getResourceString(R.string.resume_recording));
                if (mTimeUpdateTask != null) {
                    mTimeUpdateTask.pause(true);
                }
                mBackgroundView.stopDrawAlphaCircles();
            }
        });
    }
    
    public void onRecordResumed() {
        mRecordingActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Unfreezes the timer and restarts the circles; the next touch in the zone will
                // pause again.
                mRecordingStatus = RecordingStatus.RECORDING;
                mStatusTextView.setText(Utils.getResourceString(R.string.pause_recording));
                if (mTimeUpdateTask != null) {
                    mTimeUpdateTask.pause(false);
                }
                mBackgroundView.startDrawAlphaCircles();
            }
        });
    }
    
    public void onRecordFailed() {
        mRecordingActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Puts the screen back to NOT_STARTED, closing the saving dialog and ending the
                // timer; mRecordFilePath is left as it was.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                if (mTimeUpdateTask != null) {
                    mTimeUpdateTask.interrupt();
                    mTimeUpdateTask = null;
                }
                mBackgroundView.stopDrawAlphaCircles();
                mStopRecordView.setVisibility(View.INVISIBLE);
                mBackTextView.setVisibility(View.VISIBLE);
                mRecordingStatus = RecordingStatus.NOT_STARTED;
                mStatusTextView.setText(Utils.getResourceString(R.string.start_recording));
                mTimeView.setTimeText("00:00");
                Toast.makeText(mContext, Utils.getResourceString(R.string.recording_failed), Toast.LENGTH_LONG).show();
            }
        });
    }
    
    public void onRecordCanceled() {
        mRecordingActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Only closes the dialog and stops the circles; the status field and the other
                // views keep their current state.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                mBackgroundView.stopDrawAlphaCircles();
                Toast.makeText(mContext, Utils.getResourceString(R.string.recording_canceled), Toast.LENGTH_LONG).show();
            }
        });
    }
}
