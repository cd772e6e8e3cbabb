/*
 * Turns platform geocoder lookups into Poi values: searchNearby either reverse-geocodes a point or
 * searches names inside a box around it, and searchKeyword searches names, optionally qualified by
 * a region. Both run their blocking call through lookup, which absorbs failures and keeps only
 * addresses with coordinates, and toPoi then picks a display name.
 */
package lib.common.map.location.poi

import android.content.Context
import android.location.Address
import android.location.Geocoder
import java.io.IOException

/**
 * Places looked up through the platform geocoder. The searches block: call them off the main
 * thread. A device without a geocoder, or a failed lookup, gives an empty list.
 */
class PoiSearchHelper {

    /**
     * Coordinates are always present, since lookup drops addresses without them; name and address
     * may be empty strings.
     */
    data class Poi(
        val name: String,
        val address: String,
        val latitude: Double,
        val longitude: Double
    )

    /**
     * Places around the point; with a keyword, the places of that name (and type, when given)
     * within about 5 km, else the addresses at the point.
     */
    fun searchNearby(
        context: Context,
        keyword: String,
        type: String,
        latitude: Double,
        longitude: Double
    ): List<Poi> {
        /**
         * Checked first: without a geocoder service every lookup could only fail.
         */
        if (!Geocoder.isPresent()) return emptyList()
        /**
         * Blank parts are dropped before joining: keyword "cafe" with a blank type gives "cafe",
         * with type "bar" gives "cafe bar", and both blank give "", which selects the reverse
         * lookup below.
         */
        val query = listOf(keyword, type).filter { it.isNotBlank() }.joinToString(" ")
        return lookup {
            val geocoder = Geocoder(context)
            // An empty query means there is no name to search for, so the addresses at the point
            // itself are returned.
            if (query.isEmpty()) {
                geocoder.getFromLocation(latitude, longitude, MAX_RESULTS)
            } else {
                // The bounds are a box SPAN degrees each way around the point: latitude 10.0 and
                // longitude 20.0 give 9.955, 19.955 to 10.045, 20.045. A degree of longitude is
                // shorter away from the equator, so the box narrows east to west at high
                // latitudes.
                geocoder.getFromLocationName(
                    query, MAX_RESULTS,
                    latitude - SPAN, longitude - SPAN, latitude + SPAN, longitude + SPAN
                )
            }
        }
    }

    /**
     * Places matching the keyword, within the region when one is given (a city or country name).
     */
    fun searchKeyword(context: Context, keyword: String, region: String): List<Poi> {
        // A blank keyword returns at once, so a region alone never searches.
        if (keyword.isBlank() || !Geocoder.isPresent()) return emptyList()
        // The region is appended after a comma: keyword "museum" with region "Paris" queries
        // "museum, Paris".
        val query = if (region.isBlank()) keyword else "$keyword, $region"
        return lookup { Geocoder(context).getFromLocationName(query, MAX_RESULTS) }
    }

    /**
     * Runs one blocking geocoder call and maps its answer. A null answer gives an empty list, and
     * so do an IOException from the network or service and the IllegalArgumentException the
     * geocoder throws for out-of-range coordinates.
     */
    private fun lookup(search: () -> List<Address>?): List<Poi> {
        val addresses = try {
            search()
        } catch (e: IOException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
        // Addresses lacking a coordinate are dropped before mapping, because Address.getLatitude
        // and getLongitude throw IllegalStateException when the value was never set.
        return addresses.orEmpty().filter { it.hasLatitude() && it.hasLongitude() }.map { it.toPoi() }
    }

    private fun Address.toPoi(): Poi {
        // maxAddressLineIndex is -1 for an address with no lines, and getAddressLine rejects
        // negative indexes, so the first line is read only when one exists.
        val line = if (maxAddressLineIndex >= 0) getAddressLine(0) else null
        // The name falls back from the most specific field: no feature name but thoroughfare "Main
        // Street" gives "Main Street"; with every field null it is "".
        val name = featureName ?: thoroughfare ?: locality ?: line ?: ""
        return Poi(name, line ?: "", latitude, longitude)
    }

    companion object {
        /**
         * Upper bound on results per lookup, passed to the geocoder as maxResults.
         */
        private const val MAX_RESULTS = 20

        /**
         * About 5 km in degrees of latitude.
         */
        private const val SPAN = 0.045
    }
}
