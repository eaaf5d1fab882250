package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * Stand-in for the engine's resource finder: looks a resource up by name in the package of the
 * context that the latest web view holds.
 */
public class UZResourcesIDFinder {

	static Context sContext;

	public static int getResDrawableID(String name) {
		return sContext.getResources().getIdentifier(name, "drawable", sContext.getPackageName());
	}
}
