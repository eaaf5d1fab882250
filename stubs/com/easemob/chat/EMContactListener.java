package com.easemob.chat;

import java.util.List;

/** Stand-in for the chat SDK's listener of contact events. */
public interface EMContactListener {

	void onContactAgreed(String username);

	void onContactRefused(String username);

	void onContactInvited(String username, String reason);

	void onContactDeleted(List<String> usernameList);

	void onContactAdded(List<String> usernameList);
}
