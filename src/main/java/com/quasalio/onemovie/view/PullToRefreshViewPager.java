/*
 * Puts a ViewPager inside the pull-to-refresh base with horizontal pulling. The base asks
 * isReadyForPullStart and isReadyForPullEnd whether a drag past an edge should become a refresh
 * pull.
 */
package com.quasalio.onemovie.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 可以左右拉动刷新的 ViewPager：在第一页向右拉、在最后一页向左拉时触发刷新
 */
public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

	public PullToRefreshViewPager(Context context) {
		super(context);
	}

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		ViewPager viewPager = new ViewPager(context, attrs);
		// View state is saved and restored by id, so the inner pager gets a fixed one.
		viewPager.setId(com.quasalio.onemovie.R.id.viewpager);
		return viewPager;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ViewPager viewPager = getRefreshableView();
		// Without an adapter, neither pull is allowed.
		return viewPager.getAdapter() != null && viewPager.getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ViewPager viewPager = getRefreshableView();
		// With a single page, both pulls are ready; with an empty adapter, getCount() - 1 is -1,
		// which never matches.
		return viewPager.getAdapter() != null && viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1;
	}
}
