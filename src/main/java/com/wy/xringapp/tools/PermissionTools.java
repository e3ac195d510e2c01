/*
 * Requests runtime permissions through ActivityCompat and checks whether all given permissions are
 * granted. A request's result arrives later in the activity's onRequestPermissionsResult with the
 * same request code.
 */
package com.wy.xringapp.tools;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.vondear.rxtool.RxDeviceTool;

public class PermissionTools {

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // 申请权限
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // 申请权限
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Returns false at the first permission that is not granted. With no arguments the loop does
     * not run, and true is returned.
     */
    public static boolean checkPermissions(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (!RxDeviceTool.checkPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

}
