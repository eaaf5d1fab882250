package com.easemob;

/** Stand-in for the chat SDK's listener of the client's connection to the chat server. */
public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
