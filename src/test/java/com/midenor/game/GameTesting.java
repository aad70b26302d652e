package com.midenor.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.midenor.core.CActivity;
import com.midenor.core.SplashScreen;
import com.quicksdk.QuickSdkSplashActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the game as the launcher does, and reads what reaches Unity. */
final class GameTesting {
	private GameTesting() {
	}

	/**
	 * Clears the process-wide statics that a fresh process would have clear. The picture splash
	 * counts as shown unless a test asks for it.
	 */
	static void freshProcess(boolean splashShown) {
		ReflectionHelpers.setStaticField(CActivity.class, "mStaticInstanceIndex", 0);
		ReflectionHelpers.setStaticField(CActivity.class, "sMainInstance", null);
		ReflectionHelpers.setStaticField(CActivity.class, "sHasAppStarted", false);
		ReflectionHelpers.setStaticField(SplashScreen.class, "IsHasShow", splashShown);
	}

	/** Launches SplashActivity and follows it into GameActivity. */
	static ActivityController<GameActivity> launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(QuickSdkSplashActivity.SPLASH_TIME_MS));
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	/**
	 * Opens the picture splash that the game started for its result, waits until it finishes
	 * and hands its result back to the game. Returns the splash, or null when none was started.
	 * The start asks for its permissions (code 1) after it opens the splash, so that request,
	 * when made, comes first and is left unanswered.
	 */
	static SplashScreen followSplash(GameActivity game) throws InterruptedException {
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		if (started != null && started.requestCode == 1) {
			started = shadowOf(game).getNextStartedActivityForResult();
		}
		if (started == null || !started.intent.getComponent().getClassName().equals(SplashScreen.class.getName())) {
			return null;
		}
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, started.intent).setup().get();
		while (!splash.isFinishing()) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(game).receiveResult(started.intent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
		return splash;
	}

	/** Hands one Unity call to the game and lets the main thread run it. */
	static void unityCall(GameActivity game, String method, String args) {
		game.onUnityCall(method, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Thrown instead of ending the process when the app calls System.exit. */
	static final class ExitAsked extends SecurityException {
	}

	/** Runs the action with System.exit turned into ExitAsked; true when the app asked to exit. */
	static boolean exitAsked(Runnable action) {
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitAsked();
			}
		});
		try {
			action.run();
			return false;
		} catch (ExitAsked asked) {
			return true;
		} finally {
			System.setSecurityManager(previous);
		}
	}

	static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static String lastUnityMessage(String event) {
		String found = null;
		for (String message : unityMessages()) {
			if (message.startsWith(event + ";")) {
				found = message;
			}
		}
		return found;
	}

	static boolean logged(String tag, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}
}
