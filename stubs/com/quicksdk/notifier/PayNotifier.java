// Stand-in for the channel SDK's PayNotifier (the real SDK is not available here).
package com.quicksdk.notifier;

public interface PayNotifier {
	void onCancel(String cpOrderId);
	void onFailed(String cpOrderId, String errorMsg, String userData);
	void onSuccess(String cpOrderId, String sdkOrderId, String userData);
}
