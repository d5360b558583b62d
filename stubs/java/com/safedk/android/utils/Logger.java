/*
 * Stand-in for SafeDK's Logger, which no package registry here serves: it writes to the log.
 */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
