/*
 * Holds far less than the SDK's message, which also keeps a timestamp, a direction and a status:
 * here a message is only ids, sender, receiver, type, chat type, one body and three flags, and a
 * receiver's copy is made by writing the message to a Parcel and reading it back.
 */
package com.easemob.chat;

import java.util.UUID;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the chat SDK's message. Its fields are plain, as the module's Gson replies write
 * them; as a Parcelable it travels in an intent, and the in-memory server copies it that way too.
 */
public class EMMessage implements Parcelable {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	String msgId;
	String from;
	String to;
	Type type;
	ChatType chatType = ChatType.Chat;
	MessageBody body;
	boolean unread;
	public boolean isAcked;
	public boolean isDelivered;

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage();
		message.msgId = UUID.randomUUID().toString();
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.type = type;
		return message;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	/** The copy that reaches a receiver: the same message, unread there. */
	EMMessage copyForReceiver() {
		Parcel parcel = Parcel.obtain();
		try {
			writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			EMMessage copy = CREATOR.createFromParcel(parcel);
			copy.unread = true;
			return copy;
		} finally {
			parcel.recycle();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeString(from);
		dest.writeString(to);
		dest.writeString(type.name());
		dest.writeString(chatType.name());
		dest.writeSerializable(body);
		dest.writeBooleanArray(new boolean[] { unread, isAcked, isDelivered });
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel source) {
			EMMessage message = new EMMessage();
			message.msgId = source.readString();
			message.from = source.readString();
			message.to = source.readString();
			message.type = Type.valueOf(source.readString());
			message.chatType = ChatType.valueOf(source.readString());
			message.body = (MessageBody) source.readSerializable();
			boolean[] flags = source.createBooleanArray();
			message.unread = flags[0];
			message.isAcked = flags[1];
			message.isDelivered = flags[2];
			return message;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
