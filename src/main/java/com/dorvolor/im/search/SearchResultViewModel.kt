/*
 * Holds the search state for a results screen. searchMessage runs the search on the IO dispatcher
 * and publishes the list through results, while keywordLiveData and suggestionLiveData only pass
 * on strings that callers set.
 */
package com.dorvolor.im.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.conversation.ConversationItem
import cn.wildfirechat.model.Conversation
import com.dorvolor.im.android.sdk.core.StChatManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchResultViewModel(application: Application) :
    AndroidViewModel(application) {
    val results = MutableLiveData<List<ConversationItem>>()

    var keyword = ""

    val keywordLiveData = MutableLiveData<String>()

    val suggestionLiveData = MutableLiveData<String>()

    fun setSuggestionLiveData(keyword: String) {
        suggestionLiveData.value = keyword
    }

    fun setKeywordLiveData(keyword: String) {
        keywordLiveData.value = keyword
    }


    /**
     * With neither id, conversations are searched. Otherwise the type is Group whenever groupId is
     * set, and the target is userId if it is given, else groupId. For example, userId "u" with
     * groupId "g" searches type Group with target "u".
     */
    fun searchMessage(keyword: String, userId: String? = null, groupId: String? = null) {
        // The keyword is stored at once, before the search has finished.
        this.keyword = keyword
        viewModelScope.launch {
            val src = withContext(Dispatchers.IO) {
                val type = if (groupId != null) {
                    Conversation.ConversationType.Group
                } else {
                    Conversation.ConversationType.Single
                }
                if (userId == null && groupId == null) {
                    StChatManager.searchConversations(keyword)
                } else {
                    StChatManager.searchMessages(type, userId ?: (groupId ?: ""), keyword)
                }
            }
            // withContext has returned to viewModelScope's main dispatcher at this point, so
            // setting value directly is allowed.
            results.value = src
        }
    }

}
