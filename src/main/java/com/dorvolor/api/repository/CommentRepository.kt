/*
 * Wraps the CommentApi calls for comments on moments and nearby posts, running each request on
 * Dispatchers.IO and turning any thrown exception into a code-500 "Network Error" reply, so
 * callers get an ApiResponse instead of an exception. The single-item calls build a
 * BaseResponseEntity and convert it with toResult. The three list calls build an ApiResponse
 * directly. They also share paging state with the caller through a CounterState: its count and
 * limit choose the page requested, and the reply then writes max and progress back and may advance
 * the counter.
 */
package com.dorvolor.api.repository

import android.util.Log
import app.ApiResponse
import app.api.service.CommentApi
import app.crypto.CounterState
import com.dorvolor.api.entity.CommentEntity
import com.dorvolor.api.entity.discover.NearbyCommentEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.toResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own; everything between calls lives in the injected CommentApi and the
 * caller's CounterState.
 */
class CommentRepository(private val apiCommentsService: CommentApi) {

    /**
     * Only the network call sits inside the try. Both a real reply and the code-500 fallback go
     * through the same toResult conversion below.
     */
    suspend fun commentDetail(id: String): ApiResponse<CommentEntity> {
        val request = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiCommentsService.getComment(id)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            // This fallback has no data, so the converted result carries only the code and the
            // message.
            BaseResponseEntity<CommentEntity>(500, "Network Error,Please try again")
        }

