/*
 * Holds an immutable latitude and longitude pair, readable through public final fields or getters.
 */
package app.map.core;

public final class GeoPoint {

    public final double latitude;
    public final double longitude;

    public GeoPoint(double latitude, double longitude, String country, String province, String city, String subCity, String street, String place, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GeoPoint(double latitude, double longitude) {
        this(latitude, longitude, null, null, null, null, null, null, null);
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    /**
     * Returns false when either coordinate is exactly 0.0, so (0.0, 116.4) counts as having no
     * coordinates.
     */
    public final boolean hasCoordinates() {
        return this.latitude != 0.0 && this.longitude != 0.0;
    }

}
