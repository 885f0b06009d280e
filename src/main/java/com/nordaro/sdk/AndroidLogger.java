package com.nordaro.sdk;

import android.util.Log;

public class AndroidLogger implements Logging.Logger {
    private static final String TAG = "Nordaro";

    @Override
    public void log(int level, String message) {
        // anything other than info or warn is logged as an error
        int priority = 6;
        // Level 4 and 5 map to Log.INFO and Log.WARN with the same numbers. The default priority 6
        // is Log.ERROR.
        switch (level) {
            case 4:
                priority = 4;
                break;
            case 5:
                priority = 5;
                break;
            default:
                break;
        }
        Log.println(priority, TAG, message);
    }
}
