/*
 * Suspending block for a LiveData builder that loads a contact's profile and hands each value to
 * PageInfoCollector. It emits a cached copy first when one exists, then a freshly fetched one. The
 * cache lives in the MMKV store from UserDataManager's cachePrefs as Java-serialized
 * ContactsInfoEntity bytes, under a key chosen by whether the contact is a stranger or a friend. A
 * non-null fetch result overwrites the entry.
 */
package com.dorvolor.im.contacts.add

import android.util.Log
import androidx.lifecycle.LiveDataScope
import app.model.StatefulValue
import com.tencent.mmkv.MMKV
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.ContactsInfoEntity
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * lat and lon only reach the stranger lookup; from goes to both, as text for strangers and as the
 * plain int for friends.
 */
class ContactPageInfoBlock(
    private val model: ContactsViewModel,
    private val fromOutContacts: Boolean,
    private val uid: String,
    private val from: Int,
    private val lat: Double,
    private val lon: Double
) : suspend (LiveDataScope<StatefulValue<ContactsInfoEntity>>) -> Unit {

    // Friends and strangers use separate keys, so the same uid can hold two independent cached
    // entries.
    private val cacheKey = if (fromOutContacts) {
        "PeopleInfos_${uid}"
    } else {
        "ContactInfos_${uid}"  //朋友列表联系人
    }

    /**
     * Any read or cast failure is logged and treated as no cache, so a corrupt or incompatible
     * entry never blocks the fetch.
     */
    private fun getContactInfoCache(mmkv: MMKV): ContactsInfoEntity? {
        var obj: ContactsInfoEntity? = null
        // A missing key gives null, so nothing is emitted from the cache.
        try {
            mmkv.decodeBytes(cacheKey)?.let {
                ByteArrayInputStream(it).use { bais ->
                    ObjectInputStream(bais).use { ois ->
                        obj = ois.readObject() as ContactsInfoEntity
                    }
                }
            }
        } catch (e: Exception) {
            Log.w("cacheKit", "unreadable cache entry ignored", e)
            obj = null
        }
        Log.d("cacheKit", "--------get---------->$obj")
        return obj
    }

    private fun putContactInfoCache(mmkv: MMKV, contactInfoEntity: ContactsInfoEntity?) {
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
    // may get two values in that order. The whole flow runs on the IO dispatcher (flowOn), and
    // emits stay in the flow's own context.
    override suspend fun invoke(scope: LiveDataScope<StatefulValue<ContactsInfoEntity>>) {
        flow {
            val mmkv = UserDataManager.getInstance().cachePrefs
            // The cache is read before the fetch starts, so a cached profile reaches observers
            // while the request is still pending.
            val cache: ContactsInfoEntity? = getContactInfoCache(mmkv)
            if (cache != null) {
                emit(cache)
            }
            // For example, fromOutContacts true reads and writes PeopleInfos_<uid> and calls
            // getPeopleInfo; false uses ContactInfos_<uid> and getContactInfo.
            val entity = if (fromOutContacts) {  //陌生人
                model.getPeopleInfo(uid, from.toString(), lat, lon)
            } else {  //好友
                model.getContactInfo(uid, from)
            }
            // A null result leaves the stored cache untouched, but null is still emitted after
            // any cached value.
            putContactInfoCache(mmkv, entity)
            // The store happens before this emit, so the cache already holds the value when
            // observers receive it.
            emit(entity)
        }.flowOn(Dispatchers.IO).collect(PageInfoCollector(scope))
    }
}
