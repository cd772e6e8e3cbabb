/*
 * Keeps the selected map type as a process-wide static int that starts at 2. It is reachable both
 * through static methods and through the Companion instance, whose methods delegate to those
 * statics. init forwards the Application to MapSdk.init.
 */
package app.map.core;

import android.app.Application;

import app.map.sdk.MapSdk;

public final class MapSettings {
    public static int mapType = 2;

    public static final class Companion {

        public Companion() {
        }

        public final int getMapType() {
            return MapSettings.getMapType();
        }

        public final void init(Application application) {
            MapSdk.init(application);
        }

        /**
         * Stores the value without checking it; updateMapType limits it to 2 or 3.
         */
        public final void setMapTypeValue(int mapTp) {
            MapSettings.setMapType(mapTp);
        }

        // Only 3 is kept as given; every other value falls back to 2.
        public final void updateMapType(int mapTp) {
            mapTp = mapTp != 3 ? 2 : 3;
            setMapTypeValue(mapTp);
        }
    }

    public static final Companion instance = new Companion();

    public static void init(Application application) {
        instance.init(application);
    }

    public static final int getMapType() {
        return mapType;
    }

    public static final void setMapType(int mapType) {
        MapSettings.mapType = mapType;
    }
}
