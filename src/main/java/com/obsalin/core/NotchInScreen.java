/*
 * Reports a display cutout only on Android 9 and later, from the decor view's current window
 * insets.
 */
package com.obsalin.core;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * 判断屏幕是否有刘海（挖孔）
 */
public class NotchInScreen {
    public static boolean hasNotchInScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false;
        // Null until the decor view is attached, so an early call returns false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
