package com.easemob.chat;

import android.content.Context;

/**
 * Stand-in for the chat SDK's entry point: keeps the application context, through which the SDK
 * sends its broadcasts, and opens the current session's event queue.
 */
public class EMChat {

	private static final EMChat INSTANCE = new EMChat();

	private volatile Context mContext;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	/** Each call takes the context given, so the SDK never goes on with an older one. */
	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public Context getAppContext() {
		return mContext;
	}

	/** The app is ready for events: those that waited for the logged-in account are handed over. */
	public void setAppInited() {
		EMChatManager.getInstance().setAppInited();
	}
}
