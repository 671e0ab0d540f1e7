/*
 * Thin wrapper over one private SharedPreferences file. Every getInstance builds a fresh wrapper
 * on the application context, so callers share data through the file, not through the object.
 * Missing keys read as "", 0 or false.
 */
package jp.cydanor.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push settings and state, kept in SharedPreferences so that the receiver, the waiters and
 * the dialogs find them in a process where the game does not run.
 */
public class CydaNorPushPreferences {
	private final SharedPreferences prefs;

	private CydaNorPushPreferences(Context context){
		prefs = context.getSharedPreferences("CydaNorPush", Context.MODE_PRIVATE);
	}

	public static CydaNorPushPreferences getInstance(Context context){
		return new CydaNorPushPreferences(context.getApplicationContext());
	}

	/**
	 * The activity class that the manager was given, or null when none is kept.
	 */
	public Class<?> getActivity(){
		try{
			// An unset activity name gives "", which Class.forName cannot find, so the result is
			// null.
			return Class.forName(getString("activity"));
		}catch(ClassNotFoundException e){
			return null;
		}
	}

	String getString(String key){
		return prefs.getString(key, "");
	}

	int getInt(String key){
		return prefs.getInt(key, 0);
	}

	boolean getBoolean(String key){
		return prefs.getBoolean(key, false);
	}

	SharedPreferences.Editor edit(){
		return prefs.edit();
	}
}
