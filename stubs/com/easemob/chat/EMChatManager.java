package com.easemob.chat;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

/**
 * Stand-in for the chat SDK's chat manager. The chat server it talks to cannot be had here, so it
 * is kept in memory for the whole process: its accounts, each with its conversations, contacts,
 * black list and the events that wait for the account's session. The client side has one
 * logged-in user at a time. The contact and group managers work under this manager's lock.
 */
public class EMChatManager {

	static final int ERROR_USER_EXISTS = -1015;
	static final int ERROR_NO_APPKEY = -1021;
	/** The code that connection listeners get when logout ends the session. */
	static final int DISCONNECTED_BY_LOGOUT = 1;

	/** One account on the in-memory server. */
	static class Account {
		final String password;
		String nick;
		final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
		final Set<String> contacts = new LinkedHashSet<String>();
		/** Those whose contact invitations wait for this account's answer. */
		final Set<String> invitedBy = new LinkedHashSet<String>();
		/** The black list: each name, and whether this account's messages to it are refused too. */
		final Map<String, Boolean> blackList = new LinkedHashMap<String, Boolean>();
		final List<Runnable> events = new ArrayList<Runnable>();

		Account(String password) {
			this.password = password;
		}

		EMConversation conversation(String name) {
			EMConversation conversation = conversations.get(name);
			if (conversation == null) {
				conversation = new EMConversation(name);
				conversations.put(name, conversation);
			}
			return conversation;
		}
	}

	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
	private final EMChatOptions mOptions = new EMChatOptions();
	private final CopyOnWriteArrayList<EMConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private String mCurrentUser;
	private boolean mAppInited;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (!EMChatConfig.getInstance().hasAppkey())
			throw new EaseMobException(ERROR_NO_APPKEY, "no app key is set");
		if (username == null || username.isEmpty() || password == null || password.isEmpty())
			throw new EaseMobException("the user name and the password must not be empty");
		if (mAccounts.containsKey(username))
			throw new EaseMobException(ERROR_USER_EXISTS, "the user " + username + " exists");
		mAccounts.put(username, new Account(password));
	}

	/** A new session of the account: its events wait until setAppInited is called again. */
	public synchronized void login(String username, String password, EMCallBack callback) {
		// Unlike the SDK, whose login is asynchronous, this stub runs the callback on the caller's
		// thread before login returns.
		Account account = mAccounts.get(username);
		if (!EMChatConfig.getInstance().hasAppkey()) {
			callback.onError(ERROR_NO_APPKEY, "no app key is set");
		} else if (account == null || !account.password.equals(password)) {
			callback.onError(EaseMobException.GENERAL_ERROR, "wrong user name or password");
		} else {
			mCurrentUser = username;
			mAppInited = false;
			for (EMConnectionListener listener : mConnectionListeners) {
				listener.onConnected();
			}
			callback.onSuccess();
		}
	}

	public synchronized void logout(EMCallBack callback) {
		if (mCurrentUser != null) {
			mCurrentUser = null;
			mAppInited = false;
			for (EMConnectionListener listener : mConnectionListeners) {
				listener.onDisconnected(DISCONNECTED_BY_LOGOUT);
			}
		}
		if (callback != null)
			callback.onSuccess();
	}

	public synchronized String getCurrentUser() {
		return mCurrentUser;
	}

	/** Keeps the nickname on the logged-in account; false when no one is logged in. */
	public synchronized boolean updateCurrentUserNick(String nick) {
		if (mCurrentUser == null)
			return false;
		mAccounts.get(mCurrentUser).nick = nick;
		return true;
	}

	/** The conversations live in memory: there is nothing to load. */
	public void loadAllConversations() {
	}

	public EMChatOptions getChatOptions() {
		return mOptions;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		mConnectionListeners.addIfAbsent(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		mConnectionListeners.remove(listener);
	}

	public String getNewMessageBroadcastAction() {
		return "com.easemob.chat.NEW_MESSAGE";
	}

	public String getAckMessageBroadcastAction() {
		return "com.easemob.chat.ACK_MESSAGE";
	}

	public String getDeliveryAckMessageBroadcastAction() {
		return "com.easemob.chat.DELIVERY_ACK_MESSAGE";
	}

	public String getCmdMessageBroadcastAction() {
		return "com.easemob.chat.CMD_MESSAGE";
	}

	/**
	 * Puts the message into each receiver's conversation, unread, and hands each receiver the
	 * new-message event. The sender's own copy is the one that the caller added.
	 */
	public synchronized void sendMessage(EMMessage message, EMCallBack callback) {
		String sender = mCurrentUser;
		List<String> receivers = new ArrayList<String>();
		String conversation = sender;
		String refusal = null;
		if (sender == null) {
			refusal = "no user is logged in";
		} else if (message.body.localUrl != null && !new File(message.body.localUrl).exists()) {
			refusal = "the file " + message.body.localUrl + " does not exist";
		} else if (message.chatType == EMMessage.ChatType.GroupChat) {
			EMGroup group = EMGroupManager.getInstance().getGroup(message.to);
			if (group == null) {
				refusal = "the user " + sender + " is not a member of the group " + message.to;
			} else {
				conversation = group.groupId;
				for (String member : group.members) {
					if (!member.equals(sender) && !group.mutedBy.contains(member))
						receivers.add(member);
				}
			}
		} else if (!mAccounts.containsKey(message.to)) {
			refusal = "the user " + message.to + " does not exist";
		} else if (mAccounts.get(message.to).blackList.containsKey(sender)
				|| Boolean.TRUE.equals(mAccounts.get(sender).blackList.get(message.to))) {
			refusal = "the message is refused by a black list";
		} else {
			receivers.add(message.to);
		}
		if (refusal != null) {
			callback.onError(EaseMobException.GENERAL_ERROR, refusal);
			return;
		}
		for (String receiver : receivers) {
			mAccounts.get(receiver).conversation(conversation).addMessage(message.copyForReceiver());
			deliver(receiver, newMessageEvent(sender, receiver, message.msgId, mOptions.requireDeliveryAck));
		}
		callback.onSuccess();
	}

	/** The receiver gets the new-message broadcast, and the sender, when asked, the delivery ack. */
	private Runnable newMessageEvent(final String sender, final String receiver, final String msgId,
			final boolean deliveryAck) {
		return new Runnable() {
			public void run() {
				broadcast(getNewMessageBroadcastAction(), sender, msgId);
				if (deliveryAck) {
					deliver(sender, new Runnable() {
						public void run() {
							broadcast(getDeliveryAckMessageBroadcastAction(), receiver, msgId);
						}
					});
				}
			}
		};
	}

	private void broadcast(String action, String from, String msgId) {
		Intent intent = new Intent(action);
		intent.putExtra("from", from);
		intent.putExtra("msgid", msgId);
		EMChat.getInstance().getAppContext().sendBroadcast(intent);
	}

	/** The current user's conversation with the user or group; a detached one with no user. */
	public synchronized EMConversation getConversation(String name) {
		if (mCurrentUser == null)
			return new EMConversation(name);
		return mAccounts.get(mCurrentUser).conversation(name);
	}

	public synchronized EMMessage getMessage(String msgId) {
		if (mCurrentUser != null) {
			for (EMConversation conversation : mAccounts.get(mCurrentUser).conversations.values()) {
				EMMessage message = conversation.getMessage(msgId);
				if (message != null)
					return message;
			}
		}
		return null;
	}

	public synchronized void clearConversation(String name) {
		getConversation(name).clear();
	}

	public synchronized void deleteConversation(String name) {
		if (mCurrentUser != null)
			mAccounts.get(mCurrentUser).conversations.remove(name);
	}

	public synchronized void deleteAllConversation() {
		if (mCurrentUser != null)
			mAccounts.get(mCurrentUser).conversations.clear();
	}

	public synchronized void resetAllUnreadMsgCount() {
		if (mCurrentUser != null) {
			for (EMConversation conversation : mAccounts.get(mCurrentUser).conversations.values()) {
				conversation.resetUnreadMsgCount();
			}
		}
	}

	public void acceptInvitation(String username) throws EaseMobException {
		EMContactManager.getInstance().acceptInvitation(username);
	}

	public void refuseInvitation(String username) throws EaseMobException {
		EMContactManager.getInstance().refuseInvitation(username);
	}

	/**
	 * Hands an event to the account at once when it is the logged-in user and setAppInited has been
	 * called in this session; else the event waits in the account's queue.
	 */
	synchronized void deliver(String username, Runnable event) {
		if (username.equals(mCurrentUser) && mAppInited)
			event.run();
		else
			mAccounts.get(username).events.add(event);
	}

	synchronized void setAppInited() {
		mAppInited = true;
		if (mCurrentUser == null)
			return;
		List<Runnable> waiting = mAccounts.get(mCurrentUser).events;
		while (!waiting.isEmpty()) {
			waiting.remove(0).run();
		}
	}

	/** The logged-in user's name. */
	synchronized String me() throws EaseMobException {
		if (mCurrentUser == null)
			throw new EaseMobException("no user is logged in");
		return mCurrentUser;
	}

	synchronized Account account(String username) throws EaseMobException {
		Account account = mAccounts.get(username);
		if (account == null)
			throw new EaseMobException("the user " + username + " does not exist");
		return account;
	}
}
