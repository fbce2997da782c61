/* Stand-in for Fabric's Kit (the Fabric SDK is not served here): a part Fabric.with starts. */
package io.fabric.sdk.android;

public abstract class Kit {
}
