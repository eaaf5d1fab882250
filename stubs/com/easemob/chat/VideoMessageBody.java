package com.easemob.chat;

import java.io.File;

/**
 * Stand-in for the chat SDK's video body: the video's path, its thumbnail's path, its length in
 * seconds and the video file's size.
 */
public class VideoMessageBody extends MessageBody {

	String thumbnailUrl;
	int length;
	long fileSize;

	public VideoMessageBody(File video, String thumbnailPath, int length, long fileSize) {
		super(video);
		this.thumbnailUrl = thumbnailPath;
		this.length = length;
		this.fileSize = fileSize;
	}
}
