/*
 * Shows a full-size swipeable guide: a ViewFlipper holding three guide images and a last page that
 * stacks a fourth image and a start button. A GestureDetector on the flipper turns horizontal
 * flings into page changes with sliding animations, stopping at the first and last pages. Tapping
 * the start button calls the listener's onGuideLayoutExit.
 */
package com.obvolia.musicalarm.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.obvolia.musicalarm.R;

public class GuideLayout extends FrameLayout {

	public interface GuideLayoutListener{
		public void onGuideLayoutExit();
	}
	
	private Context mContext = null;

	private int mWidth = 0;
	private int mHeight = 0;

	private Animation mInRight2Left = null;
	private Animation mOutRight2Left = null;
	private Animation mInLeft2Right = null;
	private Animation mOutLeft2Right = null;

	/**
	 * Called without a null check, so a null listener makes a tap on the start button throw.
	 */
	private GuideLayoutListener mListener = null;

	private GuideLayout(Context context) {
		super(context);
	}

	public GuideLayout(Context context, int width, int height,  GuideLayoutListener guideLayoutListener) {
		super(context);

		this.setBackgroundColor(Color.RED);
		
		mListener = guideLayoutListener;
		
		mContext = context;
		mWidth = width;
		mHeight = height;

		// Has to run after mWidth is assigned, since each animation slides by mWidth; run earlier,
		// it would build zero-distance slides.
		initAnimations();
		
		final ViewFlipper flipper = new ViewFlipper(mContext);
		LayoutParams guideflipper_params = new LayoutParams(mWidth, mHeight);
		addView(flipper, guideflipper_params);
		
		final ImageView image01 = new ImageView(mContext);
		image01.setScaleType(ImageView.ScaleType.FIT_XY);
		// FIT_XY stretches each bitmap to width×height without keeping its aspect ratio.
		Bitmap bmp01 = BitmapFactory.decodeResource(getResources(), R.drawable.guide01);
		image01.setImageBitmap(bmp01);
		flipper.addView(image01, mWidth, mHeight);
		
		ImageView image02 = new ImageView(mContext);
		image02.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap bmp02 = BitmapFactory.decodeResource(getResources(), R.drawable.guide02);
		image02.setImageBitmap(bmp02);
		flipper.addView(image02, mWidth, mHeight);
		
		ImageView image03 = new ImageView(mContext);
		image03.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap bmp03 = BitmapFactory.decodeResource(getResources(), R.drawable.guide03);
		image03.setImageBitmap(bmp03);
		flipper.addView(image03, mWidth, mHeight);

		// The last page; onFling compares the current view to it by identity to stop paging
		// forward.
		final FrameLayout exitLayout = new FrameLayout(mContext);
		flipper.addView(exitLayout, mWidth, mHeight);
		
		ImageView image04 = new ImageView(mContext);
		image04.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap bmp04 = BitmapFactory.decodeResource(getResources(), R.drawable.guide04);
		image04.setImageBitmap(bmp04);
		exitLayout.addView(image04, mWidth, mHeight);

		ImageView startImage = new ImageView(mContext);
		startImage.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap start_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.start_app);
		startImage.setImageBitmap(start_bmp);
		startImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onGuideLayoutExit();
			}
		});
		
		// Scaled from a 1080×1920 reference: at that size the button is 477×210, left at (1080 −
		// 477) / 2 = 301 and top at 1920 − 420 = 1500, leaving one button height below it.
		int startWidth = (int)(mWidth*477f/1080);
		int startHeight = (int)(mHeight*210f/1920);
		
		int startLeft = (mWidth - startWidth)/2;
		int startTop = mHeight - startHeight*2;
		
		LayoutParams start_params = new LayoutParams(startWidth, startHeight);
		start_params.leftMargin = startLeft;
		start_params.topMargin = startTop;
		exitLayout.addView(startImage, start_params);
		
		GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {

				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// Needs more than 120 pixels of horizontal travel between the start and end
				// events; vertical travel is ignored. A left swipe on the last page and a right
				// swipe on the first do nothing, so paging never wraps. Every fling is consumed.
				if (e1.getX() - e2.getX() > 120) {

					if (flipper.getCurrentView() != exitLayout) {
						flipper.setInAnimation(mInRight2Left);
						flipper.setOutAnimation(mOutRight2Left);
						flipper.showNext();
					}
				} else if (e2.getX() - e1.getX() > 120) {

					if (flipper.getCurrentView() != image01) {
						flipper.setInAnimation(mInLeft2Right);
						flipper.setOutAnimation(mOutLeft2Right);
						flipper.showPrevious();
					}
				}
				return true;
			}
		};

		// 注册手势识别回调接口，整个view都可以使用手势识别
		final GestureDetector gestureDetector = new GestureDetector(listener);// 初始化手势识别
		// Touches on the start button go to the button and do not reach this detector.
		flipper.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

	}

	/**
	 * Forward paging slides the new page in from the right while the old one leaves to the left;
	 * backward mirrors it. Each slide covers mWidth in 300 ms.
	 */
	private void initAnimations() {

		mInRight2Left = new TranslateAnimation(mWidth, 0, 0, 0);
		mInRight2Left.setDuration(300);

		mOutRight2Left = new TranslateAnimation(0, -mWidth, 0, 0);
		mOutRight2Left.setDuration(300);

		mInLeft2Right = new TranslateAnimation(-mWidth, 0, 0, 0);
		mInLeft2Right.setDuration(300);

		mOutLeft2Right = new TranslateAnimation(0, mWidth, 0, 0);
		mOutLeft2Right.setDuration(300);
	}
}
