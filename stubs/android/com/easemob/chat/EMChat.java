// Stand-in for the Easemob chat SDK, which can't be had here: answers whether someone is
// signed in to the in-process chat (see EMChatManager) and keeps the debug-mode switch.
package com.easemob.chat;

public class EMChat {

	private static EMChat instance;

	private volatile boolean debugMode;

	private EMChat() {
	}

	public static synchronized EMChat getInstance() {
		if (instance == null) {
			instance = new EMChat();
		}
		return instance;
	}

	/** True while a user is signed in through EMChatManager.login and has not logged out. */
	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/** Only remembered: this stand-in writes no SDK log either way. */
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
}
