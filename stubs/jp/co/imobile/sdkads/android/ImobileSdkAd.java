/*
 * All state is static and keyed by spot id, so it outlives activities; activityDestory only logs
 * and never empties readySpots.
 */
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the i-mobile ad SDK (not served): spots are registered with numeric ids, started,
 * then shown in a plain dialog; a spot with ids that are not numbers fails with PARAM, and one
 * shown before it is started with AD_NOT_READY. No network.
 */
public class ImobileSdkAd {
	private static final Map<String, Boolean> validSpots = new HashMap<String, Boolean>();
	private static final Map<String, ImobileSdkAdListener> listeners = new HashMap<String, ImobileSdkAdListener>();
	private static final Set<String> readySpots = new HashSet<String>();

	public static void registerSpot(Activity activity, String publisherId, String mediaId, String spotId) {
		Log.i("i-mobile", "registerSpot " + publisherId + " " + mediaId + " " + spotId);
		// Valid only when the three ids joined are all digits, such as 12, 34, 56 giving 123456.
		validSpots.put(spotId, (publisherId + mediaId + spotId).matches("[0-9]+"));
	}

	public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
		listeners.put(spotId, listener);
	}

	public static void start(String spotId) {
		Log.i("i-mobile", "start " + spotId);
		if (Boolean.TRUE.equals(validSpots.get(spotId))) {
			readySpots.add(spotId);
			notify(spotId, null);
		} else {
			notify(spotId, FailNotificationReason.PARAM);
		}
	}

	public static void showAd(Activity activity, String spotId) {
		Log.i("i-mobile", "showAd " + spotId);
		if (readySpots.contains(spotId)) {
			new AlertDialog.Builder(activity).setTitle("i-mobile").setMessage("Ad of spot " + spotId).show();
		} else {
			notify(spotId, FailNotificationReason.AD_NOT_READY);
		}
	}

	public static void activityDestory() {
		Log.i("i-mobile", "activityDestory");
	}

	private static void notify(String spotId, FailNotificationReason reason) {
		ImobileSdkAdListener listener = listeners.get(spotId);
		// With no listener set for the spot, a result is dropped silently.
		if (listener == null) {
			return;
		}
		if (reason == null) {
			listener.onAdReadyCompleted();
		} else {
			listener.onFailed(reason);
		}
	}
}
