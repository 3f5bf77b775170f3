// Stand-in for the legacy Fabric SDK (io.fabric.sdk.android.Kit).
package io.fabric.sdk.android;

import android.content.Context;

/** A component that Fabric starts. */
public abstract class Kit {
    /** Called once by {@link Fabric#with}. */
    protected abstract void onStart(Context context);
}
