/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which no package
 * registry serves. It sends nothing anywhere: it only keeps, in memory, the sessions opened and
 * closed and the events logged, so that a run or a test can read what the app reported.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	/** One logged event: its name and a copy of its parameters. */
	public static final class Event {
		public final String name;
		public final Map<String, String> params;

		Event(String name, Map<String, String> params) {
			this.name = name;
			this.params = params;
		}
	}

	/** Sessions open now. */
	public static int openSessions;
	/** Every event logged, oldest first. */
	public static final List<Event> events = new ArrayList<Event>();

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		openSessions--;
	}

	public static synchronized void logEvent(String eventName, Map<String, String> params) {
		events.add(new Event(eventName, new HashMap<String, String>(params)));
	}
}
