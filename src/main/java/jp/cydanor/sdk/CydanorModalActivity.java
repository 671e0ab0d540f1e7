/*
 * Builds a FrameLayout as the whole content view and colours it from four float extras scaled to
 * 0..255. For example, bgAlpha 0.5 gives (int)127.5 = 127, and missing extras read as 0, which
 * gives fully transparent black. Subclasses call super.onCreate first, then add their views to
 * sLayout and use scaledDensity to turn their size extras into pixels.
 */
package jp.cydanor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Base of the modal activities: a full-screen layout over the game, its background the colour of
 * the bgRed, bgGreen, bgBlue and bgAlpha extras (0 to 1 each).
 */
public class CydanorModalActivity extends Activity {
	protected FrameLayout sLayout = null;
	protected float scaledDensity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scaledDensity = getResources().getDisplayMetrics().scaledDensity;

		Intent intent = getIntent();
		sLayout = new FrameLayout(this);
		sLayout.setBackgroundColor(Color.argb(
				(int)(intent.getFloatExtra("bgAlpha", 0) * 255),
				(int)(intent.getFloatExtra("bgRed", 0) * 255),
				(int)(intent.getFloatExtra("bgGreen", 0) * 255),
				(int)(intent.getFloatExtra("bgBlue", 0) * 255)));
		setContentView(sLayout);
	}

	/**
	 * close goes through destroy, so a subclass that overrides destroy changes both.
	 */
	public void close() {
		destroy();
	}

	public void destroy() {
		finish();
	}
}
