/*
 * Sets up the shared AppCommon instance when the process starts, logging any failure instead of
 * throwing.
 */
package com.midenor.core;

import android.app.Application;

public class CApplication extends Application {
	private AppCommon appCommon;
	@Override
	public void onCreate() {
		try {
			super.onCreate();
			appCommon = AppCommon.getInatance();
			appCommon.onCreate(this);
		}
		catch(Throwable e) {
			Logger.Exception(e);
		}
	}

}
