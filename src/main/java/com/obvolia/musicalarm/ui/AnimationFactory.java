package com.obvolia.musicalarm.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Builds the view animations used by the UI states. Each animation is attached to its view with
 * setAnimation, so either view.startAnimation(animation) or animation.start() runs it.
 */
public class AnimationFactory {

	/**
	 * Told when a whole shake starts and when it stops.
	 */
	public interface ComposedAnimationListener {
		public void onComposedAnimationStart();
		public void onComposedAnimationStop();
	}

	/**
	 * Moves the view by the given offsets (pixels, relative to where it is laid out) over duration
	 * ms. When it ends and isLayoutChanged is true, the view is laid out with the given size and
	 * margins, so it stays where the move left it; then cmd, if any, is run.
	 */
	public static Animation newTranslateAnimation(int fromX, int toX, int fromY, int toY, int duration,
			final int width, final int height,
			final int leftMargin, final int rightMargin, final int topMargin, final int bottomMargin,
			final boolean isLayoutChanged, final View view, final UiCommand cmd) {
		Animation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(duration);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isLayoutChanged) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
					params.width = width;
					params.height = height;
					params.leftMargin = leftMargin;
					params.rightMargin = rightMargin;
					params.topMargin = topMargin;
					params.bottomMargin = bottomMargin;
					view.setLayoutParams(params);
				}

				if (cmd != null) {
					cmd.doCommand();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		view.setAnimation(animation);
		view.invalidate();
		return animation;
	}

	/**
	 * Shakes the view up and down twice over duration ms, by an eighth of size each way.
	 */
	public static Animation newShakeAnimation(View view, int duration, int size,
			final ComposedAnimationListener listener) {
		Animation animation = new TranslateAnimation(0, 0, 0, size / 8);
		animation.setDuration(duration);
		animation.setInterpolator(new CycleInterpolator(2));
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				listener.onComposedAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listener.onComposedAnimationStop();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		view.setAnimation(animation);
		return animation;
	}
}
