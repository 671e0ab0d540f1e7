/*
 * getInstance builds a new object on every call, unlike the library, which returns a singleton.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Analytics (not served): it makes trackers that log their hits. No network. */
public class GoogleAnalytics {
	private int dispatchPeriod;

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public void setLocalDispatchPeriod(int seconds) {
		dispatchPeriod = seconds;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId, dispatchPeriod);
	}
}
