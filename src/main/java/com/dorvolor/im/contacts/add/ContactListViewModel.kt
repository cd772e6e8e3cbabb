/*
 * Builds the friend contact list for the contacts screen as LiveData. A cached friend list, stored
 * as Java-serialized bytes under "FriendContacts", is emitted first, then a freshly fetched list,
 * which is written back to the cache when non-empty. Each list is converted to ContactsVo, sorted
 * by quickChar, starred entries are moved to the front, and the result is kept in contactList. The
 * collector uses that field to decide whether to show only the fixed entries. loadCachedContacts
 * reads the same cache on its own, with a caller-supplied conversion.
 */
package com.dorvolor.im.contacts.add

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.ApiResult
import app.repository.RepositoryProvider
import app.chat.viewmodel.ApplicationViewModel
import app.utils.PinyinUtils
import app.common.core.widget.avatar.color.ColorGenerator
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.repository.ContactsRepository
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.contacts.list.ContactsVo
import timber.log.Timber
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Comparator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class ContactListViewModel(application: Application) : ApplicationViewModel(application) {

    private val contactsRepository: ContactsRepository = RepositoryProvider.contactsRepository

    /**
     * Holds the last non-empty converted list from observeFriendContacts; while it is empty, an
     * empty result makes the collector emit only the fixed entries.
     */
    private var contactList: MutableList<ContactsVo> = ArrayList()

    class LoadResult<T>(isLoaded: Boolean, val value: T)

    /**
     * Builds the three fixed entries with type 1, 2 and 3. A new list is created on each call.
     */
    private fun buildSpecialEntries(): List<ContactsVo> = listOf(
        ContactsVo(
            userName = getApplication<Application>().getString(R.string.name_contact_new),
            avatarRes = R.drawable.ic_contacts_new_friends,
            type = 1
        ),
        ContactsVo(
            userName = getApplication<Application>().getString(R.string.string_invite_friends),
            avatarRes = R.drawable.ic_contacts_invite_friends,
            type = 2
        ),
        ContactsVo(
            userName = getApplication<Application>().getString(R.string.string_groups),
            avatarRes = R.drawable.ic_contacts_group,
            type = 3
        )
    )

    /**
     * The collector may receive two lists: the cache, if non-empty, then the fresh fetch. With
     * forceRefresh, the fixed entries are put in front of each non-empty list.
     */
    fun observeFriendContacts(forceRefresh: Boolean): LiveData<LoadResult<List<ContactsVo>>> = liveData<LoadResult<List<ContactsVo>>> {
        flow<List<UserEntity>> {
            run {
                // 1. 先从本地缓存获取好友列表
                val cachePrefs = UserDataManager.getInstance().cachePrefs
                val cachedBytes = cachePrefs.decodeBytes("FriendContacts")
                val cachedEntityList: MutableList<UserEntity>? = if (cachedBytes != null) {
                    // A corrupt or incompatible cache blob gives null here, so no cached list is
                    // emitted and loading goes straight to the fetch.
                    runCatching { ByteArrayInputStream(cachedBytes).use { bis ->
                        ObjectInputStream(bis).use { ois ->
                            ois.readObject() as MutableList<UserEntity>
                        }
                    } }.getOrNull()
                } else null
                Log.d("cacheKit", "--------get---------->" + cachedEntityList)
                if (!cachedEntityList.isNullOrEmpty()) emit(
                    cachedEntityList
                )

                // 2. 拉取最新好友列表
                val freshEntityList = fetchFriendContacts()
                Log.d("cacheKit", "--------put---------->" + freshEntityList)

                // 3. 保存缓存
                if (freshEntityList.isNotEmpty()) {
                    val bytes = ByteArrayOutputStream().use { baos ->
                        ObjectOutputStream(baos).use { oos ->
                            oos.writeObject(freshEntityList)
                            oos.flush()
                        }
                        baos.toByteArray()
                    }
                    cachePrefs.encode("FriendContacts", bytes)
                }

                // The fresh list is emitted even when empty; the collector then shows the fixed
                // entries only if nothing was loaded before.
                emit(freshEntityList)
            }
        }.flowOn(Dispatchers.IO)
            .map { entityList ->
                // 4. 转换 + 排序
                if (entityList.isNotEmpty()) {
                    // sortedWith is stable, so contacts with equal quickChar keep their fetched
                    // order.
                    val list: MutableList<ContactsVo> = entityList.asSequence()
                        .map { toContactVo(it) }
                        .sortedWith(ContactSortComparator())
                        .toMutableList()

                    // 把星标好友提到最前面
                    val star = ArrayList<ContactsVo>()
                    // Starred entries are removed and reinserted at index 0 in sorted order. For
                    // example, sorted Amy, Bo, starred Cy becomes Cy, Amy, Bo.
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        val contactsVo = iterator.next()
                        if (contactsVo.quickChar == "\u2606") {
                            star.add(contactsVo)
                            iterator.remove()
                        }
                    }
                    if (star.size > 0) {
                        list.addAll(0, star)
                    }

                    // This is the same list object that is emitted, so the prepend at the
                    // collector also changes this field.
                    contactList = list

                    list
                } else {
                    ArrayList()
                }
            }
            .collect { contactList ->
                Timber.d("==========$contactList")

                // 没有好友且尚未加载过列表时，只展示固定入口
                if (contactList.isEmpty() && this@ContactListViewModel.contactList.isEmpty()) {
                    emit(LoadResult(false, buildSpecialEntries() as List<ContactsVo>))
                }
                if (contactList.isNotEmpty()) {
                    if (forceRefresh) {
                        contactList.addAll(0, buildSpecialEntries())
                    }
                    emit(LoadResult(true, contactList))
                }
            }
    }

    /**
     * Any non-Success result becomes an empty list, which callers treat as "no friends".
     */
    suspend fun fetchFriendContacts(): List<UserEntity> {
        return when (val result = contactsRepository.getFriendContactList()) {
            is ApiResult.Success -> result.value
            else -> ArrayList()
        }
    }

    /**
     * Unlike the observer, this drops system and service accounts and does not move starred
     * entries to the front or update contactList.
     */
    suspend fun loadCachedContacts(
        transformContactVo: (UserEntity) -> ContactsVo
    ): List<ContactsVo> {
        // 1. 恢复缓存
        val cachedBytes = UserDataManager.getInstance()
            .cachePrefs
            .decodeBytes("FriendContacts")

        val cachedEntityList: MutableList<UserEntity> =
            if (cachedBytes != null) {
                runCatching { ByteArrayInputStream(cachedBytes).use { bis ->
                    ObjectInputStream(bis).use { ois ->
                        ois.readObject() as MutableList<UserEntity>
                    }
                } }.getOrNull() ?: ArrayList()
            } else ArrayList()

        // An empty list is returned both when nothing is cached and when the blob can't be read.
        if (cachedEntityList.isEmpty()) {
            return ArrayList()
        }

        // 2. 过滤系统号 / 服务号
        return cachedEntityList
            .filterNot {
                StChatManager.isSystemAccount(it.id!!) ||
                        StChatManager.isServiceAccount(it.id!!)
            }
            .map { transformContactVo(it) }
            .sortedWith(ContactSortComparator())
            .toMutableList()
    }

    private fun toContactVo(entity: UserEntity): ContactsVo {
        // The alias wins when it is non-empty; otherwise the plain name is used for both display
        // and the pinyin index.
        val userName = if (!entity.alias.isNullOrEmpty()) entity.alias!! else entity.name

        // Starred contacts get a shared marker instead of a letter, which lets
        // observeFriendContacts find and lift them after sorting.
        val quickChar = if (entity.isStarFlag) {
            "\u2606"
        } else {
            PinyinUtils.ccs2Pinyin(userName).first().uppercaseChar().toString()
        }

        // A random color is picked on each conversion, so a contact's placeholder color can change
        // between the cached and fresh emissions.
        val avatarColor = ColorGenerator.MATERIAL.getRandomColor()

        return ContactsVo(
            uid = entity.id,
            userName = userName,
            avatar = entity.avatar,
            avatarRes = avatarColor,
            phoneNumber = entity.phone,
            quickChar = quickChar
        )
    }

    private class ContactSortComparator : Comparator<ContactsVo> {
        override fun compare(lhs: ContactsVo, rhs: ContactsVo): Int {
            val leftKey = lhs.quickChar
            val rightKey = rhs.quickChar
            // compareValues orders the quickChar strings naturally; the pinyin initials are
            // uppercased, so letter order is case-consistent.
            return compareValues(leftKey, rightKey)
        }
    }
}
