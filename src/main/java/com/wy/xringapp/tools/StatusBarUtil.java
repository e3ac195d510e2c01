/*
 * Status bar helpers: one tints the bar from a color resource on Android 5.0 and later, the other
 * reads the platform's status bar height in pixels.
 */
package com.wy.xringapp.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class StatusBarUtil {

    /**
     * @param colorId 颜色资源 id，如 R.color.xlibrary_yellow
     */
    public static void setColor(Activity activity, int colorId) {
        // setStatusBarColor needs API 21, so older devices keep their bar unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorId));
        }
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
