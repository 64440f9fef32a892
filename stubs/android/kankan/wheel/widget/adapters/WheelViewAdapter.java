// A small replacement for the kankan wheel library, which can't be had here: what a WheelView
// asks of its items (their count and each one's text).
package kankan.wheel.widget.adapters;

/**
 * 滚轮的数据适配器
 */
public interface WheelViewAdapter {

	/**
	 * 项数
	 */
	int getItemsCount();

	/**
	 * 第index项显示的文字
	 */
	CharSequence getItemText(int index);
}
