/*
 * Runs the game as a Cocos2d-x activity that also drives the shared push-notification manager.
 * onCreate shows a splash image, then configures the push singleton and passes it the launch
 * intent. Later intents and the destroy event go to that same singleton.
 */
package com.elvito.redridinghood2;

import android.content.Intent;
import android.os.Bundle;

import jp.cydanor.push.CydaNorPushManager;
import jp.cydanor.sdk.CydanorActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class RedRidingHood2 extends CydanorActivity {
	static{
        // Loads the native game library once, when the class is first initialized, which is before
        // onCreate can run.
        System.loadLibrary("cocos2dcpp");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The taller Default-568h image is used when aspectRatioIsOver3_2 reports a ratio
			// above 3:2. Any failure while showing the splash is swallowed, so the push setup
			// below still runs.
			String imageName="LaunchImages/"+(aspectRatioIsOver3_2()? "Default-568h@2x.png": "Default@2x.png");
			showSplash(imageName, kResolutionNoBorder);
		}catch (Throwable t){}

		// All settings are applied before the final onCreate call hands over the launch intent.
		// With BuildConfig.DEBUG false, debug output is off, and both server and environment
		// resolve to "production".
		CydaNorPushManager.getInstance()
				.setApplicationKey("YOUR_CYDANOR_APPLICATION_KEY")
				.setSenderId("YOUR_GCM_SENDER_ID")
				.setActivity(RedRidingHood2.class)
				.setAppName(getString(R.string.app_name))
				.setIconResourceId(R.drawable.ic_launcher)

				.setupNotificationStyleHome(this, 1)
				.setupNotificationStyleOwn(this, 1)
				.setupNotificationStyleOther(this, 1)
				.setupNotificationStyleOff(this, 1)
				.setDebug(BuildConfig.DEBUG)
				.setServer(!BuildConfig.DEBUG ? "production" : "development")
				.setEnvironment(!BuildConfig.DEBUG ? "production" : "development")
				.onCreate(this, getIntent());
	}

	// Request a stencil buffer for the GL surface
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = super.onCreateView();
		// Requests 5-6-5 RGB colour with no alpha and a 16-bit depth buffer, along with the 8-bit
		// stencil.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CydaNorPushManager.getInstance().onNewIntent(this, intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the application context, which outlives this activity.
		CydaNorPushManager.getInstance().onDestroy(getApplicationContext());
	}
}
