package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.easemob.chat.EMChatManager.Account;
import com.easemob.exceptions.EaseMobException;

/**
 * Stand-in for the chat SDK's contact manager, over the in-memory server that EMChatManager keeps:
 * invitations, contacts and the black list of the logged-in user ("me").
 */
public class EMContactManager {

	private static final EMContactManager INSTANCE = new EMContactManager();

	private volatile EMContactListener mListener;

	/** A contact event, for the listener of the session that takes it. */
	private abstract class ContactEvent implements Runnable {
		public void run() {
			EMContactListener listener = mListener;
			if (listener != null)
				fire(listener);
		}

		abstract void fire(EMContactListener listener);
	}

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	public void setContactListener(EMContactListener listener) {
		mListener = listener;
	}

	public void removeContactListener() {
		mListener = null;
	}

	public List<String> getContactUserNames() throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			return new ArrayList<String>(chat.account(chat.me()).contacts);
		}
	}

	/** Invites the user to be my contact; the invitation waits for the user's answer. */
	public void addContact(final String username, final String reason) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			final String me = chat.me();
			Account account = chat.account(username);
			if (username.equals(me))
				throw new EaseMobException("a user cannot be his own contact");
			// The invitation waits for an answer whatever the acceptInvitationAlways option says,
			// unlike the chat SDK, where that option, on by default, accepts contact invitations
			// without asking the invitee.
			account.invitedBy.add(me);
			chat.deliver(username, new ContactEvent() {
				void fire(EMContactListener listener) {
					listener.onContactInvited(me, reason);
				}
			});
		}
	}

	void acceptInvitation(final String username) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			final String me = chat.me();
			Account mine = takeInvitation(chat, username);
			mine.contacts.add(username);
			chat.account(username).contacts.add(me);
			chat.deliver(username, new ContactEvent() {
				void fire(EMContactListener listener) {
					listener.onContactAgreed(me);
					listener.onContactAdded(Collections.singletonList(me));
				}
			});
			chat.deliver(me, new ContactEvent() {
				void fire(EMContactListener listener) {
					listener.onContactAdded(Collections.singletonList(username));
				}
			});
		}
	}

	void refuseInvitation(String username) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			final String me = chat.me();
			takeInvitation(chat, username);
			chat.deliver(username, new ContactEvent() {
				void fire(EMContactListener listener) {
					listener.onContactRefused(me);
				}
			});
		}
	}

	/** Drops the user's invitation to me, which must be waiting; my account. */
	private Account takeInvitation(EMChatManager chat, String username) throws EaseMobException {
		Account mine = chat.account(chat.me());
		if (!mine.invitedBy.remove(username))
			throw new EaseMobException("no invitation from " + username + " is waiting");
		return mine;
	}

	public void deleteContact(String username) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			final String me = chat.me();
			if (!chat.account(me).contacts.remove(username))
				throw new EaseMobException(username + " is not a contact");
			chat.account(username).contacts.remove(me);
			chat.deliver(username, new ContactEvent() {
				void fire(EMContactListener listener) {
					listener.onContactDeleted(Collections.singletonList(me));
				}
			});
		}
	}

	public List<String> getBlackListUsernames() throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			return new ArrayList<String>(chat.account(chat.me()).blackList.keySet());
		}
	}

	/** The user's messages to me are refused; with both, mine to the user too. */
	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			chat.account(username);
			chat.account(chat.me()).blackList.put(username, both);
		}
	}

	public void deleteUserFromBlackList(String username) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		synchronized (chat) {
			chat.account(chat.me()).blackList.remove(username);
		}
	}
}
