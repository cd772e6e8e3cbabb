/*
 * Supplies points of interest from the Places SDK's current-place lookup, turning each likely
 * place into a Place2. getPoiListAround suspends on fetchCurrentPlaces. That method sends a
 * FindCurrentPlaceRequest and bridges the Task callback into a coroutine through a
 * CompletableDeferred, which CurrentPlaceListener completes.
 */
package com.dorvolor.map.google

import android.content.Context
import android.util.Log
import app.map.core.Place2
import app.map.base.core.poi.PoiProvider
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.PlaceLikelihood
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse
import kotlinx.coroutines.CompletableDeferred

class GoogleMapPoi: PoiProvider {
    override suspend fun getPoiList(context: Context, keyword: String, type: String): List<Place2> {
        val places = ArrayList<Place2>()
        return places
    }

    /**
     * Missing names and addresses become "" and missing coordinates become 0.0, so each likelihood
     * yields exactly one Place2, in the same order. For example, a place without latLng is placed
     * at (0.0, 0.0).
     */
    override suspend fun getPoiListAround(context: Context, keyword: String, type: String, currentLat: Double, currentLng: Double, aroundMeter: Int): List<Place2> {
        val places = ArrayList<Place2>()
        val currentPlaces = fetchCurrentPlaces(context)
        for (place in currentPlaces) {
            places.add(
                Place2(
                    name = place.place.name ?: "",
                    address = place.place.address ?: "",
                    lat = place.place.latLng?.latitude ?: 0.0,
                    lng = place.place.latLng?.longitude ?: 0.0
                )
            )
        }
        return places
    }

    suspend fun fetchCurrentPlaces(context: Context): List<PlaceLikelihood> {
        val deferred = CompletableDeferred<List<PlaceLikelihood>>()
        // The client is built from the application context rather than from the context that was
        // passed in.
        val placesClient = Places.createClient(context.applicationContext)

        // Only these four fields are requested; getPoiListAround reads the name, address and
        // LAT_LNG into Place2.
        var placeFields = listOf(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.PLUS_CODE)
        var request = FindCurrentPlaceRequest.newInstance(placeFields)
        val placeResponse = placesClient.findCurrentPlace(request)
        placeResponse.addOnCompleteListener(CurrentPlaceListener(deferred))

        // This suspends until the listener completes the deferred once the task finishes.
        return deferred.await()
    }

    /**
     * Collects the task's likelihoods into a fresh list and hands it to the deferred. If the check
     * on task fails, or the result has no likelihoods, the list stays empty.
     */
    class CurrentPlaceListener(private val deferred: CompletableDeferred<List<PlaceLikelihood>>): OnCompleteListener<FindCurrentPlaceResponse> {
        override fun onComplete(task: Task<FindCurrentPlaceResponse>) {
            val placeList = ArrayList<PlaceLikelihood>()
            if (task.q()) {
                task.result?.placeLikelihoods?.let { placeLikelihoods ->
                    for (placeLikelihood in placeLikelihoods) {
                        // Logs each place's name and coordinates, using 0.0 for missing ones; the
                        // likelihoods passed on are not changed.
                        Log.e("devuser", "Place ${placeLikelihood.place.name} , [${placeLikelihood.place.latLng?.latitude ?: 0.0},${placeLikelihood.place.latLng?.longitude ?: 0.0}]")
                    }
                    placeList.addAll(placeLikelihoods)
                }
            }
            // Always completes, with an empty list when the lookup gave nothing
            deferred.complete(placeList)
        }
    }
}
