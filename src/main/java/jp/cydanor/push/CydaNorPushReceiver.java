/*
 * Handles two broadcast actions. A registration reply stores its id, which stops the manager from
 * registering again. For a push, the situation is chosen by checking screen off first, then the
 * running flag, then the home app, so a push that arrives with the screen off counts as Off even
 * while the game runs. Only style 1 for that situation starts CydaNorPushWaiterScreenOn with all
 * of the push's extras; any other value drops the push.
 */
package jp.cydanor.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Receives the registration id and the pushes. A push is shown in the style set for the
 * situation it arrives in: Off (screen off), Own (the app is running), Home (the home app is in
 * front) or Other.
 */
public class CydaNorPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		CydaNorPushPreferences preferences = CydaNorPushPreferences.getInstance(context);
		if("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())){
			String registrationId = intent.getStringExtra("registration_id");
			// A reply without an id leaves any id already kept in place.
			if(registrationId != null){
				preferences.edit().putString("registrationId", registrationId).commit();
			}
		}else if("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())){
			String situation = !CydaNorPushUtilities.isScreenOn(context)? "Off":
				preferences.getBoolean("running")? "Own":
				isHomeInFront(context)? "Home": "Other";
			// スタイル1: スクリーン点灯を待ってダイアログを表示する
			if(preferences.getInt("style" + situation) == 1){
				// NEW_TASK is required because the context here belongs to a receiver, not an
				// activity.
				context.startActivity(CydaNorPushUtilities.copyExtra(intent,
						new Intent(context, CydaNorPushWaiterScreenOn.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
			}
		}
	}

	/**
	 * Home counts as in front when a process of FOREGROUND importance has the same name as the
	 * package of the activity that resolves the home intent; if either lookup returns null, the
	 * answer is false.
	 */
	private static boolean isHomeInFront(Context context){
		ResolveInfo home = context.getPackageManager().resolveActivity(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		List<RunningAppProcessInfo> processes =
				((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if(home == null || processes == null){
			return false;
		}
		for(RunningAppProcessInfo process : processes){
			if(process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& home.activityInfo.packageName.equals(process.processName)){
				return true;
			}
		}
		return false;
	}
}
