/*
 * Wraps the user-settings API in suspend calls that run on the IO dispatcher and turn each outcome
 * into an ApiResponse, ApiResult, Boolean or PagingState. The blacklist add and remove calls and
 * the two settings queries follow one pattern: fetch a BaseResponseEntity, put a 500 entity in its
 * place on any exception, then map it with toResult. Each setter builds a one-entry string map
 * with ParamMap and passes it to setting, which reduces the reply to a Boolean. getBlackList reads
 * and advances a CounterState owned by the caller, so the pages of one list must be requested in
 * order with the same counter.
 */
package com.dorvolor.api.repository

import android.util.Log
import app.ApiResponse
import app.ApiResult
import app.PagingState
import app.api.service.UserApi
import app.crypto.CounterState
import com.dorvolor.api.entity.AppSettingConfigEntity
import com.dorvolor.api.entity.ViewableDurationEntity
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.toResource
import com.dorvolor.api.toResult
import androidx.collection.ArrayMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Subclasses must supply loadBlackUsers; queryDefault can be overridden but by default makes no
 * request.
 */
abstract class AppSettingRepository(private val apiAppSettingService: UserApi) {

	// Requests run on the IO dispatcher; any failure is turned into a 500 response.
	suspend fun addBlack(uid: String): ApiResponse<Any>? {
		val entity: BaseResponseEntity<Any> = try {
			withContext(Dispatchers.IO) {
				Log.d("fetch", "--------fetch---------->")
				apiAppSettingService.addToBlacklist(uid)
			}
		} catch (e: Exception) {
			Log.d("fetch", e.message ?: "")
			e.printStackTrace()
			BaseResponseEntity(500, "Network Error,Please try again")
		}
		return entity.toResult()
	}

	suspend fun deleteBlack(uid: String): ApiResponse<Any>? {
		val entity: BaseResponseEntity<Any> = try {
			withContext(Dispatchers.IO) {
				Log.d("fetch", "--------fetch---------->")
				apiAppSettingService.removeFromBlacklist(uid)
			}
		} catch (e: Exception) {
			Log.d("fetch", e.message ?: "")
			e.printStackTrace()
			BaseResponseEntity(500, "Network Error,Please try again")
		}
		return entity.toResult()
	}

    /**
     * 根据id批量查询基础信息接口
     */
    open suspend fun queryDefault(sourceIds: List<String>, select: List<String>): ApiResult<Any> {
        // The default ends at once with code 0 and an empty message.
        return ApiResult.End(code = 0, msg = "")
    }


	suspend fun getAppSettingMomentsViewDuration(): ApiResponse<List<ViewableDurationEntity>> {
		val entity: BaseResponseEntity<List<ViewableDurationEntity>> = try {
			withContext(Dispatchers.IO) {
				Log.d("fetch", "--------fetch---------->")
				apiAppSettingService.getViewableDurations()
			}
		} catch (e: Exception) {
			Log.d("fetch", e.message ?: "")
			e.printStackTrace()
			BaseResponseEntity(500, "Network Error,Please try again")
		}
		return entity.toResult()
	}

