package jp.cydanor.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Modal pop-up web view: the page at width × height dp, centred and scaled by webViewScale. A page
 * path without a scheme loads from the app's assets.
 */
public class CydanorModalPopUpWebViewActivity extends CydanorModalActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		float webViewScale = intent.getFloatExtra("webViewScale", 1);

		CydanorWebView webView = new CydanorWebView(this);
		// Scale applies after layout, about the view's centre, so the layout box stays width ×
		// height while the page is drawn smaller or larger; 0.5 draws a 300×250 box at half size.
		webView.setScaleX(webViewScale);
		webView.setScaleY(webViewScale);
		webView.loadUrl(url.contains(":") ? url : "file:///android_asset/" + url);

		sLayout.addView(webView, new FrameLayout.LayoutParams(
				(int)( intent.getIntExtra("width", 0) * scaledDensity ),
				(int)( intent.getIntExtra("height", 0) * scaledDensity ),
				Gravity.CENTER));
	}
}
