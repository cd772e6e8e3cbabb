/*
 * Each method runs one call to the people-discovery service on the IO dispatcher and catches any
 * Exception, replacing it with a failure carrying code 500 and a fixed message. Most methods build
 * a BaseResponseEntity and convert it with toResult into an ApiResponse, while clearShakeHistory
 * and peopleInfo convert with toResource into an ApiResult and fail with ApiResult.Failure. The
 * two list methods also copy paging fields from the response into the caller's CounterState, so
 * one counter object carries page position between successive calls.
 */
package com.dorvolor.api.repository

import android.util.Log
import app.ApiResponse
import app.ApiResult
import app.api.service.PeopleDiscoverApi
import app.crypto.CounterState
import com.dorvolor.api.entity.discover.PeopleEntity
import com.dorvolor.api.entity.discover.PeopleMomentInfoEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.toResource
import com.dorvolor.api.toResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PeopleNearbyRepository(private val apiPeopleNearby: PeopleDiscoverApi) {

    suspend fun clearSelfLocation(): ApiResponse<Any> =
        (try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiPeopleNearby.clearDiscoverUsers()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            // This code 500 is set locally when the call throws; it is not a code received from
            // the server.
            BaseResponseEntity<Any>(500, "Network Error,Please try again")
        }).toResult()

    suspend fun clearShakeHistory(): ApiResult<Any> =
        try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                // toResource runs inside the IO block, so an exception thrown while converting the
                // response is also caught below and becomes a Failure.
                apiPeopleNearby.clearShakeList().toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            ApiResult.Failure(500, "Network Error,Please try again")
        }

    suspend fun completeSelfInfo(lat: Double, lon: Double, regionId: String, signature: String, gender: Int): ApiResponse<PeopleEntity> =
        (try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiPeopleNearby.saveDiscoverProfile(lat, lon, regionId, signature, gender)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<PeopleEntity>(500, "Network Error,Please try again")
        }).toResult()

    suspend fun getSelfInfo(): ApiResponse<PeopleEntity> =
        (try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiPeopleNearby.getSelfDiscoverInfo()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<PeopleEntity>(500, "Network Error,Please try again")
        }).toResult()

    suspend fun peopleInfo(userId: String, from: String, lat: Double, lon: Double): ApiResult<PeopleEntity> =
        try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                // Like clearShakeHistory, this returns an ApiResult rather than an ApiResponse, so
                // callers handle a different result type here than for the other detail lookups.
                apiPeopleNearby.getUserInfo(userId, from, lat, lon).toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            ApiResult.Failure(500, "Network Error,Please try again")
        }

    suspend fun peopleMoment(userId: String): ApiResponse<PeopleMomentInfoEntity> =
        (try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiPeopleNearby.getFriendMoments(userId)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<PeopleMomentInfoEntity>(500, "Network Error,Please try again")
        }).toResult()

    suspend fun peopleNearbyDetail(lat: Double, lon: Double, id: String): ApiResponse<PeopleEntity> =
        (try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiPeopleNearby.getDiscoverUser(lat, lon, id)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<PeopleEntity>(500, "Network Error,Please try again")
        }).toResult()

    suspend fun peopleNearbyList(pagination: CounterState, lat: Double, lon: Double, gender: Int, greet: Int): ApiResponse<List<PeopleEntity>> =
        try {
            withContext(Dispatchers.IO) {
                // The counter's current count and limit are sent as the paging arguments, and the
                // counter is read before any response arrives.
                val entity = apiPeopleNearby.listNearbyPeople(pagination.count, pagination.limit, lat, lon, gender, greet)
                val paged = entity.data
                // The counter changes only when the response reports success and both data and
                // pageData are non-null. An unsuccessful response returns its code and message
                // with no data and leaves the counter untouched.
                if (entity.isSuccess()) {
                    if (paged != null) {
                        val pageData = paged.pageData
                        if (pageData != null) {
                            pagination.apply {
                                // max takes the page value from the response, and onProgress
                                // receives the response's count.
                                max = paged.page
                                onProgress(paged.count)
                                // The counter advances only when the returned list is no longer
                                // than limit. With limit 20, a page of 20 or 12 items calls
                                // increment, but a page of 25 does not, so the next call asks for
                                // the same position again.
                                if (pageData.size <= pagination.limit)
                                    increment()
                            }
                        }
                    }
                    // A success with null data or null pageData still returns the server's code
                    // and message, with null data.
                    ApiResponse(entity.code, entity.msg, paged?.pageData)
                } else ApiResponse<List<PeopleEntity>>(entity.code, entity.msg)
            }
        } catch (e: Exception) {
            // On a thrown exception only max is reset to 0; count is left as it was.
            pagination.max = 0
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            ApiResponse(500, "Network Error,Please try again")
        }

    suspend fun shakeHistoryList(pagination: CounterState, lat: Double, lon: Double): ApiResponse<List<PeopleEntity>> =
        try {
            withContext(Dispatchers.IO) {
                // This service call takes latitude and longitude first and the paging values last,
                // the reverse of the order used by listNearbyPeople above.
                val entity = apiPeopleNearby.listShakePeople(lat, lon, pagination.count, pagination.limit)
                val paged = entity.data
                if (entity.isSuccess()) {
                    if (paged != null) {
                        val pageData = paged.pageData
                        if (pageData != null) {
                            pagination.apply {
                                max = paged.page
                                onProgress(paged.count)
                                // Same advance rule as peopleNearbyList: increment runs only when
                                // the returned page size is at most limit.
                                if (pageData.size <= pagination.limit)
                                    increment()
                            }
                        }
                    }
                    ApiResponse(entity.code, entity.msg, paged?.pageData)
                } else ApiResponse<List<PeopleEntity>>(entity.code, entity.msg)
            }
        } catch (e: Exception) {
            pagination.max = 0
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            ApiResponse(500, "Network Error,Please try again")
        }

    /**
     * Follows the same try, IO dispatch and toResult pattern as the other single-entity calls.
     */
    suspend fun shakePeople(lat: Double, lon: Double): ApiResponse<PeopleEntity> =
        (try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiPeopleNearby.shakeForPeople(lat, lon)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<PeopleEntity>(500, "Network Error,Please try again")
        }).toResult()
}
