/*
 * Lays out an adapter's items in one horizontal row and turns each tap into a broadcast carrying
 * the tapped item's image URLs and ids. curitem records the last tapped item. setPrior and setNext
 * step it by simulating a click on the neighbouring child, so stepping goes through the same
 * broadcast path as a tap.
 */
package com.quasalio.onemovie.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quasalio.onemovie.utils.Logger;

import java.util.Map;

public class HSVLayout extends LinearLayout {
	private HSVAdapter adapter;
	private final String TAG = "appdev.HSVLayout";
	private Context context;

	public HSVLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public HSVLayout(Context context) {
		super(context);
		this.context = context;
	}

	public HSVLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	public int curitem = 0;

	public void setAdapter(HSVAdapter adapter) {
		Logger.i(TAG, "setAdapter()   this.getChildCount() = " + this.getChildCount());
		// Replacing the adapter drops the old children and restarts the selection at 0.
		if (getChildCount() > 0) {
			this.removeAllViews();
		}

		this.adapter = adapter;
		curitem = 0;

		for (int i = 0; i < adapter.getCount(); i++) {
			final Map<String, Object> map = adapter.getItem(i);
			final View view = adapter.getView(i, null, null);
			view.setPadding(10, 0, 10, 0);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The map must hold Integer values for "index" and "id", since unboxing a
					// missing "id" throws. curitem is later used as a child position, so "index"
					// must equal i for setPrior and setNext to reach the true neighbours.
					curitem = (Integer) map.get("index");
					Log.i(TAG, "" + view.getX() + " , " + view.getY() + " , ");
					String static_img_url = (String) map.get("static_img_url");
					String img_url = (String) map.get("img_url");
					int id = (Integer) map.get("id");
					Logger.i(TAG, "static_img_url=" + static_img_url);
					Intent intent = new Intent();
					intent.setAction("com.onemovie.updateimageaction");
					intent.putExtra("static_img_url", static_img_url);
					intent.putExtra("img_url", img_url);
					intent.putExtra("id", id);
					intent.putExtra("parent_index", (Integer) map.get("parent_index"));
					context.sendBroadcast(intent);
				}
			});
			this.setOrientation(HORIZONTAL);
			// Each item gets a fixed width of 300 px.
			addView(view, new LayoutParams(300, LayoutParams.WRAP_CONTENT));
		}
	}
	public void setPrior(){
		Logger.i(TAG, "setPrior()  ");
		if(curitem>0){
			this.getChildAt(curitem-1).performClick();
			Log.i(TAG,"curitem="+curitem);
		}
	}
	public void setNext(){
		Logger.i(TAG, "setNext()  ");
		// Needs setAdapter to have run first. With 5 items, curitem 4 is the last one and nothing
		// happens.
		if(curitem<adapter.getCount()-1){
			this.getChildAt(curitem+1).performClick();
		}
	}
}
