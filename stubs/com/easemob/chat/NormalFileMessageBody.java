package com.easemob.chat;

import java.io.File;

/** Stand-in for the chat SDK's file body: the file's path. */
public class NormalFileMessageBody extends MessageBody {

	public NormalFileMessageBody(File file) {
		super(file);
	}
}
