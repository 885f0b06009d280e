// Stand-in for the Fabric SDK, which can't be had here: with() keeps the context and the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric sInstance;
    private final Context mContext;
    private final List<Kit> mKits;

    private Fabric(Context context, Kit[] kits) {
        mContext = context;
        mKits = Arrays.asList(kits);
    }

    /** The first call sets Fabric up; later calls return the same instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric(context.getApplicationContext(), kits);
        }
        return sInstance;
    }
}
