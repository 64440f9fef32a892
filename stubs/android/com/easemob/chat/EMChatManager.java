// Stand-in for the Easemob chat SDK, which can't be had here: keeps the signed-in user and their
// nick in memory, and every message sent in this process for both users of its conversation, as
// a chat server does. login reports on a new background thread, as the SDK does; logout forgets
// the user and their session data, not the messages.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {

	private static final int ERROR_EMPTY_CREDENTIALS = 101;

	private static EMChatManager instance;

	private final EMChatOptions chatOptions = new EMChatOptions();

	private String currentUser;
	private String currentUserNick;
	/** Every message sent in this process, oldest first. */
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	private EMChatManager() {
	}

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/**
	 * Signs {@code username} in when both the name and the password are non-empty, then calls
	 * {@code callback.onSuccess()}; otherwise calls {@code callback.onError}. Either call is made
	 * on a new background thread.
	 */
	public void login(final String username, final String password, final EMCallBack callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Any non-empty name and password sign in here, with no server involved; the real
				// SDK checks them with the Easemob server before it calls onSuccess.
				if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
					if (callback != null) {
						callback.onError(ERROR_EMPTY_CREDENTIALS, "user name or password is empty");
					}
					return;
				}
				signIn(username);
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}, "EMChatManager-login");
		thread.setDaemon(true);
		thread.start();
	}

	/** Signs the current user out and forgets their nick and blacklist. */
	public synchronized void logout() {
		currentUser = null;
		clearUserData();
	}

	/** The signed-in user's name, or null when nobody is signed in. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	/** Nothing to do: conversations are only ever kept in memory here. */
	public void loadAllConversations() {
	}

	/** Sets the signed-in user's nick; false when nobody is signed in. */
	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		currentUserNick = nick;
		return true;
	}

	/** Sends as the signed-in user: the message is kept for both the sender and its recipient. */
	public synchronized void sendMessage(EMMessage message) throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("not logged in");
		}
		String to = message.getTo();
		if (to == null || to.isEmpty()) {
			throw new EaseMobException("message has no recipient");
		}
		message.markSent(currentUser);
		messages.add(message);
	}

	/** The messages between the signed-in user and {@code username}, both ways, oldest first. */
	public synchronized List<EMMessage> getConversation(String username) {
		List<EMMessage> conversation = new ArrayList<EMMessage>();
		for (EMMessage message : messages) {
			if (message.getFrom().equals(currentUser) && message.getTo().equals(username)
					|| message.getFrom().equals(username) && message.getTo().equals(currentUser)) {
				conversation.add(message);
			}
		}
		return conversation;
	}

	private synchronized void signIn(String username) {
		if (!username.equals(currentUser)) {
			clearUserData();
		}
		currentUser = username;
	}

	private void clearUserData() {
		currentUserNick = null;
		EMContactManager.getInstance().clear();
	}
}
