// Stand-in for the Crashlytics SDK, which can't be had here: the crash-reporting kit handed to Fabric.with.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
