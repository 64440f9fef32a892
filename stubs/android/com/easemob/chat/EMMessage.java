// Stand-in for the Easemob chat SDK, which can't be had here: a text message from the
// signed-in user to another user, kept in memory by EMChatManager.sendMessage.
package com.easemob.chat;

public class EMMessage {

	public enum ChatType {
		Chat
	}

	private String from;
	private final String to;
	private final String text;
	private ChatType chatType = ChatType.Chat;
	private long msgTime;

	private EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
	}

	/** A text message to {@code username}, from whoever is signed in now. */
	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(EMChatManager.getInstance().getCurrentUser(), username, content);
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	/** The other party of the conversation: for a message this user sends, its recipient. */
	public String getUserName() {
		return to;
	}

	public String getText() {
		return text;
	}

	String getTo() {
		return to;
	}

	/** Stamps the message as sent by {@code sender} now. */
	void markSent(String sender) {
		from = sender;
		msgTime = System.currentTimeMillis();
	}
}
