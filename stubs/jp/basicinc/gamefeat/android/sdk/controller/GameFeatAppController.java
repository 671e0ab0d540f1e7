/*
 * activateGF only logs its flags, the pop-up probability is only logged, and each show opens a
 * local dialog.
 */
package jp.basicinc.gamefeat.android.sdk.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the GameFeat ad SDK (not served): it logs each call and shows its ads in a
 * plain dialog. No network.
 */
public class GameFeatAppController {
	private int popupProbability;

	public void activateGF(Context context, boolean a, boolean b, boolean c) {
		Log.i("GameFeat", "activateGF " + a + " " + b + " " + c);
	}

	public void show(Context context) {
		Log.i("GameFeat", "show offer wall");
		new AlertDialog.Builder(context).setTitle("GameFeat").setMessage("Offer wall").show();
	}

	public void setPopupProbability(int probability) {
		popupProbability = probability;
	}

	public void showPopupAdDialog(Context context) {
		Log.i("GameFeat", "showPopupAdDialog probability " + popupProbability);
		new AlertDialog.Builder(context).setTitle("GameFeat").setMessage("Pop-up ad").show();
	}
}
