/*
 * Extends ListView with two touch behaviours over a MusicOfAlarmListAdapter. Pressing an item's
 * drag handle starts a drag: onInterceptTouchEvent snapshots the row, and startDrag shows that
 * snapshot in a separate floating window. onDrag moves the window and auto-scrolls near the edges,
 * and onDrop asks the adapter to swap the source and target rows. Without a drag, onTouchEvent
 * classifies a finished gesture as a tap, passed to the adapter, or a left swipe, which toggles
 * the row's delete flag after a slide animation. Source and current positions are shared state
 * between these methods and are reset to INVALID_POSITION when a gesture ends.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvolia.musicalarm.MusicOfAlarmListAdapter;
import com.obvolia.musicalarm.R;

public class DragableListView extends ListView {

	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private int mScaledTouchSlop;
	private int mDragSrcItemPosition; // 正在拖拽的索引
	private int mDragCurItemPosition; // 拖拽当前所在的索引
	/**
	 * Equals the list's distance below the screen top; adding it converts list coordinates into
	 * the screen coordinates the floating window uses.
	 */
	private int mDragOffset; // 正在拖拽的视图和摁下时的 Y 偏移量
	private int mDragYInItemView; // 正在拖拽的视图上摁下的坐标位置
	/**
	 * Y thresholds, in list coordinates, beyond which onDrag scrolls the list.
	 */
	private int mUpScrollBounce;
	private int mDownScrollBounce;

	private ImageView mDragImageView;

	private Point mPoint = new Point();

	/**
	 * When false, no drag or swipe-to-delete starts, but taps still reach the adapter.
	 */
	private boolean mIsEditable = true;

	public DragableListView(Context context) {
		super(context);
		mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setVerticalScrollBarEnabled(false);
	}

	public void setEditable(boolean isEditable) {
		mIsEditable = isEditable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mIsEditable) {
			return super.onInterceptTouchEvent(ev);
		}

		// Only a down event can start a drag; every other action gets ListView's normal
		// interception.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			mDragSrcItemPosition = mDragCurItemPosition = pointToPosition(x, y);
		} else {
			return super.onInterceptTouchEvent(ev);
		}
		if (mDragCurItemPosition == INVALID_POSITION) {
			return super.onInterceptTouchEvent(ev);
		}
		// getChildAt takes an index among visible children, hence the subtraction of the first
		// visible position.
		ViewGroup dragItemView = (ViewGroup) getChildAt(mDragSrcItemPosition
				- getFirstVisiblePosition());
		if (dragItemView == null) {
			return super.onInterceptTouchEvent(ev);
		}

		// 获取摁下时位置在 Item 中的位置信息
		mDragYInItemView = (int) ev.getY() - dragItemView.getTop();

		// 获取 View 距离 Raw View中摁下位置 的偏移
		mDragOffset = (int) (ev.getRawY() - (int) ev.getY());

		final View dragger = dragItemView
				.findViewById(R.id.id_music_of_alarm_drag);
		if (dragger == null || dragger.getVisibility() != View.VISIBLE) {
			return super.onInterceptTouchEvent(ev);
		}
		final int draggerLeft = dragger.getLeft();
		final int draggerRight = draggerLeft + dragger.getWidth();

		final int x = (int) ev.getX();
		if (x >= draggerLeft && x <= draggerRight) {
			// 只有当在拖拽区域摁住时，才能拖拽
			// 拖动到屏幕上三分之一或下三分之一范围时，自动滚动
			mUpScrollBounce = Math.min(
					(int) ev.getY() - mScaledTouchSlop, getHeight() / 3);
			mDownScrollBounce = Math.max(
					(int) ev.getY() + mScaledTouchSlop, getHeight() * 2 / 3);

			// The snapshot is taken while the drawing cache is enabled, before it is switched off
			// again.
			dragItemView.setDrawingCacheEnabled(true);
			Bitmap bm = Bitmap.createBitmap(dragItemView.getDrawingCache());
			dragItemView.setDrawingCacheEnabled(false);

			startDrag(bm, (int) ev.getY());
			// Returning true takes over the gesture, so the following events reach onTouchEvent,
			// where the drag branch runs.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Once the floating image exists, every event is consumed. The image is removed before the
		// drop is applied, or with nothing dropped when the gesture is cancelled.
		if (mDragImageView != null && mDragSrcItemPosition != INVALID_POSITION) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
				int upY = (int) ev.getY();
				stopDrag();
				onDrop(upY);
				break;
			case MotionEvent.ACTION_MOVE:
				int moveY = (int) ev.getY();
				onDrag(moveY);
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				mDragSrcItemPosition = INVALID_POSITION;
				break;
			}
			return true;
		} else {
			// Without a drag, the down event records the start point and the up event classifies
			// the gesture.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mPoint.x = (int) ev.getX();
				mPoint.y = (int) ev.getY();
				mDragSrcItemPosition = pointToPosition(mPoint.x, mPoint.y);
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				mDragCurItemPosition = pointToPosition((int) ev.getX(),
						(int) ev.getY());

				// 摁下时点击到了某个 Item
				if (mDragSrcItemPosition != INVALID_POSITION) {
					final ViewGroup itemView =
							(ViewGroup) getChildAt(mDragSrcItemPosition
									- getFirstVisiblePosition());
					if (itemView == null) {
						return super.onTouchEvent(ev);
					}

					final MusicOfAlarmListAdapter adpater =
									(MusicOfAlarmListAdapter) this.getAdapter();

					// 移动距离很小 -- 视为点击
					if (Math.abs(mPoint.x - (int) ev.getX()) < 50
							&& Math.abs(mPoint.y - (int) ev.getY()) < 10) {
						adpater.onItemClicked(mDragSrcItemPosition);
						return super.onTouchEvent(ev);
					}

					// 如果 Item不可编辑--进入此方法
					if (! mIsEditable) {
						return super.onTouchEvent(ev);
					}

					// 从右向左滑动足够距离 -- 切换 “删除” 的显示
					if (mPoint.x - (int) ev.getX() < 100) {
						return super.onTouchEvent(ev);
					}

					// The row's data is captured now but flipped only after both animations
					// finish.
					final MusicOfAlarmListAdapter.Data data =
									(MusicOfAlarmListAdapter.Data) adpater
									.getItem(mDragSrcItemPosition);

					// The row slides left by an eighth of the screen width in 200 ms and holds
					// there through fillAfter; when that ends, the second animation brings it
					// back.
					final Animation leftTranslateAnim = new TranslateAnimation(
							0, -UiConfiguration.SCREEN_WIDTH / 8, 0, 0);
					leftTranslateAnim.setDuration(200);
					leftTranslateAnim.setFillAfter(true);

					final Animation rightTranslaeAnim =
							new TranslateAnimation(
									-UiConfiguration.SCREEN_WIDTH / 8, 0, 0, 0);
					rightTranslaeAnim.setDuration(200);

					leftTranslateAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							itemView.startAnimation(rightTranslaeAnim);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {}
					});
					rightTranslaeAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Looked up again because the list may have scrolled; if the row is
							// off screen, the flag is not toggled.
							final ViewGroup itemView =
									(ViewGroup) getChildAt(mDragSrcItemPosition
											- getFirstVisiblePosition());
							if (itemView == null) {
								return;
							}
							data.mIsDeleteShow = !data.mIsDeleteShow;
							adpater.notifyDataSetChanged();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {}
					});
					itemView.startAnimation(leftTranslateAnim);
				}
			}

			return super.onTouchEvent(ev);
		}
	}

	/**
	 * 当移动的时候，调用此方法
	 * 
	 * 移动时， 1. 调用直接移动 WindowManager 以及其中内嵌的 ImageView 2. 根据触摸位置与上下滚动边界，
	 * 来决定是否需要自动向上或向下滚动 一般情况下，　当触摸 Y轴的位置超过屏幕的三分之一和三分之二时，开始移动
	 * 
	 * @param y 当前触摸的 Y 坐标
	 */
	public void onDrag(int y) {
		// An x of 0 lets only y decide; between or outside rows, the last valid position is kept.
		int tempPosition = pointToPosition(0, y);
		if (tempPosition != INVALID_POSITION) { // 有效区域内
			mDragCurItemPosition = tempPosition;
		}

		if (mDragImageView != null) {
			windowParams.alpha = 0.6f;
			// Example: list 200 px below the screen top, row grabbed 30 px below its top, finger
			// at 400, giving a window y of 570, so the grabbed point stays under the finger.
			windowParams.y = y - mDragYInItemView + mDragOffset;
			windowManager.updateViewLayout(mDragImageView, windowParams);
		}

		// Each move event beyond a bound shifts the current row's top by 8 px, so scroll speed
		// follows the rate of move events.
		int scrollHeight = 0;
		if (y < mUpScrollBounce) {
			scrollHeight = 8;
		} else if (y > mDownScrollBounce) {
			scrollHeight = -8;
		}
		if (scrollHeight != 0) {
			setSelectionFromTop(mDragCurItemPosition,
					(getChildAt(mDragCurItemPosition - getFirstVisiblePosition())
							.getTop() + scrollHeight));
		}
	}

	/**
	 * 当松手的时候，调用此方法
	 * 
	 * 松手时， 1. 如果获取释放的当前坐标，并处理 --- 可能为异常情况 2. 如果当前索引与摁住滑动后的索引相同---直接返回 3.
	 * 通知Adapter，滑动后的结果
	 * 
	 * @param y 松手时的 Y 坐标
	 */
	public void onDrop(int y) {
		int tempPosition = pointToPosition(0, y);
		if (tempPosition != INVALID_POSITION) {
			mDragCurItemPosition = tempPosition;
		}

		// A drop above the first visible row's top or below the last visible row's bottom snaps to
		// the adapter's first or last index.
		if (y < getChildAt(0).getTop()) {
			mDragCurItemPosition = 0;
		} else if (y > getChildAt(getChildCount() - 1).getBottom()) {
			mDragCurItemPosition = getAdapter().getCount() - 1;
		}

		// Dropping on the source row changes nothing; the reset keeps the drag branch from running
		// again before the next drag.
		if (mDragCurItemPosition == mDragSrcItemPosition) {
			mDragSrcItemPosition = INVALID_POSITION;
			return;
		}

		if (mDragCurItemPosition >= 0
				&& mDragCurItemPosition < getAdapter().getCount()) {
			final MusicOfAlarmListAdapter adapter = (MusicOfAlarmListAdapter) getAdapter();
			// The adapter receives the source and target positions, then notifyDataSetChanged
			// redraws the rows.
			adapter.switchData(mDragSrcItemPosition, mDragCurItemPosition);
			adapter.notifyDataSetChanged();
		}
		mDragSrcItemPosition = INVALID_POSITION;
	}

	/**
	 * 当开始移动的时候，调用此方法
	 * 
	 * @param bm 被拖拽 Item 的截图
	 * @param y 摁下时的 Y 坐标
	 */
	public void startDrag(Bitmap bm, int y) {
		// Removes any earlier image, so at most one floating window exists.
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP; // 拖拽图像的位置
		windowParams.x = 0; // 左右偏移
		windowParams.y = y - mDragYInItemView + mDragOffset; // 上下偏移
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not focusable and not touchable, so touches keep reaching the list; LAYOUT_IN_SCREEN
		// with TOP gravity measures y from the screen top, the same frame as getRawY.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT; // 透明
		windowParams.windowAnimations = 0; // 动画

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bm);

		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(imageView, windowParams);
		mDragImageView = imageView;
	}

	public void stopDrag() {
		if (mDragImageView != null) {
			windowManager.removeView(mDragImageView);
			// Clearing the field ends the drag branch in onTouchEvent.
			mDragImageView = null;
		}
	}
}
