package com.quasalio.onemovie.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarenor.base.UILUtils;
import com.quasalio.onemovie.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>表情横条（HSVLayout）的适配器：每个条目是一个表情，横条里显示它的静态图</p>
 * Each item is a map with the Strings "img_url" and "static_img_url" and the Integers "index",
 * "id" and "parent_index"; HSVLayout reads them when an item is picked. Items added after
 * HSVLayout.setAdapter do not show until it is called again.
 */
public class HSVAdapter {

	private final Context context;

	/** 条目，按加入的顺序 */
	private final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public HSVAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 清空条目
	 */
	public void clear() {
		list.clear();
	}

	/**
	 * 在末尾加入一个表情
	 * @param map 表情的 img_url、static_img_url、index、id、parent_index
	 */
	public void addObject(Map<String, Object> map) {
		list.add(map);
	}

	public int getCount() {
		return list.size();
	}

	public Map<String, Object> getItem(int position) {
		// A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
		return list.get(position);
	}

	/**
	 * 表情的条目视图：加载其静态图，加载中、失败时显示默认图
	 * @param position 条目位置
	 * @param convertView 可复用的旧条目视图，可为null
	 * @param parent 可为null
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// The parent supplies the item layout's own layout params. attachToRoot is false
			// because the caller adds the view. A null parent is allowed.
			view = LayoutInflater.from(context).inflate(R.layout.item_hsv_emoticon, parent, false);
		}
		ImageView image = (ImageView) view.findViewById(R.id.iv_emoticon);
		// A reused convertView gets its image replaced here. A "static_img_url" value that is not
		// a String throws ClassCastException.
		UILUtils.displayImage((String) getItem(position).get("static_img_url"), image, R.drawable.ic_default_img);
		return view;
	}
}
