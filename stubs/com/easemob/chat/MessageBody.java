package com.easemob.chat;

import java.io.File;
import java.io.Serializable;

/**
 * Stand-in for the chat SDK's message body, the common type of all bodies. A body that carries a
 * file keeps its path, not the File, so that the module's Gson replies can write it.
 */
public abstract class MessageBody implements Serializable {

	String localUrl;

	MessageBody() {
	}

	MessageBody(File file) {
		localUrl = file.getAbsolutePath();
	}
}
