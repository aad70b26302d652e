// Stand-in for the channel SDK's lifecycle entry (the real SDK is not available here): init
// reports to InitNotifier once the game has set its notifiers, exit always succeeds, and the
// lifecycle calls it is handed have nothing to do here.
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;

public class Sdk {
	private static final Sdk instance = new Sdk();

	private boolean initialised;

	public static Sdk getInstance() {
		return instance;
	}

	boolean isInitialised() {
		return initialised;
	}

	public void init(Activity activity, String productCode, String productKey) {
		initialised = true;
		// Posted, so the report reaches the notifiers that the game sets right after this call.
		QuickSDK.getInstance().callBack(new Runnable() {
			@Override
			public void run() {
				if (QuickSDK.getInstance().getInitNotifier() != null) {
					QuickSDK.getInstance().getInitNotifier().onSuccess();
				}
			}
		});
	}

	public void exit(Activity activity) {
		QuickSDK.getInstance().callBack(new Runnable() {
			@Override
			public void run() {
				QuickSDK.getInstance().getExitNotifier().onSuccess();
			}
		});
	}

	public void onCreate(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
