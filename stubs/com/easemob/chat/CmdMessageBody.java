package com.easemob.chat;

/** Stand-in for the chat SDK's command body: the action that another client asks for. */
public class CmdMessageBody extends MessageBody {

	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
