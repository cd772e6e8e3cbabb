/*
 * Backs the contacts screens by wrapping repository and chat SDK calls in one of three shapes.
 * Suspend functions return data directly, liveData builders emit the outcome to an observer, and
 * viewModelScope launches report through a callback. Both friend-list loaders serialize the raw
 * server list into the user's cache under "FriendContacts", drop system and service accounts, and
 * map entries to ContactsVo with a display name that prefers alias. The single-argument loader
 * also keeps its result in the shared contactsList. The post and star toggles emit only on
 * failure, carrying the reverted value so the UI can undo its switch.
 */
package com.dorvolor.im.contacts.add

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.ApiResponse
import app.ApiResult
import app.repository.RepositoryProvider
import app.setting.SettingRepository
import app.ui.ext.toPinyinFirst
import app.model.StatefulValue
import app.utils.PinyinUtils
import app.utils.ToastHelper
import app.common.core.widget.avatar.color.ColorGenerator
import app.common.util.event.EventBus as EventDispatcher
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.ContactsApplyEntity
import com.dorvolor.api.entity.ContactsInfoEntity
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.isNotNullOrEmpty
import com.dorvolor.api.repository.AppSettingRepository
import com.dorvolor.api.repository.ContactsRepository
import com.dorvolor.api.repository.RelationshipRepository
import com.dorvolor.api.repository.SearchRepository
import com.dorvolor.api.service.response.PageResponse
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.contacts.list.ContactsVo
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

class ContactsViewModel : ViewModel() {

    /**
     * Every repository is read from RepositoryProvider once, when the view model is constructed.
     */
    private val relationshipRepository: RelationshipRepository =
        RepositoryProvider.relationshipRepository
    private val searchRepository: SearchRepository = RepositoryProvider.searchRepository
    /**
     * Internal rather than private, so code in the same module that is handed this view model can
     * reach the contacts repository.
     */
    internal val contactsRepository: ContactsRepository = RepositoryProvider.contactsRepository
    private val dataStore: SettingRepository = RepositoryProvider.settingRepository

    /**
     * 黑名单接口所在的设置仓库
     */
    fun appSettingRepositoryOf(): AppSettingRepository = RepositoryProvider.getMomentsRepository()

    private val selectedContactsLive = MutableLiveData<Set<ContactsVo>>()

    private val keywordLive = MutableLiveData<String>()

    /**
     * Exposes the backing MutableLiveData itself rather than a read-only LiveData, so screens can
     * set the selection directly.
     */
    val selectedContacts: MutableLiveData<Set<ContactsVo>>
        get() = selectedContactsLive

    val keyword: MutableLiveData<String>
        get() = keywordLive
    /**
     * 查看圈子基础信息
     */
    fun getPeopleMomentInfo(userId: String) = liveData {
        // Only the data payload is emitted; the response status is not forwarded to the observer.
        val response = contactsRepository.getPeopleMoment(userId)
        emit(response.data)
    }



    /**
     *  从后台按类型获取联系人
     * */
    suspend fun  getSyncFriendContactList(forceRefresh:Boolean,type:Int):List<ContactsVo>{
        val temp:MutableList<ContactsVo> = mutableListOf()
        val result  = contactsRepository.getFriendContactList(forceRefresh)

        if (result is ApiResult.Success) {
            val dataList = result.value

            // The unfiltered server list is cached before filtering, so the cache still holds
            // system and service accounts. writeObject needs every element to be Serializable,
            // otherwise it throws NotSerializableException and the whole call fails.
            val cachePrefs = UserDataManager.instance.cachePrefs
            val byteArray = ByteArrayOutputStream().use { byteArrayOutputStream ->
                ObjectOutputStream(byteArrayOutputStream).use { objectOutputStream ->
                    objectOutputStream.writeObject(dataList)
                    objectOutputStream.flush()
                }
                byteArrayOutputStream.toByteArray()
            }
            cachePrefs.encode("FriendContacts", byteArray)
            // it.id!! throws if any server entry has no id.
            return result.value.filter { !StChatManager.isSystemAccount(it.id!!) && !StChatManager.isServiceAccount(it.id!!) }
                .map {
                    // Type 2 takes isHideHe and any other type takes isHideMe, and the chosen flag
                    // becomes isEnable; for example type=2 with isHideHe=true gives isEnable=true.
                    val visible= if (type==2) it.isHideHe else it.isHideMe
                    val name = if (it.alias.isNullOrEmpty()){
                         it.name
                     }else it.alias
                       // quickChar comes from the pinyin of it.name, not the alias, and first()
                       // throws if that pinyin is empty. The displayed alias falls back to name
                       // when no alias is set.
                       ContactsVo(
                        it.id,
                        it.name,
                        it.avatar,
                        ColorGenerator.MATERIAL.randomColor(),
                        phoneNumber = it.phone,
                        isEnable = visible,
                        quickChar = PinyinUtils.ccs2Pinyin(it.name).first().uppercaseChar().toString(),
                        aliasName= name
                    )
                }.sortedWith(ContactsViewModelBComparator()).toList()
        }else{
            // Any non-Success result returns an empty list and leaves the cached bytes unchanged.
            return temp
        }
    }

