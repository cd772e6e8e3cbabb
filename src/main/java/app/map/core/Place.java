/*
 * Immutable record of a named place with its address and coordinates, set once in the constructor
 * and exposed as public final fields and matching getters.
 */
package app.map.core;

public final class Place {

    public final String name;
    public final String address;
    public final double latitude;
    public final double longitude;

    public Place(String name, String address, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }


    public final String getAddress() {
        return this.address;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final String getName() {
        return this.name;
    }
}
