package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Backdrop of the settings panel: a box-blurred copy of the given bitmap, stretched over the
 * width x height of the view. Draws nothing until setBitmap is called.
 */
public class BlurView extends View {
	/**
	 * Pixels on each side that are averaged, in the given bitmap's own scale.
	 */
	private static final int RADIUS = 6;

	private Bitmap mBitmap = null;
	private Paint mPaint = new Paint();
	private Rect mRect = new Rect();

	private BlurView(Context context) {
		super(context);
	}

	public BlurView(Context context, int width, int height) {
		super(context);

		mRect.set(0, 0, width, height);
		mPaint.setFilterBitmap(true);
	}

	/**
	 * Blurs a copy; the given bitmap is left unchanged.
	 */
	public void setBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

		// Rows first, then columns.
		blur(pixels, tmp, h, w, w, 1);
		blur(tmp, pixels, w, h, 1, w);

		mBitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		invalidate();
	}

	/**
	 * Each pixel becomes the mean of the pixels within RADIUS of it along its line; near the ends
	 * only the pixels inside the line count.
	 */
	private static void blur(int[] in, int[] out, int lines, int length, int lineStep, int pixelStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0;
				int r = 0;
				int g = 0;
				int b = 0;
				int count = 0;
				for (int j = Math.max(0, i - RADIUS); j <= Math.min(length - 1, i + RADIUS); j++) {
					int color = in[base + j * pixelStep];
					a += color >>> 24;
					r += (color >> 16) & 0xff;
					g += (color >> 8) & 0xff;
					b += color & 0xff;
					count++;
				}
				out[base + i * pixelStep] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, null, mRect, mPaint);
		}
	}
}
