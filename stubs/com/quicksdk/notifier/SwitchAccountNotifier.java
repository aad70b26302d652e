// Stand-in for the channel SDK's SwitchAccountNotifier (the real SDK is not available here).
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
	void onCancel();
	void onFailed(String msg, String trace);
	void onSuccess(UserInfo userInfo);
}
