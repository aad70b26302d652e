// Stand-in for the channel SDK's account service (the real SDK and its sign-in server are not
// available here): login signs in a guest made up on the spot, logout always succeeds, and the
// role data is only logged.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
	private static final User instance = new User();

	public static User getInstance() {
		return instance;
	}

	public void login(Activity activity) {
		QuickSDK.getInstance().callBack(new Runnable() {
			@Override
			public void run() {
				if (!Sdk.getInstance().isInitialised()) {
					QuickSDK.getInstance().getLoginNotifier().onFailed("sdk not initialised", "");
					return;
				}
				String id = UUID.randomUUID().toString();
				UserInfo guest = new UserInfo();
				guest.setUID("guest-" + id.substring(0, 8));
				guest.setUserName("Guest " + id.substring(0, 8));
				guest.setToken(id.replace("-", ""));
				QuickSDK.getInstance().getLoginNotifier().onSuccess(guest);
			}
		});
	}

	public void logout(Activity activity) {
		QuickSDK.getInstance().callBack(new Runnable() {
			@Override
			public void run() {
				QuickSDK.getInstance().getLogoutNotifier().onSuccess();
			}
		});
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo role, boolean isCreate) {
		Log.i("QuickSDK", "setGameRoleInfo isCreate=" + isCreate + " " + role);
	}
}
