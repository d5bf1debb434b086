/*
 * Chooses what the activity shows (a size-measuring layout, the splash, a first-run guide or the
 * main background layout) and keeps the main layout subscribed to alarm and file events while it
 * is visible. On the first run (SystemConfiguration first-time flag 1), SizeCaculatorLayout
 * reports the screen size through onGetSize, which posts message 1 to build the layouts and store
 * that size; later runs build them directly from the stored size. Splash exit posts message 2,
 * which shows the guide once or the background layout, and guide exit shows the background layout.
 * onResume subscribes and refreshes the main layout, onStop unsubscribes it, and start-up also
 * launches BootService when needed.
 */
package com.obvolia.musicalarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.obvolia.musicalarm.file.FileManager;
import com.obvolia.musicalarm.ui.SizeCaculatorLayout;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.ui.layout.BackgroundLayout;
import com.obvolia.musicalarm.ui.layout.GuideLayout;
import com.obvolia.musicalarm.ui.layout.MainLayout;
import com.obvolia.musicalarm.ui.layout.SplashLayout;
import com.obvolia.musicalarm.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

/**
 * Registers itself as the listener of the three layouts it shows, so each layout hands control
 * back through the callbacks below.
 */
public class MainActivity extends Activity implements SizeCaculatorLayout.LayoutSizeListener,
        SplashLayout.SplashLayoutListener, GuideLayout.GuideLayoutListener
{
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Screen size reported by onGetSize; stays 0 on later runs, where onCreate reads the stored
     * size instead.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Guards message 1 so the layouts are built only once, even if onGetSize reports more than
     * once.
     */
    private boolean mIsViewChanged = false;

    /**
     * Null until the layouts are built, which is why onStop, onResume and onKeyDown check for null
     * first.
     */
    private BackgroundLayout mBackgroundLayout = null;
    private MainLayout mMainLayout = null;

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper; message 1
     * means the size is known and message 2 means the splash has finished.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                if (!mIsViewChanged)
                {
                    mIsViewChanged = true;

                    UiConfiguration.init(mWidth, mHeight);

                    SplashLayout splashLayout = new SplashLayout(MainActivity.this, mWidth, mHeight, MainActivity.this);
                    setContentView(splashLayout);

                    // Built now but only shown after the splash, through message 2.
                    mBackgroundLayout = new BackgroundLayout(MainActivity.this, mWidth, mHeight, MainActivity.this);
                    mMainLayout = mBackgroundLayout.getMainLayout();
                    LocalAlarmManager.getInstance().insertObserver(mMainLayout);
                    // onResume has already run without a main layout, so the adapter is hooked up here.
                    FileManager.getInstance().insertObserver(mMainLayout.mMusicOfAlarmListAdapter);

                    // Stores the measured size so that later launches skip the measuring layout
                    // and use these values in onCreate.
                    SystemConfiguration sysCfg = SystemConfiguration.getInstance();
                    sysCfg.updateScreenWidth(mWidth);
                    sysCfg.updateScreenHeight(mHeight);
                }
            }
            else if (msg.what == 2)
            {
                SystemConfiguration sysCfg = SystemConfiguration.getInstance();
                if (sysCfg.getFirstTime() == 1)
                {
                    // The flag is cleared only after the splash, so the guide appears on the first
                    // launch only.
                    sysCfg.updateFirstTime(0);

                    GuideLayout layout = new GuideLayout(MainActivity.this, mWidth, mHeight, MainActivity.this);
                    setContentView(layout);
                }
                else
                {
                    setContentView(mBackgroundLayout);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Some initialization should be put here.
        OperationSoundManager.getInstance();

        // Enable auto update and so on
        UmengUpdateAgent.update(this);
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();

        // Start BootService
        boolean isRunning = Utils.isServiceRunning(BootService.class.getName());
        Log.d(TAG, "BootService isRunning = " + isRunning);
        // BootService is started only when it is not already running.
        if (!isRunning)
        {
            Intent service = new Intent(this, BootService.class);
            startService(service);
        }

        // Start layout
        SystemConfiguration sysCfg = SystemConfiguration.getInstance();
        // A flag of 1 means no screen size has been stored yet, so a measuring layout is shown and
        // its onGetSize callback continues start-up through message 1.
        if (sysCfg.getFirstTime() == 1)
        {
            SizeCaculatorLayout sizeCalculatorLayout = new SizeCaculatorLayout(this, this);
            setContentView(sizeCalculatorLayout);
        }
        else
        {
            // The second time
            int width = sysCfg.getScreenWidth();
            int height = sysCfg.getScreenHeight();
            mBackgroundLayout = new BackgroundLayout(this, width, height, this);
            mMainLayout = mBackgroundLayout.getMainLayout();
            LocalAlarmManager.getInstance().insertObserver(mMainLayout);

            SplashLayout splashLayout = new SplashLayout(this, width, height, this);
            setContentView(splashLayout);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(TAG, "onPause");
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d(TAG, "onStop");
        // Unsubscribes the main layout and its adapter while the activity is stopped; onResume
        // subscribes them again.
        if (mMainLayout != null)
        {
            LocalAlarmManager.getInstance().removeObserver(mMainLayout);
            FileManager.getInstance().removeObserver(mMainLayout.mMusicOfAlarmListAdapter);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume");

        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);

        // On a first run this is skipped until message 1 has built the main layout.
        if (mMainLayout != null)
        {
            LocalAlarmManager.getInstance().insertObserver(mMainLayout);
            List<Alarm> alarmList = LocalAlarmManager.getInstance().getAlarms();
            // Re-applies every alarm's status, since the layout was not subscribed while the
            // activity was stopped.
            for (Alarm alarm : alarmList)
            {
                mMainLayout.updateAlarmStatus(alarm);
            }

            mMainLayout.updateCurrentAlarm();

            // Downloads are only switched on here when a network is available.
            if (Utils.isNetworkEnabled())
            {
                FileManager.getInstance().enableDownload();
            }
            FileManager.getInstance().insertObserver(mMainLayout.mMusicOfAlarmListAdapter);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // When back button is pressed
        if (keyCode == KeyEvent.KEYCODE_BACK && mBackgroundLayout != null)
        {
            if (mBackgroundLayout.mConfigurationLayout.getVisibility() == View.VISIBLE)
            {
                mBackgroundLayout.hideConfigurationLayout();
                return true;
            }
            else if (mBackgroundLayout.mNightView.getVisibility() == View.VISIBLE)
            {
                // Leave the event to the default handling
            }
            else
            {
                boolean ret = mBackgroundLayout.mMainLayout.onBackPressed();
                // A false result falls through to the default handling below.
                if (ret)
                {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("MainActivity", "onActivityResult");
        // Every returned result refreshes the selected music, whatever its request or result code.
        onSelectedMusicChanged();
    }

    /************************************************************************************
     * LayoutSizeListener
     ***********************************************************************************/
    @Override
    public void onGetSize(int width, int height)
    {
        mWidth = width;
        mHeight = height;
        // The layout switch is posted to mHandler rather than done inside this callback, so it
        // runs on a later turn of the message loop.
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    public void onSelectedMusicChanged()
    {
        // Requires the background layout; on a first run it is null until message 1 has been
        // handled.
        mBackgroundLayout.mMainLayout.onSelectedMusicChanged();
    }

    /************************************************************************************
     * SplashLayoutListener
     ***********************************************************************************/

    @Override
    public void onSplashLayoutExit()
    {
        // Message 2 decides between the guide and the main screen.
        Message msg = new Message();
        msg.what = 2;
        mHandler.sendMessage(msg);
    }

    /************************************************************************************
     * GuideLayoutListener
     ***********************************************************************************/
    @Override
    public void onGuideLayoutExit()
    {
        // The guide is only shown on a first run, after message 1 has built mBackgroundLayout.
        setContentView(mBackgroundLayout);
    }
}
