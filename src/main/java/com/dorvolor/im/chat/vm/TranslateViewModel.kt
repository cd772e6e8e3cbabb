/*
 * Exposes text translation to the UI. Each translate call returns a new LiveData. Once that
 * LiveData gets an active observer, it calls the common repository with the text and target and
 * emits a single ApiResult.
 */
package com.dorvolor.im.chat.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.dorvolor.api.repository.CommonRepository
import app.ApiResult
import app.chat.viewmodel.ApplicationViewModel
import app.repository.RepositoryProvider

class TranslateViewModel(application: Application) :
    ApplicationViewModel(application) {
    private  val repository: CommonRepository = RepositoryProvider.getCommonRepository()

    fun translate(
        text: String,
        target: String
    ): LiveData<ApiResult<String>> {
        return liveData {
            emit(repository.translate(text,target))
        }
    }
}
