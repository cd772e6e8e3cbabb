/*
 * Backs the screens that split a payment request (receipt) among contacts. It holds the chosen
 * contacts in two LiveData sets, decides who gets billed, and forwards create, detail, list, pay
 * and stop calls to the receipt repository. Non-group types read selectedContacts, then
 * pendingContacts; the group type reads selectedContacts, then loads and sorts the group's
 * members. One-shot calls return a liveData builder that emits a single result once observed. The
 * two list calls instead write into the shared receiptList from viewModelScope.
 */
package com.dorvolor.im.mine.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.crypto.CounterState
import app.repository.RepositoryProvider
import app.group.GroupManager
import app.receipt.ReceiptHolder
import app.common.core.widget.avatar.color.ColorGenerator
import app.ui.ext.showToast
import app.utils.PinyinUtils
import com.dorvolor.api.entity.ReceiptEntity
import com.dorvolor.api.isNotNullOrEmpty
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.android.sdk.extension.userGroupDisplayName
import com.dorvolor.im.android.sdk.extension.getUserInfo
import com.dorvolor.im.chat.event.ReceiptMessageEvent
import com.dorvolor.im.contacts.list.ContactsVo
import kotlinx.coroutines.launch

class SplitViewModel(application: Application) : AndroidViewModel(application) {

    private val receiptRepository = RepositoryProvider.receiptRepository
    /**
     * Explicit selection. When it is non-null it wins over pendingContacts and over loading group
     * members, both in getSelectContactList and in getSelectedCount.
     */
    val selectedContacts = MutableLiveData<Set<ContactsVo>?>()

    /**
     * Fallback contact set, used when no explicit selection is present.
     */
    val pendingContacts = MutableLiveData<Set<ContactsVo>?>()

    fun createReceipt(
        selectType: Int,
        money: String,
        remark: String? = null,
        groupId: String? = null,
        groupName: String? = null
    ) = liveData<ReceiptMessageEvent?> {
        // Every resolved contact needs a non-null uid, because the map below uses !! and would
        // throw inside the liveData block.
        val contactList: MutableList<ContactsVo> = getSelectContactList(selectType, groupId)
        val uidList = contactList.map { it.uid!! }.toMutableList()
        val response = receiptRepository.create(
            money,
            uidList,
            remark,
            groupId,
            groupName
        )
        var event: ReceiptMessageEvent? = null
        // The event is built only for a successful, non-empty response; otherwise null is emitted.
        // The server message is toasted in either case.
        if (response.isSuccessful && response.isNotNullOrEmpty()) {
            val receipt = response.data
            event = ReceiptMessageEvent(
                receipt?.id, remark, receipt?.money,
                receipt?.avgMoney,
                uidList.toTypedArray()
            )
        }
        response.msg?.showToast()
        emit(event)
    }

    /**
     * Emits a flat list for a mixed adapter: a ReceiptHolder header first, then the per-user
     * status rows. On failure the list is empty. Both data fields are asserted non-null once the
     * check passes.
     */
    fun getCombineReceiptDetailsInfoOfMy(id: String) = liveData<List<Any>> {
        val combinedList = ArrayList<Any>()
        val response = receiptRepository.getReceiptDetailsInfoOfMy(id)
        if (response.isSuccessful && response.isNotNullOrEmpty()) {
            val data = response.data
            val baseInfo = data?.receiptEntity
            combinedList.add(ReceiptHolder(baseInfo!!))
            val userStatusList = response.data?.list
            combinedList.addAll(userStatusList!!)
        }
        emit(combinedList)
    }

    /**
     * Unlike getSelectContactList, this ignores selectedContacts. Non-group types get a copy of
     * pendingContacts or an empty list, and the group type always loads members.
     */
    suspend fun getContactList(selectType: Int, groupId: String?): MutableList<ContactsVo> {
        if (selectType != StConversationManager.instance.getGroupTypeOrdinal()) {
            return pendingContacts.value?.toMutableList() ?: mutableListOf()
        }

        return loadGroupContacts(groupId)
    }

