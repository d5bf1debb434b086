/*
 * Fills a width-by-height rectangle from the top-left corner with one solid colour given at
 * construction.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ColorView extends View {
    private Paint mPaint = new Paint();
    private Rect mRect = new Rect();

    /**
     * Private, so the view is built only with a size and a colour.
     */
    private ColorView(Context context) {
        super(context);
    }

    public ColorView(Context context, int width, int height, int color) {
        super(context);
        
        mRect.left = 0;
        mRect.right = width;
        mRect.top = 0;
        mRect.bottom = height;
        
        mPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(mRect, mPaint);
    }
}
