/*
 * Bridges native game code to Android. Most static calls look up the current activity through
 * Cocos2dxActivity.getContext() at call time, so no state is kept between calls. Queries return
 * device, app and network details, and several fall back to defaults such as "" or DisplayMetrics
 * values when a lookup throws. Actions start intents for URLs, sharing, dialogs and web views, or
 * forward analytics and ad requests to the activity. Clipboard writes run on the UI thread and try
 * the ClipData API by reflection before the older text clipboard.
 */
package jp.cydanor.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * These are static helpers called from the native side. Each one casts
 * Cocos2dxActivity.getContext() to Activity, and the analytics and ad calls cast it to
 * CydanorActivity. A context of any other type throws ClassCastException.
 */
public class Cydanor {
	// ボタンを識別するための番号
	public static final int NEGATIVE_BUTTON =0;
	public static final int POSITIVE_BUTTON =1;
	public static final int NEUTRAL_BUTTON  =2;

	// setting
	native public static int getCocos2dDebug();
	
	// Timer
	native public static void pauseAllTimer();
	native public static void resumeAllTimer();
	
	// Dialog
	native public static void openDialogCallback(int index);
	
	// for Debug
	public static void log(String msg){
		// Logs only when the native side reports a debug level above zero. Frame 0 of the new
		// exception's trace is log itself, so frame 1 is its caller; a call from getAppVersion
		// would be tagged "getAppVersion".
		if(getCocos2dDebug() > 0){
			// ログメッセージにメソッド名を追加
			StackTraceElement[] stackTraceElements = (new Exception()).getStackTrace();
			final String methodName = stackTraceElements[1].getMethodName();
			Log.i(methodName, msg);
		}
	}
	public static String getPackageName(){
		return ((Activity)Cocos2dxActivity.getContext()).getPackageName();
	}
	
	public static boolean isDebug(){
		// Starts true, so a missing BuildConfig class or DEBUG field reports debug mode. The class
		// is looked up by the runtime package name plus ".BuildConfig"; for example, package "a.b"
		// looks up "a.b.BuildConfig".
		boolean debug = true;
		
		try{
			Class<?> BuildConfig = Class.forName(getPackageName()+".BuildConfig");
			Field DEBUG = BuildConfig.getField("DEBUG");
			debug = (Boolean)DEBUG.get(null);
		}catch (Throwable t){
		}
		
		return debug;
	}
	
	// network check
	public static boolean isConnectingNetwork(){
	    // A network that is still connecting counts as available. With no active network,
	    // getActiveNetworkInfo yields null and the result is false.
	    ConnectivityManager connMgr = (ConnectivityManager)Cocos2dxActivity.getContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
	    NetworkInfo    info    = connMgr.getActiveNetworkInfo();
	    if( info != null && info.isConnectedOrConnecting() ){
	        return true;
	    }
	    else{
	        return false;
	    }
	}
	
	// System Version
	// システムのバージョンを取得
	public static String getSystemVersion(){
		return Build.VERSION.RELEASE;
	}
	
