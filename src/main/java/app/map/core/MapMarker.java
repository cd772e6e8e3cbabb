/*
 * Describes a map marker: a fixed position and address, plus an icon resource ID that, unlike the
 * other fields, can be reassigned after construction.
 */
package app.map.core;

public final class MapMarker {

    public final double latitude;
    public final double longitude;
    public final String address;
    public int iconRes;

    public MapMarker(double latitude, double longitude, String address, int iconRes, String tag) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.iconRes = iconRes;
    }

    /**
     * The short form gives an empty address, icon resource 0 and a null tag.
     */
    public MapMarker(double latitude, double longitude) {
        this(latitude, longitude, "", 0, null);
    }

    public final String getAddress() {
        return this.address;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }
}
