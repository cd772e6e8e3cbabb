/*
 * Turns a latitude and longitude into a static map image URL through MapUrlBuilder. prepare must
 * run on the builder before any URL is built, and saveSnapshot only returns the URL without
 * storing anything.
 */
package app.common.map.core.snapshot

import app.map.location.staticmap.MapUrlBuilder

/**
 * Snapshot of a picked location: a static map image centred on the point, given as its url so
 * that the receiving side can load it too.
 */
class SnapshotHelper {

    private val mapUrlBuilder = MapUrlBuilder()

    /**
     * Call once before the first saveSnapshot.
     */
    fun prepare() {
        mapUrlBuilder.prepare()
    }

    /**
     * The image is 240 × 160 dp.
     */
    fun saveSnapshot(latitude: Double, longitude: Double): String =
        mapUrlBuilder.buildUrl(latitude, longitude, 240, 160)
}
