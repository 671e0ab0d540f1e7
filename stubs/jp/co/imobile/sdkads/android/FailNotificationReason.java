/*
 * Plain constants, reported only through ImobileSdkAdListener.onFailed.
 */
package jp.co.imobile.sdkads.android;

/** Stand-in for the i-mobile ad SDK (not served): why an ad failed. */
public enum FailNotificationReason {
	PARAM, AUTHORITY, RESPONSE, NETWORK_NOT_READY, NETWORK, AD_NOT_READY, NOT_DELIVERY_AD
}
