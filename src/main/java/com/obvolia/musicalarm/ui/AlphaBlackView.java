/*
 * Fills a width-by-height rectangle from the top-left corner with black at alpha 0x1f, roughly 12
 * percent opaque, to darken what lies beneath.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class AlphaBlackView extends View {
    private Rect mRect = new Rect();
    private Paint mPaint = new Paint();

    /**
     * This constructor leaves the rectangle empty, so the view draws nothing visible.
     */
    public AlphaBlackView(Context context) {
        super(context);
    }

    public AlphaBlackView(Context context, int width, int height) {
        super(context);

        mRect.right = width;
        mRect.bottom = height;

        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(0x1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(mRect, mPaint);
    }
}
