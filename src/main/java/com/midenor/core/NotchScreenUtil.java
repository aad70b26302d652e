package com.midenor.core;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Reads the notch (display cutout) of the screen the activity is shown on.
 */
public class NotchScreenUtil {

	/**
	 * The safe top inset of the cutout in pixels; 0 without a cutout, before the window is
	 * attached, or below Android 9.
	 */
	public static int getDeviceNotchScreen(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return 0;
		}
		WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
		if (insets == null) {
			return 0;
		}
		DisplayCutout cutout = insets.getDisplayCutout();
		return cutout == null ? 0 : cutout.getSafeInsetTop();
	}
}