    /**
     * groupId must be non-null. quickChar is the upper-cased first character of the pinyin of the
     * display name, so if ccs2Pinyin returns "li", quickChar is "L". first() throws if the pinyin
     * is empty.
     */
    suspend fun loadGroupContacts(groupId: String?): MutableList<ContactsVo> {
        val groupMembers = GroupManager.getGroupMembers(groupId!!)
        val groupContacts: MutableCollection<ContactsVo> = ArrayList<ContactsVo>()
        for (member in groupMembers) {
            val user = member.getUserInfo()
            val name = user.userGroupDisplayName(groupId)
            val contacts = ContactsVo(
                uid = member.memberId,
                userName = name,
                avatar = user.portrait,
                avatarRes = ColorGenerator.MATERIAL.pickColor,
                quickChar = PinyinUtils.ccs2Pinyin(name).first().uppercaseChar().toString(),
                aliasName = name
            )
            groupContacts.add(contacts)
        }
        // Sorted by quickChar only; sortedWith is stable, so members that share a letter keep
        // their original order.
        return groupContacts.sortedWith(ContactComparator()).toMutableList()
    }

    /**
     * Both arguments are cast to ContactsVo whatever T is. compareValues sorts a null quickChar
     * before any non-null one.
     */
    private class ContactComparator<T> : Comparator<T> {
        override fun compare(t: T, t1: T): Int {
            return compareValues((t as ContactsVo).quickChar, (t1 as ContactsVo).quickChar)
        }
    }

    /**
     * Shared by both list loaders, so whichever request finishes last sets the value; null marks a
     * failed request.
     */
    val receiptList = MutableLiveData<List<ReceiptEntity>?>()

    fun getMyGroupOfReceiptList(pagination: CounterState) {
        viewModelScope.launch {
            val response = receiptRepository.getMyGroupOfReceiptList(pagination)
            if (response.isSuccessful) {
                receiptList.value = response.data
            } else {
                receiptList.value = null
            }
        }
    }

    fun getMyGroupOfReceiptListByMyPaid(pagination: CounterState) {
        viewModelScope.launch {
            val response = receiptRepository.getMyGroupOfReceiptListByMyPaid(pagination)
            if (response.isSuccessful) {
                receiptList.value = response.data
            } else {
                receiptList.value = null
            }
        }
    }

    fun getReceiptDetailsInfoOfMy(id: String) = liveData {
        val response = receiptRepository.getReceiptDetailsBaseInfoOfMy(id)
        if (response.isSuccessful && response.isNotNullOrEmpty()) {
            val data = response.data
            emit(data)
        } else {
            emit(null)
        }
    }

    suspend fun getSelectContactList(selectType: Int, groupId: String?): MutableList<ContactsVo> {
        if (selectType != StConversationManager.instance.getGroupTypeOrdinal()) {
            // The fallback order is the selected set, then the pending set, then an empty list;
            // each set is copied into a new list.
            val list = selectedContacts.value?.toMutableList() ?: pendingContacts.value?.toMutableList() ?: mutableListOf()
            return list
        }

        val selected = selectedContacts.value
        if (selected != null) {
            return selected.toMutableList()
        }

        // Reached only when nothing is explicitly selected, so a group receipt without a selection
        // bills every member.
        return loadGroupContacts(groupId)
    }

    /**
     * Uses the same selected-then-pending fallback and returns 0 when both are null; for a group
     * with no selection it counts 0, not the members.
     */
    fun getSelectedCount(): Int {
        return (selectedContacts.value ?: pendingContacts.value)?.size ?: 0
    }

    fun pay(id: String, password: String, payWay: String, bankId: String?) = liveData {
        val response = receiptRepository.pay(id, password, payWay, bankId)
        emit(response)
    }

    fun clearSelection() {
        selectedContacts.value = null
        pendingContacts.value = null
    }

    /**
     * Emits only the success flag; the response message is not passed on.
     */
    fun stop(id: String) = liveData<Boolean> {
        val response = receiptRepository.stop(id)
        emit(response.isSuccess())
    }
}
