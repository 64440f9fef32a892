// Stand-in for the Easemob chat SDK, which can't be had here: keeps the signed-in user, their
// nick and the messages they send in memory, in this process. login reports on a new
// background thread, as the SDK does; logout forgets the user and all of their chat data.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static final int ERROR_EMPTY_CREDENTIALS = 101;

	private static EMChatManager instance;

	private final EMChatOptions chatOptions = new EMChatOptions();

	private String currentUser;
	private String currentUserNick;
	/** Conversations by the other user's name, oldest message first. */
	private final Map<String, List<EMMessage>> conversations = new HashMap<String, List<EMMessage>>();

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

	/** Signs the current user out and forgets their nick, conversations, contacts and blacklist. */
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

	/** Sends as the signed-in user: the message is kept in the conversation with its recipient. */
	public synchronized void sendMessage(EMMessage message) throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("not logged in");
		}
		String to = message.getTo();
		if (to == null || to.isEmpty()) {
			throw new EaseMobException("message has no recipient");
		}
		message.markSent(currentUser);
		List<EMMessage> conversation = conversations.get(to);
		if (conversation == null) {
			conversation = new ArrayList<EMMessage>();
			conversations.put(to, conversation);
		}
		conversation.add(message);
	}

	/** The messages of the conversation with {@code username}, oldest first. */
	public synchronized List<EMMessage> getConversation(String username) {
		List<EMMessage> conversation = conversations.get(username);
		return conversation == null ? new ArrayList<EMMessage>() : new ArrayList<EMMessage>(conversation);
	}

	private synchronized void signIn(String username) {
		if (!username.equals(currentUser)) {
			clearUserData();
		}
		currentUser = username;
	}

	private void clearUserData() {
		currentUserNick = null;
		conversations.clear();
		EMContactManager.getInstance().clear();
	}
}
