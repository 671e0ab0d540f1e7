/*
 * Shows only a fixed text label; no ads load.
 */
package com.amoad.amoadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for the AMoAd SDK's AppliPromotion wall (not served): a plain screen. No network. */
public class AMoAdSdkWallActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("AppliPromotion");
		setContentView(text);
	}
}
