/*
 * Wraps group endpoints of GroupApi in suspend calls that run on the IO dispatcher and turn any
 * thrown exception into a code 500 response with a fixed message, so callers get a response object
 * rather than an exception. Member id lists are sent as JSON strings, and optional fields go into
 * a string map only when they are non-null. getGroups also moves a caller-owned CounterState page
 * cursor forward as results arrive, so successive page loads must share one CounterState. The
 * settings calls reduce the response to a Boolean.
 */
package com.dorvolor.api.repository

import android.util.Log
import androidx.collection.ArrayMap
import com.blankj.utilcode.util.GsonUtils
import com.dorvolor.api.entity.GroupInfoEntity
import com.dorvolor.api.entity.GroupResultEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.toResult
import app.ApiResponse
import app.api.service.GroupApi
import app.crypto.CounterState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.http.Query

class GroupRepository(
    private val apiGroupService: GroupApi
) {

    suspend fun createGroup(
        groupId: String,
        avatar: String,
        name: String,
        uid: String,
        groupMemberIds: MutableList<String>
    ): ApiResponse<GroupInfoEntity> {

        // The try wraps the whole withContext, so failures raised on the IO thread are caught
        // here. Both branches yield a BaseResponseEntity, which toResult converts into the
        // returned ApiResponse.
        return (try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                // The member list is sent as one JSON array string, for example ["a","b"], not as
                // repeated parameters.
                val uidsStr = GsonUtils.toJson(groupMemberIds)
                apiGroupService.saveGroup(groupId, avatar, name, uid, uidsStr)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(500, "Network Error,Please try again")
        }).toResult()
    }

    suspend fun getGroups(pagination: CounterState, objUid: String?): ApiResponse<List<GroupInfoEntity>> {

        // obj_uid is added only when objUid is non-null, so passing null omits the key entirely.
        // page and row come from the cursor's current count and limit.
        val params = ArrayMap<String, String>()
        objUid?.let { params["obj_uid"] = it }
        params["page"] = "${pagination.count}"
        params["row"] = "${pagination.limit}"

        return try {
            withContext(Dispatchers.IO) {
                val res = apiGroupService.getGroups(params).apply {
                    if (isSuccess()) {
                        this@apply.data?.run {
                            this@run.pageData?.let {
                                // On success with non-null pageData, max takes the server's page
                                // value and onProgress receives the total count. The cursor
                                // advances only when the returned list is no larger than limit:
                                // with limit 20, both 15 and 20 items increment it, while 21 would
                                // not.
                                pagination.max = this@run.page
                                pagination.onProgress(this@run.count)
                                if (it.size <= pagination.limit) pagination.increment()
                            }
                        }
                    }
                }
                // On success only the pageData list is passed on and the paging fields are
                // dropped. On failure the code and message are kept, with no data.
                if (res.isSuccess()) {
                    ApiResponse(res.code, res.msg, res.data?.pageData)
                } else {
                    ApiResponse(res.code, res.msg)
                }
            }
        } catch (e: Exception) {
            // On an exception the cursor's max is reset to 0, in addition to returning the 500
            // response.
            pagination.max = 0
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            ApiResponse(500, "Network Error,Please try again")
        }
    }

    suspend fun deleteMembers(
        groupId: String,
        uids: MutableList<String>? = null,
        managerUid: String? = null
    ): ApiResponse<GroupResultEntity> {
        val res = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                val params = ArrayMap<String, String>()
                // obj_uids is sent only when a list is given, and uid only when managerUid is
                // given. If both are null, the request carries an empty map.
                uids?.let { params["obj_uids"] = GsonUtils.toJson(it) }
                managerUid?.let { params["uid"] = it }

                apiGroupService.abortGroup(groupId, params)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(500, "Network Error,Please try again")
        }

        return res.toResult()
    }

    suspend fun getGroupInfo(@Query("gid") gid: String): ApiResponse<GroupInfoEntity> {
        val res = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiGroupService.getGroupInfo(gid)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(500, "Network Error,Please try again")
        }

        return res.toResult()
    }

    suspend fun setGroupProfile(
        groupId: String,
        is_save: Boolean? = null,
        is_top: Boolean? = null,
        name: String? = null
    ): Boolean {
        val params = ArrayMap<String, String>()
        // Booleans are encoded as 1 or 0, and null arguments are left out. Only the fields the
        // caller supplies are sent in the update.
        is_save?.let { params["is_save"] = (if (it) 1 else 0).toString() }
        is_top?.let { params["is_top"] = (if (it) 1 else 0).toString() }
        name?.let { params["name"] = name }

        val res = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")

                apiGroupService.updateGroupSettings(groupId, params)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(500, "Network Error,Please try again")
        }.toResult()

        // Only success or failure reaches the caller. Any data or message in the response is
        // discarded.
        return res.isSuccessful()
    }

    suspend fun addMembers(groupId: String, uids: MutableList<String>): ApiResponse<GroupResultEntity> {
        val res = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                // This local uids shadows the parameter and holds its JSON string form.
                val uids = GsonUtils.toJson(uids)
                apiGroupService.enterGroup(groupId, uids)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(500, "Network Error,Please try again")
        }
        return res.toResult()
    }

    suspend fun saveToContacts(groupId: String,save: Boolean):Boolean{
        val temp = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                val params = ArrayMap<String, String>()
                params["is_save"] = "${if (save) 1 else 0}"
                apiGroupService.updateGroupSettings(groupId, params)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(500, "Network Error,Please try again")
        }.toResult()

        // Returns the requested value when the update succeeds and its opposite otherwise. For
        // example, save = true with a failed call gives false.
        return when {
            temp.isSuccessful() -> save
            else -> !save
        }
    }


    suspend fun setStickyTop(groupId: String,save: Boolean):Boolean{
        val temp = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                val params = ArrayMap<String, String>()
                params["is_top"] = "${if (save) 1 else 0}"
                apiGroupService.updateGroupSettings(groupId, params)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(500, "Network Error,Please try again")
        }.toResult()

        // Same rule as saveToContacts, applied to is_top: success returns save, and failure or an
        // exception returns !save.
        return when {
            temp.isSuccessful() -> save
            else -> !save
        }
    }
}
