package com.easemob.chat;

import java.io.File;

/** Stand-in for the chat SDK's image body: the image file's path. */
public class ImageMessageBody extends MessageBody {

	public ImageMessageBody(File image) {
		super(image);
	}
}
