/*
 * Loads and changes moments through MomentRepository and hands each result to the UI as a LiveData
 * from a liveData coroutine block. Requests run in that block, and turning entities into
 * MomentItem display rows runs on Dispatchers.IO. List screens mix fetched rows with placeholder
 * rows: NoDataItem, LimitItem and NotifyItem. Cached lists come from cachePrefs bytes through Java
 * deserialization. collection toggles currentMoment, so callers set that field before calling it.
 */
package com.dorvolor.im.moments.detail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import app.ApiResponse
import net.jalvovia.HttpClient
import app.crypto.CounterState
import app.api.service.MomentsApi
import app.moments.ui.base.LimitItem
import app.moments.ui.base.NoDataItem
import app.moments.ui.base.NotifyItem
import app.moments.ui.holder.MomentItem
import app.utils.ToastHelper
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.discover.PeopleEntity
import com.dorvolor.api.entity.moments.MomentEntity
import com.dorvolor.api.repository.MomentRepository
import com.dorvolor.im.moments.list.MomentOperateVo
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MomentsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built once per ViewModel from the MomentsApi that HttpClient.instance creates; every request
     * below goes through it.
     */
    internal val repository = MomentRepository(
        HttpClient.instance.create(MomentsApi::class.java)
    )

    val notificationCount = MutableLiveData<Int>()
    val commentCount = MutableLiveData<Int>()
    val keyword = MutableLiveData<String>()
    var operateVo = MutableLiveData<MomentOperateVo>()
    var likeCount = MutableLiveData<Int>()
    /**
     * Only collection reads and flips this; while it is null, a successful collection call changes
     * nothing and emits 0.
     */
    var currentMoment: MomentItem? = null

    // ──────────────────────────────────────────────────────────
    // 瞬间列表 & 详情
    // ──────────────────────────────────────────────────────────
    fun momentList(
        type: Int,
        sort: Int,
        pagination: CounterState,
        keyword: String
    ) = liveData<MutableList<Any>> {
        // Hands over the liveData scope itself so momentListCollect can emit into the returned
        // LiveData.
        momentListCollect(this, pagination, type, sort, keyword)
    }

    fun momentDetail(id: String) = liveData {
        val response = repository.momentDetail(id)
        // On failure the observer still gets the code and msg, with null data and no MomentItem
        // built.
        if (!response.isSuccessful()) {
            emit(ApiResponse(response.code, response.msg, null))
            return@liveData
        }
        val r = withContext(Dispatchers.IO) {
            val item = MomentItem()
            val momentEntity = response.data
            // Detail items are filled with true; cached and forwarded items below use false.
            item.fillFromEntity(momentEntity, true)
            item
        }
        emit(ApiResponse(response.code, response.msg, r))
    }

    /**
     * Example: type 2 maps to "friends" and 4 to "favorites", while 0, 1 or any other value maps
     * to "trending", so those types share one cache entry.
     */
    internal fun typeToKey(type: Int) = when (type) {
        2 -> "friends"
        4 -> "favorites"
        else -> "trending"
    }

    /**
     * Returns an empty list when nothing is stored under the key or the stored list is empty.
     * Cached entities are rebuilt with fillFromEntity(entity, false).
     */
    fun loadCachedMoments(type: Int): MutableList<Any> {
        val key = typeToKey(type)
        val bytes = UserDataManager.getInstance().cachePrefs.decodeBytes(key)
        var momentsData: MutableList<MomentEntity> = ArrayList()
        if (bytes != null) {
            // Both streams are closed by use; when no bytes are stored, momentsData stays the
            // empty list.
            ByteArrayInputStream(bytes).use { stream ->
                ObjectInputStream(stream).use { momentsData = it.readObject() as MutableList<MomentEntity> }
            }
        }
        if (momentsData.isEmpty()) {
            return ArrayList()
        }
        return momentsData.map { entity ->
            MomentItem().apply { fillFromEntity(entity, false) }
        }.toMutableList()
    }

    fun myMomentsList(
        pagination: CounterState,
        lastMoment: MomentItem? = null,
        userId: String = "",
        type: Int = 0,
        isSelf: Boolean = false,
        peopleInfo: PeopleEntity? = null
    ) = liveData {
        // Used below to add the notification header only on the first page.
        val page = pagination.count
        val list = specifyMomentsList(pagination, lastMoment, userId, type, isSelf) ?: ArrayList()
        // For another user's moments, an empty page gets a single NoDataItem; otherwise a
        // LimitItem is appended while pagination is not exceeded and the person has a moment
        // limit.
        if (!isSelf) {
            if (list.isEmpty()) {
                list.add(NoDataItem())
            } else if (!pagination.isExceeded() && peopleInfo != null && peopleInfo.hasMomentLimit()) {
                list.add(LimitItem(peopleInfo.momentLimit()))
            }
        }
        // Example: own moments, page 1, notification count 3 with a non-empty userList puts
        // NotifyItem(first user, 3) at index 0 above the moments; a failed notification call adds
        // nothing.
        if (page == 1 && isSelf) {
            val notification = repository.momentsNotification()
            if (notification.isSuccessful()) {
                val entity = notification.data
                if (entity != null
                    && entity.count > 0
                    && entity.userList.size > 0
                ) {
                    list.add(0, NotifyItem(entity.userList[0], entity.count))
                }
            }
        }
        emit(list)
    }

    fun momentAlbums(
        pagination: CounterState,
        lastMoment: MomentItem?,
        userId: String,
        type: Int
    ) = liveData {
        // May emit null when the response brought no items; isShowToday is always false here.
        emit(specifyMomentsList(pagination, lastMoment, userId, type, false))
    }

    suspend fun specifyMomentsList(
        pagination: CounterState,
        lastMoment: MomentItem?,
        userId: String,
        type: Int,
        isShowToday: Boolean
    ): MutableList<Any>? {
        val page = pagination.count
        val apiResponse = repository.myMomentsList(pagination, userId, type)
        return withContext(Dispatchers.IO) {
            // Moments under their year and date headings; null when the call brought no data.
            val list = specifyMomentItems(apiResponse, isShowToday, page, type, lastMoment) as MutableList<Any>?
                ?: return@withContext null
            // The first page keeps the last shown moment on top
            if (page == 1 && lastMoment != null && !list.contains(lastMoment)) {
                // Skipped when the list already holds lastMoment by equals, so the first page
                // never shows it twice.
                list.add(0, lastMoment)
            }
            list
        }
    }

    // ──────────────────────────────────────────────────────────
    // 点赞 / 话题 / 通知
    // ──────────────────────────────────────────────────────────
    fun momentsLikeList(id: String, pagination: CounterState) = liveData {
        // Only the data is emitted, so a failed call reaches the observer as null with no message.
        emit(repository.momentsLikeList(id, pagination).data)
    }

    fun momentsForwardList(id: String, pagination: CounterState) = liveData {
        val response = repository.momentsForward(id, pagination)
        emit(
            withContext(Dispatchers.IO) {
                val list = ArrayList<MomentItem>()
                // Null data yields an empty list rather than null.
                response.data?.forEach { raw ->
                    list.add(MomentItem().apply { fillFromEntity(raw, false) })
                }
                list
            }
        )
    }

    fun topicList(pagination: CounterState) = liveData {
        emit(repository.topicList(pagination).data)
    }

    fun momentNotification() = liveData {
        emit(repository.momentsNotification().data)
    }

    fun momentNotificationList(pagination: CounterState) = liveData {
        emit(repository.momentsNotificationList(pagination).data)
    }

    fun clearNotification() = liveData {
        emit(repository.clearNotification().data)
    }

    // ──────────────────────────────────────────────────────────
    // 写操作
    // ──────────────────────────────────────────────────────────
    fun delete(momentId: String) = liveData {
        val ret = repository.delete(momentId)
        emit(ret.data)
        // The data is emitted before the check either way; the toast appears only on failure with
        // a non-null msg.
        if (!ret.isSuccessful()) {
            ret.msg?.let { ToastHelper.showToastText(it) }
        }
    }

    fun addBlack(userId: String) = liveData {
        // The user id goes in as a one-element JSON array string, with an empty array for the
        // other argument.
        val ret = repository.addBlack("hide_it", "[]", "[\"$userId\"]")
        if (ret.isSuccessful()) {
            emit(true)
        } else {
            emit(false)
            ret.msg?.let { ToastHelper.showToastText(it) }
        }
    }

    fun reportMoments(momentId: String) = liveData {
        val ret = repository.reportMoments(momentId)
        if (ret.isSuccessful()) {
            emit(true)
        } else {
            emit(false)
            ret.msg?.let { ToastHelper.showToastText(it) }
        }
    }

    fun collection(momentId: String) = liveData<Int> {
        val ret = repository.collection(momentId)
        if (ret.isSuccessful()) {
            // On success the flag is inverted. Example: not collected becomes collected and 1 is
            // emitted, while collected becomes uncollected and 0 is emitted.
            currentMoment?.setCollected(!(currentMoment?.isCollected() ?: true))
            if (currentMoment?.isCollected() == true) {
                emit(1)
            } else {
                emit(0)
            }
        } else {
            // A failure also emits 0 and leaves the flag as it was, so 0 alone does not tell
            // failure from uncollecting.
            emit(0)
        }
    }

    fun notInterested(momentId: String) = liveData {
        // Unlike the other writes, the whole response is emitted, so the caller checks success and
        // msg itself.
        emit(repository.notInterested(momentId))
    }
}
