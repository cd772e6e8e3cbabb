/*
 * Keeps the member list for a moments-visibility setting. getMomentsLimitUsers loads users from
 * one of two repositories, converts them to ContactsVo and appends two extra trailing entries.
 * updateMembers inserts picked users ahead of those two entries. commitBrowseMoments sends pending
 * removals and additions, then clears them on success. originalMembers holds the users as loaded
 * so that commits can skip additions already present, and the loader must run before updateMembers
 * for the trailing-pair offset to hold.
 */
package com.dorvolor.im.setting.vm

import android.app.Application
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import app.ApiResult
import app.repository.RepositoryProvider
import app.utils.ToastHelper
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.repository.AppSettingRepository
import com.dorvolor.im.contacts.list.ContactsVo

@Keep
class AppSettingHidePostsViewModel(type: Int = 1, application: Application) : AndroidViewModel(application) {

    companion object {
        const val HIDE_ME = 1
        const val HIDE_HE = 2
    }

    /**
     * A type of 1 picks the limit-of-me repository; any other value picks the limit-of-he one.
     */
    private var mAppSettingRepository: AppSettingRepository = if (type == 1) {
        RepositoryProvider.limitOfMeMomentsRepository
    } else {
        RepositoryProvider.limitOfHeMomentsRepository
    }

    var allMembers = mutableListOf<ContactsVo>()

    // 原始数据
    private val originalMembers: MutableList<ContactsVo> = mutableListOf()
    val selectDeleteMembers = mutableListOf<String>()
    var selectAddMembers: MutableMap<String, ContactsVo> = mutableMapOf()

    /**
     * Removals are applied to originalMembers first, so a user that was removed and then re-added
     * is no longer there and its addition survives the filter below.
     */
    fun commitBrowseMoments(): LiveData<Boolean> = liveData {
        selectDeleteMembers.forEach { memberId ->
            val userVo = originalMembers.find { memberId == it.uid }
            userVo?.let {
                originalMembers.remove(it)
            }
        }
        // Drop selections that are already part of the original list
        selectAddMembers.entries.removeAll { originalMembers.contains(it.value) }

        // With nothing pending, it emits false and shows a toast without calling the repository.
        if (selectDeleteMembers.size <= 0 && selectAddMembers.isEmpty()) {
            emit(false)
            ToastHelper.showToastText("Not Modified")
            return@liveData
        }
        // Selections are cleared only on success, so a failed commit keeps the same pending state
        // for another try.
        when (mAppSettingRepository.queryDefault(selectDeleteMembers, selectAddMembers.keys.toList())) {
            is ApiResult.Success -> {
                selectDeleteMembers.clear()
                selectAddMembers.clear()
                emit(true)
            }
            else -> {
                emit(false)
            }
        }
    }

    fun getMomentsLimitUsers(): LiveData<List<ContactsVo>> = liveData {
        // A size above two means at least one loaded user besides the two trailing entries, so the
        // cached list is reused instead of reloading.
        if (allMembers.isNotEmpty() && allMembers.size > 2) {
            emit(allMembers)
            return@liveData
        }

        originalMembers.clear()
        allMembers.clear()

        when (val result = mAppSettingRepository.loadBlackUsers()) {
            is ApiResult.Success -> {
                // Assigns a new list object, so a list emitted earlier does not see later changes.
                this@AppSettingHidePostsViewModel.allMembers = result.value.map { user: UserEntity ->
                    ContactsVo(uid = user.id, userName = user.name, avatar = user.avatar, isEnable = true)
                }.toMutableList()
                originalMembers.addAll(allMembers)

                // Both branches end the list with the same two entries, and the other methods rely
                // on exactly two trailing items.
                allMembers.add(ContactsVo(1001))
                allMembers.add(ContactsVo(1002))
                emit(allMembers)
            }

            else -> {
                allMembers.add(ContactsVo(1001))
                allMembers.add(ContactsVo(1002))
                emit(allMembers)
            }
        }
    }

    /**
     * Drops the two trailing entries and returns loaded plus added users, or an empty list when
     * nothing is loaded.
     */
    fun getMomentsLimitUsersByDelete(): List<ContactsVo> {
        if (allMembers.size > 0) {
            return allMembers.subList(0, allMembers.size - 2)
        }
        return ArrayList()
    }

    /**
     * Existing keys in selectAddMembers are not overwritten. For example, with 3 users plus the 2
     * trailing entries (size 5), position is 3, so a new pick is inserted at index 3 and 3 is
     * returned.
     */
    fun updateMembers(selectMap: Map<String, ContactsVo>): Int {
        val newAddMembers = mutableListOf<ContactsVo>()

        selectMap.keys.forEach { key ->
            if (!selectAddMembers.containsKey(key)) {
                selectAddMembers[key] = selectMap.getValue(key)
            }
        }

        val position = allMembers.size - 2
        selectAddMembers.values.forEach { member ->
            if (!allMembers.contains(member)) {
                newAddMembers.add(member)
            }
        }

        // When there are new entries, selectAddMembers drops members from the original list and
        // keeps earlier additions together with the new ones.
        if (newAddMembers.isNotEmpty()) {
            selectAddMembers.entries.removeAll { originalMembers.contains(it.value) }
            // The uid!! here throws if a newly picked member has a null uid.
            newAddMembers.forEach { newMember ->
                selectAddMembers[newMember.uid!!] = newMember
            }
        }

        allMembers.addAll(position, newAddMembers)
        return position
    }

    @Keep
    class AppSettingViewModelFactory(private val type: Int, private val application: Application) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Reflectively calls the two-argument (Int, Application) constructor, passing the
            // stored type.
            return modelClass.getConstructor(Int::class.java, Application::class.java).newInstance(type, application)
        }
    }
}
