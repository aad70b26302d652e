// Stand-in for the channel SDK's generic callback (the real SDK is not available here).
package com.quicksdk;

public interface BaseCallBack {
	void onFailed(Object... objects);

	void onSuccess(Object... objects);
}
