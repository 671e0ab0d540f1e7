/*
 * Shows over the lock screen and asks for the display to turn on, then polls on a background task
 * until it does. On success it starts one of two dialog activities, chosen by lock state, and
 * copies this activity's launch extras into it. On timeout it finishes and starts itself again
 * with its own intent. The running flag lets onNewIntent cancel a pending wait and restart with
 * the newer intent.
 */
package jp.cydanor.push;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * スクリーンの点灯を待ち、点灯したらDIALOGを起動する
 * (ロック中ならPAppsPushDialogTWN、そうでなければPAppsPushDialogTD)
 */

public class CydaNorPushWaiterScreenOn extends Activity implements CydaNorPushloggable{

	WaitForScreenOn wFL;
	/**
	 * Set true once the wait task starts. Only onNewIntent clears it.
	 */
	boolean running;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		wFL = new WaitForScreenOn();
		wFL.execute();
		running = true;
	}


	// 待機中に新しいIntentが来たら待機を中止し、そのIntentで起動し直す
	@Override
	protected void onNewIntent(Intent intent) {
		if(wFL!=null && running){
			running = false;
			wFL.cancel(true);
			finish();
			// Restarting, rather than handling the intent in place, gives the new instance a
			// getIntent() that returns the new extras.
			startActivity(intent);
		} else {
			super.onNewIntent(intent);
		}
	}

	/**
	 * Waits up to about one second for the screen to turn on.
	 */
	private class WaitForScreenOn extends AsyncTask<Void,Void,Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			CydaNorPushLogger.d(CydaNorPushWaiterScreenOn.this, "WaitForLight start");
			// The loop re-checks the screen state with no sleep until the screen turns on or the
			// deadline passes.
			long curTime = System.currentTimeMillis();
			//スクリーンOFFなら処理待ち
			while(!CydaNorPushUtilities.isScreenOn(CydaNorPushWaiterScreenOn.this)){
				//1000ミリ秒以上経過したら解除処理へ
				if(System.currentTimeMillis()-curTime > 999){
					return false;
				}
			}

			//画面が点灯した
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			CydaNorPushWaiterScreenOn myself = CydaNorPushWaiterScreenOn.this;
			CydaNorPushLogger.d(CydaNorPushWaiterScreenOn.this, "WaitForLight result.booleanValue : "+result.booleanValue());
			// A locked device gets the TWN dialog and an unlocked one gets the TD dialog. Both
			// receive the extras of the intent that started this waiter.
			if(result){
				//プッシュ通知のIntentの要素をコピーする
				startActivity(CydaNorPushUtilities.copyExtra(myself.getIntent(), 
						new Intent(myself.getApplicationContext(), 
								CydaNorPushUtilities.isScreenLock(
										myself)?
										CydaNorPushDialogTWN.class:
											CydaNorPushDialogTD.class
								).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						)
				);
			}
			myself.finish();
			// The restart starts this waiter again, so waiting goes on in rounds of about a second
			// until the screen is on or a new intent arrives.
			if(!result){
				//タイムアウトした場合は元のIntentで起動し直す
				myself.startActivity(myself.getIntent());
			}
		}

	}
}
