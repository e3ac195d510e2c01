/*
 * Device helpers for the current time, the IMEI, hiding the soft keyboard and the installed
 * version name; the IMEI and version name come back as null or an empty string rather than
 * throwing.
 */
package com.wy.xringapp.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemTool {

    /**
     * 当前时间戳（毫秒）
     */
    public static long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * 设备 IMEI；设备不提供时为 null
     */
    public static String getIMEI(Context context) {
        // Three cases give null: no telephony service, an absent or empty id, or a
        // SecurityException when the phone-state permission is missing.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null || imei.isEmpty() ? null : imei;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // There is nothing to hide when no view has focus, and the keyboard is dismissed through
        // the focused view's window token.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getLocalVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
