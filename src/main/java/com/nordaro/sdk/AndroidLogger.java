/*
 * Forwards messages from the Logging facade to Android's log under one fixed tag, collapsing any
 * incoming level to info, warn or error; e.g. Log.DEBUG prints as ERROR.
 */
package com.nordaro.sdk;

import android.util.Log;

public class AndroidLogger implements Logging.Logger {
    private static final String TAG = "Nordaro";

    @Override
    public void log(int level, String message) {
        // anything other than info or warn is logged as an error
        int priority = Log.ERROR;
        switch (level) {
            case Log.INFO:
                priority = Log.INFO;
                break;
            case Log.WARN:
                priority = Log.WARN;
                break;
            default:
                break;
        }
        Log.println(priority, TAG, message);
    }
}
