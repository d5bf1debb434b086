/*
 * Shows a splash background and, after a delay of about three seconds on a background thread,
 * tells a listener that the splash is finished.
 */
package com.obvolia.musicalarm.ui.layout;

import android.content.Context;
import android.widget.FrameLayout;

import com.obvolia.musicalarm.R;

public class SplashLayout extends FrameLayout
{
    private SplashLayoutListener mSplashLayoutListener = null;
    
    public SplashLayout(Context context)
    {
        super(context);
    }

    /**
     * width and height are not read here. Building the view starts the countdown at once.
     */
    public SplashLayout(Context context, int width, int height, SplashLayoutListener listener)
    {
        super(context);
        
        mSplashLayoutListener = listener;
        setBackgroundResource(R.drawable.splash_screen);
        new CountDownTask().start();
    }
    
    public class CountDownTask extends Thread
    {
        @Override
        public void run()
        {
            try
            {
                // done runs after this sleep on the worker thread, so a listener that changes
                // views has to post that work to the UI thread.
                sleep(3000);
                done();
            }
            catch (Exception e)
            {
                // If sleep is interrupted or fails, the listener is still told the splash is done,
                // just earlier.
                done();
            }
        }
        
        private void done()
        {
            if (mSplashLayoutListener != null)
            {
                mSplashLayoutListener.onSplashLayoutExit();
            }
        }
    }
    
    public interface SplashLayoutListener
    {
        public void onSplashLayoutExit();
    }
}
