// Stand-in for the Easemob chat SDK, which can't be had here: lets the app word the
// notification shown for a new message.
package com.easemob.chat;

public interface OnMessageNotifyListener {

	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	String onSetNotificationTitle(EMMessage message);

	int onSetSmallIcon(EMMessage message);
}
