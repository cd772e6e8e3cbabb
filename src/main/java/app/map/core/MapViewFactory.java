/*
 * Creates a new MapView2 on each call and picks the map type from the device time zone through
 * MapNavigator.isInChina. MapSettings.mapType is not read here.
 */
package app.map.core;

import android.content.Context;

import com.dorvolor.map.google.GoogleMapView;

import app.map.sdk.core.api.MapView2;

public final class MapViewFactory {

    public static final MapViewFactory instance = new MapViewFactory();

    public final MapView2 createMapView(Context context) {
        // Map type 2 inside China, 3 elsewhere; both currently use the Google view.
        int mapType;
        if (MapNavigator.instance.isInChina()) {
            mapType = 2;
        } else {
            mapType = 3;
        }

        MapView2 mapView = mapType != 3 ? new GoogleMapView(context) : new GoogleMapView(context);
        return mapView;
    }
}