	/*-Query---------------------------*/
	suspend fun getAppSettingConfigs(): ApiResponse<AppSettingConfigEntity> {
		val entity: BaseResponseEntity<AppSettingConfigEntity> = try {
			withContext(Dispatchers.IO) {
				Log.d("fetch", "--------fetch---------->")
				apiAppSettingService.getUserConfig()
			}
		} catch (e: Exception) {
			Log.d("fetch", e.message ?: "")
			e.printStackTrace()
			BaseResponseEntity(500, "Network Error,Please try again")
		}
		return entity.toResult()
	}
	/*-Update---------------------------*/
	suspend fun setViewDuration(value: String) = setting(ParamMap(Pair("view_duration", value)))
	suspend fun setLanguage(value: String) = setting(ParamMap(Pair("language", value)))
	/**
	 * Boolean setters send strings, so setRecommendByMobile(true) sends the map
	 * {"recommend_by_mobile": "1"}.
	 */
	suspend fun setRecommendByMobile(value: Boolean) = setting(ParamMap(Pair("recommend_by_mobile", value.toBool())))
	suspend fun setTmmIdFind(value: Boolean) = setting(ParamMap(Pair("tmm_id_find", value.toBool())))
	suspend fun setCardAdd(value: Boolean) = setting(ParamMap(Pair("card_add", value.toBool())))
	suspend fun setQrcodeAdd(value: Boolean) = setting(ParamMap(Pair("qrcode_add", value.toBool())))
	suspend fun setGroupAdd(value: Boolean) = setting(ParamMap(Pair("group_add", value.toBool())))
	suspend fun setPostShow10(value: Boolean) = setting(ParamMap(Pair("post_show10", value.toBool())))
	suspend fun setFriendConfirm(value: Boolean) = setting(ParamMap(Pair("friend_confirm", value.toBool())))
	suspend fun setPhoneFind(value: Boolean) = setting(ParamMap(Pair("phone_find", value.toBool())))
	suspend fun setMomentAdd(value: Boolean) = setting(ParamMap(Pair("moment_add", value.toBool())))
	suspend fun setDisAdd(value: Boolean) = setting(ParamMap(Pair("dis_add", value.toBool())))

	abstract suspend fun loadBlackUsers(): ApiResult<List<UserEntity>>
	suspend fun getBlackList(pagination: CounterState): PagingState<List<UserEntity>> {
		// Once the counter reports it is exceeded, End is returned without any request.
		if (pagination.isExceeded()) {
			Log.d("fetch", "--------noPage---------->")
			return PagingState.End()
		}
		return try {
			withContext(Dispatchers.IO) {
				val entity = apiAppSettingService.getBlacklist()
				val data = entity.data
				// A page counts as data only when the response succeeded, data is non-null and
				// pageData has items.
				if (entity.isSuccess() && data != null && data.pageData.isNotEmpty()) {
					// The server's page value becomes the counter's max before the state is
					// chosen.
					pagination.max = data.page
					// isFirst is read before auto() advances the counter, so the first successful
					// page yields Refresh and later ones LoadMore.
					val state = if (pagination.isFirst()) {
						Log.d("fetch", "--------Refresh---------->")
						PagingState.Refresh(data.pageData)
					} else {
						Log.d("fetch", "--------LoadMore---------->")
						PagingState.LoadMore(data.pageData)
					}
					pagination.auto()
					state
				} else {
					// A failed or empty reply on the first page means Empty; on a later page it
					// ends paging and passes on the server's code and message.
					if (pagination.isFirst()) PagingState.Empty() else PagingState.End(code = entity.code, msg = entity.msg)
				}
			}
		} catch (e: Exception) {
			Log.d("fetch", e.message ?: "")
			// auto() is not reached on an exception, so the counter stays where it was and the
			// same page is asked for on the next call.
			PagingState.Error(500, e.message ?: "")
		}
	}

	suspend fun setting(params: ArrayMap<String, String>): Boolean {
		val result: ApiResult<Any> = try {
			withContext(Dispatchers.IO) {
				Log.d("fetch", "--------fetch---------->")
				apiAppSettingService.updateSettings(params).toResource()
			}
		} catch (e: Exception) {
			Log.d("fetch", e.localizedMessage ?: "")
			ApiResult.Failure(500, "Network Error,Please try again")
		}
		// Success is true, End is true only with code 200, and Failure (including the 500 made
		// from an exception) or any other result is false.
		return when (result) {
			is ApiResult.Success -> true
			is ApiResult.End -> result.code == 200
			else -> false
		}
	}

	/**
	 * Maps true to "1" and false to "0" for the string-valued settings map.
	 */
	fun Boolean.toBool() = if (this) "1" else "0"
	/**
	 * The map is sized to the number of pairs; a repeated key keeps its last value because put
	 * overwrites.
	 */
	fun ParamMap(vararg values: Pair<String, String>) = ArrayMap<String, String>(values.size).apply {
		values.forEach { (key, value) -> put(key, value) }
	}
}
