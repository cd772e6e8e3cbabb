/*
 * Exposes applet data to the UI. Each public function starts a liveData coroutine that calls the
 * shared repository and emits one value. The list functions turn paged results into plain lists,
 * while the authorization and collection calls pass the repository's ApiResult through unchanged.
 * The MutableLiveData fields are never written in this class.
 */
package com.dorvolor.im.discover.applets

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import app.ApiResult
import app.api.service.AppletApi
import net.jalvovia.HttpClient
import app.crypto.CounterState
import app.chat.viewmodel.ApplicationViewModel
import app.webview.Pair2
import i.t.d.i.applets.MineApplets
import com.dorvolor.api.entity.applets.AppletsEntity
import com.dorvolor.api.entity.applets.AuthorizationCodeEntity
import com.dorvolor.api.entity.applets.AuthorizationInfoEntity
import com.dorvolor.api.repository.AppletsRepository

class AppletsViewModel(application: Application) : ApplicationViewModel(application) {
    private val repository = AppletsRepository(
        HttpClient.create(
            AppletApi::class.java
        )
    )
    val loading = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()
    val authorizationInfo = MutableLiveData<AuthorizationInfoEntity>()
    val selectedItem = MutableLiveData<Pair2>()
    val errorMessage = MutableLiveData<String>()

    fun appletsList(
        pagination: CounterState,
        keyword: String
    ): LiveData<List<Any>> = liveData {
        val listNew = mutableListOf<Any>()
        // The count is read before the repository call, so the header check below uses the page
        // number as passed in.
        val screenState = pagination.count

        val list = repository.appletsList(pagination, keyword)

        // Only the first page of an unfiltered list gets the header row. For example, count 1 with
        // keyword "" gives the header plus items, while count 2 or keyword "chat" gives items
        // only.
        if (screenState == 1 && TextUtils.isEmpty(keyword)) {
            listNew.add(
                MineApplets(
                    "", "My Mini Programs"
                )
            )
        }
        // Null data adds nothing, so a failed first page emits just the header.
        list.data?.let { listNew.addAll(it) }

        emit(listNew)
    }

    fun authorizationCode(
        id: String
    ): LiveData<ApiResult<AuthorizationCodeEntity>> = liveData {
        // Failures stay inside the ApiResult for the observer to inspect, since nothing here
        // unwraps or checks it.
        val result = repository.authorizationCode(id)
        emit(result)
    }

    fun authorizationInfo(id: String, scope: String = "api_userinfo"): LiveData<ApiResult<AuthorizationInfoEntity>> =
        liveData {
            val result = repository.authorizationInfo(id, scope)
            emit(result)
        }

    fun collection(id: String): LiveData<ApiResult<Any?>> = liveData {
        val result = repository.collection(id)
        emit(result)
    }

    fun unCollection(id: String): LiveData<ApiResult<Any?>> = liveData {
        val result = repository.unCollection(id)
        emit(result)
    }

    fun myAppletsList(
        pagination: CounterState
    ): LiveData<List<AppletsEntity>> = liveData {
        val listNew = mutableListOf<AppletsEntity>()
        val list = repository.myAppletsList(pagination)
        // Null data becomes an empty list, so observers cannot tell a failed request from having
        // no applets.
        list.data?.let { listNew.addAll(it) }

        emit(listNew)
    }
}
