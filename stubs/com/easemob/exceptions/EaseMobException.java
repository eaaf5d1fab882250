package com.easemob.exceptions;

/** Stand-in for the chat SDK's exception: an error code and a message. */
public class EaseMobException extends Exception {

	/** The code of a refusal that has no code of its own. */
	public static final int GENERAL_ERROR = -1;

	private final int mErrorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	public EaseMobException(String message) {
		this(GENERAL_ERROR, message);
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
