package com.easemob.chat;

/** Stand-in for the chat SDK's text body. */
public class TextMessageBody extends MessageBody {

	String message;

	public TextMessageBody(String message) {
		this.message = message;
	}
}
