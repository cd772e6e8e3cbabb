/*
 * Wraps the moments API in suspend functions that run each request on Dispatchers.IO and turn any
 * thrown exception into a code 500 response instead of letting it propagate. The five paged list
 * calls share one flow. CounterState.loadNextKeyIndex supplies a value to the request lambda. A
 * successful result's pageData is passed to counter.putList, while a failure or exception calls
 * counter.setMax(0), so one CounterState must be reused across the page requests of one list.
 * momentList also pages through the counter but leaves it unchanged, and the single-item and
 * action calls pass both outcomes through toResult.
 */
package com.dorvolor.api.repository

import android.util.Log
import com.dorvolor.api.toResource
import com.dorvolor.api.toResult
import com.dorvolor.api.entity.moments.MomentEntity
import com.dorvolor.api.entity.moments.MomentResultResponse
import com.dorvolor.api.entity.moments.MomentsLikeEntity
import com.dorvolor.api.entity.moments.MomentsNotificationEntity
import com.dorvolor.api.entity.moments.NotificationEntity
import com.dorvolor.api.entity.moments.TopicEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import app.ApiResponse
import app.ApiResult
import app.api.service.MomentsApi
import app.crypto.CounterState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The injected MomentsApi is the only state held here; all paging state lives in the CounterState
 * objects that callers pass in.
 */
class MomentRepository(private val apiMomentsService: MomentsApi) {
    /**
     * Exposes the same MomentsApi instance to callers that need endpoints this class does not
     * wrap.
     */
    val momentsService get() = apiMomentsService
    /**
     * Returns the topic page on success; if pageData is null, null is both passed to putList and
     * returned as the data.
     */
    suspend fun topicList(counter: CounterState): ApiResponse<List<TopicEntity>> = try {
        withContext(Dispatchers.IO) {
            // counter.limit is read inside the lambda, so the request uses the limit in effect
            // when loadNextKeyIndex runs the call.
            counter.loadNextKeyIndex {
                apiMomentsService.getTopics(it, counter.limit)
            }.run {
                // On a non-success code the counter is set to 0 instead of being filled, yet the
                // server's code, msg and any pageData are still returned.
                if (this.isSuccess()) {
                    counter.putList(this.`data`?.pageData)
                } else counter.setMax(0)
                ApiResponse(code, msg, this.`data`?.pageData)
            }
        }
    } catch (e: Exception) {
        // Mirrors the failure branch above, so a thrown exception and a rejected response leave
        // the counter in the same state, while the caller gets code 500 with a fixed message.
        counter.setMax(0)
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        ApiResponse(500, "Network Error,Please try again")
    }

    /**
     * Same paging flow as topicList, scoped to the reposts of one moment by momentId.
     */
    suspend fun momentsForward(momentId: String, counter: CounterState): ApiResponse<List<MomentEntity>> = try {
        withContext(Dispatchers.IO) {
            counter.loadNextKeyIndex {
                apiMomentsService.getMomentReposts(momentId, it, counter.limit)
            }.run {
                if (this.isSuccess()) {
                    counter.putList(this.`data`?.pageData)
                } else counter.setMax(0)
                ApiResponse(code, msg, this.`data`?.pageData)
            }
        }
    } catch (e: Exception) {
        counter.setMax(0)
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        ApiResponse(500, "Network Error,Please try again")
    }

    /**
     * Same paging flow as topicList, for the likes of one moment.
     */
    suspend fun momentsLikeList(momentId: String, counter: CounterState): ApiResponse<List<MomentsLikeEntity>> = try {
        withContext(Dispatchers.IO) {
            counter.loadNextKeyIndex {
                apiMomentsService.getMomentLikes(momentId, it, counter.limit)
            }.run {
                if (this.isSuccess()) {
                    counter.putList(this.`data`?.pageData)
                } else counter.setMax(0)
                ApiResponse(code, msg, this.`data`?.pageData)
            }
        }
    } catch (e: Exception) {
        counter.setMax(0)
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        ApiResponse(500, "Network Error,Please try again")
    }

    /**
     * Same paging flow; userId and type are sent after the counter's value and limit, in the order
     * getMyMoments takes them.
     */
    suspend fun myMomentsList(
        counter: CounterState,
        userId: String,
        type: Int
    ): ApiResponse<List<MomentEntity>> = try {
        withContext(Dispatchers.IO) {
            counter.loadNextKeyIndex {
                apiMomentsService.getMyMoments(it, counter.limit, userId, type)
            }.run {
                if (this.isSuccess()) {
                    counter.putList(this.`data`?.pageData)
                } else counter.setMax(0)
                ApiResponse(code, msg, this.`data`?.pageData)
            }
        }
    } catch (e: Exception) {
        counter.setMax(0)
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        ApiResponse(500, "Network Error,Please try again")
    }

    /**
     * Same paging flow for the notification list; the separate summary comes from
     * momentsNotification.
     */
    suspend fun momentsNotificationList(counter: CounterState): ApiResponse<List<NotificationEntity>> = try {
        withContext(Dispatchers.IO) {
            counter.loadNextKeyIndex {
                apiMomentsService.getNotifications(it, counter.limit)
            }.run {
                if (this.isSuccess()) {
                    counter.putList(this.`data`?.pageData)
                } else counter.setMax(0)
                ApiResponse(code, msg, this.`data`?.pageData)
            }
        }
    } catch (e: Exception) {
        counter.setMax(0)
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        ApiResponse(500, "Network Error,Please try again")
    }

