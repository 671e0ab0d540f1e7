/*
 * Process-wide singleton that collects push settings through chained setters. onCreate then copies
 * them into CydaNorPushPreferences, where the receiver and dialogs read them, and marks the game
 * running. The plain setters only change fields, so they must be called before onCreate to take
 * effect, while the style setters write to the preferences at once. onCreate also requests
 * registration while no registration id is kept, then passes the launching intent to onNewIntent.
 * onDestroy clears the running flag that the receiver uses to pick the Own situation.
 */
package jp.cydanor.push;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Sets up push for the game: keeps its settings, registers the device, and handles a push that
 * was opened. The application key, server and environment are kept for the push server.
 */
public class CydaNorPushManager {
	private static CydaNorPushManager instance = null;

	private String applicationKey = "";
	private String senderId = "";
	private Class<?> activityClass = null;
	private String appName = "";
	private int iconResourceId = 0;
	private boolean debug = false;
	private String server = "";
	private String environment = "";

	/**
	 * Creates the one instance lazily; synchronized so two threads cannot each create one.
	 */
	public static synchronized CydaNorPushManager getInstance(){
		if(instance == null){
			instance = new CydaNorPushManager();
		}
		return instance;
	}

	public CydaNorPushManager setApplicationKey(String applicationKey){
		this.applicationKey = applicationKey;
		return this;
	}

	public CydaNorPushManager setSenderId(String senderId){
		this.senderId = senderId;
		return this;
	}

	public CydaNorPushManager setActivity(Class<?> activityClass){
		this.activityClass = activityClass;
		return this;
	}

	public CydaNorPushManager setAppName(String appName){
		this.appName = appName;
		return this;
	}

	public CydaNorPushManager setIconResourceId(int iconResourceId){
		this.iconResourceId = iconResourceId;
		return this;
	}

	public CydaNorPushManager setDebug(boolean debug){
		this.debug = debug;
		return this;
	}

	public CydaNorPushManager setServer(String server){
		this.server = server;
		return this;
	}

	public CydaNorPushManager setEnvironment(String environment){
		this.environment = environment;
		return this;
	}

	// 状況ごとの通知スタイル (0:表示しない 1:ダイアログ)
	public CydaNorPushManager setupNotificationStyleHome(Context context, int style){
		return setupNotificationStyle(context, "Home", style);
	}

	public CydaNorPushManager setupNotificationStyleOwn(Context context, int style){
		return setupNotificationStyle(context, "Own", style);
	}

	public CydaNorPushManager setupNotificationStyleOther(Context context, int style){
		return setupNotificationStyle(context, "Other", style);
	}

	public CydaNorPushManager setupNotificationStyleOff(Context context, int style){
		return setupNotificationStyle(context, "Off", style);
	}

	/**
	 * Each style is kept under "style" plus the situation, e.g. "styleHome", the same key the
	 * receiver reads; an unset key reads as 0, so that situation shows nothing.
	 */
	private CydaNorPushManager setupNotificationStyle(Context context, String situation, int style){
		CydaNorPushPreferences.getInstance(context).edit().putInt("style" + situation, style).commit();
		return this;
	}

	public void onCreate(Activity activity, Intent intent){
		CydaNorPushPreferences preferences = CydaNorPushPreferences.getInstance(activity);
		// commit writes synchronously, so the values are stored before onCreate returns. A null
		// activity class is kept as "", which getActivity turns back into null.
		preferences.edit()
				.putString("applicationKey", applicationKey)
				.putString("senderId", senderId)
				.putString("activity", activityClass != null ? activityClass.getName() : "")
				.putString("appName", appName)
				.putInt("iconResourceId", iconResourceId)
				.putBoolean("debug", debug)
				.putString("server", server)
				.putString("environment", environment)
				.putBoolean("running", true)
				.commit();

		// 登録IDがまだなければ端末をプッシュ通知に登録する
		if(preferences.getString("registrationId").length() == 0){
			// The receiver stores the registration id when the reply arrives, so this request is
			// sent on every launch until an id has been stored.
			Intent register = new Intent("com.google.android.c2dm.intent.REGISTER");
			register.setPackage("com.google.android.gms");
			register.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			register.putExtra("sender", senderId);
			activity.startService(register);
		}
		// Also run for the launch intent, so a push that starts the game cold opens its url just
		// as one delivered to a running game does.
		onNewIntent(activity, intent);
	}

	/**
	 * A push that was opened comes with its "message" extra; its "url" extra, if any, opens in
	 * the browser, and without one the game simply comes up.
	 */
	public void onNewIntent(Activity activity, Intent intent){
		if(intent == null || intent.getStringExtra("message") == null){
			return;
		}
		String url = intent.getStringExtra("url");
		// An empty url counts as no page, and the game simply comes to the front.
		if(url != null && url.length() > 0){
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	public void onDestroy(Context context){
		CydaNorPushPreferences.getInstance(context).edit().putBoolean("running", false).commit();
	}
}
