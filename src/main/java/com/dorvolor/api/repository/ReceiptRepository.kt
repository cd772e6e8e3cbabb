/*
 * Wraps the receipt API in suspend functions covering creating a money request, listing receipts,
 * reading a receipt, paying it and stopping it. Each call runs on the IO dispatcher, and any
 * exception thrown there becomes a code-500 "Network Error" response, so the caller gets a result
 * instead. Most methods turn the BaseResponseEntity into an ApiResponse with toResult, but stop
 * returns the entity unchanged. The two list methods read and update the CounterState they are
 * given, so one state object should be passed across calls to move through the pages.
 */
package com.dorvolor.api.repository

import android.util.Log
import androidx.collection.ArrayMap
import app.ApiResponse
import app.api.service.ReceiptApi
import app.crypto.CipherUtils
import app.crypto.CounterState
import com.blankj.utilcode.util.GsonUtils
import com.dorvolor.api.entity.PayResultEntity
import com.dorvolor.api.entity.ReceiptDetailsEntity
import com.dorvolor.api.entity.ReceiptEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import com.dorvolor.api.toResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReceiptRepository(private val apiReceiptService: ReceiptApi) {

    suspend fun create(
        money: String,
        uids: List<String>,
        remark: String?,
        groupId: String?,
        groupName: String?
    ): ApiResponse<ReceiptEntity> {
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                // Optional fields are added only when non-null, so an absent remark or group is
                // left out of the request rather than sent empty.
                val params: MutableMap<String, String> = ArrayMap()
                remark?.let { params["remark"] = it }
                groupId?.let { params["group_id"] = it }
                groupName?.let { params["group_name"] = it }
                // The uid list is sent as one JSON array string, e.g. listOf("a","b") becomes
                // ["a","b"].
                apiReceiptService.requestMoney(money, GsonUtils.toJson(uids), params)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            // This 500 entity flows through the same toResult call as a real response.
            BaseResponseEntity<ReceiptEntity>(500, "Network Error,Please try again")
        }.toResult()
    }

    suspend fun getMyGroupOfReceiptList(pagination: CounterState): ApiResponse<List<ReceiptEntity>> {
        try {
            return withContext(Dispatchers.IO) {
                val page = pagination.count
                val size = pagination.limit
                val response = apiReceiptService.listReceipts(page, size)
                // The payload is cast to a page wrapper, and a null payload is allowed; it only
                // skips the pagination update below.
                val data = response.data as PageResponse<ReceiptEntity>?
                if (response.isSuccess()) {
                    // Pagination changes only on success with a non-null page list, so an error
                    // response leaves the counter where it was.
                    data?.pageData?.let {
                        // max takes the server's page value and onProgress receives its count, so
                        // callers read their paging limits from the last successful page.
                        pagination.max = data.page
                        pagination.onProgress(data.count)
                        // A page no larger than the limit advances the counter, e.g. with limit 20
                        // a page of 20 or of 5 items both call increment.
                        if (it.size <= pagination.limit) {
                            pagination.increment()
                        }
                    }
                    ApiResponse(response.code, response.msg, data?.pageData)
                } else {
                    ApiResponse(response.code, response.msg)
                }
            }
        } catch (e: Exception) {
            // On an exception max is reset to 0, unlike a server error response, which leaves the
            // pagination state unchanged.
            pagination.max = 0
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            return ApiResponse(500, "Network Error,Please try again")
        }
    }

    /**
     * Same paging flow as getMyGroupOfReceiptList, but against the paid-receipts endpoint.
     */
    suspend fun getMyGroupOfReceiptListByMyPaid(pagination: CounterState): ApiResponse<List<ReceiptEntity>> {
        try {
            return withContext(Dispatchers.IO) {
                val page = pagination.count
                val size = pagination.limit
                val response = apiReceiptService.listPaidReceipts(page, size)
                val data = response.data as PageResponse<ReceiptEntity>?
                if (response.isSuccess()) {
                    data?.pageData?.let {
                        pagination.max = data.page
                        pagination.onProgress(data.count)
                        if (it.size <= pagination.limit) {
                            pagination.increment()
                        }
                    }
                    ApiResponse(response.code, response.msg, data?.pageData)
                } else {
                    ApiResponse(response.code, response.msg)
                }
            }
        } catch (e: Exception) {
            pagination.max = 0
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            return ApiResponse(500, "Network Error,Please try again")
        }
    }

    /**
     * Returns the basic ReceiptEntity for the id, while getReceiptDetailsInfoOfMy returns the
     * fuller ReceiptDetailsEntity.
     */
    suspend fun getReceiptDetailsBaseInfoOfMy(id: String): ApiResponse<ReceiptEntity> {
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiReceiptService.getReceipt(id)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<ReceiptEntity>(500, "Network Error,Please try again")
        }.toResult()
    }

    suspend fun getReceiptDetailsInfoOfMy(id: String): ApiResponse<ReceiptDetailsEntity> {
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiReceiptService.getReceiptDetails(id)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<ReceiptDetailsEntity>(500, "Network Error,Please try again")
        }.toResult()
    }

    suspend fun pay(id: String, password: String, payWay: String, bankId: String?): ApiResponse<PayResultEntity> {
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                val params: MutableMap<String, String> = ArrayMap()
                bankId?.let { params["bid"] = it }
                // The password is sent only as its SHA-256 hash, and bid is included only when
                // bankId is non-null.
                apiReceiptService.payReceipt(id, CipherUtils.sha256(password), payWay, params)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<PayResultEntity>(500, "Network Error,Please try again")
        }.toResult()
    }

    /**
     * Returns the raw entity without toResult, so callers check its code themselves, including the
     * 500 built on failure.
     */
    suspend fun stop(id: String): BaseResponseEntity<Any> {
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiReceiptService.stopRequestMoney(id)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity(500, "Network Error,Please try again")
        }
    }
}
