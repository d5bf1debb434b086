package com.obvolia.musicalarm.ui;

import android.content.Context;

/**
 * Single-line text that scrolls as a marquee. A TextView scrolls only while it is focused, so
 * this one always reports itself focused and scrolls without taking the focus.
 */
public class MarqueeTextView extends android.widget.TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
