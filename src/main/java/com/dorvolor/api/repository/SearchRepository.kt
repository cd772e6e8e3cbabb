/*
 * Wraps the contact-search service calls so each runs on the IO dispatcher and reports failure as
 * a value instead of a thrown exception. The two methods convert errors in different places: one
 * converts inside the try, and the other builds a 500 entity that shares the normal toResult path.
 */
package com.dorvolor.api.repository

import android.util.Log
import app.ApiResponse
import app.ApiResult
import app.api.service.ContactSearchApi
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.toResource
import com.dorvolor.api.toResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchRepository(private val searchService: ContactSearchApi) {

    /**
     * Any exception from the call or from toResource becomes ApiResult.Failure with code 500, so
     * callers never see a thrown network failure.
     */
    suspend fun findUserByPhone(phoneCode: String, keywords: String): ApiResult<UserEntity> =
        try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                searchService.searchUsersByPhone(phoneCode,keywords).toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            ApiResult.Failure(500, "Network Error,Please try again")
        }

    suspend fun searchUserByTmmIdAndPhone(keywords: String): ApiResponse<UserEntity> {
        // Only the service call is inside the try; toResult runs after it, so the catch does not
        // cover the conversion.
        val entity: BaseResponseEntity<UserEntity> = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                searchService.searchUsers(keywords)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            // The fallback 500 entity lets a network error take the same toResult path as a server
            // reply.
            BaseResponseEntity(500, "Network Error,Please try again")
        }
        return entity.toResult()
    }

}
