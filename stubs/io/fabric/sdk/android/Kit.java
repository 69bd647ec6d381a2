// Stand-in for Fabric's Kit: the type of what Fabric.with(...) starts (here, Crashlytics).
package io.fabric.sdk.android;

public abstract class Kit {
}