        return request.toResult()
    }

    /**
     * Fetch the list of moment-related comments.
     *
     * @param momentId Moment identifier used to fetch the comments from.
     * @param pagination Pagination helper class.
     */
    suspend fun commentList(momentId: String, pagination: CounterState): ApiResponse<List<CommentEntity>> {

        // The try covers the whole IO block, so an exception thrown by the CounterState calls
        // inside it also ends in the catch below.
        return try {
            withContext(Dispatchers.IO) {
                // Passes the counter's current count and limit unchanged as the paging arguments,
                // so the page asked for depends on earlier calls that used the same CounterState.
                val request = apiCommentsService.getMomentComments(
                    momentId,
                    pagination.count,
                    pagination.limit
                )

                val response = request.data

                // On an unsuccessful reply the CounterState is left unchanged, so repeating the
                // call asks for the same page again.
                if (!request.isSuccess()) {
                    ApiResponse(request.code, request.msg)
                } else {
                    if (response != null) {
                        val list = response.pageData

                        // Paging state changes only when both data and pageData are present. A
                        // successful reply without them returns a null list and leaves the counter
                        // where it was.
                        if (list!= null) {
                            pagination.max = response.page
                            pagination.onProgress(response.count)

                            // Advances whenever the page is not larger than the limit. With a
                            // limit of 20, a page of 20 items or of 5 items both increment. Only a
                            // page of 21 or more leaves the counter in place.
                            if (list.size <= pagination.limit) {
                                pagination.increment()
                            }
                        }
                    }

                    // Carries the server's code and message together with pageData, which may be
                    // null even on success.
                    ApiResponse(request.code, request.msg, response?.pageData)
                }
            }
        } catch (e: Exception) {
            // A thrown exception resets max to 0 but leaves count as it was before the call.
            pagination.max = 0
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            ApiResponse(code = 500, msg = "Network Error,Please try again")
        }
    }

    /**
     * Fetch the list of child comments (comments that are associated to a parent).
     *
     * @param commentId Parent comment identifier used to fetch the child comments from.
     * @param pagination Pagination helper class.
     */
    suspend fun commentChildrenList(
        commentId: String,
        pagination: CounterState
    ): ApiResponse<List<CommentEntity>> {

        return try {
            withContext(Dispatchers.IO) {
                // Same flow as commentList against the reply endpoint: a failed reply leaves the
                // counter alone, and an exception resets max to 0.
                val request = apiCommentsService.getCommentReplies(
                    commentId,
                    pagination.count,
                    pagination.limit
                )

                val response = request.data

                if (!request.isSuccess()) {
                    ApiResponse(request.code, request.msg)
                } else {
                    if (response != null) {
                        val list = response.pageData

                        if (list!= null) {
                            pagination.max = response.page
                            pagination.onProgress(response.count)

                            // The same no-larger-than-limit test, so a short last page still
                            // increments the counter.
                            if (list.size <= pagination.limit) {
                                pagination.increment()
                            }
                        }
                    }

                    ApiResponse(request.code, request.msg, response?.pageData)
                }
            }
        } catch (e: Exception) {
            pagination.max = 0
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            ApiResponse(code = 500, msg = "Network Error,Please try again")
        }
    }

    /**
     * Fetch the list of comments related to a nearby post.
     *
     * @param nearbyId Nearby identifier used to fetch the comments from.
     * @param pagination Pagination helper class.
     */
    suspend fun nearbyCommentList(
        nearbyId: String,
        pagination: CounterState
    ): ApiResponse<List<NearbyCommentEntity>> {

        return try {
            withContext(Dispatchers.IO) {
                // Same flow again for nearby posts, with NearbyCommentEntity items in place of
                // CommentEntity.
                val request = apiCommentsService.getNearbyComments(
                    nearbyId,
                    pagination.count,
                    pagination.limit
                )

                val response = request.data

                if (!request.isSuccess()) {
                    ApiResponse(request.code, request.msg)
                } else {
                    if (response != null) {
                        val list = response.pageData

                        if (list!= null) {
                            pagination.max = response.page
                            pagination.onProgress(response.count)

                            if (list.size <= pagination.limit) {
                                pagination.increment()
                            }
                        }
                    }

                    ApiResponse(request.code, request.msg, response?.pageData)
                }
            }
        } catch (e: Exception) {
            // As in the other list calls, only max is reset here.
            pagination.max = 0
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            ApiResponse(code = 500, msg = "Network Error,Please try again")
        }
    }

    /**
     * Records the thumb-up through logMomentAction, passing the comment id with the fixed action
     * value 3.
     */
    suspend fun commentThumbUp(id: String): ApiResponse<Any> {
        val request = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                // The reply's payload type is Any, so callers can rely only on its code and
                // message.
                apiCommentsService.logMomentAction(id, 3)
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<Any>(500, "Network Error,Please try again")
        }

        return request.toResult()
    }

    /**
     * Send a new moment comment.
     *
     * @param momentId Moment identifier the comment belongs to.
     * @param content Comment text content.
     * @param parentId Parent comment identifier.
     * @param mentionList Users mentioned in the comment.
     * @param resource Attached resource.
     */
    suspend fun postComment(
        momentId: String,
        content: String,
        parentId: String,
        mentionList: String,
        resource: String
    ): ApiResponse<CommentEntity> {
        // Forwards the five strings in this order without checking them, so an empty parentId or
        // mentionList goes to the server as it is.
        val request = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")

                apiCommentsService.postMomentComment(
                    momentId,
                    content,
                    parentId,
                    mentionList,
                    resource
                )
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            // The failure result carries no CommentEntity, so callers must check the code before
            // using the data.
            BaseResponseEntity<CommentEntity>(500, "Network Error,Please try again")
        }

        return request.toResult()
    }

    /**
     * Send a new nearby comment.
     *
     * @param momentId Nearby moment identifier the comment belongs to.
     * @param content Comment text content.
     * @param resource Attached resource.
     */
    suspend fun postNearbyComment(
        momentId: String,
        content: String,
        resource: String
    ): ApiResponse<NearbyCommentEntity> {
        // Same wrapping as postComment, but sends only the moment id, content and resource, with
        // no parent or mention arguments.
        val request = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")

                apiCommentsService.postNearbyComment(
                    momentId,
                    content,
                    resource
                )
            }
        } catch (e: Exception) {
            Log.d("fetch", e.message ?: "")
            e.printStackTrace()
            BaseResponseEntity<NearbyCommentEntity>(500, "Network Error,Please try again")
        }

        // The reply, or the code-500 fallback, is converted by toResult here, outside the IO
        // context.
        return request.toResult()
    }


}
