// Stand-in for PlayerBase (com.kk.taurus.playerbase): hands out the bundles that events carry.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public final class BundlePool {
    private BundlePool() {
    }

    public static synchronized Bundle obtain() {
        // This stub always returns a new Bundle, while the library reuses bundles from a small
        // pool.
        return new Bundle();
    }
}
