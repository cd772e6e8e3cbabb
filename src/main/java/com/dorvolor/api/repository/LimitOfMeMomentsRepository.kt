/*
 * Reads and updates, through UserApi under the "hide_me" key, which users are hidden from the
 * current user's moments, overriding the settings repository's defaults. Both calls run on the IO
 * dispatcher and map responses with toResource. Any Exception is logged and returned as a Failure
 * with code 500.
 */
package com.dorvolor.api.repository

import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.toResource
import app.ApiResult
import app.api.service.UserApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LimitOfMeMomentsRepository constructor(private val apiAppSettingService: UserApi) :
    AppSettingRepository(apiAppSettingService) {

    override suspend fun loadBlackUsers(): ApiResult<List<UserEntity>> = try {
        withContext(Dispatchers.IO) {
            Log.d("fetch", "--------fetch---------->")
            apiAppSettingService.getHiddenUsers("hide_me").toResource()
        }
    } catch (e: Exception) {
        // Exceptions thrown inside withContext land here, so callers get an ApiResult instead of
        // an Exception.
        Log.d("fetch", e.localizedMessage ?: "")
        ApiResult.Failure(500, "Network Error,Please try again")
    }

    /**
     * Removals and additions go in one request, e.g. deleteIds ["7"] with empty addIds sends
     * delete as the JSON array and add as an empty string.
     */
    override suspend fun queryDefault(deleteIds: List<String>, addIds: List<String>): ApiResult<Any> = try {
        withContext(Dispatchers.IO) {
            Log.d("fetch", "--------fetch---------->")
            // Empty lists are sent as empty strings, otherwise as JSON arrays
            val delete = if (deleteIds.isNotEmpty()) GsonUtils.toJson(deleteIds) else ""
            val add = if (addIds.isNotEmpty()) GsonUtils.toJson(addIds) else ""
            apiAppSettingService.updateMomentsViewPermission("hide_me", delete, add).toResource()
        }
    } catch (e: Exception) {
        Log.d("fetch", e.localizedMessage ?: "")
        ApiResult.Failure(500, "Network Error,Please try again")
    }

}
