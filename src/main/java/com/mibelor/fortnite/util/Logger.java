package com.mibelor.fortnite.util;

import android.util.Log;

/**
 * App log output through android.util.Log at debug level.
 */
public class Logger {
    private static final String TAG = "fortnite";

    public static void log(String tag, String msg) {
        // Log.d rejects a null message, and callers pass e.getMessage() as is.
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(TAG, msg);
    }
}
