package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat SDK's conversation: the current user's messages with one user or group,
 * in the order sent, kept in memory.
 */
public class EMConversation {

	private final String mName;
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();

	EMConversation(String name) {
		mName = name;
	}

	public boolean isGroup() {
		return EMGroupManager.getInstance().getGroupFromServer(mName) != null;
	}

	public synchronized void addMessage(EMMessage message) {
		mMessages.add(message);
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(mMessages);
	}

	public synchronized int getMsgCount() {
		return mMessages.size();
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : mMessages) {
			if (message.unread)
				count++;
		}
		return count;
	}

	public synchronized void resetUnreadMsgCount() {
		for (EMMessage message : mMessages) {
			message.unread = false;
		}
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage message : mMessages) {
			if (message.msgId.equals(msgId))
				return message;
		}
		return null;
	}

	public synchronized void removeMessage(String msgId) {
		mMessages.remove(getMessage(msgId));
	}

	synchronized void clear() {
		mMessages.clear();
	}

	/**
	 * The up to pageSize messages before startMsgId, oldest first; the newest pageSize when
	 * startMsgId names no message here.
	 */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		// This stub reads the messages from memory, where the SDK reads them from its local
		// database.
		int end = mMessages.indexOf(getMessage(startMsgId));
		if (end < 0)
			end = mMessages.size();
		return new ArrayList<EMMessage>(mMessages.subList(Math.max(0, end - pageSize), end));
	}

	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		return loadMoreMsgFromDB(startMsgId, pageSize);
	}
}
