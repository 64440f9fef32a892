/*
 * Builds a stack of cards from the adapter's first items and lets the user throw the top one away.
 * Each onLayout drops every child and asks the adapter for up to four fresh views, adding the
 * first item last so it draws on top and is the selected view. A drag moves and tilts the top
 * card; a release past a quarter of the width, or a TopCardListener call, starts flyOut. The
 * listener hears of the exit only when the animation ends, and a requested layout then rebuilds
 * the stack. mExiting blocks layout and touch while a card is in flight.
 */
package com.quasalio.onemovie.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Adapter;

/**
 * 卡片堆：把适配器的前几项叠成卡片，最上面一张跟着手指移动，拖过阈值后向左或向右飞出。
 * 飞出时通知 onFlingListener（onLeftCardExit / onRightCardExit，再 removeFirstObjectInAdapter），
 * 剩余卡片不多时通知 onAdapterAboutToEmpty，轻点卡片通知 OnItemClickListener
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {

	/**
	 * At most this many cards are built on each layout; later adapter items are not shown.
	 */
	private static final int MAX_VISIBLE = 4;
	/**
	 * onAdapterAboutToEmpty is sent once the adapter holds this many items or fewer.
	 */
	private static final int MIN_ADAPTER_STACK = 6;
	/**
	 * Length of the fly-out animation in milliseconds.
	 */
	private static final int EXIT_DURATION = 200;

	private Adapter mAdapter;
	private onFlingListener mFlingListener;
	private OnItemClickListener mOnItemClickListener;
	private final TopCardListener mTopCardListener = new TopCardListener();
	private boolean mTouchAbled = true;
	/**
	 * True from the start of flyOut until its end action; onLayout and onTouchEvent do nothing
	 * meanwhile.
	 */
	private boolean mExiting;
	/**
	 * Count last reported to onAdapterAboutToEmpty; -1 lets the first count of six or fewer
	 * through, zero included.
	 */
	private int mNotifiedCount = -1;
	private float mDownX, mDownY;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any data change rebuilds the whole stack on the next onLayout.
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	/** 卡片飞出、快用完时的回调 */
	public interface onFlingListener {
		void removeFirstObjectInAdapter();

		void onLeftCardExit(Object dataObject);

		void onRightCardExit(Object dataObject);

		void onAdapterAboutToEmpty(int itemsInAdapter);
	}

	/** 轻点最上面一张卡片 */
	public interface OnItemClickListener {
		void onItemClicked(int itemPosition, Object dataObject);
	}

	public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// The last child is the adapter's item 0, because onLayout adds cards from the bottom up.
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	@Override
	public void setSelection(int position) {
		throw new UnsupportedOperationException("Not supported");
	}

	public void setFlingListener(onFlingListener flingListener) {
		mFlingListener = flingListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	/** 是否可以拖动卡片 */
	public void setTouchAbled(boolean touchAbled) {
		mTouchAbled = touchAbled;
	}

	/** 最上面一张卡片的控制：让它向左或向右飞出；没有卡片时为 null */
	public TopCardListener getTopCardListener() {
		// Null while no card is shown, so callers must check before flying.
		return getSelectedView() == null ? null : mTopCardListener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Rebuilding now would swap out the card being animated; the fly-out's end action requests
		// a new layout instead.
		if (mExiting) {
			return;
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// 先放下面的卡片，第一项最后放，在最上面
		for (int i = Math.min(count, MAX_VISIBLE) - 1; i >= 0; i--) {
			// convertView is always null, so each layout inflates new views.
			View card = mAdapter.getView(i, null, this);
			LayoutParams params = card.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			// The last argument stops this add from requesting another layout from inside
			// onLayout.
			addViewInLayout(card, -1, params, true);
			// Cards are sized to this view exactly, whatever their layout params say.
			card.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
			card.layout(0, 0, card.getMeasuredWidth(), card.getMeasuredHeight());
			// Each lower card sits 8dp further down: at density 2, item 3 is 3 * 8 * 2 = 48px
			// lower.
			card.setTranslationY(i * 8 * getResources().getDisplayMetrics().density);
		}
		// 每个数量只通知一次，重新布局不会重复加载
		if (mFlingListener != null && count <= MIN_ADAPTER_STACK && count != mNotifiedCount) {
			// With counts 6, 5, 5 over three layouts, 6 and 5 are each reported once.
			mNotifiedCount = count;
			mFlingListener.onAdapterAboutToEmpty(count);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View top = getSelectedView();
		// Returning false gives up the gesture while touch is off, no card is shown or a card is
		// flying.
		if (!mTouchAbled || top == null || mExiting) {
			return false;
		}
		float dx = event.getX() - mDownX;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			top.setTranslationX(dx);
			top.setTranslationY(event.getY() - mDownY);
			// Tilt grows with the drag: width 1000, dx 250 gives 3.75 degrees.
			top.setRotation(15f * dx / getWidth());
			return true;
		case MotionEvent.ACTION_UP:
			float dy = event.getY() - mDownY;
			// Width 1000 means a release beyond 250px either way throws the card, toward the side
			// dx points to.
			if (Math.abs(dx) > getWidth() / 4f) {
				flyOut(dx > 0);
			} else {
				top.setTranslationX(0);
				top.setTranslationY(0);
				top.setRotation(0);
				// A release within 10px on both axes counts as a tap on the top card, which is
				// item 0.
				if (Math.abs(dx) < 10 && Math.abs(dy) < 10 && mOnItemClickListener != null) {
					mOnItemClickListener.onItemClicked(0, mAdapter.getItem(0));
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** 最上面一张卡片飞出，然后通知监听器 */
	private void flyOut(final boolean right) {
		final View top = getSelectedView();
		if (top == null || mExiting) {
			return;
		}
		mExiting = true;
		// Taken before the animation so the exit callbacks receive the item that actually flew.
		final Object dataObject = mAdapter.getItem(0);
		// Moving twice the width takes the card well clear of the view while it turns 30 degrees.
		top.animate().translationX(right ? getWidth() * 2 : -getWidth() * 2).rotation(right ? 30 : -30)
				.setDuration(EXIT_DURATION).withEndAction(new Runnable() {
					@Override
					public void run() {
						// Cleared first so the requestLayout below is not skipped.
						mExiting = false;
						if (mFlingListener != null) {
							if (right) {
								mFlingListener.onRightCardExit(dataObject);
							} else {
								mFlingListener.onLeftCardExit(dataObject);
							}
							// After this removal, requestLayout builds the stack again from the
							// next items.
							mFlingListener.removeFirstObjectInAdapter();
						}
						requestLayout();
					}
				});
	}

	/** 让最上面一张卡片飞出 */
	public class TopCardListener {

		/**
		 * Throws the top card left, the same way a long left drag does.
		 */
		public void rotationLeft() {
			flyOut(false);
		}

		public void rotationtRight() {
			flyOut(true);
		}
	}
}
