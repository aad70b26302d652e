/*
 * Launches the game as the launcher does and checks that it hosts a UnityPlayer, sends SDK info at
 * start, answers sdkAppCheck only on a later turn of the main looper, logs and drops unknown
 * calls, and closes a second instance.
 */
package com.midenor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	@Before
	public void setUp() {
		GameTesting.freshProcess(true);
	}

	@Test
	public void launcherLeadsToGameThatAnswersUnityCalls() {
		GameActivity game = GameTesting.launch().get();

		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		String info = GameTesting.lastUnityMessage("SDK_INFO");
		assertNotNull(info);
		assertTrue(info.contains("SDK_ON=\"1\"") && info.contains("APP_ID=\"10001\""));

		game.onUnityCall("sdkAppCheck", "{}");
		// The reply is posted to the main looper, so it does not appear until the looper idles.
		assertNull(GameTesting.lastUnityMessage("APP_CHECK"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("APP_CHECK;0", GameTesting.lastUnityMessage("APP_CHECK"));

		int before = GameTesting.unityMessages().size();
		// An unknown method sends nothing to Unity and only logs a failure.
		GameTesting.unityCall(game, "noSuchMethod", "{}");
		assertEquals(before, GameTesting.unityMessages().size());
		assertTrue(GameTesting.logged("APP_LOGGER", "Fail to Call"));

		// A second instance leaves the game to the first one.
		assertTrue(Robolectric.buildActivity(GameActivity.class).setup().get().isFinishing());
		// The first instance keeps running.
		assertFalse(game.isFinishing());
	}
}
