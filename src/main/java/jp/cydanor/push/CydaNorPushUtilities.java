/*
 * Static helpers shared by the push classes: screen and keyguard state queries, and extra copying,
 * which is how each step of the push chain passes the message and url on.
 */
package jp.cydanor.push;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

public class CydaNorPushUtilities {
	@SuppressWarnings("deprecation")
	public static boolean isScreenOn(Context context){
		return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
	}

	public static boolean isScreenLock(Context context){
		return ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	/**
	 * Returns {@code to}, with the extras of {@code from}.
	 */
	public static Intent copyExtra(Intent from, Intent to){
		Bundle extras = from.getExtras();
		// An intent without extras gives null here, and the target is returned unchanged.
		if(extras != null){
			to.putExtras(extras);
		}
		return to;
	}
}
