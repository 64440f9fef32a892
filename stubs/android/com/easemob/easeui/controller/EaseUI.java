// Stand-in for Easemob's EaseUI library, which can't be had here: remembers the app context
// and the user-profile and settings providers and hands out the notifier.
package com.easemob.easeui.controller;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.model.EaseNotifier;

public class EaseUI {

	public interface EaseUserProfileProvider {
		EaseUser getUser(String username);
	}

	public interface EaseSettingsProvider {
		boolean isMsgNotifyAllowed(EMMessage message);

		boolean isMsgSoundAllowed(EMMessage message);

		boolean isMsgVibrateAllowed(EMMessage message);

		boolean isSpeakerOpened();
	}

	private static EaseUI instance;

	private final EaseNotifier notifier = new EaseNotifier();
	private Context appContext;
	private EaseUserProfileProvider userProfileProvider;
	private EaseSettingsProvider settingsProvider;

	private EaseUI() {
	}

	public static synchronized EaseUI getInstance() {
		if (instance == null) {
			instance = new EaseUI();
		}
		return instance;
	}

	/** Keeps the application context; false (nothing done) when {@code context} is null. */
	public synchronized boolean init(Context context) {
		if (context == null) {
			return false;
		}
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		return true;
	}

	public void setUserProfileProvider(EaseUserProfileProvider provider) {
		this.userProfileProvider = provider;
	}

	public EaseNotifier getNotifier() {
		return notifier;
	}

	public void setSettingsProvider(EaseSettingsProvider provider) {
		this.settingsProvider = provider;
	}
}
