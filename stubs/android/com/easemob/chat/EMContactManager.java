// Stand-in for the Easemob chat SDK, which can't be had here: the signed-in user's blacklist,
// kept in memory in this process and cleared when the user logs out. The app never adds chat
// contacts (it keeps its friend list in DemoHelper), so this keeps no contact list.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

	private static EMContactManager instance;

	/** Blacklisted user name -> the "both" flag it was added with. */
	private final Map<String, Boolean> blackList = new HashMap<String, Boolean>();

	private EMContactManager() {
	}

	public static synchronized EMContactManager getInstance() {
		if (instance == null) {
			instance = new EMContactManager();
		}
		return instance;
	}

	/** Checks the call only: no contacts are kept, so there is nothing to remove. */
	public void deleteContact(String username) throws EaseMobException {
		checkCall(username);
	}

	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		checkCall(username);
		synchronized (this) {
			blackList.put(username, both);
		}
	}

	public void deleteUserFromBlackList(String username) throws EaseMobException {
		checkCall(username);
		synchronized (this) {
			blackList.remove(username);
		}
	}

	public synchronized List<String> getBlackListUsernames() {
		return new ArrayList<String>(blackList.keySet());
	}

	/** Forgets the blacklist; called when the user logs out or another user signs in. */
	synchronized void clear() {
		blackList.clear();
	}

	/** Called without holding this object's lock (it takes EMChatManager's). */
	private static void checkCall(String username) throws EaseMobException {
		if (!EMChat.getInstance().isLoggedIn()) {
			throw new EaseMobException("not logged in");
		}
		if (username == null || username.isEmpty()) {
			throw new EaseMobException("user name is empty");
		}
	}
}
