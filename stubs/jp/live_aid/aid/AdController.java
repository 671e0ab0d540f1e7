/*
 * startPreloading marks content loaded at once and stopPreloading never clears it; with no style
 * set, the dialog reads "null ad".
 */
package jp.live_aid.aid;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

/**
 * Stand-in for the AID ad SDK (not served): content counts as loaded once preloading has
 * started, and an ad shows in a plain dialog. No network.
 */
public class AdController {
	public enum CreativeStyle { POPUP_IMAGE, PLAIN_TEXT }

	public enum DialogType { ON_DEMAND }

	private final String mediaCode;
	private final Activity activity;
	private CreativeStyle creativeStyle;
	private boolean loaded;

	public AdController(String mediaCode, Activity activity) {
		this.mediaCode = mediaCode;
		this.activity = activity;
	}

	public void setCreativeStyle(CreativeStyle style) {
		creativeStyle = style;
	}

	public void startPreloading() {
		Log.i("AID", "startPreloading " + mediaCode);
		loaded = true;
	}

	public void stopPreloading() {
		Log.i("AID", "stopPreloading " + mediaCode);
	}

	public boolean hasLoadedContent() {
		return loaded;
	}

	public void showDialog(DialogType type) {
		Log.i("AID", "showDialog " + mediaCode + " " + creativeStyle + " " + type);
		new AlertDialog.Builder(activity).setTitle("AID").setMessage(creativeStyle + " ad").show();
	}
}
