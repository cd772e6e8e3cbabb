/*
 * Wraps the tag service's create and list calls, running each on the IO dispatcher and turning
 * every outcome into an ApiResponse. Both methods have the same shape: a thrown exception is
 * logged and replaced by a BaseResponseEntity with code 500. That entity then goes through
 * toResult like a real reply, so callers get a failure value rather than an exception.
 */
package com.dorvolor.api.repository

import android.util.Log
import app.ApiResponse
import app.api.service.ContactTagApi
import com.dorvolor.api.entity.TagEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.toResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TagsRepository(private val tagsService: ContactTagApi) {
    suspend fun createTag(tagName: String): ApiResponse<TagEntity> {
        val entity: BaseResponseEntity<TagEntity> = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                tagsService.addTag(tagName)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(500, "Network Error,Please try again")
        }
        // toResult is outside the try, so the catch covers only the service call.
        return entity.toResult()
    }

    suspend fun getTagList(): ApiResponse<List<TagEntity>> {
        val entity: BaseResponseEntity<List<TagEntity>> = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                tagsService.getTags()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(500, "Network Error,Please try again")
        }
        return entity.toResult()
    }
}
