/*
 * Keeps the last known coordinates and wraps each people-discovery request in a liveData block
 * that runs the suspending repository call and emits one value. setLocation should run before any
 * call that relies on default coordinates, or those calls send 0.0, 0.0. Most calls emit null on a
 * failed result, and clearSelfInfo emits 1 or 0. peopleInfo and clearShakeHistory emit the whole
 * result for the observer to check.
 */
package com.dorvolor.im.discover.people

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.liveData
import com.dorvolor.api.repository.PeopleNearbyRepository
import net.jalvovia.HttpClient
import app.crypto.CounterState
import app.api.service.PeopleDiscoverApi

class PeopleNearbyViewModel(application: Application) : AndroidViewModel(application) {

    var latitude = 0.0
        private set
    var longitude = 0.0
        private set

    private val repository = PeopleNearbyRepository(HttpClient.instance.create(PeopleDiscoverApi::class.java))

    fun setLocation(lat: Double, lon: Double) {
        latitude = lat
        longitude = lon
    }

    // A zero coordinate counts as "no location yet".
    fun isLocationEmpty(): Boolean {
        // Because of ||, a point on only one zero line, such as latitude 0.0 with longitude 12.5,
        // also counts as empty.
        return latitude == 0.0 || longitude == 0.0
    }

    fun getSelfInfo() = liveData {
        val result = repository.getSelfInfo()
        emit(result.data)
    }

    fun completeSelfInfo(lat: Double, lon: Double, regionId: String, signature: String, gender: Int) = liveData {
        val result = repository.completeSelfInfo(lat, lon, regionId, signature, gender)
        if (result.isSuccessful()) {
            emit(result.data)
        } else {
            emit(null)
        }
    }

    fun clearSelfInfo() = liveData {
        val result = repository.clearSelfLocation()
        if (result.isSuccessful()) {
            emit(1)
        } else {
            emit(0)
        }
    }

    /**
     * The default arguments are read when the method is called, so a later setLocation does not
     * change a LiveData that was already returned.
     */
    fun shakePeople(lat: Double = latitude, lon: Double = longitude) = liveData {
        val result = repository.shakePeople(lat, lon)
        if (result.isSuccessful()) {
            emit(result.data)
        } else {
            emit(null)
        }
    }

    /**
     * Emits the raw result, failures included.
     */
    fun peopleInfo(userId: String, from: String = "10", lat: Double = latitude, lon: Double = longitude) = liveData {
        val result = repository.peopleInfo(userId, from, lat, lon)
        emit(result)
    }

    fun shakeHistoryList(pagination: CounterState, lat: Double = latitude, lon: Double = longitude) = liveData {
        val result = repository.shakeHistoryList(pagination, lat, lon)
        if (result.isSuccessful()) {
            emit(result.data)
        } else {
            emit(null)
        }
    }

    fun clearShakeHistory() = liveData {
        val result = repository.clearShakeHistory()
        emit(result)
    }

    /**
     * Unlike the other list calls, this one has no default coordinates, so the caller always
     * passes them.
     */
    fun peopleNearbyList(pagination: CounterState, lat: Double, lon: Double, gender: Int, greet: Int) = liveData {
        val result = repository.peopleNearbyList(pagination, lat, lon, gender, greet)
        if (result.isSuccessful()) {
            emit(result.data)
        } else {
            emit(null)
        }
    }
}
