// A small replacement for the kankan wheel library, which can't be had here: a vertical list of
// text items with the current one in the middle band, moved by dragging up or down.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * 滚轮选择器：竖直排列各项，中间一行是当前项（高亮），上下拖动时逐项滚动，
 * 当前项改变时通知 OnWheelChangedListener
 */
public class WheelView extends View {

	/** 默认可见项数 */
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** 项的文字大小（sp） */
	private static final int TEXT_SIZE_SP = 18;
	/** 其他项的文字颜色（灰） */
	private static final int ITEM_TEXT_COLOR = 0xFF9E9E9E;
	/** 当前项的文字颜色（深色） */
	private static final int CURRENT_TEXT_COLOR = 0xFF212121;
	/** 中间一行的底色（浅灰） */
	private static final int CENTER_BAND_COLOR = 0xFFE0E0E0;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private int itemHeight;

	/** 拖动中各项离原位的偏移（像素，向下为正），松手后归零 */
	private float scrollingOffset;
	private float lastTouchY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(CENTER_BAND_COLOR);
		itemHeight = Math.max(1, (int) (textSize * 2));
	}

	/**
	 * 设置数据；原来的当前项超出新数据时改为最后一项（不通知）
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		invalidate();
	}

	/**
	 * 设置可见项数
	 */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	/**
	 * 当前项
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项（超出范围的取最近的一项）；改变了就通知监听
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// An index outside the items is clamped to the nearest item here, whereas the wheel
		// library ignores such an index unless the wheel is cyclic.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			notifyChangingListeners(old, currentItem);
		}
	}

	/**
	 * 添加当前项改变的监听
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);

		int count = getItemsCount();
		int half = visibleItems / 2 + 1;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			textPaint.setColor(i == 0 ? CURRENT_TEXT_COLOR : ITEM_TEXT_COLOR);
			float y = centerY + i * itemHeight + scrollingOffset + baselineShift;
			// Only each item's text is drawn, whereas the library lays out the adapter's item
			// views with shading at the top and bottom.
			canvas.drawText(viewAdapter.getItemText(index).toString(), centerX, y, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				ViewParent parent = getParent();
				if (parent != null) {
					// 拖动滚轮时不让外层的滚动视图抢走手势
					parent.requestDisallowInterceptTouchEvent(true);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				scrollingOffset += event.getY() - lastTouchY;
				lastTouchY = event.getY();
				// 向下拖过半行换到上一项，向上拖过半行换到下一项
				while (scrollingOffset > itemHeight / 2f && currentItem > 0) {
					scrollingOffset -= itemHeight;
					setCurrentItem(currentItem - 1);
				}
				while (scrollingOffset < -itemHeight / 2f && currentItem < getItemsCount() - 1) {
					scrollingOffset += itemHeight;
					setCurrentItem(currentItem + 1);
				}
				// 首尾项之外最多拖出半行
				scrollingOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollingOffset));
				invalidate();
				return true;
			// Releasing snaps straight back to the current item with no fling or justify
			// animation, unlike the library's scroller.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 松手后停在当前项
				scrollingOffset = 0;
				invalidate();
				return true;
			default:
				return true;
		}
	}
}
