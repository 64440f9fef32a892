/*
 * Shows a modal two-button dialog built from the custom_dialog layout, filling its title and
 * message views. Cancel only dismisses; confirm calls the caller's listener and then dismisses.
 */
package com.drarenor.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.example.lib_yuchen.R;

/**
 * 对话框类
 */
public final class DialogUtils {

	/**
	 * @param context
	 *           
	 * @param title
	 *            对话框标题
	 * @param message
	 *            对话框内容
	 * @param layoutResID
	 *            资源 id（未使用）
	 */
	public static void showDialog(Activity context, String title, String message, final int layoutResID, final OnClickListener confirmListener) {
		// An Activity is taken because a Dialog needs that Activity's window token to be shown.
		final Dialog dlg = new Dialog(context, R.style.CustomDialog);
		dlg.setContentView(R.layout.custom_dialog);
		TextView tvTitle = (TextView) dlg.findViewById(R.id.tv_title);
		TextView tvMessage = (TextView) dlg.findViewById(R.id.tv_message);
		tvTitle.setText(title);
		tvMessage.setText(message);
		dlg.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs while the dialog is still showing; a null confirmListener
				// throws here, on the tap, not when the dialog is built.
				confirmListener.onClick(v);
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	private DialogUtils() {
	}


}
