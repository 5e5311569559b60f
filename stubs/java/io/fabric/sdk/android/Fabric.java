/*
 * STAND-IN for Fabric (io.fabric.sdk.android), which no registry here serves. It has only the
 * member the app calls, Fabric.with(context, kits), and starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
