/*
 * ImobileSdkAd here calls only onAdReadyCompleted and onFailed.
 */
package jp.co.imobile.sdkads.android;

/** Stand-in for the i-mobile ad SDK (not served): what a spot reports back. */
public interface ImobileSdkAdListener {
	void onAdReadyCompleted();

	void onAdShowCompleted();

	void onAdCliclkCompleted();

	void onAdCloseCompleted();

	void onFailed(FailNotificationReason reason);
}
