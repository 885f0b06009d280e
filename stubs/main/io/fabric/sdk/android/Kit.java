// Stand-in for the Fabric SDK's Kit, which can't be had here: the base type of what Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
