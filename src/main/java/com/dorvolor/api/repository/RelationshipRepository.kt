/*
 * Wraps the contact-apply API calls so that callers get an ApiResult instead of an exception. Each
 * suspend method runs its call on the IO dispatcher, logs under the "fetch" tag and converts the
 * response with toResource. Any Exception thrown along the way becomes a Failure with code 500 and
 * a fixed message. The methods share only the injected service, so no call order is needed.
 */
package com.dorvolor.api.repository

import android.util.Log
import app.ApiResult
import app.api.service.ContactsApplyApi
import com.dorvolor.api.entity.ContactsApplyEntity
import com.dorvolor.api.service.response.PageResponse
import com.dorvolor.api.toResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RelationshipRepository(private val apiRelationshipService: ContactsApplyApi) {

    suspend fun agree(
        applyId: String,
    ): ApiResult<ContactsApplyEntity> {
        try {
            // withContext returns the block's last value, so the converted result is returned
            // straight to the caller.
            return withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiRelationshipService.agreeContactApply(
                    id = applyId
                ).toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            // The code is 500 whatever the cause, including errors thrown inside toResource.
            return ApiResult.Failure(500, "Network Error,Please try again")
        }
    }

    suspend fun applyAddFriend(
        uid: String,
        source: Int
    ): ApiResult<ContactsApplyEntity> {
        try {
            return withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiRelationshipService.sendContactApply(
                    objUid = uid,
                    source = source.toString(),
                ).toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            return ApiResult.Failure(500, "Network Error,Please try again")
        }
    }

    suspend fun getApplyFriends(
        page: Int,
        row: Int
    ): ApiResult<PageResponse<ContactsApplyEntity>> {
        try {
            return withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiRelationshipService.listContactApplies(
                    page = page,
                    row = row
                ).toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            return ApiResult.Failure(500, "Network Error,Please try again")
        }
    }

    /**
     * Each constant's value is its ordinal minus one: NULL is -1, and the rest run from 0 to 10 in
     * declaration order.
     */
    enum class SourceType(val value: Int) {
        NULL(-1), UNKNOWN(0), SEARCH_TMM_ID(1), SEARCH_PHONE(2), GROUP(3), SCAN_QR(4), CARD(5), CONTACT(
            6
        ),
        PEOPLE_NEARBY(7), SHAKE(8), NEARBY(9), MOMENTS(10)
    }
}
