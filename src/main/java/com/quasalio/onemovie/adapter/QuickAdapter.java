package com.quasalio.onemovie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>通用的ListView/GridView适配器：子类只需在convert中把数据填进条目</p>
 * The adapter keeps its own copy of the rows, so a caller may later pass the same list to
 * replaceAll or addAll without emptying it.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

	protected final Context context;

	/** 单一条目类型时的布局 */
	protected final int layoutResId;

	/** 适配器自己的数据副本 */
	protected final List<T> data;

	/** 多种条目类型的支持，单一类型时为null */
	protected MultiItemTypeSupport<T> mMultiItemSupport;

	/**
	 * 空数据的适配器
	 * @param context
	 * @param layoutResId 条目布局
	 */
	public QuickAdapter(Context context, int layoutResId) {
		this(context, layoutResId, null);
	}

	/**
	 * @param context
	 * @param layoutResId 条目布局
	 * @param data 初始数据，会被复制；null表示空
	 */
	public QuickAdapter(Context context, int layoutResId, List<T> data) {
		this.context = context;
		this.layoutResId = layoutResId;
		// The copy means later changes to the caller's list do not reach the adapter without a
		// notify.
		this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
	}

	/**
	 * 多种条目类型的适配器，每个条目的布局由multiItemSupport决定
	 * @param context
	 * @param data 初始数据，会被复制；null表示空
	 * @param multiItemSupport
	 */
	public QuickAdapter(Context context, List<T> data, MultiItemTypeSupport<T> multiItemSupport) {
		// Layout id 0 is never inflated here, because getView asks multiItemSupport whenever it is
		// set.
		this(context, 0, data);
		this.mMultiItemSupport = multiItemSupport;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns null for a position outside the data, e.g. a list header.
	 */
	@Override
	public T getItem(int position) {
		if (position < 0 || position >= data.size()) {
			return null;
		}
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift on every insert or removal.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		if (mMultiItemSupport != null) {
			return mMultiItemSupport.getViewTypeCount();
		}
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (mMultiItemSupport != null) {
			// This reads data directly, not through getItem, so a position outside the data throws
			// here instead of giving null.
			return mMultiItemSupport.getItemViewType(position, data.get(position));
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item may be null for a header position. Both getLayoutId and convert must accept
		// null.
		T item = getItem(position);
		int layoutId = mMultiItemSupport != null ? mMultiItemSupport.getLayoutId(position, item) : layoutResId;
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutId, position);
		convert(helper, item);
		return helper.getView();
	}

	/**
	 * 把item的数据填进helper持有的条目视图
	 * @param helper 条目视图及其子视图的缓存
	 * @param item 该位置的数据
	 */
	protected abstract void convert(BaseAdapterHelper helper, T item);

	/**
	 * 在末尾追加数据并刷新；null不追加
	 */
	public void addAll(List<T> elem) {
		if (elem != null) {
			data.addAll(elem);
		}
		// The notify runs even when nothing was added.
		notifyDataSetChanged();
	}

	/**
	 * 用elem的内容替换全部数据并刷新；elem本身不会被修改，null表示清空
	 */
	public void replaceAll(List<T> elem) {
		// The copy is taken before clear. If elem is this adapter's own data list, clearing first
		// would empty it, leaving no rows.
		List<T> copy = elem == null ? new ArrayList<T>() : new ArrayList<T>(elem);
		data.clear();
		data.addAll(copy);
		notifyDataSetChanged();
	}

	/**
	 * 清空数据并刷新
	 */
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}
}
