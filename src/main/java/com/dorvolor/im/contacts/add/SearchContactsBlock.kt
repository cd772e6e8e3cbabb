/*
 * Searches the signed-in user's friends for the keywords as a LiveData builder block. It asks the
 * repository held by the given ContactsViewModel, turns each hit into a ContactsVo with an index
 * letter, and emits one success state whose list has the starred contacts first.
 */
package com.dorvolor.im.contacts.add

import androidx.lifecycle.LiveDataScope
import app.utils.PinyinUtils
import app.utils.ToastHelper
import app.common.core.widget.avatar.color.ColorGenerator
import com.dorvolor.im.contacts.list.ContactsVo

class SearchContactsBlock(
    private val model: ContactsViewModel,
    private val keywords: String
) : suspend (LiveDataScope<ContactsViewModel.ResultState<List<ContactsVo>>?>) -> Unit {

    override suspend fun invoke(scope: LiveDataScope<ContactsViewModel.ResultState<List<ContactsVo>>?>) {
        val resultEntity = model.contactsRepository.searchFriendContactList(keywords)
        val data = resultEntity.data
        // An empty result is handled like a failure: the message is shown as a toast and null
        // is emitted.
        if (resultEntity.isSuccess() && data != null && data.size > 0) {
            // Each hit gets ☆ when starred, or else the upper-cased first letter of its name's
            // pinyin. The sort is stable, so hits under one letter keep the repository's order. ☆
            // compares after the Latin letters, so [☆, B, A] sorts to [A, B, ☆], hence the pass
            // below.
            val dataSortedBy = data.asSequence().map {
                val quickChar = if (it.isStarFlag) "☆"
                else PinyinUtils.ccs2Pinyin(it.name).first().uppercaseChar().toString()

                ContactsVo(
                    uid = it.id,
                    userName = if (it.alias.isNullOrEmpty()) it.name else it.alias,
                    avatar = it.avatar,
                    avatarRes = ColorGenerator.MATERIAL.randomColor(),
                    phoneNumber = it.phone,
                    tmmId = it.tmmId,
                    quickChar = quickChar,
                    aliasName = if (it.alias.isNullOrEmpty()) it.name else it.alias,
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
            // Removal goes through the iterator so the walk stays valid while the list shrinks.
            // With [A, B, ☆] the loop leaves [A, B] and temp [☆], and addAll at index 0 gives [☆,
            // A, B].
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
            scope.emit(ContactsViewModel.ResultState(success = true, data = dataSortedBy))
        } else {
            ToastHelper.showToastText(resultEntity.msg)
            scope.emit(null)
        }
    }
}
