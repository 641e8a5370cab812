/*
 * Stand-in for the Push.io push-notification SDK (com.pushio.manager.PushIOManager), which no
 * package registry serves. It registers with no server: it keeps the registration and the
 * categories registered, so that a run or a test can read them.
 */
package com.pushio.manager;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public final class PushIOManager {

	private static PushIOManager instance;

	/** Whether ensureRegistration has been called. */
	public boolean registered;
	/** The categories registered now, in the order they were first registered. */
	public final Set<String> categories = new LinkedHashSet<String>();

	private PushIOManager() {
	}

	public static synchronized PushIOManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushIOManager();
		}
		return instance;
	}

	public synchronized void ensureRegistration() {
		registered = true;
	}

	public synchronized void registerCategory(String category) {
		categories.add(category);
	}

	public synchronized void unregisterCategory(String category) {
		categories.remove(category);
	}
}