	// App Version
	public static String getAppVersion(){
		Activity activity = (Activity)Cocos2dxActivity.getContext();
		// Stays empty if the package lookup throws.
		String appVersion = "";
		try{
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(),PackageManager.GET_META_DATA);
			appVersion = info.versionName;
		}catch(Throwable t){
		}
		return appVersion;
	}
	
	// App Id
	public static String getAppId(){
		return getPackageName();
	}
	
	// App Name
	public static String getAppName(){
		Resources res = ((Activity)Cocos2dxActivity.getContext()).getResources();
		
		// Finds the string by name at runtime instead of through a generated R class.
		// getIdentifier gives 0 when no app_name string exists, and getString(0) then throws
		// Resources.NotFoundException.
		return res.getString(res.getIdentifier("app_name", "string", getPackageName()));
	}
	
	// Device Screen Size & Hardware Screen Size (px)
	
	public static int getDeviceScreenWidth(){
		// DisplayMetrics reports the app's display area, which can be smaller than the full panel.
		// The hardware methods below try to return the full size.
		DisplayMetrics d = new DisplayMetrics();
		((Activity)Cocos2dxActivity.getContext()).getWindowManager().getDefaultDisplay().getMetrics(d);
		return d.widthPixels;
	}
	
	public static int getDeviceScreenHeight(){
		DisplayMetrics d = new DisplayMetrics();
		((Activity)Cocos2dxActivity.getContext()).getWindowManager().getDefaultDisplay().getMetrics(d);
		return d.heightPixels;
	}
	
	public static int getHardwareScreenWidth(){
		int width =0;
		Display display = ((Activity)Cocos2dxActivity.getContext()).getWindowManager().getDefaultDisplay();
		
		// Uses three tiers: getRawWidth looked up by reflection, then getRealSize, then the
		// DisplayMetrics width. Because the methods are found by reflection, the code still runs
		// where either one is absent; a missing method only throws into the next tier.
		try{
			// NavigationBar付きのスクリーンサイズを取得
			width = (Integer)Display.class.getMethod("getRawWidth").invoke(display);
		}
		catch(Throwable t){
			// getRawWidthが使えなければgetRealSize、それも使えなければDisplayMetricsの値を使う
			try{
				Point size = new Point(0,0);
			    Display.class.getMethod("getRealSize",Point.class).invoke(display, size);
			    // getRealSize fills the passed Point in place, so the width is read from size.x
			    // after the call.
			    width = size.x;
			  }catch(Throwable tt){
				  width = getDeviceScreenWidth();
			  }
		}
		return width;
	}
	
	public static int getHardwareScreenHeight(){
		int height = 0;
		Display display = ((Activity)Cocos2dxActivity.getContext()).getWindowManager().getDefaultDisplay();
		
		// Uses the same cascade as the width, reading size.y from getRealSize and the
		// DisplayMetrics height last.
		try{
			// NavigationBar付きのスクリーンサイズを取得
			height = (Integer)Display.class.getMethod("getRawHeight").invoke(display);
		}
		catch(Throwable t){
			try{
				Point size = new Point(0,0);
			    Display.class.getMethod("getRealSize",Point.class).invoke(display, size);
			    height = size.y;
			  }catch(Throwable tt){
				  height = getDeviceScreenHeight();
			  }
		}
		return height;
	}
	
	// check whether the app is installed on the device
	public static boolean hasApplication(String appId){
		boolean result = false;
		// For a package that isn't installed, getApplicationInfo throws NameNotFoundException. The
		// catch then leaves result false.
		try{
			((Activity)Cocos2dxActivity.getContext()).getPackageManager().getApplicationInfo(appId, PackageManager.GET_META_DATA);
			result = true;
		}
		catch(Throwable t){	
		}
		return result;
	}
	
	// Vibration
	public static void vibrate(int msec){
		Vibrator v = (Vibrator)((Activity)Cocos2dxActivity.getContext()).getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(msec);
	}
	
	/**
	 * If no app can view the URI, startActivity throws ActivityNotFoundException, which is not
	 * caught here.
	 */
	public static void openURL(String url){
		((Activity)Cocos2dxActivity.getContext()).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	public static void tweet(String msg, String imageFullPath){
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null or empty path sends text only, typed as text/plain.
		if(imageFullPath != null && imageFullPath.length() > 0){
			final ContentResolver cr = Cocos2dxActivity.getContext().getContentResolver();
			Bitmap bm;
			// Paths prefixed "assets/" are read from the APK assets with the prefix stripped, so
			// "assets/img/a.png" loads "img/a.png". Any other path is decoded from the file
			// system.
			if(imageFullPath.startsWith("assets/")){
				bm = CydanorUtil.getAssetsImage(Cocos2dxActivity.getContext(),imageFullPath.substring("assets/".length()));
			}else{
				bm = BitmapFactory.decodeFile(imageFullPath);
			}
			// Builds the shared URI from the decoded bitmap and the bare file name, "a.png" in the
			// example above.
			Uri shot_uri = CydanorUtil.getUri(Cocos2dxActivity.getContext(),cr,bm,new File(imageFullPath).getName());
			
			intent.setType(CydanorUtil.getMimeType(imageFullPath));
			intent.putExtra(android.content.Intent.EXTRA_STREAM, shot_uri);
		}else{
			intent.setType("text/plain");
		}
			
		// The message goes into EXTRA_TEXT in both cases, and the intent is started directly
		// without a chooser.
		intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		((Activity)Cocos2dxActivity.getContext()).startActivity(intent);
	}
	
	public static void openDialog(String title, String message, String positiveButtonTitle, String neutralButtonTitle, String negativeButtonTitle){
		// The dialog itself lives in CydanorActivity. The pressed button is reported back through
		// openDialogCallback.
		CydanorActivity.openDialog(title, message, positiveButtonTitle, neutralButtonTitle, negativeButtonTitle);
	}
	
	public static void openModalWebView(String url,String title,String closeBtnName,float bgRed,float bgGreen,float bgBlue,float bgAlpha,boolean useBrowser){
		Activity activity = (Activity)Cocos2dxActivity.getContext();
		// Each argument travels as an extra under a fixed key, so the web view activity must read
		// the same key names.
		Intent intent = new Intent(activity, CydanorModalFullScreenWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("closeBtnName", closeBtnName);
		intent.putExtra("bgRed", bgRed);
		intent.putExtra("bgGreen", bgGreen);
		intent.putExtra("bgBlue", bgBlue);
		intent.putExtra("bgAlpha", bgAlpha);
		intent.putExtra("useBrowser", useBrowser);
		activity.startActivity(intent);
	}
	public static void showPopUpAd(String pagePath, int width, int height, float webViewScale){
		Activity activity = (Activity)Cocos2dxActivity.getContext();
		// Sends the page path under the "url" key, as openModalWebView does.
		Intent intent = new Intent(activity, CydanorModalPopUpWebViewActivity.class);
		intent.putExtra("url", pagePath);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		intent.putExtra("webViewScale", webViewScale);
		activity.startActivity(intent);
	}
	
	@SuppressLint("ServiceCast")
	public static void setStringForClipBoad(String s) {
		final Activity activity = (Activity)Cocos2dxActivity.getContext();
		final CharSequence cs = s;
		// The clipboard is written on the UI thread, so this method can return before the copy
		// happens.
		activity.runOnUiThread(new Runnable(){
			public void run() {
				Object cm = activity.getSystemService(Context.CLIPBOARD_SERVICE);
				try {
					// Any Throwable from the ClipData path falls back to the older text-only
					// setText. This includes a RuntimeException from the reflective builders.
					setClip(cm, cs);
				} catch (Throwable e) {
					((ClipboardManager)cm).setText(cs.toString());
				}
			}
			
		});	
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void setClip(Object cm, CharSequence str) {
		// Builds ClipData.Item(text) and ClipDescription("text_data", ["text/plain"]), then
		// ClipData(description, item), all by reflection.
		String[] strs = { "text/plain" };
		Object item = getClipDataItemInstance(str);
		Object desc = getClipDescriptionInstance("text_data", strs);
		Object clipData = null;
		
		try {
			clipData = getClipDataInstance(desc, item);
		} catch (ClassNotFoundException e) {
			// getClipDataInstance declares ClassNotFoundException. Wrapping it here lets it reach
			// the caller's Throwable fallback.
			throw new RuntimeException(e);
		}
		
		Method mtd = null;
		try {
			// cast throws ClassCastException when the service object is not an
			// android.content.ClipboardManager. That exception is not caught here, so it also
			// reaches the caller's fallback.
			mtd = Class.forName("android.content.ClipboardManager")
					.cast(cm).getClass().getMethod("setPrimaryClip",
							Class.forName("android.content.ClipData"));
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (ClassNotFoundException e) {
		}
		
		try {
			// If the method lookup failed, mtd is still null and invoke throws
			// NullPointerException to the caller. Exceptions thrown by setPrimaryClip itself are
			// caught and dropped here, so no fallback runs in that case.
			mtd.invoke(cm,clipData);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}
	
	/**
	 * Wraps every reflection failure in RuntimeException, so setClip sees a single unchecked
	 * failure type.
	 */
	@SuppressWarnings({  "rawtypes", "unchecked" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static Object getClipDataItemInstance(CharSequence cs) {
		Class objCls = null;
		try {
			objCls = Class.forName("android.content.ClipData$Item");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		
		Constructor constructor = null;
		try {
			constructor = objCls.getConstructor(CharSequence.class);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		
		Object obj =null;
		try {
			obj = constructor.newInstance(cs);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		
		return obj;
	}
	
	@SuppressWarnings({  "rawtypes", "unchecked" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static Object getClipDataInstance(Object description, Object item) throws ClassNotFoundException {
		Class objCls = null;
		try {
			objCls = Class.forName("android.content.ClipData");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		
		Constructor constructor = null;
		// The Class.forName calls in this argument list sit outside any ClassNotFoundException
		// catch, which is why the method declares that exception.
		try {
			constructor = objCls.getConstructor(
					Class.forName("android.content.ClipDescription"),
					Class.forName("android.content.ClipData$Item"));
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		
		Object obj =null;
		try {
			obj = constructor.newInstance(description, item);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		
		return obj;
	}
	
	/**
	 * Creates ClipDescription(label, mimeTypes). Failures are wrapped in RuntimeException the same
	 * way as in getClipDataItemInstance.
	 */
	@SuppressWarnings({  "rawtypes", "unchecked" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static Object getClipDescriptionInstance(CharSequence str, String[] strs) {
		Class objCls = null;
		try {
			objCls = Class.forName("android.content.ClipDescription");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		
		Constructor constructor = null;
		try {
			constructor = objCls.getConstructor(
					CharSequence.class, String[].class);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		
		Object obj =null;
		try {
			obj = constructor.newInstance(str, strs);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		
		return obj;
	}
	
	
	/**
	 * This and the calls below require the current context to be a CydanorActivity.
	 */
	public static void initGoogleAnalytics(String trackingId, final int dispatchInterval){
		((CydanorActivity)Cocos2dxActivity.getContext()).initGoogleAnalytics(trackingId,dispatchInterval);
	}
	
	public static void sendScreenTrackToGoogleAnalytics(final String screenName){
		((CydanorActivity)Cocos2dxActivity.getContext()).sendScreenTrackToGoogleAnalytics(screenName);
	}
	
	public static void sendEventTrackToGoogleAnalytics(final String category, final String action, final String label, float value){
		((CydanorActivity)Cocos2dxActivity.getContext()).sendEventTrackToGoogleAnalytics(category,action,label,value);
	}
	
	/**
	 * Each ad call forwards to the method of the same name on the current activity, with no
	 * arguments and nothing kept here.
	 */
	public static void showGameFeatOfferWallAd(){
		((CydanorActivity)Cocos2dxActivity.getContext()).showGameFeatOfferWallAd();
	}
	public static void showGameFeatPopUpAd(){
		((CydanorActivity)Cocos2dxActivity.getContext()).showGameFeatPopUpAd();
	}
	public static void showAidPopUpAd(){
		((CydanorActivity)Cocos2dxActivity.getContext()).showAidPopUpAd();
	}
	public static void showAidDialogAd(){
		((CydanorActivity)Cocos2dxActivity.getContext()).showAidDialogAd();
	}
	public static void showIMobilePopUpAd(){
		((CydanorActivity)Cocos2dxActivity.getContext()).showIMobilePopUpAd();
	}
	public static void showIMobileOfferWallAd(){
		((CydanorActivity)Cocos2dxActivity.getContext()).showIMobileOfferWallAd();
	}
	
	public static void showAppliPromotion() {
		((CydanorActivity)Cocos2dxActivity.getContext()).showAppliPromotion();
	}
}
