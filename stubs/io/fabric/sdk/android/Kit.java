// Stand-in for Fabric's Kit: a crash-reporting module handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
