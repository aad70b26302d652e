// Stand-in for the channel SDK's application base class (the real SDK is not available here).
package com.quicksdk;

import android.app.Application;
import android.util.Log;

public class QuickSdkApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("QuickSDK", "QuickSdkApplication started");
	}
}
