// Stand-in for the channel SDK's InitNotifier (the real SDK is not available here).
package com.quicksdk.notifier;

public interface InitNotifier {
	void onFailed(String msg, String trace);
	void onSuccess();
}