    /**
     * Shared buffer filled by the default getSyncFriendContactList. That same list object is
     * returned to callers, so a later reload changes lists they already hold.
     */
    val contactsList: MutableList<ContactsVo> = mutableListOf()

    /**
     * Public MutableLiveData for the block outcome; no method in this class writes to it directly.
     */
    val blockResult = MutableLiveData<Boolean>()

    /**
     *  从后台获取联系人
     * */
    suspend  fun getSyncFriendContactList(forceRefresh:Boolean=false):List<ContactsVo> {

        val  result = contactsRepository.getFriendContactList(forceRefresh)

        if (result is ApiResult.Success) {

            val dataList = result.value


            val cachePrefs = UserDataManager.instance.cachePrefs
            val byteArray = ByteArrayOutputStream().use { byteArrayOutputStream ->
                ObjectOutputStream(byteArrayOutputStream).use { objectOutputStream ->
                    objectOutputStream.writeObject(dataList)
                    objectOutputStream.flush()
                }
                byteArrayOutputStream.toByteArray()
            }
            cachePrefs.encode("FriendContacts", byteArray)


            // Cleared only after a successful fetch, so on failure the previous contents survive
            // and are returned.
            contactsList.clear()
             result.value.filter {
                !StChatManager.isSystemAccount(it.id!!) && !StChatManager
                    .isServiceAccount(it.id!!)
            }.map {

                // An empty or null alias falls back to name. This display name also drives
                // quickChar, so contacts sort by alias when one exists.
                val name = if (it.alias.isNullOrEmpty()){
                    it.name
                }else it.alias
                // Unlike the type-based loader, isEnable comes from isFriendFlag and tmmId is
                // carried over. quickChar is null when the display name is null.
                ContactsVo(
                    it.id,
                    it.name,
                    it.avatar,
                    ColorGenerator.MATERIAL.randomColor(),
                    phoneNumber = it.phone,
                    isEnable = it.isFriendFlag,
                    tmmId=it.tmmId,
                    quickChar = name?.let { text -> text.toPinyinFirst() },
                    aliasName= name
                )
            }.sortedWith(ContactsViewModelCComparator()).toList().apply {
                contactsList.addAll(this)
            }
            return contactsList
        }else{
            // On failure this returns whatever contactsList held from the last successful load, or
            // an empty list if none has succeeded yet.
            return contactsList
        }
    }

    /**
     *  查看对方是否拉黑自己
     * */
     fun isBlockBy(userId: String) = liveData {
        // Emits the repository answer unchanged, with no success or failure wrapping.
        contactsRepository.isBeBlock(userId).let {
            emit(it)
        }
    }


    /**
     * 请求加好友
     * @param uid 目标用户Id
     * @param source 申请来源
     */
    fun requestAddFriend(
        uid: String,
        source: Int,
        onResult: (ResultState<Any>) -> Unit
    ) = viewModelScope.launch {
        // Only Success and Failure call onResult; any other ApiResult finishes without a callback.
        relationshipRepository.applyAddFriend(uid, source).let { result ->
            if (result is ApiResult.Success) {
                Log.d("fetch", "--------onSuccess---------->")
                val contactsApplyEntity: ContactsApplyEntity = result.value
                // needsMessage is taken from the entity's needRequestMessage(), so the caller
                // learns whether to ask the user for a request message.
                onResult(ResultState(true,needsMessage = contactsApplyEntity.needRequestMessage()))
            }
            if (result is ApiResult.Failure) {
                Log.d("fetch", "--------onError---------->")
                // A failure always reports needsMessage=false and passes the server message
                // through.
                onResult(ResultState(false, false, message = result.msg))

            }
        }
    }

