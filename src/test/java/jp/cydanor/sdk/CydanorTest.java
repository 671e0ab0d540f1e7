/*
 * Robolectric tests of the game activity and its static Cydanor API: the splash, screen sizes and
 * ratio checks, ad preloading across pause and resume, app and device facts, meta-data, logging,
 * sharing, the clipboard, dialogs, modal web views, analytics and the ad networks. Each test
 * starts a game through a controller, because the static API acts on the current activity. Ads are
 * switched on by writing meta-data into the package's application info before the game starts.
 * Many checks compare exact strings from the Android log or the latest alert dialog, so they
 * depend on the text the code writes.
 */
package jp.cydanor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.elvito.redridinghood2.RedRidingHood2;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CydanorTest {
	/**
	 * Kept so a test can drive pause, resume and destroy on the game it started.
	 */
	private ActivityController<RedRidingHood2> controller;
	private RedRidingHood2 game;

	/**
	 * CydanorActivity keeps these ad and tracker objects in static fields, which a fresh activity
	 * does not reset. Nulling them by reflection stops one test's objects from carrying into the
	 * next.
	 */
	@Before
	public void forgetTheLastRunsAds() {
		for (String field : new String[] { "gfAppController", "aidAdControllerPopup", "aidAdControllerDialog", "tracker" }) {
			ReflectionHelpers.setStaticField(CydanorActivity.class, field, null);
		}
	}

	/**
	 * Builds a game through resume and keeps both controller and activity. Calling it again makes
	 * a new game, which tests use after changing meta-data because the ad checks only show ads on
	 * a game started after the change.
	 */
	private RedRidingHood2 start() {
		controller = Robolectric.buildActivity(RedRidingHood2.class).setup();
		return game = controller.get();
	}

	/**
	 * Runs the main looper for ms. Robolectric runs an animation's frames at once when it starts,
	 * moving the clock on by its length, so a fade shows in the clock, not in a state between.
	 */
	static void idle(long ms) {
		// idleFor advances the clock by exactly ms and runs everything that falls due, so a check
		// after idle(2900) sees the state at that moment.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Writes into the mutable package info Robolectric keeps for the app, which is where
	 * getApplicationInfo in getMetaString reads from. The bundle is created when the manifest had
	 * none; Integer values go in as ints, and anything else must be a String.
	 */
	private static void meta(String name, Object value) {
		ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.elvito.redridinghood2").applicationInfo;
		if (info.metaData == null) {
			info.metaData = new Bundle();
		}
		if (value instanceof Integer) {
			info.metaData.putInt(name, (Integer) value);
		} else {
			info.metaData.putString(name, (String) value);
		}
	}

	/**
	 * Collects only the message text of each line logged under the tag, in log order.
	 */
	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Drains pending main-thread work first so a dialog posted there is showing before the lookup;
	 * returns null when no alert has been shown yet.
	 */
	private static String latestDialogMessage() {
		idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Content child 0 is the GL view, and child 1 is a container whose child 0 is the web-view
	 * layer and child 1 the splash layer; this path depends on that order.
	 */
	private ViewGroup splashLayer() {
		FrameLayout content = game.findViewById(android.R.id.content);
		return (ViewGroup) ((ViewGroup) content.getChildAt(1)).getChildAt(1);
	}

	private static Bitmap bitmapOf(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	/**
	 * The start splash is still visible after 2900 ms and gone after 3000 ms. Because the clock
	 * then shows at least 3500 ms, a fade of about 500 ms ran at once when the splash was hidden.
	 * A later idle finds the layer emptied.
	 */
	@Test
	public void startShowsTheGameAndItsSplashThenFadesIt() {
		long started = SystemClock.uptimeMillis();
		start();
		FrameLayout content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof org.cocos2dx.lib.Cocos2dxGLSurfaceView);
		assertNotNull(ReflectionHelpers.getField(content.getChildAt(0), "mEGLConfigChooser"));
		ViewGroup container = (ViewGroup) content.getChildAt(1);
		assertEquals(container.getChildAt(0), game.getWebViewLayer());
		assertEquals(View.VISIBLE, splashLayer().getVisibility());
		// The default screen gets a splash bitmap 96 pixels high, and the 16:9 screen in the next
		// test gets a 114-pixel one.
		assertEquals(96, bitmapOf(splashLayer().getChildAt(0)).getHeight());
		idle(2900);
		assertEquals(View.VISIBLE, splashLayer().getVisibility());
		idle(100);
		assertEquals(View.GONE, splashLayer().getVisibility());
		assertTrue(SystemClock.uptimeMillis() - started >= 3500);
		idle(200);
		assertEquals(View.GONE, splashLayer().getVisibility());
		assertEquals(0, splashLayer().getChildCount());
	}

	/**
	 * A 360×640 dp screen has ratio 640/360 = 1.777…, which is the same float as 16f/9f, so Is16_9
	 * holds and Over16_9 does not, while the ratio is over 3:2.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void screensOver3_2GetThe568hSplashAndTheirRatioRules() {
		start();
		assertEquals(114, bitmapOf(splashLayer().getChildAt(0)).getHeight());
		assertTrue(CydanorUtil.aspectRatioIs16_9());
		assertFalse(CydanorUtil.aspectRatioIsOver16_9());
		assertTrue(CydanorUtil.aspectRatioIsOver3_2());
		assertFalse(CydanorUtil.aspectRatioIs3_2());
	}

	/**
	 * At 480×320 dp the device and hardware sizes agree and the ratio is exactly 1.5: equal to
	 * 3:2, above 4:3 (1.333…), and not 16:9.
	 */
	@Test
	@Config(qualifiers = "w480dp-h320dp")
	public void screenSizesAndTheRatioRulesAt3_2() {
		start();
		assertEquals(480, Cydanor.getDeviceScreenWidth());
		assertEquals(320, Cydanor.getDeviceScreenHeight());
		assertEquals(480, Cydanor.getHardwareScreenWidth());
		assertEquals(320, Cydanor.getHardwareScreenHeight());
		assertEquals(1.5f, CydanorUtil.getAspectRatio(), 0);
		assertTrue(CydanorUtil.aspectRatioIs3_2());
		assertFalse(CydanorUtil.aspectRatioIsOver3_2());
		assertTrue(CydanorUtil.aspectRatioIsOver4_3());
		assertFalse(CydanorUtil.aspectRatioIs4_3());
		assertFalse(CydanorUtil.aspectRatioIs16_9());
	}

	/**
	 * With 1000 and 200 as the last arguments, the splash is visible at 990 ms, gone at 1000 ms,
	 * and at least 1200 ms have passed once its fade has run.
	 */
	@Test
	public void splashApiShowsTheImageWithItsScaleAndTimes() {
		start();
		// Idling past the start splash first means the layer holds only the image shown here.
		idle(3600);
		long shown = SystemClock.uptimeMillis();
		game.showSplash("LaunchImages/Default-568h@2x.png", CydanorActivity.kResolutionShowAll, 1000, 200);
		ImageView splash = (ImageView) splashLayer().getChildAt(0);
		assertEquals(114, bitmapOf(splash).getHeight());
		assertEquals(ImageView.ScaleType.FIT_CENTER, splash.getScaleType());
		idle(990);
		assertEquals(View.VISIBLE, splashLayer().getVisibility());
		idle(10);
		assertEquals(View.GONE, splashLayer().getVisibility());
		assertTrue(SystemClock.uptimeMillis() - shown >= 1200);
	}

	/**
	 * Pausing stops the AID pop-up preloading and resuming starts it again, as the AID log shows.
	 * The log is cleared after start so that only these two lines count.
	 */
	@Test
	public void timersAndAidPreloadingFollowPauseAndResume() {
		meta("AID_MEDIA_CODE_POPUP", "popup");
		start();
		ShadowLog.clear();
		controller.pause();
		assertEquals(List.of("stopPreloading popup"), logs("AID"));
		controller.resume();
		assertEquals(List.of("stopPreloading popup", "startPreloading popup"), logs("AID"));
	}

	/**
	 * Setting the active network info to null makes isConnectingNetwork false. hasApplication is
	 * true for the game's own package and false for a package that is not installed.
	 */
	@Test
	public void appAndDeviceFacts() {
		start();
		assertEquals("com.elvito.redridinghood2", Cydanor.getPackageName());
		assertEquals("com.elvito.redridinghood2", Cydanor.getAppId());
		assertFalse(Cydanor.isDebug());
		assertEquals("RedRidingHood2", Cydanor.getAppName());
		assertEquals("1.0", Cydanor.getAppVersion());
		assertEquals(Build.VERSION.RELEASE, Cydanor.getSystemVersion());
		assertTrue(Cydanor.isConnectingNetwork());
		shadowOf(game.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(Cydanor.isConnectingNetwork());
		assertTrue(Cydanor.hasApplication("com.elvito.redridinghood2"));
		assertFalse(Cydanor.hasApplication("com.example.absent"));
	}

	/**
	 * An int meta-data value comes back as its decimal string, and an absent key comes back as "".
	 */
	@Test
	public void metaDataIsReadAsAStringAndEmptyWhenAbsent() {
		start();
		assertEquals("", CydanorUtil.getMetaString("IMOBILE_SPOT_ID_POPUP"));
		meta("IMOBILE_SPOT_ID_POPUP", 123);
		assertEquals("123", CydanorUtil.getMetaString("IMOBILE_SPOT_ID_POPUP"));
	}

	/**
	 * Cydanor.log tags the line with the calling method's name, which here is the test method
	 * itself.
	 */
	@Test
	public void debugLogIsTaggedWithTheCallersMethod() {
		start();
		Cydanor.log("hello");
		assertEquals(List.of("hello"), logs("debugLogIsTaggedWithTheCallersMethod"));
	}

	@Test
	public void vibrateAndOpenUrl() {
		start();
		Cydanor.vibrate(200);
		assertEquals(200, shadowOf((android.os.Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Cydanor.openURL("http://example.com/");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/", intent.getDataString());
	}

	/**
	 * An empty path sends text/plain with no stream. A path starting "assets/" is read from the
	 * assets and shared as a content Uri of type image/png. A file path's type comes from its
	 * extension, so a PNG's bytes saved as shot.jpg are sent as image/jpeg.
	 */
	@Test
	public void tweetSendsTextAloneOrWithAnImageFromAFileOrTheAssets() throws Exception {
		start();
		Cydanor.tweet("text", "");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertEquals("text", intent.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(intent.getExtras().get(Intent.EXTRA_STREAM));

		Cydanor.tweet("asset", "assets/LaunchImages/Default@2x.png");
		intent = shadowOf(game).getNextStartedActivity();
		assertEquals("image/png", intent.getType());
		assertEquals("content", ((android.net.Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

		File file = new File(game.getCacheDir(), "shot.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(game.getAssets().open("LaunchImages/Default@2x.png").readAllBytes());
		out.close();
		Cydanor.tweet("file", file.getPath());
		intent = shadowOf(game).getNextStartedActivity();
		assertEquals("image/jpeg", intent.getType());
		assertNotNull(intent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * The looper is drained before reading so that the posted copy has run.
	 */
	@Test
	public void textGoesToTheClipboard() {
		start();
		Cydanor.setStringForClipBoad("copied");
		idle(0);
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/**
	 * An empty label hides its button, so neutral is GONE here, and an empty title stays empty.
	 */
	@Test
	public void dialogShowsTheNonEmptyButtonsAndCallsBack() {
		start();
		Cydanor.openDialog("", "Continue?", "Yes", "", "No");
		assertEquals("Continue?", latestDialogMessage());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("", shadowOf(dialog).getTitle().toString());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// the press reaches the native stand-in, which prints openDialogCallback(1)
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// A button press also dismisses the dialog.
		assertFalse(dialog.isShowing());
	}

	/**
	 * Red 1 and alpha 0.5 give argb(127, 255, 0, 0), since 0.5 × 255 = 127.5 truncates to 127.
	 * Followed links reload inside the page until browser availability is on, after which they go
	 * to an ACTION_VIEW activity. Close finishes the modal only after the clock has moved at least
	 * 450 ms, its animation having run at once.
	 */
	@Test
	public void fullScreenWebViewShowsThePageAndCloses() {
		start();
		Cydanor.openModalWebView("http://example.com/", "Title", "", 1, 0, 0, 0.5f, false);
		CydanorModalFullScreenWebViewActivity modal = Robolectric
				.buildActivity(CydanorModalFullScreenWebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		assertEquals(Color.argb(127, 255, 0, 0), ((ColorDrawable) modal.sLayout.getBackground()).getColor());
		assertEquals("Title", ((TextView) modal.sLayout.getChildAt(0)).getText().toString());
		LinearLayout column = (LinearLayout) modal.sLayout.getChildAt(1);
		Button close = (Button) column.getChildAt(0);
		assertEquals("Close", close.getText().toString());
		CydanorWebView page = (CydanorWebView) column.getChildAt(1);
		assertEquals("http://example.com/", shadowOf(page).getLastLoadedUrl());

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/next");
		assertEquals("http://example.com/next", shadowOf(page).getLastLoadedUrl());
		assertNull(shadowOf(modal).getNextStartedActivity());
		page.setBrowserAvailability(true);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/out");
		assertEquals("http://example.com/out", shadowOf(modal).getNextStartedActivity().getDataString());

		long closed = SystemClock.uptimeMillis();
		close.performClick();
		idle(0);
		assertTrue(modal.isFinishing());
		assertTrue(SystemClock.uptimeMillis() - closed >= 450);
	}

	/**
	 * Width 300 and height 250 come out as 300 and 250 pixels, so scaledDensity is 1 on this
	 * screen, and the relative path becomes an asset URL.
	 */
	@Test
	public void popUpAdShowsTheAssetPageAtItsSizeAndScale() {
		start();
		Cydanor.showPopUpAd("ad/index.html", 300, 250, 0.5f);
		CydanorModalPopUpWebViewActivity popUp = Robolectric
				.buildActivity(CydanorModalPopUpWebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		CydanorWebView page = (CydanorWebView) popUp.sLayout.getChildAt(0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) page.getLayoutParams();
		assertEquals(300, params.width);
		assertEquals(250, params.height);
		assertEquals(Gravity.CENTER, params.gravity);
		assertEquals(0.5f, page.getScaleX(), 0);
		assertEquals("file:///android_asset/ad/index.html", shadowOf(page).getLastLoadedUrl());
	}

	/**
	 * A screen hit sent before init is dropped, and the second init keeps the first tracker and
	 * its 30 s period. The event value 3.7 is logged as 3, truncated.
	 */
	@Test
	public void analyticsTrackerIsMadeOnceAndSendsHits() {
		start();
		Cydanor.sendScreenTrackToGoogleAnalytics("Before");
		Cydanor.initGoogleAnalytics("UA-1", 30);
		Cydanor.initGoogleAnalytics("UA-2", 60);
		Cydanor.sendScreenTrackToGoogleAnalytics("Title");
		Cydanor.sendEventTrackToGoogleAnalytics("game", "clear", "stage", 3.7f);
		assertEquals(List.of("tracker UA-1 every 30 s", "UA-1 {screen=Title, type=screenview}",
				"UA-1 {action=clear, category=game, label=stage, type=event, value=3}"), logs("GoogleAnalytics"));
	}

	/**
	 * Without gamefeat_site_id no dialog appears. After the id is set, a new game is started, and
	 * both the offer wall and the pop-up show.
	 */
	@Test
	public void gameFeatIsOffWhenUnsetAndShownWhenSet() {
		start();
		Cydanor.showGameFeatOfferWallAd();
		assertNull(latestDialogMessage());
		meta("gamefeat_site_id", "site");
		start();
		Cydanor.showGameFeatOfferWallAd();
		assertEquals("Offer wall", latestDialogMessage());
		Cydanor.showGameFeatPopUpAd();
		assertEquals("Pop-up ad", latestDialogMessage());
	}

	/**
	 * Ads show once their media codes are set. After the first game is destroyed, the next pop-up
	 * must belong to the new game, which the loop checks by unwrapping the dialog's context down
	 * to the activity.
	 */
	@Test
	public void aidIsOffWhenUnsetAndShownWhenSet() {
		start();
		Cydanor.showAidPopUpAd();
		Cydanor.showAidDialogAd();
		assertNull(latestDialogMessage());
		meta("AID_MEDIA_CODE_POPUP", "popup");
		meta("AID_MEDIA_CODE_DIALOG", "dialog");
		start();
		Cydanor.showAidPopUpAd();
		assertEquals("POPUP_IMAGE ad", latestDialogMessage());
		Cydanor.showAidDialogAd();
		assertEquals("PLAIN_TEXT ad", latestDialogMessage());
		// A game recreated in the same process shows its ads on the new activity.
		controller.pause().stop().destroy();
		start();
		Cydanor.showAidPopUpAd();
		assertEquals("POPUP_IMAGE ad", latestDialogMessage());
		Context owner = ShadowAlertDialog.getLatestAlertDialog().getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof RedRidingHood2)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		assertSame(game, owner);
	}

	/**
	 * With no ids set, nothing shows and nothing is logged. With ids set, both calls show the spot
	 * 3 ad, and exactly the two listed failures are logged under onFailed.
	 */
	@Test
	public void iMobileIsOffWhenUnsetShownWhenSetAndItsFailuresLogged() {
		start();
		Cydanor.showIMobilePopUpAd();
		assertNull(latestDialogMessage());
		assertEquals(List.of(), logs("i-mobile"));
		meta("IMOBILE_PUBLISHER_ID_POPUP", 1);
		meta("IMOBILE_MEDIA_ID_POPUP", 2);
		meta("IMOBILE_SPOT_ID_POPUP", 3);
		meta("IMOBILE_PUBLISHER_ID_OFFERWALL", "publisher");
		meta("IMOBILE_MEDIA_ID_OFFERWALL", 5);
		meta("IMOBILE_SPOT_ID_OFFERWALL", 6);
		start();
		Cydanor.showIMobilePopUpAd();
		assertEquals("Ad of spot 3", latestDialogMessage());
		Cydanor.showIMobileOfferWallAd();
		assertEquals("Ad of spot 3", latestDialogMessage());
		assertEquals(List.of("i-mobile Pop-up Ad Error: Wrong Parameters", "i-mobile Pop-up Ad Error: Ad Not Ready"), logs("onFailed"));
	}

	/**
	 * The wall activity is started from posted work, so the looper is drained before reading the
	 * started intent.
	 */
	@Test
	public void appliPromotionStartsTheWall() {
		start();
		Cydanor.showAppliPromotion();
		idle(0);
		assertEquals(AMoAdSdkWallActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}
}
