/*
 * Connects the game, reached through sendMsgToUnity, with the QuickSDK channel SDK. Requests
 * arrive as MsgDataStruct calls on the public sdk* methods, which start SDK login, logout, role
 * reporting, payment or exit. The SDK answers later through the notifiers registered in onCreate.
 * These update the shared Token and UserID fields and reply through the resp* helpers, with
 * retcode 0 for success and 100 for cancel or failure. onCreate initialises the SDK and registers
 * the notifiers before forwarding onCreate, and onAppStart runs a permission check with a one-day
 * back-off kept in SharedPreferences, then sends SDK_INFO.
 */
package com.midenor.game;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.midenor.core.CActivity;
import com.midenor.core.Logger;
import com.midenor.core.MsgDataStruct;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

public class GameActivity extends CActivity {
	protected final static String AppID = "10001";

	/**
	 * Token and UserID start empty and change only on login or account-switch success, so a
	 * cancelled or failed login reports the last stored values, which are empty before any
	 * success.
	 */
	private String Token = "";
	private String UserID = "";
	/**
	 * Nothing in this class reassigns AreaId or ChannelId; every login response sends them,
	 * ChannelId as the text 1.
	 */
	private String AreaId = "1";
	private int ChannelId = 1;

	/**
	 * Returns -1 and logs the given name for any input parseInt rejects, such as null or text
	 * beyond int range; an input of "-1" also returns -1, so a caller cannot tell the two apart.
	 */
	private int StringToInt(String _value, String name) {
		try {
			return Integer.parseInt(_value);
		} catch (Exception e) {
			Logger.Log(name + " use StringToInt--->>value : " + _value + "--Exception.msg :" + e.getMessage());
			return -1;
		}
	}

