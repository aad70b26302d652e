// Stand-in for the Unity engine's player view (the engine is not available here): a blank view
// that takes the activity's calls, and UnitySendMessage writes each message to the log under the
// tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static final String LOG_TAG = "Unity";

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
	}

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i(LOG_TAG, message);
	}

	public boolean injectEvent(InputEvent event) {
		return false;
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void lowMemory() {
	}

	public void quit() {
	}
}
