package com.midenor.core;

import android.util.Log;

public class Logger {

	private static final String LOG_TAG = "APP_LOGGER";
	
	public static void Error(String msg) {
		String typeName = "ERROR";
		logInfo(typeName, msg);
	}

	/**
	 * Logs the message and then one stack frame per line. Causes of the exception are not
	 * included.
	 */
	public static void Exception(Throwable ex) {
		String typeName = "EXCEPTION";
		String message = "%s \n %s";

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ex.getStackTrace().length; i++) {
			sb.append(ex.getStackTrace()[i].toString() + '\n');
		}

		logInfo(typeName, String.format(message, ex.getMessage(), sb.toString()));

	}

	public static void Log(String message) {
		String typeName = "LOG";
		logInfo(typeName, message);
	}

	public static void Warn(String message) {
		String typeName = "WARN";
		logInfo(typeName, message);
	}

	/**
	 * Every level is written at INFO under one tag, so the level shows only inside the text.
	 */
	private static void logInfo(String typeName, String content) {
		Log.i(LOG_TAG, String.format("Android Log: %s | %s", typeName, content));
	}

}
