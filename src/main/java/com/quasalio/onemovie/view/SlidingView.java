package com.quasalio.onemovie.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * <p>右滑关闭的容器：手指向右拖动时带着内容一起移动，松手后滑出或弹回</p>
 * It reports like a two-page pager: page 0 is the content in place, page 1 the content slid out
 * to the right. Dragging past a third of the width, or a rightward fling, goes to page 1.
 */
public class SlidingView extends FrameLayout {

	/**
	 * 滑动状态的回调
	 */
	public interface OnPageChangeListener {
		/**
		 * While sliding, position is 0 and the offset is the slid fraction of the width; once
		 * the content is fully out, position is 1 with no offset.
		 */
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		/**
		 * Called with 1 when a release sends the content out.
		 */
		void onPageSelected(int position);
	}

	private static final int ANIMATION_DURATION = 250;
	private static final int SHADOW_WIDTH_DIP = 12;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mShadowWidth;
	private final GradientDrawable mShadow;

	private OnPageChangeListener mListener;
	private VelocityTracker mVelocityTracker;
	private ValueAnimator mAnimator;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private boolean mFinished;
	private int mOffset;

	public SlidingView(Context context) {
		super(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		// Threshold in pixels per second, compared on release at eight times the platform minimum.
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
		// Converts dip to px, rounded. For example, 12 dip at density 3 is 36 px.
		mShadowWidth = (int) (SHADOW_WIDTH_DIP * context.getResources().getDisplayMetrics().density + 0.5f);
		mShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[] { 0x44000000, 0x00000000 });
		setWillNotDraw(false);
	}

	/**
	 * 设置滑动回调，替换之前的回调
	 */
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	/** A finger went down: remember where, stop any settling, start tracking speed. */
	private void startGesture(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		cancelAnimation();
		trackVelocity(ev, true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once the content has slid out, every touch is swallowed so the closing screen no longer
		// reacts.
		if (mFinished) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev, false);
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// A drag starts only when moving rightward past the slop, at least twice as
			// horizontally as vertically, and when nothing under the down point can still scroll
			// left. A pager past its first page keeps the swipe.
			if (dx > mTouchSlop && dx > Math.abs(dy) * 2
					&& !canChildScrollLeft(this, (int) mDownX, (int) mDownY)) {
				mDragging = true;
				// Restarting from here makes the offset grow from 0 instead of jumping by the
				// slop.
				mDownX = ev.getX();
				requestParentDisallow();
				// Returning true takes over the gesture: children get ACTION_CANCEL and later
				// events come to onTouchEvent.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recycleVelocity();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mFinished) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// No child took the touch: keep the gesture, it may become a drag.
			startGesture(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev, false);
			if (!mDragging) {
				float dx = ev.getX() - mDownX;
				// No child took the touch, so there is no child-scroll check here.
				if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY) * 2) {
					mDragging = true;
					mDownX = ev.getX();
					requestParentDisallow();
				}
			}
			if (mDragging) {
				// Moving back left of the start point clamps at 0, so the content never moves
				// left.
				setOffset((int) Math.max(0, ev.getX() - mDownX));
			}
			return true;
		case MotionEvent.ACTION_UP:
			trackVelocity(ev, false);
			if (mDragging) {
				// 1000 gives velocity in pixels per second.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				// In a 1080 px view, the content goes out past 360 px, or on a rightward fling
				// once it has moved at all.
				boolean out = mOffset > getWidth() / 3 || (velocity > mMinFlingVelocity && mOffset > 0);
				settle(out);
			}
			mDragging = false;
			recycleVelocity();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// A cancelled gesture always springs back.
				settle(false);
			}
			mDragging = false;
			recycleVelocity();
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOffset > 0) {
			// The shadow fills the uncovered strip just left of the content. For example, at
			// offset 200 with a 36 px shadow, it spans 164 to 200.
			mShadow.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
			mShadow.draw(canvas);
		}
	}

	/**
	 * Moves every child by offset pixels to the right and reports it.
	 */
	private void setOffset(int offset) {
		mOffset = offset;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationX(offset);
		}
		invalidate();
		int width = getWidth();
		// Nothing is reported before layout (width 0) or after the content is out. Position 0
		// therefore covers only the sliding itself.
		if (mListener != null && width > 0 && !mFinished) {
			mListener.onPageScrolled(0, (float) offset / width, offset);
		}
	}

	/**
	 * Animates the content out (then reports page 1) or back to its place.
	 */
	private void settle(final boolean out) {
		// The previous animation's end listener sees its cancelled flag and does nothing.
		cancelAnimation();
		final int target = out ? getWidth() : 0;
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// cancel() also calls onAnimationEnd. This flag keeps a cancelled animation from
			// jumping to its target or finishing the screen.
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled) {
					return;
				}
				setOffset(target);
				if (out) {
					// Set after the last offset report and before the listener calls.
					// SlidingLayout finishes on the onPageScrolled(1, ...) that follows.
					mFinished = true;
					if (mListener != null) {
						mListener.onPageSelected(1);
						mListener.onPageScrolled(1, 0f, 0);
					}
				}
			}
		});
		mAnimator.start();
	}

	private void cancelAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	private void trackVelocity(MotionEvent ev, boolean restart) {
		if (mVelocityTracker == null) {
			// Obtained lazily, cleared on each down, and recycled on up or cancel.
			mVelocityTracker = VelocityTracker.obtain();
		} else if (restart) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void recycleVelocity() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void requestParentDisallow() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Whether a visible view under (x, y), inside group, can still scroll its content to the left
	 * (a pager or horizontal list not at its start): then the drag belongs to it.
	 */
	private static boolean canChildScrollLeft(ViewGroup group, int x, int y) {
		int scrollX = group.getScrollX();
		int scrollY = group.getScrollY();
		// The last child is drawn on top, so it is checked first.
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			// Converts (x, y) into the child's coordinates, allowing for scroll and translation.
			int cx = x + scrollX - child.getLeft() - (int) child.getTranslationX();
			int cy = y + scrollY - child.getTop() - (int) child.getTranslationY();
			if (cx < 0 || cy < 0 || cx >= child.getWidth() || cy >= child.getHeight()) {
				continue;
			}
			if (child.canScrollHorizontally(-1)) {
				return true;
			}
			// Nested pagers and lists are searched with child-local coordinates.
			if (child instanceof ViewGroup && canChildScrollLeft((ViewGroup) child, cx, cy)) {
				return true;
			}
		}
		return false;
	}
}
