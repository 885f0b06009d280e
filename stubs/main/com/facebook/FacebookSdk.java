// Stand-in for the Facebook SDK, which can't be had here: sdkInitialize keeps the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sApplicationContext;

    public static synchronized void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }
}
