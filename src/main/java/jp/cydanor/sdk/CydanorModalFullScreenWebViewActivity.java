/*
 * Shows a URL from the launching Intent in a CydanorWebView, under a right-aligned close button
 * and an optional white centred title. The content slides up from the bottom of the screen on open
 * and slides back down on close. After that it calls the inherited destroy. Both slides use the
 * animationTimeInMSec extra, and close stops page loading first.
 */
package jp.cydanor.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CydanorModalFullScreenWebViewActivity extends CydanorModalActivity {
	private LinearLayout linearLayout = null;
	private TextView titleLabel = null;
	private Button closeBtn = null;
	private CydanorWebView webView = null;
	/**
	 * A value of 0 or less turns off both slides, and close then calls destroy at once.
	 */
	private int animationTimeInMSec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Missing extras default to a 300 ms slide and useBrowser true.
		animationTimeInMSec = intent.getIntExtra("animationTimeInMSec", 300);
		String title = intent.getStringExtra("title");
		String closeBtnName = intent.getStringExtra("closeBtnName");
		String url = intent.getStringExtra("url");
		boolean useBrowser = intent.getBooleanExtra("useBrowser", true);

		// Scaled by scaledDensity, e.g. 38 × 2.0 gives 76 px. The close button uses the same
		// height.
		int _title_label_height = (int)( 38 * scaledDensity );

		// Title Label
		if ( title != null && title.length() > 0 ) {
			// Size is in scaled pixels, the default unit of setTextSize.
			int _title_label_text_size = 20;

			titleLabel = new TextView(this);
			titleLabel.setText(title);
			titleLabel.setTextSize(_title_label_text_size);
			titleLabel.setGravity(Gravity.CENTER);
			titleLabel.setTextColor(Color.argb(255, 255, 255, 255));

			// The title is added straight to sLayout, outside linearLayout, so it does not push
			// the close button or web view down.
			sLayout.addView(titleLabel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, _title_label_height));
		}

		// Close Button
		if ( closeBtnName == null || closeBtnName.length() == 0) {
			// A null or empty label falls back to "Close".
			closeBtnName = "Close";
		}

		closeBtn = new Button(this);
		closeBtn.setText(closeBtnName);
		closeBtn.setTextSize(14);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		closeBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, _title_label_height));

		// WebView
		webView = new CydanorWebView(this);
		webView.setBrowserAvailability(useBrowser);
		webView.loadUrl(url);
		webView.setVisibility(true);

		// Container
		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// RIGHT gravity puts the wrap-content close button at the right edge. The web view below
		// it takes the full width.
		linearLayout.setGravity(Gravity.RIGHT);
		linearLayout.addView(closeBtn);
		linearLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		sLayout.addView(linearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		if ( animationTimeInMSec > 0 ) {
			// Starts one full hardware screen height below its place, so the content slides up
			// into view.
			TranslateAnimation anim = new TranslateAnimation(0, 0, Cydanor.getHardwareScreenHeight(), 0);
			anim.setDuration(animationTimeInMSec);
			sLayout.startAnimation(anim);
		}
	}

	@Override
	protected void onDestroy() {
		// titleLabel is still null here when no title was given.
		linearLayout.removeView(webView);
		linearLayout.removeView(closeBtn);
		sLayout.removeView(linearLayout);
		sLayout.removeView(titleLabel);

		webView = null;
		closeBtn = null;
		linearLayout = null;
		titleLabel = null;

		super.onDestroy();
	}

	@Override
	public void close() {
		if ( webView != null ) {
			// Stops loading first so the page does not keep loading during the slide-out.
			webView.stopLoading();
		}

		if ( animationTimeInMSec > 0 ) {
			TranslateAnimation translate = new TranslateAnimation(0, 0, 0, Cydanor.getHardwareScreenHeight());
			// The close slide lasts 1.5 times the open slide, e.g. 300 ms gives 450 ms.
			translate.setDuration((int)(animationTimeInMSec*1.5));
			translate.setAnimationListener(new Animation.AnimationListener() {
				@Override
			  public void onAnimationEnd(Animation a) {
			  	// destroy runs only after the slide finishes, so the content stays visible as it
			  	// moves off screen.
			  	destroy();
			  }

				@Override
			  public void onAnimationRepeat(Animation a) {}

				@Override
			  public void onAnimationStart(Animation a) {}
			});

			sLayout.startAnimation(translate);
		} else {
			destroy();
		}
	}
}
