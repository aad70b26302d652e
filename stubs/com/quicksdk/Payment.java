// Stand-in for the channel SDK's billing (no billing service is available here): every order is
// logged and answered unpaid, unless a test's own call has made it pay.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
	private static final Payment instance = new Payment();

	private boolean pays;

	public static Payment getInstance() {
		return instance;
	}

	/** For tests only: whether the next orders are paid. */
	public void setPays(boolean pays) {
		this.pays = pays;
	}

	public void pay(Activity activity, final OrderInfo order, GameRoleInfo role) {
		Log.i("QuickSDK", "pay " + order + " role " + role);
		QuickSDK.getInstance().callBack(new Runnable() {
			@Override
			public void run() {
				if (pays) {
					QuickSDK.getInstance().getPayNotifier().onSuccess(order.getCpOrderID(), "sdk-" + order.getCpOrderID(), "");
				} else {
					QuickSDK.getInstance().getPayNotifier().onFailed(order.getCpOrderID(), "unpaid", "");
				}
			}
		});
	}
}
