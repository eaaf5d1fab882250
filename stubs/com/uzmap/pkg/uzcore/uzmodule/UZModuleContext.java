package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/**
 * Stand-in for the engine's call context: holds the JSON object that the page passed and hands
 * each answer to the page's callback, which the host supplies. An answer with delete=true is the
 * last: the callback is dropped after it.
 */
public class UZModuleContext {

	/** The page's callback, as the host supplies it. */
	public interface Callback {
		void onAnswer(boolean success, JSONObject ret, JSONObject err);
	}

	private final JSONObject mParams;
	private Callback mCallback;

	public UZModuleContext(JSONObject params, Callback callback) {
		mParams = params;
		mCallback = callback;
	}

	public String optString(String name) {
		return mParams.optString(name);
	}

	public int optInt(String name, int defaultValue) {
		return mParams.optInt(name, defaultValue);
	}

	public boolean optBoolean(String name) {
		return mParams.optBoolean(name);
	}

	public boolean optBoolean(String name, boolean defaultValue) {
		return mParams.optBoolean(name, defaultValue);
	}

	public void success(JSONObject ret, boolean delete) {
		answer(true, ret, null, delete);
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
		answer(false, ret, err, delete);
	}

	private synchronized void answer(boolean success, JSONObject ret, JSONObject err, boolean delete) {
		if (mCallback == null)
			return;
		mCallback.onAnswer(success, ret, err);
		if (delete)
			mCallback = null;
	}
}
