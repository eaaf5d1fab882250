package com.easemob.apicloud.mudel.huanxin;

import android.content.Context;

import com.easemob.chat.EMChat;

/**
 * Initialises the chat SDK with the module's context. It is called on every init, login and
 * register, and each call hands the SDK the context of the moment.
 */
public class HXSDKHelper {

	/**
	 * One helper serves the whole process; it holds no state of its own, so sharing it between
	 * module instances carries nothing over.
	 */
	private static final HXSDKHelper INSTANCE = new HXSDKHelper();

	public static HXSDKHelper getInstance() {
		return INSTANCE;
	}

	public void onInit(Context context) {
		EMChat.getInstance().init(context);
	}
}
