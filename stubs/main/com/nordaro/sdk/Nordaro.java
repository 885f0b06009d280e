// Stand-in for the Nordaro analytics SDK, which can't be had here: events are written to the log
// through AndroidLogger instead of being sent.
package com.nordaro.sdk;

import android.app.Application;

public class Nordaro {
    private static final int LEVEL_INFO = 4;
    private static Nordaro sInstance;
    private final Config mConfig;
    private final Logging.Logger mLogger = new AndroidLogger();

    private Nordaro(Config config) {
        mConfig = config;
    }

    public static synchronized void create(Application application, Config config) {
        sInstance = new Nordaro(config);
    }

    /** Null until create has run. */
    public static synchronized Nordaro getInstance() {
        return sInstance;
    }

    public void fireEvent(Event event) {
        mLogger.log(LEVEL_INFO, "event for " + mConfig.account + ": " + event);
    }
}
