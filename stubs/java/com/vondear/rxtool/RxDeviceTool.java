// Stand-in for RxTool's RxDeviceTool (not served by any registry), written for this project:
// only the members this app calls.
package com.vondear.rxtool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

public class RxDeviceTool {

    /** True when the permission is granted to this app. */
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The installed versionCode of this app, or 0 when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static int getAppVersionNo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info == null ? 0 : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The display height in pixels. */
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
