package com.midenor.core;

import android.app.Application;

/**
 * Default uncaught-exception handler: logs the exception, then hands it on to the handler that
 * was installed before, so the process still ends as it would have.
 */
public class CrashHandlerSystem implements Thread.UncaughtExceptionHandler {

	private static CrashHandlerSystem instance = new CrashHandlerSystem();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static CrashHandlerSystem getInstance() {
		return instance;
	}

	public void onCreate(Application mApp) {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.Exception(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
