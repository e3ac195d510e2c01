// Stand-in for RxTool's RxActivityTool (not served by any registry), written for this project:
// only the members this app calls.
package com.vondear.rxtool;

import android.app.Activity;
import android.content.Intent;

public class RxActivityTool {

    /** Starts the given activity, then finishes the current one. */
    public static void skipActivityAndFinish(Activity activity, Class<?> goal) {
        activity.startActivity(new Intent(activity, goal));
        activity.finish();
    }
}
