// Stand-in for the Easemob chat SDK, which can't be had here: the notification options the
// app sets; they are kept as set (this in-process chat receives no messages to notify about).
package com.easemob.chat;

public class EMChatOptions {

	private boolean showNotificationInBackground = true;
	private OnMessageNotifyListener notifyListener;

	public void setShowNotificationInBackgroud(boolean show) {
		this.showNotificationInBackground = show;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		this.notifyListener = listener;
	}
}
