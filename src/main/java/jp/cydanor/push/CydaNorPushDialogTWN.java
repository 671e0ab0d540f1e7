/*
 * Lock-screen variant of the push dialog: the window flag is added before super.onCreate shows the
 * alert, and open() passes the push's extras to CydaNorPushWaiterUnlock instead of starting the
 * game.
 */
package jp.cydanor.push;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * The push dialog over the lock screen: "Open" waits for the unlock before the app starts.
 */
public class CydaNorPushDialogTWN extends CydaNorPushDialogTD {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag must be on the window before the alert is built and shown in super.onCreate.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void open() {
		startActivity(CydaNorPushUtilities.copyExtra(getIntent(),
				new Intent(getApplicationContext(), CydaNorPushWaiterUnlock.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
	}
}