    /**
     * Unlike the other paged calls, this one sends page and pageSize alongside the counter's value
     * and limit, and it neither fills nor resets the counter. The result pairs pageData with
     * momentTopic from the same response, and both are null when data is null.
     */
    suspend fun momentList(page: Int, pageSize: Int, counter: CounterState, keyword: String): ApiResponse<MomentResultResponse> = try {
        withContext(Dispatchers.IO) {
            counter.loadNextKeyIndex {
                apiMomentsService.listMoments(page, pageSize, it, counter.limit, keyword)
            }.run { ApiResponse(code, msg, MomentResultResponse(`data`?.pageData, `data`?.momentTopic)) }
        }
    } catch (e: Exception) {
        // The message here is the exception's own message, or empty when it has none, instead of
        // the fixed network text, and nothing is logged.
        ApiResponse(500, e.message ?: "")
    }

    /**
     * Kotlin's try is an expression, so toResult converts whichever value it yields, the server
     * response or the 500 fallback entity, and both reach the caller as ApiResponse.
     */
    suspend fun momentDetail(momentId: String): ApiResponse<MomentEntity> = try {
        withContext(Dispatchers.IO) {
            apiMomentsService.getMoment(momentId)
        }
    } catch (e: Exception) {
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        BaseResponseEntity<MomentEntity>(500, "Network Error,Please try again")
    }.toResult()

    /**
     * thumbUp and collection call the same logMomentAction endpoint and differ only in its first
     * argument.
     */
    suspend fun thumbUp(momentId: String): ApiResponse<Any> = try {
        withContext(Dispatchers.IO) {
            apiMomentsService.logMomentAction(1, momentId)
        }
    } catch (e: Exception) {
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        BaseResponseEntity<Any>(500, "Network Error,Please try again")
    }.toResult()

    /**
     * newMomentData is forwarded unchanged to postMoment.
     */
    suspend fun postMoments(newMomentData: Map<String, String>): ApiResponse<MomentEntity> = try {
        withContext(Dispatchers.IO) {
            apiMomentsService.postMoment(newMomentData)
        }
    } catch (e: Exception) {
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        BaseResponseEntity<MomentEntity>(500, "Network Error,Please try again")
    }.toResult()

    suspend fun momentsNotification(): ApiResponse<MomentsNotificationEntity> = try {
        withContext(Dispatchers.IO) {
            apiMomentsService.getMomentNotifications()
        }
    } catch (e: Exception) {
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        BaseResponseEntity<MomentsNotificationEntity>(500, "Network Error,Please try again")
    }.toResult()

    /**
     * Goes through the same 500 fallback and toResult conversion as momentDetail.
     */
    suspend fun clearNotification(): ApiResponse<Boolean> = try {
        withContext(Dispatchers.IO) {
            apiMomentsService.deleteNotifications()
        }
    } catch (e: Exception) {
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        BaseResponseEntity<Boolean>(500, "Network Error,Please try again")
    }.toResult()

    /**
     * momentId is the only input; errors are handled the same way as in momentDetail.
     */
    suspend fun delete(momentId: String): ApiResponse<Boolean> = try {
        withContext(Dispatchers.IO) {
            apiMomentsService.deleteMoment(momentId)
        }
    } catch (e: Exception) {
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        BaseResponseEntity<Boolean>(500, "Network Error,Please try again")
    }.toResult()

    suspend fun reportMoments(momentId: String): ApiResponse<Any> = try {
        withContext(Dispatchers.IO) {
            apiMomentsService.reportMoment(1, momentId)
        }
    } catch (e: Exception) {
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        BaseResponseEntity<Any>(500, "Network Error,Please try again")
    }.toResult()

    suspend fun collection(momentId: String): ApiResponse<Any> = try {
        withContext(Dispatchers.IO) {
            apiMomentsService.logMomentAction(2, momentId)
        }
    } catch (e: Exception) {
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        BaseResponseEntity<Any>(500, "Network Error,Please try again")
    }.toResult()

    /**
     * Returns ApiResult rather than ApiResponse. The response is converted by toResource inside
     * the IO context, and an exception becomes ApiResult.Failure with code 500 after logging
     * localizedMessage, without printing the stack trace.
     */
    suspend fun notInterested(momentId: String): ApiResult<Any> = try {
        withContext(Dispatchers.IO) {
            apiMomentsService.markNotInterested(momentId).toResource()
        }
    } catch (e: Exception) {
        Log.d("fetch", e.localizedMessage ?: "")
        ApiResult.Failure(500, "Network Error,Please try again")
    }

    /**
     * Uses the same 500 fallback and toResult conversion as the other single action calls.
     */
    suspend fun addBlack(userId: String, contentInfoId: String, type: String): ApiResponse<Any> = try {
        withContext(Dispatchers.IO) {
            // The arguments go to updateMomentsViewPermission in the order userId, contentInfoId, type, matching this
            // method's parameters.
            apiMomentsService.updateMomentsViewPermission(userId,contentInfoId, type)
        }
    } catch (e: Exception) {
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        BaseResponseEntity<Any>(500, "Network Error,Please try again")
    }.toResult()
}
