/*
 * Robolectric tests of the push chain from setup to the opened game. The receiver picks a
 * situation and starts the screen-on waiter. The waiter starts the plain or lock-screen dialog.
 * Open goes either straight to the game or through the unlock waiter, and the game then opens the
 * url. Each step is driven by hand: the intent the previous step started is read from the
 * application's shadow and used to build the next activity, and the waiters' async tasks run on
 * the calling thread.
 */
package jp.cydanor.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.view.WindowManager;

import com.elvito.redridinghood2.RedRidingHood2;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class CydaNorPushTest {
	/**
	 * Preference wrappers share one file, so this one sees whatever the game, receiver and dialogs
	 * write.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final CydaNorPushPreferences preferences = CydaNorPushPreferences.getInstance(app);
	private ShadowPowerManager power;
	private ShadowKeyguardManager keyguard;

	/**
	 * Running AsyncTasks on the calling thread lets the waiters finish their checks inside
	 * start(). The screen starts interactive, so pushes do not fall into the Off situation unless
	 * a test says so.
	 */
	@Before
	public void runTheWaitersTasksAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		power = shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE));
		power.setIsInteractive(true);
		keyguard = shadowOf((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE));
	}

	/**
	 * A push as the receiver gets it; a null url is stored as a null extra, which onNewIntent
	 * treats as no page.
	 */
	private static Intent push(String url) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hello").putExtra("url", url);
	}

	/**
	 * Builds the activity through resume, then drains the main looper so work it posted has run
	 * before the caller reads the next started intent.
	 */
	private <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Takes one intent that the app started, or null when none remains; each call consumes the
	 * intent it returns.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Clicks a button of the latest alert, then drains the looper so the click's finish and any
	 * startActivity have happened before the asserts.
	 */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The game's setup fills the preferences and sends a registration request. Once a registration
	 * id has been received, a second launch sends none, and destroying the game clears the running
	 * flag.
	 */
	@Test
	public void setupIsKeptAndTheDeviceRegisteredOnce() {
		ActivityController<RedRidingHood2> game = Robolectric.buildActivity(RedRidingHood2.class).setup();
		assertEquals(RedRidingHood2.class, preferences.getActivity());
		assertEquals("RedRidingHood2", preferences.getString("appName"));
		assertEquals("production", preferences.getString("environment"));
		assertTrue(preferences.getBoolean("running"));
		// The request targets the Play services package and carries the sender id and a
		// PendingIntent identifying the app.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gms", register.getPackage());
		assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));
		assertNotNull(register.getParcelableExtra("app"));

		// Feeding the reply straight to the receiver stores the id that lets the relaunch below
		// skip registering.
		new CydaNorPushReceiver().onReceive(app,
				new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-1"));
		assertEquals("device-1", preferences.getString("registrationId"));
		game.destroy();
		assertFalse(preferences.getBoolean("running"));
		// No service is started this time, because registrationId is no longer empty.
		Robolectric.buildActivity(RedRidingHood2.class).setup();
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * With the screen on and the game running, the receiver picks Own, and only style 1 starts the
	 * waiter, so this test passing means the game's setup gave Own style 1.
	 */
	@Test
	public void aPushWhileTheGameRunsShowsItsDialog() {
		Robolectric.buildActivity(RedRidingHood2.class).setup();
		new CydaNorPushReceiver().onReceive(app, push(null));
		Intent waiter = nextStarted();
		assertEquals(CydaNorPushWaiterScreenOn.class.getName(), waiter.getComponent().getClassName());
		assertTrue((waiter.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The keyguard is not locked here, so the waiter starts the plain dialog rather than the
		// lock-screen one.
		start(CydaNorPushWaiterScreenOn.class, waiter);
		Intent dialog = nextStarted();
		assertEquals(CydaNorPushDialogTD.class.getName(), dialog.getComponent().getClassName());

		CydaNorPushDialogTD td = start(CydaNorPushDialogTD.class, dialog);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello", shadowOf(alert).getMessage().toString());
		assertEquals("RedRidingHood2", shadowOf(alert).getTitle().toString());
		// Close finishes the dialog and starts nothing.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(td.isFinishing());
		assertNull(nextStarted());
	}

	/**
	 * Sets style 1 for the named situation and 0 for the other three, so a push is shown only when
	 * the receiver picks that situation; true means the waiter was started.
	 */
	private boolean shownIn(String situation) {
		CydaNorPushManager.getInstance()
				.setupNotificationStyleHome(app, situation.equals("Home") ? 1 : 0)
				.setupNotificationStyleOwn(app, situation.equals("Own") ? 1 : 0)
				.setupNotificationStyleOther(app, situation.equals("Other") ? 1 : 0)
				.setupNotificationStyleOff(app, situation.equals("Off") ? 1 : 0);
		new CydaNorPushReceiver().onReceive(app, push(null));
		return nextStarted() != null;
	}

	/**
	 * Conditions are added in the receiver's check order: screen off, then Other with nothing else
	 * true, then a foreground home process, then the running flag, which wins over Home because it
	 * is checked first.
	 */
	@Test
	public void eachSituationTakesItsOwnStyle() {
		power.setIsInteractive(false);
		assertTrue(shownIn("Off"));
		power.setIsInteractive(true);
		assertTrue(shownIn("Other"));

		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.home";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		// For Home to be chosen, the process name must equal the home activity's package and the
		// importance must be FOREGROUND.
		RunningAppProcessInfo process = new RunningAppProcessInfo("com.example.home", 1, null);
		process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
		assertTrue(shownIn("Home"));

		preferences.edit().putBoolean("running", true).commit();
		assertTrue(shownIn("Own"));
	}

	/**
	 * Open starts the kept game activity with the push's extras and exactly CLEAR_TOP | NEW_TASK.
	 * Delivered to the running game, that intent opens its url in the browser; a push without a
	 * url opens nothing; and a cold start with the same intent opens the url too.
	 */
	@Test
	public void openBringsTheGameUpWithThePushAndItsPage() {
		ActivityController<RedRidingHood2> game = Robolectric.buildActivity(RedRidingHood2.class).setup();
		// The dialog is started with the raw push intent, so its extras are the message and url
		// that open() passes on.
		CydaNorPushDialogTD td = start(CydaNorPushDialogTD.class, push("http://example.com/news"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(td.isFinishing());
		Intent opened = nextStarted();
		assertEquals(RedRidingHood2.class.getName(), opened.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
		assertEquals("Hello", opened.getStringExtra("message"));

		game.newIntent(opened);
		Intent page = nextStarted();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://example.com/news", page.getDataString());
		game.newIntent(push(null));
		assertNull(nextStarted());
		// A new game built with the opened intent reaches the url through onCreate's call to
		// onNewIntent.
		Robolectric.buildActivity(RedRidingHood2.class, opened).setup();
		assertEquals("http://example.com/news", nextStarted().getDataString());
	}

	/**
	 * With the keyguard locked, the screen-on waiter chooses the lock-screen dialog, whose window
	 * carries FLAG_SHOW_WHEN_LOCKED. Its Open goes to the unlock waiter, which starts the game
	 * with the push once the keyguard is unlocked.
	 */
	@Test
	public void onTheLockScreenOpenWaitsForTheUnlock() {
		Robolectric.buildActivity(RedRidingHood2.class).setup();
		// Debug is switched on so that the unlock waiter's log lines are written and the last
		// assertion can read them.
		preferences.edit().putBoolean("debug", true).commit();
		keyguard.setKeyguardLocked(true);
		start(CydaNorPushWaiterScreenOn.class, push(null));
		Intent dialog = nextStarted();
		assertEquals(CydaNorPushDialogTWN.class.getName(), dialog.getComponent().getClassName());

		CydaNorPushDialogTWN twn = start(CydaNorPushDialogTWN.class, dialog);
		assertTrue((twn.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		press(AlertDialog.BUTTON_POSITIVE);
		Intent unlock = nextStarted();
		assertEquals(CydaNorPushWaiterUnlock.class.getName(), unlock.getComponent().getClassName());

		keyguard.setKeyguardLocked(false);
		start(CydaNorPushWaiterUnlock.class, unlock);
		Intent opened = nextStarted();
		assertEquals(RedRidingHood2.class.getName(), opened.getComponent().getClassName());
		assertEquals("Hello", opened.getStringExtra("message"));
		// Index 1 is the second line that this waiter logged under its class name.
		assertEquals("WaitForUnlock start", ShadowLog.getLogsForTag("CydaNorPushWaiterUnlock").get(1).msg);
	}

	/**
	 * With the screen off, the screen-on waiter finishes and the next started intent names the
	 * same waiter class. With the keyguard still locked, the unlock waiter finishes and starts
	 * nothing.
	 */
	@Test
	public void theWaitersGiveUpWhileTheScreenStaysOff() {
		Robolectric.buildActivity(RedRidingHood2.class).setup();
		power.setIsInteractive(false);
		// putExtras with an intent copies only the push's extras, so the component stays the
		// waiter's.
		Intent waiter = new Intent(app, CydaNorPushWaiterScreenOn.class).putExtras(push(null));
		CydaNorPushWaiterScreenOn screenOn = start(CydaNorPushWaiterScreenOn.class, waiter);
		assertTrue(screenOn.isFinishing());
		assertEquals(waiter.getComponent(), nextStarted().getComponent());

		keyguard.setKeyguardLocked(true);
		CydaNorPushWaiterUnlock unlock = start(CydaNorPushWaiterUnlock.class, push(null));
		assertTrue(unlock.isFinishing());
		assertNull(nextStarted());
	}
}
