package com.easemob.util;

import java.io.File;

import com.easemob.chat.EMChat;

/** Stand-in for the chat SDK's paths: its folders lie under the app's files folder. */
public class PathUtil {

	private static final PathUtil INSTANCE = new PathUtil();

	public static PathUtil getInstance() {
		return INSTANCE;
	}

	public File getImagePath() {
		return new File(EMChat.getInstance().getAppContext().getFilesDir(), "image");
	}
}
