// Stand-in for the Nordaro analytics SDK, which can't be had here: holds the Logger interface AndroidLogger implements.
package com.nordaro.sdk;

public class Logging {
    public interface Logger {
        void log(int level, String message);
    }
}
