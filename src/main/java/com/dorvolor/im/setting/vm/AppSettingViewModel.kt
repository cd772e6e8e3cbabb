/*
 * Loads and changes a user's app settings through the repository: moments visibility, ways others
 * can find or add the user, and language. Each read or write is a liveData builder that runs one
 * suspend repository call when observed and emits its outcome. The list of allowed viewing
 * durations is cached in the ViewModel. That cache links the config read, the title shown in
 * viewDurationTitle, and the duration-list read.
 */
package com.dorvolor.im.setting.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import app.repository.RepositoryProvider
import com.dorvolor.api.isNotNullOrEmpty
import com.dorvolor.api.entity.AppSettingConfigEntity
import com.dorvolor.api.entity.ViewableDurationEntity
import com.dorvolor.api.repository.AppSettingRepository

class AppSettingViewModel(application: Application) : AndroidViewModel(application) {

    private var repository: AppSettingRepository = RepositoryProvider.getMomentsRepository()

    // 可查看时段的可选值列表
    private var viewableDurations: List<ViewableDurationEntity>? = null

    // 可查看日程
    val viewDurationTitle = MutableLiveData<String>()

    // 获取设置信息
    val appSettingConfigs: LiveData<AppSettingConfigEntity?>
        get() = liveData {
            // The config data is emitted whatever the result, so observers can receive null.
            val result = repository.getAppSettingConfigs()
            if (result.isSuccessful && result.isNotNullOrEmpty()) {
                emit(result.data)
            } else {
                emit(result.data)
            }

            // Once the duration list is cached, later config reads return here and do not refresh
            // viewDurationTitle.
            if (viewableDurations != null) {
                return@liveData
            }
            val listResult = repository.getAppSettingMomentsViewDuration()
            // A failed or empty duration fetch leaves the cache null, so the next config read
            // tries again.
            if (!listResult.isSuccessful || !listResult.isNotNullOrEmpty()) {
                return@liveData
            }
            viewableDurations = listResult.data
            result.data?.apply {
                // Matches the config's viewDuration against each entity key. For example,
                // viewDuration 3 with keys 1, 3 and 7 selects the key-3 entity; no match yields an
                // empty title.
                val duration = viewableDurations?.find { it.key == viewDuration }
                // Assigning value directly works because the liveData builder runs its block on
                // the main dispatcher by default.
                viewDurationTitle.value = duration?.title ?: ""
            }
        }

    /*****************************  MOMENTS_SETTING_EVENT  START *********************************/
    fun setPostShow10(enable: Boolean): LiveData<Boolean> {
        // Emits the switch state after the call: the requested value on success, its opposite when
        // the repository returns false. For example, enable=true failing emits false, letting the
        // UI revert the toggle. The friend-setting toggles below follow the same rule.
        return liveData {
            if (repository.setPostShow10(enable)) {
                emit(enable)
            } else {
                emit(enable.not())
            }
        }
    }

    // 获取可查看的可选范围
    val appSettingMomentsViewDuration: LiveData<List<ViewableDurationEntity>?>
        get() = liveData {
            // Serves the list cached by appSettingConfigs; a list fetched here is emitted but
            // never stored in the cache.
            viewableDurations?.let {
                emit(it)
                return@liveData
            }
            val listResult = repository.getAppSettingMomentsViewDuration()
            if (listResult.isSuccessful) {
                if (listResult.isNotNullOrEmpty()) {
                    emit(listResult.data)
                    return@liveData
                }
            }
            // Null stands for both a failed request and an empty list.
            emit(null)
        }

    // 可查看动态时段
    fun setViewDuration(key: Int?): LiveData<Boolean> {
        return liveData {
            // Int?.toString() sends key 5 as "5" and a null key as the string "null".
            emit(repository.setViewDuration(key.toString()))
        }
    }

    /*****************************  MOMENTS_SETTING_EVENT  END *********************************/


    /*****************************  FRIENDS_SETTING_EVENT  START *********************************/
    // 通过电话号码查找你
    fun setFindMeByPhone(enable: Boolean): LiveData<Boolean> {
        return liveData {
            if (repository.setPhoneFind(enable)) {
                emit(enable)
            } else {
                emit(enable.not())
            }
        }
    }

    // 通过 ID 查找我
    fun setFindMeByTmmId(enable: Boolean): LiveData<Boolean> {
        return liveData {
            if (repository.setTmmIdFind(enable)) {
                emit(enable)
            } else {
                emit(enable.not())
            }
        }
    }

    // 好友验证
    fun setFriendConfirm(enable: Boolean): LiveData<Boolean> {
        return liveData {
            if (repository.setFriendConfirm(enable)) {
                emit(enable)
            } else {
                emit(enable.not())
            }
        }
    }

    // 设置语言
    fun setLanguage(language: String): LiveData<Boolean> {
        return liveData {
            // The repository's result is emitted unchanged on both paths.
            val result = repository.setLanguage(language)
            if (result) {
                emit(result)
            }else {
                emit(result)
            }
        }
    }

    // 通过二维码
    fun setFindMeByQrCode(enable: Boolean): LiveData<Boolean> {
        return liveData {
            if (repository.setQrcodeAdd(enable)) {
                emit(enable)
            } else {
                emit(enable.not())
            }
        }
    }

    // 通过电子名片
    fun setFindMeByCard(enable: Boolean): LiveData<Boolean> {
        return liveData {
            if (repository.setCardAdd(enable)) {
                emit(enable)
            } else {
                emit(enable.not())
            }
        }
    }

    // 通过群聊
    fun setFindMeByGroupChat(enable: Boolean): LiveData<Boolean> {
        return liveData {
            if (repository.setGroupAdd(enable)) {
                emit(enable)
            } else {
                emit(enable.not())
            }
        }
    }

    // 通过朋友圈
    fun setFindMeByMoments(enable: Boolean) : LiveData<Boolean> {
        return liveData {
            if (repository.setMomentAdd(enable)) {
                emit(enable)
            } else {
                emit(enable.not())
            }
        }
    }

    // 通过发现页
    fun setFindMeByDiscover(enable: Boolean): LiveData<Boolean> {
        return liveData {
            if (repository.setDisAdd(enable)) {
                emit(enable)
            } else {
                emit(enable.not())
            }
        }
    }

    // 通过手机号
    fun setFindByMobile(enable: Boolean): LiveData<Boolean> {
        return liveData {
            // Unlike the other find-me toggles, this one calls the repository's mobile
            // recommendation setter, keeping the same success-or-revert emission.
            if (repository.setRecommendByMobile(enable)) {
                emit(enable)
            } else {
                emit(enable.not())
            }
        }
    }
    /*****************************  FRIENDS_SETTING_EVENT  END *********************************/
}
