/*
 * Holds one list item's inflated view and caches its child views by id, so repeated binds skip
 * findViewById. get either reuses the helper found in a recycled view's tag, provided it came from
 * the same layout, or inflates a new item view with a fresh helper. Each setter looks the child up
 * through getView(int), applies one change and returns this, so calls can be chained.
 */
package com.quasalio.onemovie.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenor.base.UILUtils;
import com.quasalio.onemovie.view.HSVAdapter;
import com.quasalio.onemovie.view.HSVLayout;

/**
 * <p>QuickAdapter的条目助手：持有条目视图，按id缓存其子视图，并提供常用的设置方法</p>
 * One helper lives in the tag of each item view and is reused with it.
 */
public class BaseAdapterHelper {

	/**
	 * Keyed by view id and filled on first lookup. It stays valid because convertView is final and
	 * never replaced.
	 */
	private final SparseArray<View> views;

	private final View convertView;

	/**
	 * Compared in get, so a recycled view inflated from a different layout, as with several item
	 * types, is not reused.
	 */
	private final int layoutId;

	/**
	 * Not final because it is rewritten each time the helper is reused for another row.
	 */
	private int position;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
		this.views = new SparseArray<View>();
		this.layoutId = layoutId;
		this.position = position;
		this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is what lets get find this helper again when the list hands the view back as
		// convertView.
		this.convertView.setTag(this);
	}

	/**
	 * 取得条目的助手：convertView可复用时沿用其助手，否则新建条目视图
	 * @param context
	 * @param convertView 可复用的旧条目视图，可为null
	 * @param parent
	 * @param layoutId 条目布局
	 * @param position 条目位置
	 */
	public static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// The instanceof check also rejects a null tag or a tag set by other code.
		if (convertView != null && convertView.getTag() instanceof BaseAdapterHelper) {
			BaseAdapterHelper existing = (BaseAdapterHelper) convertView.getTag();
			if (existing.layoutId == layoutId) {
				existing.position = position;
				return existing;
			}
		}
		// Example: a list with two item types passes a convertView inflated from layout A while
		// asking for layout B. The ids differ, so a new view is inflated instead.
		return new BaseAdapterHelper(context, parent, layoutId, position);
	}

	/**
	 * 条目视图本身
	 */
	public View getView() {
		return convertView;
	}

	/**
	 * 条目中id为viewId的子视图，找到后缓存
	 */
	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// The cast is unchecked, and the caller's target type decides V. Asking for a TextView
		// with an id that names an ImageView fails with ClassCastException at the call site.
		return (V) view;
	}

	/**
	 * 当前条目在适配器中的位置
	 */
	public int getPosition() {
		return position;
	}

	public BaseAdapterHelper setText(int viewId, CharSequence value) {
		TextView view = getView(viewId);
		view.setText(value);
		return this;
	}

	public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
		ImageView view = getView(viewId);
		view.setImageResource(imageResId);
		return this;
	}

	public BaseAdapterHelper setImageBitmap(int viewId, Bitmap bitmap) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bitmap);
		return this;
	}

	/**
	 * 显示（VISIBLE）或隐藏（GONE）子视图
	 */
	public BaseAdapterHelper setVisible(int viewId, boolean visible) {
		View view = getView(viewId);
		// GONE rather than INVISIBLE, so a hidden child also gives up its space in the layout.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
		View view = getView(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	/**
	 * 加载网络图片
	 * @param viewId ImageView的id
	 * @param imageUrl 图片链接
	 * @param defaultResId 加载中、失败及链接为空时显示的图片
	 */
	public BaseAdapterHelper setImageUrl(int viewId, String imageUrl, int defaultResId) {
		ImageView view = getView(viewId);
		return setImageUrl(view, imageUrl, defaultResId);
	}

	/**
	 * 向给定的ImageView加载网络图片
	 * @param view
	 * @param imageUrl 图片链接
	 * @param defaultResId 加载中、失败及链接为空时显示的图片
	 */
	public BaseAdapterHelper setImageUrl(ImageView view, String imageUrl, int defaultResId) {
		UILUtils.displayImage(imageUrl, view, defaultResId);
		return this;
	}

	/**
	 * 加载圆角网络图片，无默认图
	 * @param viewId ImageView的id
	 * @param imageUrl 图片链接
	 * @param cornerSize 圆角半径（像素）
	 */
	public BaseAdapterHelper setRoundedImageUrl(int viewId, String imageUrl, int cornerSize) {
		// Passes 0 as defaultResId, which the four-argument overload documents as no default
		// image.
		return setRoundedImageUrl(viewId, imageUrl, 0, cornerSize);
	}

	/**
	 * 加载圆角网络图片
	 * @param viewId ImageView的id
	 * @param imageUrl 图片链接
	 * @param defaultResId 加载中、失败及链接为空时显示的图片，0表示无
	 * @param cornerSize 圆角半径（像素）
	 */
	public BaseAdapterHelper setRoundedImageUrl(int viewId, String imageUrl, int defaultResId, int cornerSize) {
		ImageView view = getView(viewId);
		UILUtils.displayRoundedImage(imageUrl, view, defaultResId, cornerSize);
		return this;
	}

	/**
	 * 给子AdapterView（如GridView）设置适配器
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public BaseAdapterHelper setAdapter(int viewId, Adapter adapter) {
		AdapterView view = getView(viewId);
		view.setAdapter(adapter);
		return this;
	}

	/**
	 * 给子HSVLayout（表情横条）设置适配器，它按适配器重建全部子视图
	 */
	public BaseAdapterHelper setAdapterEx(int viewId, HSVAdapter adapter) {
		HSVLayout view = getView(viewId);
		view.setAdapter(adapter);
		return this;
	}
}
