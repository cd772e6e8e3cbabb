/*
 * Holds the application context and whether the map services started. init sets both once at
 * process start, and the static getters read them. Before init runs, getContext returns null and
 * isAvailable returns false.
 */
package app.map.sdk;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.maps.MapsInitializer;

/**
 * Sets up the map SDK once for the process, so map views and marker icons can be created.
 */
public final class MapSdk {
    private static Context appContext;
    private static boolean available;

    private MapSdk() {
    }

    public static void init(Application application) {
        // The application context is stored rather than the Application reference, so the stored
        // context outlives any activity.
        appContext = application.getApplicationContext();
        try {
            // 0 (ConnectionResult.SUCCESS) when the device's map services could be set up
            available = MapsInitializer.initialize(appContext) == 0;
        } catch (RuntimeException e) {
            // a device without the map services keeps working without maps
            available = false;
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static boolean isAvailable() {
        return available;
    }
}
