/*
 * Shows a push as a non-cancelable alert whose icon and title come from the kept preferences and
 * whose message comes from the launching intent's "message" extra. Each button ends the activity.
 * Open first calls open(), which builds an intent for the activity class kept in
 * CydaNorPushPreferences, copies every extra of this intent onto it, and starts it. Subclasses
 * override open() to send the push somewhere else.
 */
package jp.cydanor.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows a push as a dialog with the app's icon and name: "Open" starts the app with the push,
 * "Close" just closes.
 */
public class CydaNorPushDialogTD extends Activity implements CydaNorPushloggable{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CydaNorPushLogger.d(this, "onCreate");
		CydaNorPushPreferences preferences = CydaNorPushPreferences.getInstance(this);

		// setCancelable(false) stops back presses and outside taps from dismissing the alert, so
		// the activity finishes only through one of the two buttons.
		new AlertDialog.Builder(this)
				.setIcon(preferences.getInt("iconResourceId"))
				.setTitle(preferences.getString("appName"))
				.setMessage(getIntent().getStringExtra("message"))
				.setPositiveButton("Open", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						open();
						finish();
					}
				})
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}

	/**
	 * Starts the activity kept in the preferences with the push's extras.
	 */
	protected void open() {
		// CLEAR_TOP removes any activities above an existing game instance in its task. The copied
		// extras carry the message and url that the game's onNewIntent handling reads.
		startActivity(CydaNorPushUtilities.copyExtra(getIntent(), new Intent(getApplicationContext(),
				CydaNorPushPreferences.getInstance(this).getActivity()
				).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK)));
	}
}
