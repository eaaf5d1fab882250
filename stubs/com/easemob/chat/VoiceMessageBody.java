package com.easemob.chat;

import java.io.File;

/** Stand-in for the chat SDK's voice body: the recording's path and its length. */
public class VoiceMessageBody extends MessageBody {

	int length;

	public VoiceMessageBody(File voice, int length) {
		super(voice);
		this.length = length;
	}
}
