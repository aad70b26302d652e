/*
 * Checks the bridge between Unity calls and the SDK under Robolectric: login, logout and account
 * switch, payment, role data and both exit paths. Replies reach Unity as "event;key=\"value\"..."
 * messages, which are read back from the log. What was handed to the SDK is checked through the
 * lines it logs under the QuickSDK tag. Whether payments succeed is set per test and reset after
 * each test.
 */
package com.midenor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
	/**
	 * The price "6" is an integer, and "60" is the total count.
	 */
	private static final String PAY_ARGS = "{order=\"A1\", productName=\"Gems\", stallsId=\"7\", price=\"6\", totalCount=\"60\", serverId=\"s1\", roleid=\"r9\"}";

	private GameActivity game;

	@Before
	public void setUp() {
		GameTesting.freshProcess(true);
		game = GameTesting.launch().get();
	}

	@After
	public void tearDown() {
		// Resetting keeps a test that made payments succeed from affecting the next test.
		Payment.getInstance().setPays(false);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginAnswersWithTheSignedInUser() {
		GameTesting.unityCall(game, "sdkLogin", "{}");

		String reply = GameTesting.lastUnityMessage("E_SDK_LOGIN_RESPONSE");
		// "(?s)" lets .* run across line breaks in the reply.
		assertTrue(reply, reply.matches("(?s).*retcode=\"0\".*") && reply.matches("(?s).*token=\"\\w+\".*"));
		assertTrue(reply, reply.matches("(?s).*openid=\"guest-\\w+\".*"));
		assertTrue(reply, reply.contains("areaId=\"1\"") && reply.contains("channelId=\"1\"")
				&& reply.contains("appId=\"10001\"") && reply.contains("msg=\"登录 成功\""));
	}

	@Test
	public void logoutAndSwitchAnswerType1AndTheSdksSwitchReplacesTheUser() {
		// Logout answers on the switch-account event, and exactly once.
		GameTesting.unityCall(game, "sdkLogout", "{}");
		assertEquals(1, GameTesting.unityMessages().stream().filter(m -> m.startsWith("E_SDK_SWITCH_ACCOUNT_RESPONSE;")).count());
		// Switching adds a second switch-account reply with type 1.
		GameTesting.unityCall(game, "sdkSwitch", "{}");
		String reply = GameTesting.lastUnityMessage("E_SDK_SWITCH_ACCOUNT_RESPONSE");
		assertEquals(2, GameTesting.unityMessages().stream().filter(m -> m.startsWith("E_SDK_SWITCH_ACCOUNT_RESPONSE;")).count());
		assertTrue(reply, reply.contains("type=\"1\"") && reply.contains("retcode=\"0\""));

		UserInfo other = new UserInfo();
		other.setUID("u2");
		other.setUserName("Bo");
		other.setToken("t2");
		// Firing the SDK's switch notifier directly replaces the signed-in user with u2.
		QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(other);
		assertTrue(GameTesting.lastUnityMessage("E_SDK_SWITCH_ACCOUNT_RESPONSE").contains("retcode=\"0\""));

		// A failed login answers 100 with the user the switch left.
		QuickSDK.getInstance().getLoginNotifier().onFailed("refused", "");
		reply = GameTesting.lastUnityMessage("E_SDK_LOGIN_RESPONSE");
		assertTrue(reply, reply.contains("retcode=\"100\"") && reply.contains("token=\"t2\"") && reply.contains("openid=\"u2\""));
	}

	@Test
	public void payHandsOnOrderAndRoleAndAnswersByTheOutcome() {
		GameTesting.unityCall(game, "sdkGain", PAY_ARGS);
		// The log line shows the mapping: order becomes CpOrderID, productName becomes GoodsName
		// and GoodsDesc, stallsId becomes GoodsID, totalCount becomes Count, and price becomes
		// both Amount and Price.
		assertTrue(GameTesting.logged("QuickSDK", "CpOrderID=A1, GoodsName=Gems, GoodsDesc=Gems, GoodsID=7, ExtrasParams=, Count=60, Amount=6, Price=6"));
		assertTrue(GameTesting.logged("QuickSDK", "ServerID=s1"));
		assertTrue(GameTesting.logged("QuickSDK", "GameRoleID=r9"));
		String reply = GameTesting.lastUnityMessage("E_SDK_PAY_RESPONSE");
		// Payments fail until setPays(true), so the reply carries retcode 100.
		assertTrue(reply, reply.contains("retcode=\"100\"") && reply.contains("msg=\"支付失败\""));

		Payment.getInstance().setPays(true);
		GameTesting.unityCall(game, "sdkGain", PAY_ARGS);
		assertTrue(GameTesting.lastUnityMessage("E_SDK_PAY_RESPONSE").contains("retcode=\"0\""));
	}

	@Test
	public void payWithANonIntegerPriceAnswers100WithoutPaying() {
		Payment.getInstance().setPays(true);
		// Only the price is "6"; "60" and "7" are unchanged, so the price alone becomes "6.00".
		GameTesting.unityCall(game, "sdkGain", PAY_ARGS.replace("\"6\"", "\"6.00\""));
		// No "pay " line means the non-integer price stopped the call before it reached the SDK.
		assertFalse(GameTesting.logged("QuickSDK", "pay "));
		assertTrue(GameTesting.lastUnityMessage("E_SDK_PAY_RESPONSE").contains("retcode=\"100\""));
	}

	@Test
	public void roleDataHandsOnNewAndExistingRolesOnly() {
		// dataType 2 counts as a new role; 1 and 3 count as existing roles; 4 is not handed on.
		// Keys that are absent are sent as empty strings.
		GameTesting.unityCall(game, "sdkCollectData", "{dataType=\"2\", serverid=\"s1\", rolename=\"Ann\"}");
		assertTrue(GameTesting.logged("QuickSDK", "setGameRoleInfo isCreate=true {ServerID=s1, ServerName=, GameRoleName=Ann"));
		GameTesting.unityCall(game, "sdkCollectData", "{dataType=\"1\", rolename=\"Bea\"}");
		assertTrue(GameTesting.logged("QuickSDK", "setGameRoleInfo isCreate=false {ServerID=, ServerName=, GameRoleName=Bea"));
		GameTesting.unityCall(game, "sdkCollectData", "{dataType=\"3\", rolename=\"Cy\"}");
		assertTrue(GameTesting.logged("QuickSDK", "setGameRoleInfo isCreate=false {ServerID=, ServerName=, GameRoleName=Cy"));
		GameTesting.unityCall(game, "sdkCollectData", "{dataType=\"4\", rolename=\"Di\"}");
		assertFalse(GameTesting.logged("QuickSDK", "GameRoleName=Di"));
	}

	@Test
	public void exitAskedByTheGameNeedsConfirming() {
		GameTesting.unityCall(game, "tryExitGame", "{}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		// The neutral button only closes this dialog, which cannot be cancelled.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());

		GameTesting.unityCall(game, "tryExitGame", "{}");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button calls System.exit, which exitAsked turns into an exception.
		assertTrue(GameTesting.exitAsked(() -> {
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}));
		assertTrue(game.isFinishing());
	}

	@Test
	public void backKeyExitsThroughTheSdk() {
		// The back key opens the SDK's exit dialog, which has a different title from the game's
		// own dialog.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(GameTesting.exitAsked(() -> {
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}));
		// Confirming exits through the SDK, which logs "Exit Success" before the process ends.
		assertTrue(GameTesting.logged("APP_LOGGER", "Exit Success"));
	}
}
