// A small replacement for the kankan wheel library, which can't be had here: a wheel adapter
// over an array, each item shown by its toString().
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * 数组滚轮适配器
 * @param <T> 项的类型
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final T[] items;

	/**
	 * @param context 上下文（项由WheelView自己画出，不需要布局）
	 * @param items 项，为null时没有项
	 */
	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			// Out of range: "" here, null in kankan.
			return "";
		}
		return items[index].toString();
	}
}
