/*
 * Handles an SDK callback: a failure logs, finishes the given activity and ends the process, while
 * success does nothing.
 */
package com.midenor.game;

import com.midenor.core.Logger;
import com.quicksdk.BaseCallBack;

class ExitCallback implements BaseCallBack {
	final GameActivity activity;
	ExitCallback(GameActivity activity){
		this.activity = activity;
	}
	@Override
	public void onFailed(Object... objects) {
		Logger.Log("exitGame");
		activity.finish();
		System.exit(0);
	}

	@Override
	public void onSuccess(Object... objects) {

	}
}
