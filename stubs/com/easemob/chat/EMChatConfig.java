package com.easemob.chat;

/** Stand-in for the chat SDK's configuration: the app key, without which the server refuses. */
public class EMChatConfig {

	private static final EMChatConfig INSTANCE = new EMChatConfig();

	private volatile String mAppkey;

	public static EMChatConfig getInstance() {
		return INSTANCE;
	}

	public void setAppkey(String appkey) {
		mAppkey = appkey;
	}

	boolean hasAppkey() {
		return mAppkey != null && !mAppkey.isEmpty();
	}
}
