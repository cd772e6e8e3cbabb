/*
 * Builds the address of a static map image. prepare loads the key from app meta-data; buildUrl
 * then formats the centre point and appends the zoom, size, scale and a marker at the same point.
 */
package app.map.location.staticmap

import com.blankj.utilcode.util.MetaDataUtils
import java.util.Locale

/**
 * Builds the URL of a static map image centred on a point with a marker on it.
 */
class MapUrlBuilder {

    private var apiKey = ""

    /**
     * Reads the map key from the application meta-data, once, before the first buildUrl.
     */
    fun prepare() {
        apiKey = MetaDataUtils.getMetaDataInApp("com.google.android.geo.API_KEY") ?: ""
    }

    /**
     * width and height are the image size in dp.
     */
    fun buildUrl(latitude: Double, longitude: Double, width: Int, height: Int): String {
        // Locale.US keeps a dot as the decimal mark: 52.52 and 13.405 give "52.520000,13.405000".
        // A comma-decimal locale would mix its decimal commas with the separator comma.
        val center = String.format(Locale.US, "%f,%f", latitude, longitude)
        return "https://maps.googleapis.com/maps/api/staticmap?center=$center&zoom=15" +
            "&size=${width}x$height&scale=2&markers=$center&key=$apiKey"
    }
}
