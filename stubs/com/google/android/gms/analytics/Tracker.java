/*
 * send copies the hit, adds the screen name and only writes it to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for Google Analytics (not served): each hit is logged with the tracker's screen name. */
public class Tracker {
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId, int dispatchPeriod) {
		this.trackingId = trackingId;
		Log.i("GoogleAnalytics", "tracker " + trackingId + " every " + dispatchPeriod + " s");
	}

	public void setScreenName(String name) {
		screenName = name;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new TreeMap<String, String>(hit);
		if (screenName != null) {
			sent.put("screen", screenName);
		}
		Log.i("GoogleAnalytics", trackingId + " " + sent);
	}
}
