/*
 * Holds the user's tag selection and fetches or creates tags through the tags repository, each
 * call wrapped in a LiveData that runs the request once observed.
 */
package com.dorvolor.im.contacts.info

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.ApiResponse
import app.repository.RepositoryProvider
import com.dorvolor.api.entity.TagEntity
import com.dorvolor.api.isNotNullOrEmpty

class TagsManagerViewModel: ViewModel() {
    private val repository= RepositoryProvider.tagsRepository
    /**
     * The fragment clears and refills this list on each submit.
     */
    private val selectedTags = mutableListOf<TagsManagerViewModel.SelectedTag>()
    fun getTags() = selectedTags
    /**
     * Emits the list only when the response succeeds and passes isNotNullOrEmpty, otherwise null;
     * each call starts a new request.
     */
    fun getAllTags():LiveData<List<TagEntity>?> = liveData {
        val response = repository.getTagList()
        if (response.isSuccessful() && response.isNotNullOrEmpty()) {
            emit(response.data)
        } else {
            emit(null)
        }
    }
    fun createTag(tagName:String):LiveData<ApiResponse<TagEntity>> = liveData {
        emit(repository.createTag(tagName))
    }
    class SelectedTag(val tagId:String,val tagName:String)
}
