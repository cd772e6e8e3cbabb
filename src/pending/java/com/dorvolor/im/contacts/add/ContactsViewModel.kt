package com.dorvolor.im.contacts.add

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.utils.PinyinUtils
import app.utils.ToastHelper
import app.core.common.widget.avatar.color.ColorGenerator
import com.tencent.mmkv.MMKV
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.ContactsInfoEntity
import com.dorvolor.im.contacts.list.ContactsVo
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ContactsViewModel {

    fun getContactPageInfo(
        fromOutContacts: Boolean,
        uid: String,
        from: Int,
        lat: Double,
        lon: Double
    ): LiveData<ContactsInfoEntity?> = liveData {

        // Friends and strangers use separate keys, so the same uid can hold two independent cached
        // entries.
        val cacheKey = if (fromOutContacts) {
            "PeopleInfos_${uid}"
        } else {
            "ContactInfos_${uid}"  //朋友列表联系人
        }
        fun getContactInfoCache(mmkv: MMKV): ContactsInfoEntity? {
            var obj: ContactsInfoEntity? = null
            // A missing key gives null, so nothing is emitted from the cache.
            mmkv.decodeBytes(cacheKey)?.let {
                ByteArrayInputStream(it).use { bais ->
                    ObjectInputStream(bais).use { ois ->
                        obj = ois.readObject() as ContactsInfoEntity
                    }
                }
            }
            Log.d("cacheKit", "--------get---------->$obj")
            return obj
        }


        fun putContactInfoCache(mmkv: MMKV, contactInfoEntity: ContactsInfoEntity?) {
            contactInfoEntity?.let {
                ByteArrayOutputStream().use { baos ->
                    ObjectOutputStream(baos).use { oos ->
                        oos.writeObject(it)
                        // The flush pushes buffered object bytes into baos before toByteArray
                        // reads them.
                        oos.flush()
                    }
                    mmkv.encode(cacheKey, baos.toByteArray())
                }
                Log.d("cacheKit", "--------put---------->$contactInfoEntity")
            }
        }

        // Emits the cached entry first, if there is one, and then the fetched one, so observers
        // may get two values in that order.
        flow {
            withContext(Dispatchers.IO) {
                val mmkv = UserDataManager.getInstance().cachePrefs
                val cache: ContactsInfoEntity? = getContactInfoCache(mmkv)
                if (cache != null) {
                    emit(cache)
                }
                val entity = if (fromOutContacts) {  //陌生人
                    getPeopleInfo(uid, from.toString(), lat, lon)
                } else {  //好友
                    getContactInfo(uid, from)
                }
                // A null result leaves the stored cache untouched, but null is still emitted after
                // any cached value.
                putContactInfoCache(mmkv, entity)
                emit(entity)
            }
        }.flowOn(Dispatchers.IO).collect { emit(it) }
    }


    fun searchContacts(keywords: String): LiveData<ResultState<MutableList<ContactsVo>>?> {

        return liveData {
            val resultEntity = contactsRepository.searchUser(keywords)
            val data = resultEntity.data
            // An empty result is handled like a failure: the message is shown as a toast and null
            // is emitted.
            if (resultEntity.isSuccess && data != null && data.size > 0) {
                val dataSortedBy = data.asSequence().map {
                    val quickChar = if (it.isStar) "☆"
                    else PinyinUtils.ccs2Pinyin(it.name).first().uppercaseChar().toString()

                    ContactsVo(
                        uid = it.id,
                        userName = if (it.alias.isNullOrEmpty()) it.name else it.alias,
                        avatar = it.avatar,
                        avatarRes = ColorGenerator.MATERIAL.randomColor(),
                        phoneNumber = it.phone,
                        quickChar = quickChar,
                        searchKeyWord = keywords,
                    )
                }
                    .sortedBy { it.quickChar }
                    .toMutableList()
                // 第一次过滤获取到特殊字符
                val temp = mutableListOf<ContactsVo>()
                // Moves the starred contacts to the front of the list and keeps their relative
                // order.
                val iterator = dataSortedBy.iterator()
                while (iterator.hasNext()) {
                    val vo = iterator.next()
                    if (vo.quickChar == "☆") {
                        temp.add(vo)
                        // 清除指定下标对象
                        iterator.remove()
                    }
                }
                if (temp.size > 0) {
                    dataSortedBy.addAll(0, temp)
                }
                emit(ResultState(success = true, data = dataSortedBy))
            } else {
                ToastHelper.showToastText(resultEntity.msg)
                emit(null)
            }
        }
    }


}
