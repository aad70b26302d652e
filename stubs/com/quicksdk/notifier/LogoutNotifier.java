// Stand-in for the channel SDK's LogoutNotifier (the real SDK is not available here).
package com.quicksdk.notifier;

public interface LogoutNotifier {
	void onFailed(String msg, String trace);
	void onSuccess();
}