    /**
     * 搜索用户
     */
    fun search(keywords: String) = liveData<ResultState<UserEntity>>() {
        searchRepository.searchUserByTmmIdAndPhone(keywords).let {
            // A successful response with empty data counts as not found and emits success=false
            // with no data.
            if (it.isSuccessful() && it.isNotNullOrEmpty()) {
                emit(ResultState(true, data = it.data))
            } else {
                emit(ResultState(false))
            }
        }
    }

    /**
     * 搜索联系人信息
     */
    fun searchContacts(
        keywords: String,
        forceRefresh: Boolean = false
    ): LiveData<ResultState<List<ContactsVo>>?> =
        liveData(block = SearchContactsBlock(this,keywords))


    /**
     * 同意加好友
     * @param applyId 申请记录ID
     * @param uid 用户id
     */
    fun agreeWithBeFriend(
        applyId: String,
        uid: String?,
        onResult: (result: ResultState<Any>) -> Unit
    ) = viewModelScope.launch {
        // Only Failure and End produce a callback, so a Success result reports nothing. Failure
        // also shows the server message as a toast.
        relationshipRepository.agree(applyId).let {
            if (it is ApiResult.Failure) {
                Log.d("fetch", "--------onError---------->")
                onResult(ResultState(false))
                ToastHelper.showToastText(it.msg)
            }
            if (it is ApiResult.End) {
                Log.d("fetch", "--------onEnd---------->")
                onResult(ResultState(true))
                // On End, uid!! throws if uid is null, so callers must pass a uid on this path.
                getContactPageInfo(false, uid!!)

            }
        }
    }

    /**
     * 拉黑某人
     */
    fun block(uid: String, checked: Boolean) {
        // The blacklist change goes through the chat SDK. Its outcome is handled by
        // ContactsViewModelBlockHandler, which receives this view model, the requested state and
        // the uid.
        StChatManager
            .setBlacklist(uid, checked, ContactsViewModelBlockHandler(this,checked,uid))

    }

    /**
     * 删除联系人
     */
    fun deleteContact(uid: String) = liveData {
        var result = contactsRepository.delete(uid)
        // The cached entry ContactInfos_<uid> is removed only after the server confirms the
        // delete; the boolean is emitted either way.
        if (result) {
            UserDataManager.instance.cachePrefs.removeValueForKey("ContactInfos_$uid")
        }
        emit(result)
    }

    /**
     * 修改联系人基础信息
     */
    fun editOrSaveContactBaseInfo(
        uid: String,
        alias: String,
        tags: List<String>,
        phone: List<String>,
        remarkText: String,
        remarkImg: String?,
    ) = liveData<ApiResponse<Any>> {
        contactsRepository.editContactBaseInfo(
            uid,
            alias,
            tags,
            phone,
            remarkText,
            remarkImg,
        ).let { result ->
            emit(result)
        }
    }

    /**
     * 设置是否允许对方查看自己发表的内容
     *
     * @param uid 当前被查看的用户id
     */
    fun enableHePost(uid: String, checked: Boolean) = liveData<Boolean> {
        // checked maps to 1 and unchecked to 0. A success emits nothing, while a failure emits the
        // opposite of checked; for example a failed request with checked=true emits false so the
        // switch can be reset.
        contactsRepository.setHideHePost(if (checked) 1 else 0, uid).let { result ->
            if (!result.isSuccessful()) {
                emit(!checked)
            }
        }
    }

    /**
     * 设置是否允许自己查看对方发表的内容
     *
     * @param uid 当前被查看的用户id
     */
    fun enableHideMyPost(uid: String,checked: Boolean)= liveData<Boolean> {
        // Same contract as enableHePost: 1 or 0 is sent, and only a failed request emits, carrying
        // !checked.
        contactsRepository.setHideMyPost(if (checked) 1 else 0, uid).let { result ->
            if (!result.isSuccessful()) {
                emit(!checked)
            }
        }
    }

