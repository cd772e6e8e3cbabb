/*
 * Fetches regions and a country's sub-regions from RegionApi on the IO dispatcher, and each method
 * converts the resulting BaseResponseEntity into an ApiResponse through toResult, so callers
 * receive a result rather than an exception.
 */
package com.dorvolor.api.repository

import android.util.Log
import app.ApiResponse
import app.api.service.RegionApi
import com.dorvolor.api.entity.area.AreaEntity
import com.dorvolor.api.entity.area.AreaProvinceEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.toResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AreaRepository(private val apiAreaService: RegionApi) {

    suspend fun getCountryList(
    ): ApiResponse<List<AreaEntity>> {
        // Failures of the request are turned into a 500 response instead of being thrown
        val entity: BaseResponseEntity<List<AreaEntity>> = try {
            // withContext hands the service's entity back as the value of the try, so either it or
            // the fallback below reaches toResult.
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiAreaService.getRegions()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(
                500,
                "Network Error,Please try again",
            )
        }
        return entity.toResult()
    }

    suspend fun getProvinceList(
        countryId: String
    ): ApiResponse<List<AreaProvinceEntity>> {
        // Same pattern as getCountryList, with countryId passed to the service unchanged.
        val entity: BaseResponseEntity<List<AreaProvinceEntity>> = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiAreaService.getCountrySubRegions(countryId)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            // Only code and message are given, so the fallback carries no list for toResult.
            BaseResponseEntity(
                500,
                "Network Error,Please try again",
            )
        }
        return entity.toResult()
    }
}
