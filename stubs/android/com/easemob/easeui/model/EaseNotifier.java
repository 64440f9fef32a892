// Stand-in for Easemob's EaseUI library, which can't be had here: holds the provider that
// words and targets new-message notifications (this in-process chat receives no messages).
package com.easemob.easeui.model;

import android.content.Intent;

import com.easemob.chat.EMMessage;

public class EaseNotifier {

	public interface EaseNotificationInfoProvider {

		String getTitle(EMMessage message);

		int getSmallIcon(EMMessage message);

		String getDisplayedText(EMMessage message);

		String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

		Intent getLaunchIntent(EMMessage message);
	}

	private EaseNotificationInfoProvider notificationInfoProvider;

	public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
		this.notificationInfoProvider = provider;
	}
}
