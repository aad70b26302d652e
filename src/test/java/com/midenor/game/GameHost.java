package com.midenor.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start: Robolectric hosts it as a device would. It launches the launcher activity,
 * follows it into GameActivity and through the picture splash, then plays the game's side: each
 * line of the file named by -Dcalls is a Unity call "method;args" handed to onUnityCall. With
 * -Drobolectric.logging=stdout the app's log, and with it every message that reaches Unity (tag
 * "Unity"), is printed. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
	@Test
	public void run() throws Exception {
		GameActivity game = GameTesting.launch().get();
		GameTesting.followSplash(game);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
			int split = line.indexOf(';');
			if (split > 0) {
				game.onUnityCall(line.substring(0, split).trim(), line.substring(split + 1));
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}
}
