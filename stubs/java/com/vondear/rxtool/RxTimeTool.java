// Stand-in for RxTool's RxTimeTool (not served by any registry), written for this project:
// only the members this app calls.
package com.vondear.rxtool;

public class RxTimeTool {

    /** The current time in milliseconds since the epoch. */
    public static long getCurTimeMills() {
        return System.currentTimeMillis();
    }
}
