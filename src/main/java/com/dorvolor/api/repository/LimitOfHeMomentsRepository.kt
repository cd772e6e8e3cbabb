/*
 * Wraps two user API calls for the "hide_it" hide type, overriding AppSettingRepository so callers
 * get an ApiResult instead of an exception. Each call runs on the IO dispatcher and is converted
 * through toResource, and any exception becomes a logged Failure with code 500.
 */
package com.dorvolor.api.repository

import android.util.Log
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.toResource
import app.ApiResult
import app.api.service.UserApi
import com.blankj.utilcode.util.GsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LimitOfHeMomentsRepository(apiAppSettingService: UserApi) :
    AppSettingRepository(apiAppSettingService) {

    /**
     * Keeps the constructor argument, which is not a property, so the overrides can use it.
     */
    private val apiService = apiAppSettingService

    /**
     * Requests the users hidden under "hide_it"; errors thrown inside withContext reach the catch
     * below.
     */
    override suspend fun loadBlackUsers(): ApiResult<List<UserEntity>> {
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiService.getHiddenUsers(hideType = "hide_it").toResource()
            }
        } catch (exception: Exception) {
            Log.d("fetch", exception.localizedMessage ?: "")
            ApiResult.Failure(500, "Network Error,Please try again")
        }
    }

    override suspend fun queryDefault(
        deleteIds: List<String>,
        addIds: List<String>
    ): ApiResult<Any> {
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                // Empty id lists are sent as empty strings instead of serialized lists
                val delete = if (deleteIds.isNotEmpty()) GsonUtils.toJson(deleteIds) else ""
                // A non-empty list such as ["7", "9"] is sent as the JSON text ["7","9"].
                val add = if (addIds.isNotEmpty()) GsonUtils.toJson(addIds) else ""
                apiService.updateMomentsViewPermission(
                    type = "hide_it",
                    deleteIds = delete,
                    addIds = add
                ).toResource()
            }
        } catch (exception: Exception) {
            Log.d("fetch", exception.localizedMessage ?: "")
            ApiResult.Failure(500, "Network Error,Please try again")
        }
    }
}
