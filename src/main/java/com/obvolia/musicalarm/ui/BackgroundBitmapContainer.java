/*
 * Keeps one lazily created instance that decodes twelve background bitmaps, six AM and six PM,
 * from the application's resources. All decoding happens in the private constructor, so the first
 * getInstance call pays the whole cost and all twelve bitmaps stay in memory afterwards. Callers
 * read them straight from the public fields.
 */
package com.obvolia.musicalarm.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvolia.musicalarm.R;
import com.obvolia.musicalarm.application.AlarmApplication;

public class BackgroundBitmapContainer {
    
    /**
     * Null until the first getInstance call.
     */
    private static BackgroundBitmapContainer INSTANCE = null;
    
    public Bitmap mBmpAm03 = null;
    public Bitmap mBmpAm05 = null;
    public Bitmap mBmpAm06 = null;
    public Bitmap mBmpAm08 = null;
    public Bitmap mBmpAm09 = null;
    public Bitmap mBmpAm12 = null;

    public Bitmap mBmpPm06 = null;
    public Bitmap mBmpPm07 = null;
    public Bitmap mBmpPm08 = null;
    public Bitmap mBmpPm09 = null;
    public Bitmap mBmpPm10 = null;
    public Bitmap mBmpPm12 = null;
    
    private BackgroundBitmapContainer() {
        // Requires AlarmApplication.getInstance to return the running application, since its
        // resources supply every bitmap.
        AlarmApplication app = AlarmApplication.getInstance();
        
        mBmpAm03 = BitmapFactory.decodeResource(app.getResources(), R.drawable.backam03);
        mBmpAm05 = BitmapFactory.decodeResource(app.getResources(), R.drawable.backam05);
        mBmpAm06 = BitmapFactory.decodeResource(app.getResources(), R.drawable.backam06);
        mBmpAm08 = BitmapFactory.decodeResource(app.getResources(), R.drawable.backam08);
        mBmpAm09 = BitmapFactory.decodeResource(app.getResources(), R.drawable.backam09);
        mBmpAm12 = BitmapFactory.decodeResource(app.getResources(), R.drawable.backam12);
        
        mBmpPm06 = BitmapFactory.decodeResource(app.getResources(), R.drawable.backpm06);
        mBmpPm07 = BitmapFactory.decodeResource(app.getResources(), R.drawable.backpm07);
        mBmpPm08 = BitmapFactory.decodeResource(app.getResources(), R.drawable.backpm08);
        mBmpPm09 = BitmapFactory.decodeResource(app.getResources(), R.drawable.backpm09);
        mBmpPm10 = BitmapFactory.decodeResource(app.getResources(), R.drawable.backpm10);
        mBmpPm12 = BitmapFactory.decodeResource(app.getResources(), R.drawable.backpm12);
    }
    
    public static BackgroundBitmapContainer getInstance() {
        // The lock is taken only while INSTANCE is null; once set, calls return it without
        // locking.
        if (INSTANCE == null) {
            synchronized (BackgroundBitmapContainer.class) {
                INSTANCE = new BackgroundBitmapContainer();
            }
        }
        
        return INSTANCE;
    }
}
