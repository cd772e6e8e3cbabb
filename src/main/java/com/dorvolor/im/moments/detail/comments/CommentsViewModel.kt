/*
 * Loads comment lists for a moment, a nearby post or a single comment thread, and posts new
 * comments, through a CommentRepository built on an HttpClient service. Each public method returns
 * a new liveData block that calls the repository, maps the returned data into CommentVo items on
 * Dispatchers.IO, and emits one result. Missing server data is emitted as null rather than as an
 * empty list. The two posting methods show any server message as a toast when a request fails.
 */
package com.dorvolor.im.moments.detail.comments

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import net.jalvovia.HttpClient
import app.crypto.CounterState
import app.api.service.CommentApi
import app.comment.CommentVo
import app.utils.ToastHelper
import com.dorvolor.api.repository.CommentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommentsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: CommentRepository =
        CommentRepository(HttpClient.instance.create(CommentApi::class.java))

    private val _commentsData = MutableLiveData<CommentVo>()
    val commentsData get() = _commentsData

    /**
     * Loads the replies under one comment and hides the footer on every item; if the reply carries
     * no data, null is emitted.
     */
    fun commentChildrenList(commentId: String, pagination: CounterState) = liveData {
        val reply = repository.commentChildrenList(commentId, pagination)
        val list = withContext(Dispatchers.IO) {
            reply.data?.map {
                CommentVo().apply {
                    bindComment(it)
                    showFooter = false
                }
            }?.toMutableList()
        }
        emit(list)
    }

    // The comment itself comes first, followed by its replies
    fun commentDetail(commentId: String, pagination: CounterState, bgColor: Int) = liveData {
        val commentReply = repository.commentDetail(commentId)
        // The two requests run one after another, so the replies are fetched only after commentDetail
        // returns.
        val reply = repository.commentChildrenList(commentId, pagination)
        // The detail item goes first, tagged with bgColor and with no header or footer, and the
        // replies follow it. If only the replies come back, the list holds just those; if both are
        // empty, an empty list is emitted, unlike the other loaders, which emit null.
        val list = ArrayList<CommentVo>()
        withContext(Dispatchers.IO) {
            commentReply.data?.let {
                list.add(CommentVo().apply {
                    bindComment(it)
                    tag = bgColor
                    showHeader = false
                    showFooter = false
                })
            }
            reply.data?.map {
                CommentVo().apply {
                    bindComment(it)
                    showFooter = false
                }
            }?.toMutableList()?.let {
                list.addAll(it)
            }
        }
        emit(list)
    }


    /**
     * Moment comments keep CommentVo's default header and footer flags, unlike the thread views
     * above.
     */
    fun commentList(momentId: String, pagination: CounterState) = liveData {
        val reply = repository.commentList(momentId, pagination)
        val list = withContext(Dispatchers.IO) {
            reply.data?.map { CommentVo().apply { bindComment(it) } }?.toMutableList()
        }
        emit(list)
    }

    fun nearbyCommentList(nearbyId: String, pagination: CounterState) = liveData {
        val reply = repository.nearbyCommentList(nearbyId, pagination)
        val list = withContext(Dispatchers.IO) {
            reply.data?.map { CommentVo().apply { bindNearbyComment(it) } }?.toMutableList()
        }
        emit(list)
    }

    fun postComment(
        momentId: String,
        content: String,
        parentId: String,
        mentionList: String,
        resource: String
    ) = liveData {
        val reply = repository.postComment(momentId, content, parentId, mentionList, resource)
        // On success without data, and on any failure, observers receive null, so null means there
        // is no comment to insert.
        if (reply.isSuccessful()) {
            reply.data?.let {
                emit(CommentVo().apply { bindComment(it) })
            } ?: emit(null)
        } else {
            reply.msg?.let {
                ToastHelper.instance.showToastText(it)
            }
            emit(null)
        }
    }

    /**
     * Follows the same flow as postComment, but sends no parent or mention fields and binds the
     * result with bindNearbyComment.
     */
    fun postNearbyComment(momentId: String, content: String, resource: String) = liveData {
        val reply = repository.postNearbyComment(momentId, content, resource)
        if (reply.isSuccessful()) {
            reply.data?.let {
                emit(CommentVo().apply { bindNearbyComment(it) })
            } ?: emit(null)
        } else {
            reply.msg?.let {
                ToastHelper.instance.showToastText(it)
            }
            emit(null)
        }
    }

}
