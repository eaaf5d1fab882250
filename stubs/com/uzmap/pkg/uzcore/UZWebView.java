package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * Stand-in for the hybrid-app engine's web view, which cannot be had here: it only holds the
 * Android context that the engine's modules reach through UZModule.
 */
public class UZWebView {

	private final Context mContext;

	public UZWebView(Context context) {
		mContext = context;
		UZResourcesIDFinder.sContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
