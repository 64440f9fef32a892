package com.quasalio.onemovie.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>右滑关闭界面：创建时把一个SlidingView插到界面的DecorView与内容之间</p>
 * It may be created before or after setContentView, and again on the same screen (the SlidingView
 * already there is reused). When the content is slid out, the activity finishes, unless another
 * listener was set on getSlidingView().
 */
public class SlidingLayout {

	private final SlidingView mSlidingView;

	/**
	 * @param context the screen (or a context wrapping it); with no activity behind it nothing
	 *            is attached
	 */
	public SlidingLayout(Context context) {
		// Walks down ContextWrapper bases until an Activity is found.
		final Activity activity = findActivity(context);
		if (activity == null) {
			// With no activity, a detached view is still created so getSlidingView never returns
			// null.
			mSlidingView = new SlidingView(context);
			return;
		}
		mSlidingView = attach(activity);
		// This listener replaces any earlier one set on a reused SlidingView.
		mSlidingView.setOnPageChangeListener(new SlidingView.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Position 1 comes only once the slide-out animation has ended. The isFinishing
				// check keeps finish from running twice.
				if (position == 1 && !activity.isFinishing()) {
					activity.finish();
					// The content is already off screen: no closing animation.
					activity.overridePendingTransition(0, 0);
				}
			}

			@Override
			public void onPageSelected(int position) {
			}
		});
	}

	/**
	 * 承载界面内容、处理右滑的视图
	 */
	public SlidingView getSlidingView() {
		return mSlidingView;
	}

	/**
	 * Moves the decor view's content root into a SlidingView, or returns the one already there.
	 */
	private static SlidingView attach(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View contentRoot = null;
		for (int i = 0; i < decor.getChildCount(); i++) {
			View child = decor.getChildAt(i);
			// A SlidingView already in the decor came from an earlier SlidingLayout on this
			// screen. Reusing it keeps the content from being wrapped twice.
			if (child instanceof SlidingView) {
				return (SlidingView) child;
			}
			if (contentRoot == null && child.findViewById(android.R.id.content) != null) {
				contentRoot = child;
			}
		}
		// Without a child holding android.R.id.content, the first decor child is wrapped.
		if (contentRoot == null && decor.getChildCount() > 0) {
			contentRoot = decor.getChildAt(0);
		}
		SlidingView slidingView = new SlidingView(activity);
		if (contentRoot == null) {
			decor.addView(slidingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return slidingView;
		}
		// The index is read before removal so the SlidingView takes the same slot and drawing
		// order.
		int index = decor.indexOfChild(contentRoot);
		ViewGroup.LayoutParams params = contentRoot.getLayoutParams();
		// The content root must leave the decor first: addView throws IllegalStateException for a
		// view that still has a parent.
		decor.removeView(contentRoot);
		if (params != null) {
			slidingView.addView(contentRoot, params);
		} else {
			slidingView.addView(contentRoot);
		}
		decor.addView(slidingView, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return slidingView;
	}

	private static Activity findActivity(Context context) {
		while (context != null) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			if (!(context instanceof ContextWrapper)) {
				return null;
			}
			Context base = ((ContextWrapper) context).getBaseContext();
			// A wrapper whose base is itself would otherwise loop forever.
			if (base == context) {
				return null;
			}
			context = base;
		}
		return null;
	}
}