	/**
	 * 设置QK的各个回调。
	 */
	private void initQkNotifiers() {
		// Each setter returns the QuickSDK instance, so one chain registers every notifier; init
		// results are only logged and never reach the game.
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			@Override
			public void onFailed(String arg1, String arg2) {
				Logger.Log("初始化失败:" + arg1);
			}

			@Override
			public void onSuccess() {
				Logger.Log("初始化成功");
			}
		}).setLoginNotifier(new LoginNotifier() {

			@Override
			public void onCancel() {
				Logger.Log("取消登陆");
				// Cancel and failure both reply with retcode 100 and whatever Token and UserID
				// hold at that moment.
				respSdkLogin(100, Token, UserID, AppID, "登录 取消");
			}

			@Override
			public void onFailed(String arg1, String arg2) {
				Logger.Log("登陆失败:" + arg1);
				respSdkLogin(100, Token, UserID, AppID, "登录 失败");
			}

			@Override
			public void onSuccess(UserInfo userinfo) {
				// A null UserInfo sends no login response at all.
				if (userinfo != null) {
					Logger.Log("登陆成功\n\rUserID:  " + userinfo.getUID()
							+ "\n\rUserName:  " + userinfo.getUserName());

					Token = userinfo.getToken();
					UserID = userinfo.getUID();

					// 登陆成功后的回调
					respSdkLogin(0, Token, UserID, AppID, "登录 成功");
				}
			}

		}).setLogoutNotifier(new LogoutNotifier() {

			@Override
			public void onFailed(String arg0, String arg1) {
				Logger.Log("注销失败:" + arg0);
				// Logout results go out as a switch-account response of type 1, not through
				// respSdkLogout; both sdkLogout and sdkSwitch end up here.
				respGameSwitchAccount(100);
			}

			@Override
			public void onSuccess() {
				Logger.Log("注销成功");
				respGameSwitchAccount(0);
			}
		}).setSwitchAccountNotifier(new SwitchAccountNotifier() {

			@Override
			public void onCancel() {
				Logger.Log("取消切换账号");
				respGameSwitchAccount(100);
			}

			@Override
			public void onFailed(String arg0, String arg1) {
				Logger.Log("切换账号失败:" + arg0);
				respGameSwitchAccount(100);
			}

			@Override
			public void onSuccess(UserInfo userInfo) {
				// As with login, a null UserInfo sends nothing; on success the new credentials are
				// stored, but the type 1 response carries only retcode.
				if (userInfo != null) {
					Logger.Log("切换账号成功\n\rUserID:  " + userInfo.getUID()
							+ "\n\rUserName:  " + userInfo.getUserName());
					Token = userInfo.getToken();
					UserID = userInfo.getUID();
					respGameSwitchAccount(0);
				}
			}
		}).setPayNotifier(new PayNotifier() {

			@Override
			public void onCancel(String arg0) {
				Logger.Log("支付取消，cpOrderID:" + arg0);
				// Cancel and failure both send retcode 100 and success sends 0; order IDs appear
				// only in log lines and are not passed to the game.
				respSdkPay(100, "支付取消");
			}

			@Override
			public void onFailed(String cpOrderId, String errorMsg, String userData) {
				Logger.Log("支付失败:" + "pay failed,cpOrderID:" + cpOrderId + ",message:" + errorMsg);
				respSdkPay(100, "支付失败");
			}

			@Override
			public void onSuccess(String cpOrderId, String sdkOrderID, String userData) {
				respSdkPay(0, "支付成功");
			}
		}).setExitNotifier(new ExitNotifier() {
			@Override
			public void onFailed(String errorCode, String errorMsg) {
				Logger.Log("退出失败：" + errorCode);
			}

			@Override
			public void onSuccess() {
				Logger.Log("Exit Success");
				// Both branches of sdkQuit rely on this callback to end the process; an exit
				// failure is only logged and the game keeps running.
				exitGame();
			}
		});
	}

	/**
	 * The PRIVACY_TIME default of 1 ms after the epoch makes a first run look more than a day old,
	 * so permissions get requested.
	 */
	private void getUserInfo() {
		SharedPreferences settings = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);
		Boolean privacyAgreed = settings.getBoolean("PRIVACY", false);
		long privacyTime = settings.getLong("PRIVACY_TIME", 1);
		PermissionsResult(privacyTime);
	}

	/**
	 * Agreeing stores only the PRIVACY flag; declining stores the current time, which holds back
	 * the permission request for the next 24 hours.
	 */
	private void saveUserInfo(Boolean agree) {
		SharedPreferences settings = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (agree) {
			editor.putBoolean("PRIVACY", true);
		} else {
			editor.putLong("PRIVACY_TIME", System.currentTimeMillis());
		}
		editor.commit();
	}

	/**
	 * Posts to the UI thread so callers on any thread can use it. The dialog cannot be cancelled,
	 * so only its buttons close it, and confirming calls exitGame directly, skipping the SDK exit
	 * flow that sdkQuit uses.
	 */
	private void showGameExitView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.Log("tryExitGame Runnable dialog: ");
				AlertDialog.Builder dialog = new AlertDialog.Builder(GameActivity.this);
				dialog.setTitle("提示")
						.setCancelable(false)
						.setMessage("您確定要退出遊戲嗎?")
						.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								exitGame();
							}
						}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				dialog.show();
			}
		});
	}

	/**
	 * finish only schedules teardown and System.exit(0) ends the process at once, so onDestroy and
	 * its Sdk forwarding may not run.
	 */
	public void exitGame() {
		Logger.Log("exitGame");
		finish();
		System.exit(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onAppStart() {
		Logger.Log("onAppStart ---Ver----");
		setObjectInstance(this);
		getUserInfo();
		sdkInit();
	}


	//初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The landscape flag is cleared before init, and the notifiers are registered after Sdk
		// init but before Sdk onCreate is forwarded.
		QuickSDK.getInstance().setIsLandScape(false);
		Sdk.getInstance().init(this, "YOUR_PRODUCT_CODE",
				"YOUR_PRODUCT_KEY");
		initQkNotifiers();
		Sdk.getInstance().onCreate(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Sdk.getInstance().onDestroy(this);
	}

	// 玩家的手动操作，按钮调用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the quit flow; every key, back included, returns false, and super.onKeyDown
		// is never called.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			sdkQuit();
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Sdk.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Sdk.getInstance().onPause(this);
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Denied permissions are only logged; the request code is ignored and nothing is stored or
        // requested again here.
        for (int i = 0; i < grantResults.length; ++i) {
            int grant = grantResults[i];
            if (grant != PackageManager.PERMISSION_GRANTED) {
            	Logger.Log("onRequestPermissionsResult fail ");
			}
        }
    }

	/**
	 * When both permissions are granted it only logs; otherwise it requests both with request code
	 * 1, but only once 86,400,000 ms have passed since privacyTime.
	 */
	public void PermissionsResult(long privacyTime) {
		// 调起系统授权弹窗
		try{
			// Both permissions must be granted, otherwise both are requested together.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				Logger.Log("Y sdk init");
			} else {
				Logger.Log("check Permission");
				// 距上次记录的时间满一天才再次请求
				if (System.currentTimeMillis() - privacyTime >= 86400 * 1000){
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				}
			}
		}catch (Exception e){
			// If a permission check throws, both permissions are requested without the one-day
			// gate.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Sdk.getInstance().onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Sdk.getInstance().onRestart(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Sdk.getInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Sdk.getInstance().onStop(this);
	}

	@Override
	public void pasteBoard(MsgDataStruct msgData) {
		Logger.Log("复制粘贴-------");
		super.pasteBoard(msgData);
	}

	/**
	 * Type 1 carries only retcode, while respSDKSwitchAccount's type 2 adds openid, token and
	 * areaId; both use the same message name, so the receiver must tell them apart by type.
	 */
	protected void respGameSwitchAccount(int retcode) {
		MsgDataStruct msgData = new MsgDataStruct();
		msgData.setValue("retcode", "" + retcode);
		msgData.setValue("type", "1");
		sendMsgToUnity("E_SDK_SWITCH_ACCOUNT_RESPONSE", msgData);
	}

	protected void respSDKSwitchAccount(int retcode) {
		MsgDataStruct msgData = new MsgDataStruct();
		msgData.setValue("retcode", "" + retcode);
		msgData.setValue("type", "2");
		msgData.setValue("openid", UserID);
		msgData.setValue("token", Token);
		msgData.setValue("areaId", AreaId);
		sendMsgToUnity("E_SDK_SWITCH_ACCOUNT_RESPONSE", msgData);
	}

	/**
	 * Every shown caller passes 0 for success and 100 for cancel or failure, with AppID as appid.
	 */
	protected void respSdkLogin(int retcode, String token, String openid,
			String appid, String msg) {
		MsgDataStruct msgData = new MsgDataStruct();
		msgData.setValue("retcode", "" + retcode);
		msgData.setValue("token", token);
		msgData.setValue("openid", openid);
		msgData.setValue("areaId", AreaId);
		msgData.setValue("channelId", "" + ChannelId);
		msgData.setValue("appId", appid);
		msgData.setValue("msg", msg);
		sendMsgToUnity("E_SDK_LOGIN_RESPONSE", msgData);
	}

	protected void respSdkLogout(int retcode, String msg) {
		MsgDataStruct msgData = new MsgDataStruct();
		msgData.setValue("retcode", "" + retcode);
		msgData.setValue("msg", msg);
		sendMsgToUnity("E_SDK_LOGOUT_RESPONSE", msgData);
	}

	protected void respSdkPay(int retcode, String msg) {
		MsgDataStruct msgData = new MsgDataStruct();
		msgData.setValue("retcode", "" + retcode);
		msgData.setValue("msg", msg);
		sendMsgToUnity("E_SDK_PAY_RESPONSE", msgData);
	}

	/**
	 * Ignores msgData and always answers APP_CHECK with 0, the same value SDK_INFO advertises.
	 */
	public void sdkAppCheck(MsgDataStruct msgData) {
		sendMsgToUnity("APP_CHECK", "0");
	}

	public void sdkCenter(MsgDataStruct msgData) {

	}

	/**
	 * Reads role fields with defaults and reports them to the SDK: dataType 1 and 3 report with
	 * isCreate false and 2 with true, while 4 or any other value, including the default 0, reports
	 * nothing. Its keys are lowercase, such as serverid, unlike sdkGain's serverId.
	 */
	public void sdkCollectData(MsgDataStruct msgData) {
		Logger.Log("----------------------------sdkCollectData-----------------\n");
		Logger.Log(msgData.serialize());
		String dataType = msgData.getValue("dataType", "0");
		String serverId = msgData.getValue("serverid", "");
		String serverName = msgData.getValue("servername", "");
		String roleName = msgData.getValue("rolename", "");
		String roleId = msgData.getValue("roleid", "");
		String roleLevel = msgData.getValue("rolelevel", "");
		String vipLevel = msgData.getValue("viplevel", "0");
		String balance = msgData.getValue("balance", "0");
		String partyname = msgData.getValue("partyname", "");
		String createRoleTime = msgData.getValue("createroletime", "0");

		Logger.Log("dataType:" + dataType);

		if ("1".equals(dataType)) {
			setUserInfo(serverId, serverName, roleName, roleId, roleLevel, vipLevel, balance, partyname, createRoleTime, false);
		} else if ("2".equals(dataType)) { // 创建角色
			setUserInfo(serverId, serverName, roleName, roleId, roleLevel, vipLevel, balance, partyname, createRoleTime, true);
		} else if ("3".equals(dataType)) {
			setUserInfo(serverId, serverName, roleName, roleId, roleLevel, vipLevel, balance, partyname, createRoleTime, false);
		} else if ("4".equals(dataType)) {

		}
	}

	/**
	 * Builds the role and order on the UI thread and opens the SDK payment; the outcome arrives
	 * later through the PayNotifier.
	 */
	public void sdkGain(final MsgDataStruct msgData) {
		Logger.Log("----------------------------sdkPay-----------------\n");
		Logger.Log(msgData.serialize());

		Logger.Log("sdkPay");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String serverId = msgData.getValue("serverId","");
					String serverName = msgData.getValue("serverName","");
					String rolename = msgData.getValue("rolename", "");
					String roleid = msgData.getValue("roleid", "");
					String rolelevel = msgData.getValue("rolelevel", "");
					String viplevel = msgData.getValue("viplevel", "0");
					String balance = msgData.getValue("balance", "0");
					String partyname = msgData.getValue("partyname", "");

					String cpOrderId = msgData.getValue("order", "");
					String productName = msgData.getValue("productName", "");
					String totalCount = msgData.getValue("totalCount", "0");
					String price = msgData.getValue("price", "0");
					// The goods ID comes from the stallsId key, and the product name also serves
					// as the description.
					String productId = msgData.getValue("stallsId", "0");
					String createRoleTime = msgData.getValue("createroletime", "0");
					String extras = msgData.getValue("extras","");

					GameRoleInfo gameRole = new GameRoleInfo();
					gameRole.setServerID(serverId);
					gameRole.setServerName(serverName);
					gameRole.setGameRoleName(rolename);
					gameRole.setGameRoleID(roleid);
					gameRole.setGameUserLevel(rolelevel);
					gameRole.setVipLevel(viplevel);
					gameRole.setGameBalance(balance);
					gameRole.setPartyName(partyname);
					gameRole.setRoleCreateTime(createRoleTime);

					OrderInfo info = new OrderInfo();
					info.setCpOrderID(cpOrderId);
					info.setGoodsName(productName);
					info.setGoodsDesc(productName);
					info.setGoodsID(productId);
					//自定义参数
					info.setExtrasParams(extras);

					// totalCount and price must be plain integers: price "600" gives amount and
					// price 600, while "6.00" or "" throws, and the catch below replies with
					// retcode 100.
					Integer count = Integer.valueOf(totalCount);
					Integer moneyAmount = Integer.valueOf(price);

					info.setCount(count);
					info.setAmount(moneyAmount.intValue());
					info.setPrice(moneyAmount.intValue());

					Payment.getInstance().pay(GameActivity.this, info, gameRole);
				} catch (Exception e) {
					Logger.Log("调用支付窗口的时候报错~~~~~~~~~");
					respSdkPay(100, "支付失败");
				}
			}
		});
	}

	/**
	 * Only reports fixed flags to the game: SDK on, AppID, APP_CHECK 0 and switch support 1; the
	 * SDK itself is initialised in onCreate.
	 */
	protected void sdkInit() {
		MsgDataStruct msgData = new MsgDataStruct();
		msgData.setValue("SDK_ON", "1");
		msgData.setValue("APP_ID", AppID);
		msgData.setValue("APP_CHECK", "0");
		msgData.setValue("IS_HAS_SWITCH", "1");
		sendMsgToUnity("SDK_INFO", msgData);
	}

	public void sdkLogin(MsgDataStruct msgData) {
		Logger.Log("Unity Call: " + msgData.serialize());
		Logger.Log("sdkLogin");

		// The result comes back through the LoginNotifier, not from this call.
		User.getInstance().login(this);
	}

	public void sdkLogout(MsgDataStruct msgData) {
		Logger.Log("sdkLogout ");
		User.getInstance().logout(this);
	}

	// 玩家的手动操作，按钮调用
	public void sdkQuit() {
		// If the SDK shows its own exit dialog, exit is requested at once; otherwise a local
		// dialog requests it on OK, and Cancel just closes. Either way the process ends only on
		// the ExitNotifier's success.
		if (QuickSDK.getInstance().isShowExitDialog()) {
			Sdk.getInstance().exit(this);
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("退出").setMessage("是否退出游戏?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Sdk.getInstance().exit(GameActivity.this);
						}
					})
					.setNegativeButton("取消", null)
					.show();
		}
	}

	/**
	 * Switching is done as a plain logout, answered through the LogoutNotifier's type 1 switch
	 * response.
	 */
	public void sdkSwitch(MsgDataStruct msgData) {
		// 切换用户
		User.getInstance().logout(this);
	}

	/**
	 * @param serverID 区id
	 * @param serverName 区名称
	 * @param roleName 角色名字
	 * @param roleID 角色id
	 * @param roleLevel 角色等级
	 * @param vipLevel 玩家vip等级
	 * @param balance 帐号余额
	 * @param partyName 角色所属的公会名称
	 * @param roleCreateTime 角色创建时间
	 * @param isCreate 是否是在创建角色
	 */
	public void setUserInfo(String serverID, String serverName, String roleName, String roleID, String roleLevel, String vipLevel, String balance, String partyName, String roleCreateTime, boolean isCreate) {
		// Builds the role from the parameters plus fixed values and hands it to the SDK, with
		// isCreate marking role creation.
		Logger.Log("isCreate：" + isCreate);
		GameRoleInfo gameRole = new GameRoleInfo();
		gameRole.setServerID(serverID);
		gameRole.setServerName(serverName);
		gameRole.setGameRoleName(roleName);
		gameRole.setGameRoleID(roleID);
		gameRole.setGameUserLevel(roleLevel);
		gameRole.setVipLevel(vipLevel);
		gameRole.setGameBalance(balance);
		gameRole.setPartyName(partyName);
		gameRole.setRoleCreateTime(roleCreateTime);
		// From here on the fields get the same literals for every role, whatever the game sent;
		// power is set to 1 twice.
		gameRole.setGameRolePower("1");//玩家战力
		gameRole.setPartyId("1");
		gameRole.setGameRoleGender("男");
		gameRole.setGameRolePower("1");//玩家战力
		gameRole.setPartyRoleId("11");//部落与帮派的游戏角色Id
		gameRole.setPartyRoleName("帮主");
		gameRole.setProfessionId("1");//角色职业id
		gameRole.setProfession("战士");//角色职业名称
		gameRole.setFriendlist("无");
		User.getInstance().setGameRoleInfo(this, gameRole, isCreate);
	}

	/**
	 * Ignores msgData and shows the confirm dialog, whose OK exits without going through the SDK.
	 */
	public void tryExitGame(MsgDataStruct msgData) {
		Logger.Log("tryExitGame: ");
		showGameExitView();
	}

	public void sdkUpload(MsgDataStruct msgData) {

	}

}
