package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Empty layout set as content on the first launch. Each time its size changes, the laid-out
 * width and height go to the listener, which takes them as the screen size.
 */
public class SizeCaculatorLayout extends FrameLayout {

	public interface LayoutSizeListener {
		public void onGetSize(int width, int height);
	}

	private LayoutSizeListener mListener = null;

	private SizeCaculatorLayout(Context context) {
		super(context);
	}

	public SizeCaculatorLayout(Context context, LayoutSizeListener listener) {
		super(context);

		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mListener.onGetSize(w, h);
	}
}
