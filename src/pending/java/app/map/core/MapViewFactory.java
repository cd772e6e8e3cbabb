package app.map.core;

import android.content.Context;

import com.dorvolor.map.google.GoogleMapView;

import app.map.core.view.IMapView;

public final class MapViewFactory {

    /**
     * Shared single instance; the factory holds no state.
     */
    public static final MapViewFactory instance = new MapViewFactory();

    public final IMapView createMapView(Context context) {
        // Map type 2 inside China, 3 elsewhere; both currently use the Google view.
        int mapType;
        // The region comes from the device time zone, not from the device location.
        if (MapNavigator.instance.isInChina()) {
            mapType = 2;
        } else {
            mapType = 3;
        }

        IMapView mapView = mapType != 3 ? new GoogleMapView(context, null, 0, 6,  null) : new GoogleMapView(context, null, 0, 6,  null);
        return mapView;
    }
}