    /**
     * 设置联系人是否为星标好友
     */
    fun enableStarred(uid: String, checked: Boolean) = liveData<Boolean> {
        contactsRepository.setContactMarkStarred(if (checked) 1 else 0, uid).let { result ->
            EventDispatcher.getInstance().post("com.dorvolor.im.contacts.event.refresh")
            if (!result.isSuccessful()) {
                emit(!checked)
            }
        }
    }

    /**
     * 查询手机通讯录联系人信息
     */
    suspend fun getContactsByPhone(): List<ContactsVo> {
        // Device contacts are keyed by phone number because uid is set to phoneNumber.
        contactsRepository.getLocalContactList().apply {
            return if (isNotEmpty()) {
                this.map {
                    // quickChar falls back to "#" when the name yields no pinyin, so this mapping
                    // cannot throw on an empty conversion.
                    ContactsVo(
                        uid = it.phoneNumber,
                        userName = it.name,
                        avatar = it.avatarUrl,
                        avatarRes = ColorGenerator.MATERIAL.randomColor(),
                        phoneNumber = it.phoneNumber,
                        isEnable = it.isTmmFriend,
                        quickChar = PinyinUtils.ccs2Pinyin(it.name).firstOrNull()?.uppercaseChar()?.toString() ?: "#",
                        aliasName= it.name
                    )
                }.sortedWith(ContactsViewModelDComparator()).toList()
            } else {
                // An empty device list returns a new empty ArrayList without sorting.
                ArrayList()
            }
        }
    }

    /**
     * 查找用户
     */
    fun findUserByPhone(phoneCode: String, phone: String) =
        liveData<ApiResult<UserEntity>> {
            searchRepository.findUserByPhone(phoneCode, phone).let { emit(it) }
        }

    /**
     * 新朋友列表
     */

    fun getApplyListOfNewFriends(page: Int) =
        liveData<ResultState<MutableList<ContactsApplyEntity>>> {
            // Requests the given page with a fixed page size of 100. Every branch emits
            // success=true. A failure shows the server message as a toast and emits an empty list,
            // and any other result type also emits an empty list.
            relationshipRepository.getApplyFriends(page, 100).let {
                if (it is ApiResult.Success) {
                    val pageResponse: PageResponse<ContactsApplyEntity> = it.value
                    emit(ResultState(true, data = pageResponse.pageData.toMutableList()))
                } else if (it is ApiResult.Failure) {
                    ToastHelper.showToastText(it.msg)
                    emit(ResultState(true, data = mutableListOf()))
                } else {
                    emit(ResultState(true, data = mutableListOf()))
                }
            }
        }
    /**
     * 获取联系人信息
     */
    suspend fun getContactInfo(uid: String,from:Int) : ContactsInfoEntity? {
        // Any result other than Success yields null, so callers cannot tell a failed request from
        // missing data.
        var result =  contactsRepository.getContactsInfo(uid,from)
        var v:ContactsInfoEntity?=null
        if (result is ApiResult.Success){
             v = result.value
        }
        return v
    }

    /**
     * 获取联系人信息 从外部好友列表 直接进入
     */
    fun getContactPageInfo(fromOutContacts: Boolean, uid: String,from:Int=0,lat:Double=0.0,lon:Double=0.0) =
        liveData<StatefulValue<ContactsInfoEntity>>(block = ContactPageInfoBlock(this,fromOutContacts,uid,from,lat,lon))

    /**
     * 获取联系人信息
     */
    fun getContactsInfo(uid: String,from:Int=0) =
        liveData<StatefulValue<ContactsInfoEntity>> {
            var result  = getContactInfo(uid,from)
            // The first StatefulValue argument is true only when info was found; the entity,
            // possibly null, is passed last.
            emit(StatefulValue(result!=null,false,false,result))
        }

    /**
     * 获取用户信息，请求失败或无数据时返回 null
     */
    suspend fun getPeopleInfo(userId: String, from: String, lat: Double, lon: Double): ContactsInfoEntity? {
        val result = contactsRepository.getPeopleInfo(userId, from, lat, lon)
        return if (result.isSuccessful() && result.isNotNullOrEmpty()) result.data else null
    }


    /*
    * result state of ViewModel
    */
    class ResultState<T>(
        val success: Boolean,val needsMessage: Boolean=true, val data: T? = null, val message: String? = null
    )
}
