/*
 * An image carousel. A ViewPager created in code fills the frame, and its adapter builds one
 * centre-cropped ImageView for each URI in mImageUris. A runnable posted on a Handler advances one
 * page every three seconds and wraps from the last page back to the first. startPause starts or
 * resumes the cycle, while pauseUpdate and detaching from the window stop it. setImageUris
 * replaces the list and refreshes the pager, and a tap on a page reports its position to the
 * FlashViewListener, if one is set.
 */
package com.gc.flashview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarenor.base.UILUtils;
import com.gc.flashview.effect.InRightDownTransformer;
import com.gc.flashview.effect.InRightUpTransformer;
import com.gc.flashview.effect.RotateTransformer;
import com.gc.flashview.listener.FlashViewListener;
import com.quasalio.onemovie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：按间隔自动翻页，翻页效果按编号选择（1 旋转，2 右上切入，3 右下切入，其他为普通滑动），点击图片通知监听器
 */
public class FlashView extends FrameLayout {

	/**
	 * The time in milliseconds between automatic page turns, and also before the first turn.
	 */
	private static final long INTERVAL = 3000;

	private final ViewPager mPager;
	private final Handler mHandler = new Handler();
	/**
	 * The adapter and the auto-advance runnable both read this list, so it should change only
	 * through setImageUris, which also tells the adapter about the change.
	 */
	private final List<String> mImageUris = new ArrayList<String>();
	private FlashViewListener mListener;
	/**
	 * Starts as true, so no page turns until startPause is called.
	 */
	private boolean mPaused = true;

	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			// With 0 or 1 images there is no other page to go to, so the turn is skipped, but the
			// runnable still schedules itself again.
			if (!mPaused && mImageUris.size() > 1) {
				// The modulo makes it wrap: with 3 images, page 2 goes to (2 + 1) % 3 = 0.
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImageUris.size());
			}
			// The runnable posts itself again, so the loop keeps running until removeCallbacks is
			// called in pauseUpdate, startPause or onDetachedFromWindow.
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public FlashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		// The ViewPager needs an id so that it can save and restore its current page with the view
		// state.
		mPager.setId(R.id.viewpager);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImageUris.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the ImageView itself, so an identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView image = new ImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				UILUtils.displayImage(mImageUris.get(position), image, R.drawable.bg_default);
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							// The position is fixed when the page is built, so a tap reports that
							// page's index in the list at the time it was built.
							mListener.onClick(position);
						}
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/** 翻页效果：1 旋转，2 右上切入，3 右下切入，其他为普通滑动 */
	public void setEffect(int effect) {
		ViewPager.PageTransformer transformer = null;
		if (effect == 1) {
			transformer = new RotateTransformer();
		} else if (effect == 2) {
			transformer = new InRightUpTransformer();
		} else if (effect == 3) {
			transformer = new InRightDownTransformer();
		}
		// A null transformer gives the plain slide. The true flag makes pages draw from last to
		// first for the custom effects.
		mPager.setPageTransformer(true, transformer);
	}

	/** 设置轮播的图片 */
	public void setImageUris(List<String> imageUris) {
		// The URIs are copied, so later changes to the caller's list do not reach the pager.
		mImageUris.clear();
		mImageUris.addAll(imageUris);
		mPager.getAdapter().notifyDataSetChanged();
	}

	public void setOnPageClickListener(FlashViewListener listener) {
		mListener = listener;
	}

	/** 开始（或暂停后继续）自动翻页 */
	public void startPause() {
		mPaused = false;
		// Removing any pending turn first leaves only one in the queue, so calling this repeatedly
		// does not shorten the interval.
		mHandler.removeCallbacks(mNextPage);
		mHandler.postDelayed(mNextPage, INTERVAL);
	}

	/** 暂停自动翻页 */
	public void pauseUpdate() {
		mPaused = true;
		mHandler.removeCallbacks(mNextPage);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the loop when the view leaves the window. mPaused is not changed, and nothing
		// restarts the loop until startPause is called again.
		mHandler.removeCallbacks(mNextPage);
	}
}
