/*
 * Hosts a draggable bubble: a fixed layout that owns one BubbleMove, passes its own touches to it,
 * and lifts it into a full-screen window overlay while it is being dragged. The first size change
 * gives the bubble this view's screen position, radius and drag limit, and hooks its drag
 * callbacks. A drag start attaches the overlay, and a drag end or drag over removes it. Each of
 * these events is then passed on to the optional onBubbleDragListenr.
 */
package com.quasalio.onemovie.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quasalio.onemovie.utils.AndroidUtil;

public class BubbleStable extends RelativeLayout{
	private boolean isInit = false;
	private BubbleMove bubble;
	public BubbleStable(Context context) {
		super(context);
		if(bubble == null){
			bubble = new BubbleMove(getContext());
		}
	}

	public BubbleStable(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(bubble == null){
			bubble = new BubbleMove(getContext());
		}
	}

	public BubbleStable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(bubble == null){
			bubble = new BubbleMove(getContext());
		}
	}
	
	public void setMessageCount(String t){
		if(bubble != null){
			bubble.setText(t);
		}
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs only once, so later size changes neither reset the base point nor install the drag
		// listener again.
		if(!isInit){
			isInit = true;
			int[] pos = new int[2];
			getLocationOnScreen(pos);
			// The context must be an Activity or the cast throws. The y is moved into the space
			// below the top bar: a view at screen (40, 300) with a 75 px bar gives base point (40,
			// 225).
			bubble.setBasePoint(pos[0], pos[1]-AndroidUtil.getTopBarHeight((Activity) getContext()));
			// Half the width, so a 120 px wide view gives a radius of 60.
			bubble.setRadius(w/2);
			bubble.setMaxDistance(250);
			bubble.setOnDragEventListner(new BubbleMove.onDragEventListenr() {
				
				@Override
				public void DragStart() {
					attachToWindow(getContext());
					if(bubbleDragListener != null){
						bubbleDragListener.DragStart();
					}
				}
				
				@Override
				public void DragEnd() {
					removeFromWindow(getContext());
					if(bubbleDragListener != null){
						bubbleDragListener.DragEnd();
					}
				}

				@Override
				public void DragOver() {
					removeFromWindow(getContext());
					if(bubbleDragListener != null){
						bubbleDragListener.DragOver();
					}
				}
			});
		}
	}
	private WindowManager mWindowManager;
    public void removeFromWindow(Context context) {
        // mWindowManager is only set by attachToWindow, so a remove before any attach does
        // nothing; failures such as removing a view that is not attached are swallowed.
        if (mWindowManager != null && bubble != null) {
            try {
                mWindowManager.removeView(bubble);
            } catch (Exception e) {
            }
        }
    }
    /**
     * Places the bubble inside this layout as an ordinary child; the context argument is not used.
     */
    public void addView(Context context){
    	if(bubble != null){
    		addView(bubble);
    	}
    }
    
    /**
     * Adds the bubble as a match-parent, non-touchable system alert window, so touches keep
     * reaching this view, which passes them to the bubble. Any failure, such as a missing overlay
     * permission, is swallowed and the drag goes on without the overlay.
     */
    public void attachToWindow(Context context) {
        try {
            mWindowManager = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
            WindowManager.LayoutParams mWindowLayoutParams = new WindowManager.LayoutParams();
            mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            mWindowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            mWindowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mWindowLayoutParams.format = PixelFormat.RGBA_8888;
            mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            mWindowManager.addView(bubble, mWindowLayoutParams);
        } catch (Exception e) {
        }
    }
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("BubbleStable", "onTouchEvent");
		// Always returns true so the layout keeps getting the move and up events of the same
		// gesture.
		bubble.onTouchEvent(event);
		return true;
	}
    
    private onBubbleDragListenr bubbleDragListener;
    public interface onBubbleDragListenr{
		void DragStart();
		void DragEnd();
    	void DragOver();
	}
	public void setOnBubbleDragListenr(onBubbleDragListenr l){
		bubbleDragListener = l;
	}
}
