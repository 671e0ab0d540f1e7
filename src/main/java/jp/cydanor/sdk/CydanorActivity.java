/*
 * Runs a Cocos2d-x game activity that stacks two full-screen frames over the game view: a web view
 * layer and, above it, a splash layer that stays hidden until showSplash is called. It sets up
 * each ad network whose manifest metadata from CydanorUtil.getMetaString is non-empty. An empty
 * value leaves that network off, and its show methods then do nothing. Layers, ad controllers, the
 * tracker and the Handler are static, so they outlive one activity instance. Lifecycle callbacks
 * pause and resume Cydanor timers and AID preloading. Dialog button presses are passed back to the
 * game on the GL thread.
 */
package jp.cydanor.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.live_aid.aid.AdController;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CydanorActivity extends Cocos2dxActivity {
	/**
	 * Image scale modes for showSplash, given under two naming styles that point to the same
	 * ScaleType values.
	 */
	public final static ScaleType RESOLUTION_EXACT_FIT = ScaleType.FIT_XY;
	public final static ScaleType RESOLUTION_NO_BORDER = ScaleType.CENTER_CROP;
	public final static ScaleType RESOLUTION_SHOW_ALL = ScaleType.FIT_CENTER;

	public final static ScaleType kResolutionExactFit = RESOLUTION_EXACT_FIT;
	public final static ScaleType kResolutionNoBorder = RESOLUTION_NO_BORDER;
	public final static ScaleType kResolutionShowAll = RESOLUTION_SHOW_ALL;

	/**
	 * Short aliases for layout sizes, used in pairs as (FP, FP) to make a view fill its parent.
	 */
	public final static int WC = LayoutParams.WRAP_CONTENT;
	public final static int FP = LayoutParams.FILL_PARENT;
	
	/**
	 * Static, so each onCreate replaces them and getWebViewLayer returns the layer of the most
	 * recently created activity.
	 */
	private static FrameLayout container;
	private static FrameLayout webViewLayer;
	private static FrameLayout splashLayer;
	/**
	 * Holds the current splash image from showSplash until its fade-out ends, when it is removed
	 * and set to null.
	 */
	private ImageView splash;
	
	@Override
	protected void onCreate(Bundle inst) {
		// super runs first so the Cocos2d-x view is in place before addContentView puts the
		// container above it.
		super.onCreate(inst);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		container = new FrameLayout(getApplicationContext());
		addContentView(container, new LayoutParams(FP, FP));

		webViewLayer = new FrameLayout(getApplicationContext());
		container.addView(webViewLayer, new LayoutParams(FP,FP));

		// The splash layer is added after the web view layer, so it draws on top of any web
		// content.
		splashLayer = new FrameLayout(getApplicationContext());
		container.addView(splashLayer, new LayoutParams(FP,FP));
		splashLayer.setVisibility(View.GONE);

		// Each init reads its own metadata and returns quietly when the values are empty.
		initGameFeat();
		initAid();
		initIMobilePopUpAd();
		initIMobileOfferWallAd();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() { // Cocos2dCppActivity以外のメソッドをオーバーロードする場合は全てのライフサイクルにsuperを噛ませる
		super.onResume();
		// Timers resume before AID preloading restarts; the controllers are null when their media
		// codes are empty.
		Cydanor.resumeAllTimer();

		if ( aidAdControllerPopup != null ) {
			aidAdControllerPopup.startPreloading();
		}
		if ( aidAdControllerDialog != null ) {
			aidAdControllerDialog.startPreloading();
		}

	}

	@Override
	public void onPause() { // Cocos2dCppActivity以外のメソッドをオーバーロードする場合は全てのライフサイクルにsuperを噛ませる
		super.onPause();
		// Mirrors onResume: timers stop and AID preloading is halted while the activity is in the
		// background.
		Cydanor.pauseAllTimer();

		if ( aidAdControllerPopup != null ) {
			aidAdControllerPopup.stopPreloading();
		}
		if ( aidAdControllerDialog != null ) {
			aidAdControllerDialog.stopPreloading();
		}
	}

	@Override
	protected void onDestroy() {
		// The i-mobile SDK is told the activity is ending before super tears the activity down.
		destroyIMobilePopUpAd();
		// The AID controllers hold this activity; a recreated activity makes its own in initAid.
		aidAdControllerPopup = null;
		aidAdControllerDialog = null;

		super.onDestroy();
	}

	protected float getAspectRatio() {
		return CydanorUtil.getAspectRatio();
	}

	protected boolean aspectRatioIs3_2() {
		return CydanorUtil.aspectRatioIs3_2();
	}
	
	protected boolean aspectRatioIsOver3_2() {
		return CydanorUtil.aspectRatioIsOver3_2();
	}

	protected boolean aspectRatioIs4_3() {
		return CydanorUtil.aspectRatioIs4_3();
	}
	
	protected boolean aspectRatioIsOver4_3() {
		return CydanorUtil.aspectRatioIsOver4_3();
	}

	protected boolean aspectRatioIs16_9() {
		return CydanorUtil.aspectRatioIs16_9();
	}
	
	protected boolean aspectRatioIsOver16_9() {
		return CydanorUtil.aspectRatioIsOver16_9();
	}

	public FrameLayout getWebViewLayer() {
		return webViewLayer;
	}

	//--------------------------------------------------
	// ダイアログ
	//--------------------------------------------------

	private static Handler handler = new Handler();

	/**
	 * All five strings must be non-null, because length() is called on each of them. An empty
	 * title or button label leaves that part out, but the message is always set. The dialog is
	 * built on the Handler's thread. Each button sends its Cydanor constant back through
	 * runOnGLThread.
	 */
	public static void openDialog(final String title, final String msg, final String positiveBtn, final String neutralBtn, final String negativeBtn) {
		handler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
				if ( title.length() > 0 ) {
					dialogBuilder.setTitle(title);
				}
				dialogBuilder.setMessage(msg);

				if ( positiveBtn.length() > 0 ) {
					dialogBuilder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((CydanorActivity)getContext()).runOnGLThread(new Runnable() {
								public void run() {
									Cydanor.openDialogCallback(Cydanor.POSITIVE_BUTTON);
								}
							});
						}
					});
				}

				if ( negativeBtn.length() > 0 ) {
					dialogBuilder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((CydanorActivity)getContext()).runOnGLThread(new Runnable() {
								public void run() {
									Cydanor.openDialogCallback(Cydanor.NEGATIVE_BUTTON);
								}
							});
						}
					});
				}

				if ( neutralBtn.length() > 0 ) {
					dialogBuilder.setNeutralButton(neutralBtn, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((CydanorActivity)getContext()).runOnGLThread(new Runnable() {
								public void run() {
									Cydanor.openDialogCallback(Cydanor.NEUTRAL_BUTTON);
								}
							});
						}
					});
				}

				// Back presses and outside taps cannot close the dialog, so at least one non-empty
				// button label is needed for the user to leave it.
				dialogBuilder.setCancelable(false);

				AlertDialog dialog = dialogBuilder.create();
				if ( dialog != null ) {
					dialog.show();
				}
			}
		});
	}

	//--------------------------------------------------
	// ゲームフィート
	//--------------------------------------------------
	private static GameFeatAppController gfAppController;
	
	/**
	 * GameFeat counts as available only when the gamefeat_site_id metadata is non-empty.
	 */
	private static boolean isGameFeatAvailable() {
		return CydanorUtil.getMetaString("gamefeat_site_id").length() > 0;
	}

	private void initGameFeat() {
		if ( isGameFeatAvailable() ) {
			// The controller is static and created once, so later activity instances reuse the one
			// activated with the first activity.
			if (gfAppController == null) {
				gfAppController = new GameFeatAppController();
				gfAppController.activateGF((CydanorActivity)getContext(), false, false, true);
			}
		}
	}

	public void showGameFeatOfferWallAd() {
		if ( isGameFeatAvailable() ) {
			if ( gfAppController != null ) {
				final CydanorActivity activity = (CydanorActivity)getContext();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						gfAppController.show(activity);
					}
				});
			}
		}
	}

	public void showGameFeatPopUpAd() {
		if ( isGameFeatAvailable() ) {
			if ( gfAppController != null ) {
				final CydanorActivity activity = (CydanorActivity)getContext();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Sets the popup probability to 1 right before showing, so this call shows
						// the popup on demand.
						gfAppController.setPopupProbability(1);
						gfAppController.showPopupAdDialog(activity);
					}
				});
			}
		}
	}

	//--------------------------------------------------
	// AID
	//--------------------------------------------------
	private static AdController aidAdControllerPopup;
	private static AdController aidAdControllerDialog;

	/**
	 * Each AID controller is created once per activity, only when its media code metadata is
	 * non-empty, and starts preloading straight away.
	 */
	private void initAid() {

		String aidMediaCodePopUpAd = CydanorUtil.getMetaString("AID_MEDIA_CODE_POPUP");
		if ( aidMediaCodePopUpAd.length() > 0 ) {
			if ( aidAdControllerPopup == null ) {
				aidAdControllerPopup = new AdController(aidMediaCodePopUpAd, this);
				aidAdControllerPopup.setCreativeStyle(AdController.CreativeStyle.POPUP_IMAGE);
				aidAdControllerPopup.startPreloading();
			}
		}

		String aidMediaCodeDialogAd = CydanorUtil.getMetaString("AID_MEDIA_CODE_DIALOG");
		if ( aidMediaCodeDialogAd.length() > 0 ) {
			if ( aidAdControllerDialog == null ) {
				aidAdControllerDialog = new AdController(aidMediaCodeDialogAd, this);
				aidAdControllerDialog.setCreativeStyle(AdController.CreativeStyle.PLAIN_TEXT);
				aidAdControllerDialog.startPreloading();
			}
		}
	}

	public void showAidPopUpAd() {
		// hasLoadedContent is checked on the calling thread; only the showDialog call is posted to
		// the Handler, and any error it throws is dropped.
		if( aidAdControllerPopup != null ) {
			if ( aidAdControllerPopup.hasLoadedContent() ) {
				handler.post(new Runnable() {
					public void run() {
						try {
							aidAdControllerPopup.showDialog(AdController.DialogType.ON_DEMAND);
						} catch (Throwable t) {}
					}
				});
			} else {
				Cydanor.log("AID Error: No Pop-up Ad");
			}
		}
	}

	public void showAidDialogAd() {
		if (aidAdControllerDialog != null) {
			if ( aidAdControllerDialog.hasLoadedContent() ) {
				handler.post(new Runnable() {
					public void run() {
						try {
							aidAdControllerDialog.showDialog(AdController.DialogType.ON_DEMAND);
						} catch (Throwable t) {}
					}
				});
			} else {
				// Logged when the dialog controller exists but has no preloaded content yet.
				Cydanor.log("AID Error: No Dialog Ad");
			}
		}
	}

	//--------------------------------------------------
	// i-mobile
	//--------------------------------------------------

	private void initIMobileAd(String publisherIdLabel, String mediaIdLabel, String spotIdLabel) {
		String publisherId = CydanorUtil.getMetaString(publisherIdLabel);
		String mediaId = CydanorUtil.getMetaString(mediaIdLabel);
		String spotId = CydanorUtil.getMetaString(spotIdLabel);

		// A spot is registered only when its publisher, media and spot ids are all non-empty. It
		// then gets the shared listener and is started.
		if ( publisherId.length() > 0 && mediaId.length() > 0 && spotId.length() > 0 ) {
			ImobileSdkAd.registerSpot((CydanorActivity)getContext(), publisherId, mediaId, spotId);
			ImobileSdkAd.setImobileSdkAdListener(spotId, iMobileAdListener);
			ImobileSdkAd.start(spotId);
		}
	}

	private void initIMobilePopUpAd() {
		initIMobileAd("IMOBILE_PUBLISHER_ID_POPUP", "IMOBILE_MEDIA_ID_POPUP", "IMOBILE_SPOT_ID_POPUP");
	}

	/**
	 * Both i-mobile spots register this one listener. Only onFailed acts, logging one line for
	 * each failure reason.
	 */
	private static ImobileSdkAdListener iMobileAdListener = new ImobileSdkAdListener() {
		@Override
		public void onAdReadyCompleted() {}

		@Override
		public void onAdShowCompleted() {}

		@Override
		public void onAdCliclkCompleted() {}

		@Override
		public void onAdCloseCompleted() {}

		@Override
		public void onFailed(FailNotificationReason reason) {
			switch (reason) {
			case PARAM:
				Cydanor.log("i-mobile Pop-up Ad Error: Wrong Parameters");
				break;
			case AUTHORITY:
				Cydanor.log("i-mobile Pop-up Ad Error: No Permission");
				break;
			case RESPONSE:
				Cydanor.log("i-mobile Pop-up Ad Error: Invalid Response");
				break;
			case NETWORK_NOT_READY:
				Cydanor.log("i-mobile Pop-up Ad Error: Cannot Connect");
				break;
			case NETWORK:
				Cydanor.log("i-mobile Pop-up Ad Error: Network Error");
				break;
			case AD_NOT_READY:
				Cydanor.log("i-mobile Pop-up Ad Error: Ad Not Ready");
				break;
			case NOT_DELIVERY_AD:
				Cydanor.log("i-mobile Pop-up Ad Error: Cannot Deliver Ad");
				break;
			default:
				Cydanor.log("i-mobile Pop-up Ad Error: Unknown");
				break;
			}
		};
	};

	private void initIMobileOfferWallAd() {
		initIMobileAd("IMOBILE_PUBLISHER_ID_OFFERWALL", "IMOBILE_MEDIA_ID_OFFERWALL", "IMOBILE_SPOT_ID_OFFERWALL");
	}

	private void showIMobileAd(String spotIdLabel) {
		// Only the spot id is read here; an empty id means no call is made, and showAd is run on
		// the UI thread.
		final String spotId = CydanorUtil.getMetaString(spotIdLabel);
		final CydanorActivity activity = (CydanorActivity)getContext();
		if ( spotId.length() > 0 ) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ImobileSdkAd.showAd(activity, spotId);
				}
			});
		}
	}

	public void showIMobilePopUpAd() {
		showIMobileAd("IMOBILE_SPOT_ID_POPUP");
	}

	public void showIMobileOfferWallAd() {
		showIMobileAd("IMOBILE_SPOT_ID_OFFERWALL");
	}

	private void destroyIMobilePopUpAd() {
		ImobileSdkAd.activityDestory();
	}

	//--------------------------------------------------
	// AppliPromotion
	//--------------------------------------------------
	public void showAppliPromotion() {
		// Opens the AMoAd wall as its own activity, launched from the UI thread.
		final CydanorActivity activity = (CydanorActivity) getContext();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				startActivity(new Intent(activity, AMoAdSdkWallActivity.class));
			}
		});
	}

	//--------------------------------------------------
	// 画像表示
	//--------------------------------------------------
	protected void showSplash(String resourceFilePath, ScaleType scaleType, final long displayTimeInMSec, final long fadeOutTimeInMSec) {
		// The splash layer is shown and the image is added to fill it. The image is loaded from
		// assets at resourceFilePath.
		splashLayer.setVisibility(View.VISIBLE);

		splash = new ImageView(this.getApplicationContext());
		splash.setImageBitmap(CydanorUtil.getAssetsImage(this, resourceFilePath));
		splash.setScaleType(scaleType);
		splashLayer.addView(splash, new LayoutParams(FP, FP));

		// After displayTimeInMSec the whole container fades out, not only the splash layer, so the
		// web view layer fades with it.
		handler.postDelayed(new Runnable() {
			public void run() {
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0); // 1:Opaque -> 0:Transparent
				alphaAnimation.setDuration(fadeOutTimeInMSec); // Change alpha from fully visible to invisible
				alphaAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation a) {
            // Once the fade ends, the splash view is hidden and removed, and the field is cleared.
            // fillAfter is not set, so the container returns to full opacity with the splash
            // already gone.
            splash.setVisibility(View.GONE);
            splashLayer.setVisibility(View.GONE);
            splashLayer.removeView(splash);
            splash = null;
            System.gc();
					}

				  @Override
				  public void onAnimationRepeat(Animation a) {}

				  @Override
				  public void onAnimationStart(Animation a) {}
				});

				container.startAnimation(alphaAnimation);          
			}
		}, displayTimeInMSec);
	}

	protected void showSplash(String resourceFilePath, ScaleType scaleType, final long displayTimeInMSec) {
		// Defaults the fade-out to 500 ms.
		showSplash(resourceFilePath, scaleType, displayTimeInMSec, 500l);
	}

	protected void showSplash(String resourceFilePath, ScaleType scaleType) {
		// Defaults the display time to 3000 ms, so the splash is gone 3.5 s after the call.
		showSplash(resourceFilePath, scaleType, 3000l);
	}

	protected void showSplash(String resourceFilePath) {
		// Defaults to CENTER_CROP, so the image fills the screen and its overflow is cropped.
		showSplash(resourceFilePath, kResolutionNoBorder);
	}

	protected void showSplash() {
		try {
			showSplash("LaunchImages/" + ((aspectRatioIsOver3_2()) ? "Default-568h@2x.png" : "Default@2x.png"));
		} catch (Throwable t) {}
	}

	//--------------------------------------------------
	// アナリティクス
	//--------------------------------------------------

	private static Tracker tracker;

	public void initGoogleAnalytics(String _trackingId, int _dispatchPeriodInSec) {
		// Only the first call takes effect; later calls keep the first tracking id and dispatch
		// period.
		if( tracker == null ) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(Cocos2dxActivity.getContext());
			analytics.setLocalDispatchPeriod(_dispatchPeriodInSec);
			tracker = analytics.newTracker(_trackingId);
		}
	}

	public void sendScreenTrackToGoogleAnalytics(String _screenName) {
		// Does nothing before initGoogleAnalytics; the screen name stays set on the tracker for
		// later hits.
		if ( tracker != null ) {
			tracker.setScreenName(_screenName);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	public void sendEventTrackToGoogleAnalytics(String _category, String _action, String _label, float _value) {
    if ( tracker != null ) {
    	// Clearing the screen name keeps the event from carrying the last screen sent by
    	// sendScreenTrackToGoogleAnalytics.
    	tracker.setScreenName(null);
    	tracker.send(new HitBuilders.EventBuilder()
      		.setCategory(_category)
      		.setAction(_action)
      		.setLabel(_label)
      		.setValue((long)_value)
      		.build());
    }
	}
}
