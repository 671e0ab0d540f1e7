/*
 * Asks the system to dismiss the keyguard, then polls every 100 ms on a background task while the
 * device stays locked. If the screen goes off first, it only finishes. Once unlocked, it starts
 * the activity class stored in CydaNorPushPreferences with CLEAR_TOP and NEW_TASK, copying this
 * activity's launch extras.
 */
package jp.cydanor.push;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * ロック解除を待ち、解除されたらアプリを起動する
 */

public class CydaNorPushWaiterUnlock extends Activity implements CydaNorPushloggable{
	WaitForUnlock wFU;
	Notification notif;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CydaNorPushLogger.d(this, "WaitForUnlock onCreate");
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		wFU = new WaitForUnlock();
		wFU.execute();
	}

	private class WaitForUnlock extends  AsyncTask<Void, Void, Boolean>{
		static final String thisTag = "WaitForUnlock";
		@Override
		protected Boolean doInBackground(Void... params) {
			CydaNorPushLogger.d(CydaNorPushWaiterUnlock.this, thisTag+" start");

			CydaNorPushWaiterUnlock myself = CydaNorPushWaiterUnlock.this;

			// Each round sleeps 100 ms and ignores any interruption before the checks. The loop
			// returns true as soon as the lock is gone, without a further screen check.
			while(CydaNorPushUtilities.isScreenLock(myself)){
				try{
					Thread.sleep(100);
				}catch(Exception e){
				}
				//途中でディスプレイがOFFになった
				if(!CydaNorPushUtilities.isScreenOn(myself))return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			CydaNorPushWaiterUnlock myself = CydaNorPushWaiterUnlock.this;
			CydaNorPushLogger.d(CydaNorPushWaiterUnlock.this, thisTag+" onPostExecute");
			CydaNorPushLogger.d(CydaNorPushWaiterUnlock.this, thisTag+" result = "+result.booleanValue());
			if(result){
				CydaNorPushLogger.d(CydaNorPushWaiterUnlock.this,
						"startActivity : "+CydaNorPushPreferences.getInstance(myself).getActivity().getSimpleName());
				// CLEAR_TOP brings an existing instance of the target activity forward and removes
				// the activities above it.
				myself.startActivity(
					CydaNorPushUtilities.copyExtra(myself.getIntent(), new Intent(myself.getApplicationContext(),
							CydaNorPushPreferences.getInstance(myself).getActivity()
							).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK)
					)
				);
				
			}
			// Finishes in both outcomes, so nothing of this waiter stays on the stack.
			myself.finish();
		}
	}
}
