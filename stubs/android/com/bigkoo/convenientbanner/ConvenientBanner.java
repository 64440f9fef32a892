// Stand-in for the ConvenientBanner library, which no registry serves: a ViewPager of pages made
// by a holder creator from a data list, with page indicators, timed turning that loops from the
// last page to the first, and a page-click listener.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the banner from a plain ViewPager whose adapter has exactly one page per data item, so,
 * unlike the library's looping pager, a user's swipe stops at either end, and timed turning wraps
 * only by calling setCurrentItem(0) from the last page, which scrolls back across every page
 * instead of moving forward. Touching the banner also leaves turning running here, while the
 * library stops it on touch-down and restarts it on release.
 */
public class ConvenientBanner<T> extends RelativeLayout {

	public enum PageIndicatorAlign {
		ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
	}

	private final ViewPager viewPager;
	private final LinearLayout indicators;
	private final Handler handler = new Handler();
	private CBViewHolderCreator<? extends Holder<T>> holderCreator;
	private List<T> datas = new ArrayList<T>();
	private int[] indicatorIds;
	private OnItemClickListener onItemClickListener;
	private boolean canLoop = true;
	private long turningTime;
	private boolean turning;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			int count = datas.size();
			int next = viewPager.getCurrentItem() + 1;
			if (count > 1 && (next < count || canLoop)) {
				viewPager.setCurrentItem(next % count);
			}
			if (turning) {
				handler.postDelayed(this, turningTime);
			}
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicators = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL);
		addView(indicators, params);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
	}

	/** The pages: one Holder from the creator for each item of datas. */
	public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
		this.holderCreator = holderCreator;
		this.datas = datas;
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return ConvenientBanner.this.datas.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				Holder<T> holder = ConvenientBanner.this.holderCreator.createHolder();
				View page = holder.createView(getContext());
				holder.UpdateUI(getContext(), position, ConvenientBanner.this.datas.get(position));
				page.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(position);
						}
					}
				});
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		notifyDataSetChanged();
		return this;
	}

	/** Refreshes the pages and indicators after the data list changed. */
	public void notifyDataSetChanged() {
		viewPager.getAdapter().notifyDataSetChanged();
		setPageIndicator(indicatorIds);
	}

	/** The indicator drawables: [0] for the other pages, [1] for the page shown. */
	public ConvenientBanner<T> setPageIndicator(int[] ids) {
		indicatorIds = ids;
		indicators.removeAllViews();
		if (ids != null) {
			for (int i = 0; i < datas.size(); i++) {
				ImageView dot = new ImageView(getContext());
				dot.setPadding(5, 0, 5, 10);
				indicators.addView(dot);
			}
			showIndicator(viewPager.getCurrentItem());
		}
		return this;
	}

	public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
		LayoutParams params = (LayoutParams) indicators.getLayoutParams();
		params.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
		params.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
		params.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
		indicators.setGravity(Gravity.CENTER_VERTICAL);
		indicators.setLayoutParams(params);
		return this;
	}

	public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		return this;
	}

	/** Whether timed turning goes on from the last page to the first. */
	public void setCanLoop(boolean canLoop) {
		this.canLoop = canLoop;
	}

	/** Turns to the next page every turningTime milliseconds. */
	public ConvenientBanner<T> startTurning(long turningTime) {
		stopTurning();
		this.turningTime = turningTime;
		turning = true;
		handler.postDelayed(turn, turningTime);
		return this;
	}

	public void stopTurning() {
		turning = false;
		handler.removeCallbacks(turn);
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	private void showIndicator(int position) {
		for (int i = 0; indicatorIds != null && i < indicators.getChildCount(); i++) {
			((ImageView) indicators.getChildAt(i)).setImageResource(indicatorIds[i == position ? 1 : 0]);
		}
	}
}
