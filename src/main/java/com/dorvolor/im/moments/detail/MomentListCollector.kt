/*
 * Fetches one page of the moment list through the view model's repository and updates the pager
 * from the result. It then maps the response to display items on the IO dispatcher, caches the raw
 * first page and emits the items to the LiveData scope.
 */
package com.dorvolor.im.moments.detail

import androidx.lifecycle.LiveDataScope

import app.crypto.CounterState
import com.dorvolor.api.UserDataManager

import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MomentsViewModel.momentListCollect(
    collector: LiveDataScope<MutableList<Any>>,
    counterState: CounterState,
    listType: Int,
    sort: Int,
    currentKeyword: String?
) {
    // Read before the request, so the mapping and the first-page check use the page that was asked
    // for, whatever the pager does afterwards.
    val page = counterState.getCount()
    val resultSet = repository.momentList(
        listType,
        sort,
        counterState,
        currentKeyword ?: ""
    )
    // The repository leaves the pager as it is: move it on here, or load-more asks for page 1 again.
    if (resultSet.isSuccessful()) counterState.putList(resultSet.data?.list) else counterState.setMax(0)
    val list = withContext(Dispatchers.IO) {
        momentListItems(resultSet, page, currentKeyword).toMutableList()
    }
    // The first page is cached as a serialized list
    if (list.isNotEmpty() && page == 1) {
        // Only the raw entity list is written, keyed by list type, so a topic row added during
        // mapping is not cached.
        resultSet.data?.list?.run {
            val bytes = ByteArrayOutputStream().use { bos ->
                ObjectOutputStream(bos).use { oos ->
                    oos.writeObject(this)
                    oos.flush()
                }
                bos.toByteArray()
            }
            UserDataManager.getInstance().cachePrefs.encode(
                typeToKey(listType), bytes
            )
        }
    }
    collector.emit(list)
}
