/*
 * Single shared instance whose initialize takes a context and throws if that context is null.
 */
package app.sync;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class AppInitializer {
    public static final AppInitializer INSTANCE = new AppInitializer();

    public final void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }
}
