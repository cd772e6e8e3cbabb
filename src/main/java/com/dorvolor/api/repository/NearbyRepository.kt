/*
 * Wraps the discover API's nearby endpoints so each call runs on the IO dispatcher and returns an
 * ApiResponse instead of throwing. Four methods pass either the service's BaseResponseEntity or a
 * fixed 500 "Network Error" entity through toResult. nearbyList builds its ApiResponse itself and
 * uses the caller's CounterState. Its count and limit form the request, and a successful page
 * updates max, progress and the counter. A failed nearbyList call sets max to 0.
 */
package com.dorvolor.api.repository

import android.util.Log
import app.ApiResponse
import app.api.service.DiscoverApi
import app.crypto.CounterState
import com.dorvolor.api.toResult
import com.dorvolor.api.entity.discover.FilterEntity
import com.dorvolor.api.entity.discover.NearbyEntity
import com.dorvolor.api.entity.discover.NearbyPartner
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NearbyRepository(private val apiDiscoverService: DiscoverApi) {

    /**
     * Any exception from the request, including one thrown while switching context, becomes a 500
     * entity, so callers see a failure only through the response code and message.
     */
    suspend fun discoverNearbyList(): ApiResponse<List<NearbyEntity>> {
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiDiscoverService.getNearbyCategories()
            }
        } catch (ex: Exception) {
            Log.d("fetch", ex.message.orEmpty())
            ex.printStackTrace()
            BaseResponseEntity(500, "Network Error,Please try again")
        }.toResult()
    }

    suspend fun nearbyDetail(nearbyId: String, lat: Double, lon: Double): ApiResponse<NearbyEntity> {
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiDiscoverService.getNearbyBusiness(nearbyId, lat, lon)
            }
        } catch (ex: Exception) {
            Log.d("fetch", ex.message.orEmpty())
            ex.printStackTrace()
            BaseResponseEntity(500, "Network Error,Please try again")
        }.toResult()
    }

    suspend fun nearbyFilterList(): ApiResponse<List<FilterEntity>> {
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiDiscoverService.getNearbyProperties()
            }
        } catch (ex: Exception) {
            Log.d("fetch", ex.message.orEmpty())
            ex.printStackTrace()
            BaseResponseEntity(500, "Network Error,Please try again")
        }.toResult()
    }

    /**
     * pagination.count and pagination.limit are sent as the page request, while keyword, rank,
     * proId and distance pass through unchanged.
     */
    suspend fun nearbyList(nearbyId: String, lat: Double, lon: Double,
                           pagination: CounterState, keyword: String, rank: String,
                           proId: String, distance: Int
    ): ApiResponse<List<NearbyEntity>> {
        return try {
            withContext(Dispatchers.IO) {
                val res = apiDiscoverService.getNearbyBusinessList(nearbyId, lat, lon,
                                pagination.count, pagination.limit, keyword, rank, proId, distance)

                val body = res.data
                // On a non-success code the pagination is left untouched and the result carries
                // only the code and message.
                if (res.isSuccess()) {
                    // Update the paging state from the returned page info
                    body?.apply {
                        pageData?.let {
                            pagination.max = page
                            pagination.onProgress(count)

                            // Example: with limit 20, a page of 15 or 20 items calls increment,
                            // while 25 items leaves the counter as it is. A null pageData skips
                            // all three updates.
                            if (it.size <= pagination.limit) pagination.increment()
                        }
                    }
                    ApiResponse(res.code, res.msg, body?.pageData)
                } else {
                    ApiResponse(res.code, res.msg)
                }
            }
        } catch (ex: Exception) {
            // Sets max to 0 so that, after a failure, the pagination keeps no page bound from an
            // earlier response.
            pagination.max = 0
            Log.d("fetch", ex.message.orEmpty())
            ex.printStackTrace()
            ApiResponse(500, "Network Error,Please try again")
        }
    }

    suspend fun nearbyPartnerUrl(): ApiResponse<NearbyPartner> {
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiDiscoverService.getNearbyPartner()
            }
        } catch (ex: Exception) {
            Log.d("fetch", ex.message.orEmpty())
            ex.printStackTrace()
            BaseResponseEntity(500, "Network Error,Please try again")
        }.toResult()
    }
}
