/*
 * Writes one debug line tagged with the caller's simple class name, only while the kept "debug"
 * flag is true; the cast means every loggable passed in must also be a Context.
 */
package jp.cydanor.push;

import android.content.Context;
import android.util.Log;

/**
 * Debug log of the push activities, written only while the manager's debug setting is on.
 */
public class CydaNorPushLogger {
	public static void d(CydaNorPushloggable loggable, String message) {
		if(CydaNorPushPreferences.getInstance((Context)loggable).getBoolean("debug")){
			Log.d(loggable.getClass().getSimpleName(), message);
		}
	}
}
