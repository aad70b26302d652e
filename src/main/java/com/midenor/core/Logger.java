/*
 * Static logging helpers that label each message ERROR, EXCEPTION, LOG or WARN and write it at
 * info level under the single tag APP_LOGGER.
 */
package com.midenor.core;

import android.util.Log;

public class Logger {

	private static final String LOG_TAG = "APP_LOGGER";
	
	public static void Error(String msg) {
		logInfo("ERROR", msg);
	}

	public static void Exception(Throwable ex) {
		StringBuilder sb = new StringBuilder();
		// Appends every stack frame on its own line after the exception message.
		for (int i = 0; i < ex.getStackTrace().length; i++) {
			sb.append(ex.getStackTrace()[i].toString() + '\n');
		}

		logInfo("EXCEPTION", String.format("%s \n %s", ex.getMessage(), sb.toString()));

	}

	public static void Log(String message) {
		logInfo("LOG", message);
	}

	public static void Warn(String message) {
		logInfo("WARN", message);
	}

	private static void logInfo(String typeName, String content) {
		Log.i(LOG_TAG, String.format("Android Log: %s | %s", typeName, content));
	}

}
