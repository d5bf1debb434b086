package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Text that blinks by fading out and in forever. Only its alpha changes, so the view stays
 * visible and keeps receiving clicks.
 */
public class BlingBlingTextView extends TextView {

	public BlingBlingTextView(Context context, int width, int height) {
		super(context, width, height);

		// 800 ms from full to 1/5 alpha, then back; it starts on the first draw.
		Animation animation = new AlphaAnimation(1.0f, 0.2f);
		animation.setDuration(800);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		startAnimation(animation);
	}
}
