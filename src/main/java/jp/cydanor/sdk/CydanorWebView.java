/*
 * WebView whose client intercepts every link it follows. With browserAvailability on, the url goes
 * to an ACTION_VIEW activity; otherwise it is loaded into this view again. Returning true in both
 * cases stops the WebView's own handling.
 */
package jp.cydanor.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView whose followed links open in the browser when that is allowed, and inside the view
 * otherwise.
 */
public class CydanorWebView extends WebView {
	private boolean browserAvailability = false;

	public CydanorWebView(Context context) {
		super(context);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if ( browserAvailability ) {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
	}

	public void setBrowserAvailability(boolean available) {
		browserAvailability = available;
	}

	/**
	 * This boolean overload maps false to GONE, so a hidden view takes no layout space.
	 */
	public void setVisibility(boolean visible) {
		setVisibility(visible ? VISIBLE : GONE);
	}
}
