/*
 * Stand-in for the AJX script engine's logger: writes to Android's log.
 */
package com.autonavi.minimap.ajx3.util;

import android.util.Log;

public final class LogHelper {
    private static final String TAG = "ajx";

    private LogHelper() {
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
