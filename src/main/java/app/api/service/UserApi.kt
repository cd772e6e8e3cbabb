/*
 * Covers per-user settings: hidden users by kind, a form-encoded settings update, the user's
 * config, viewable durations, reading and editing the blacklist, and moment view permissions.
 * updateMomentsViewPermission posts to the same path with the same field names as the method of
 * that name in MomentsApi.
 */
package app.api.service

import androidx.collection.ArrayMap
import com.dorvolor.api.entity.AppSettingConfigEntity
import com.dorvolor.api.entity.ViewableDurationEntity
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserApi {

    /**
     * 获取屏蔽、隐藏、屏蔽他看、隐藏他看用户
     * @return BaseResponseEntity<List<UserEntity>>
     */
    @GET("user/getHideComment.json")
    suspend fun getHiddenUsers(@Query("hide_field") hideType: String): BaseResponseEntity<List<UserEntity>>


    /**
     * 用户设置
     * @return BaseResponseEntity<Any>
     */
    @FormUrlEncoded
    @POST("user/setting.json")
    suspend fun updateSettings(@FieldMap params: ArrayMap<String, String>): BaseResponseEntity<Any>

    /**
     * 获取用户配置
     * @return BaseResponseEntity<AppSettingConfigEntity>
     */
    @GET("user/getConf.json")
    suspend fun getUserConfig(): BaseResponseEntity<AppSettingConfigEntity>

    /**
     * Takes no parameters and returns a plain list rather than a page.
     */
    @GET("user/duration.json")
    suspend fun getViewableDurations(): BaseResponseEntity<List<ViewableDurationEntity>>

    /**
     * Returns a PageResponse, yet the request carries no page or row arguments.
     */
    @GET("contacts/user/getBlack.json")
    suspend fun getBlacklist(): BaseResponseEntity<PageResponse<UserEntity>>

    /**
     * Adding and removing use separate endpoints but the same obj_uid form field for the target
     * user.
     */
    @FormUrlEncoded
    @POST("contacts/friend/addBlack.json")
    suspend fun addToBlacklist(@Field("obj_uid") uid: String): BaseResponseEntity<Any>

    /**
     * Mirrors addToBlacklist, and its response payload is left untyped as Any.
     */
    @FormUrlEncoded
    @POST("contacts/friend/deleteBlack.json")
    suspend fun removeFromBlacklist(@Field("obj_uid") uid: String): BaseResponseEntity<Any>

    /**
     * 更新动态查看权限
     *
     * @param type       访问权限类型
     * @param deleteIds  删除的用户ID集合
     * @param addIds     添加的用户ID集合
     * @return BaseResponseEntity<Any>
     */
    @FormUrlEncoded
    @POST("user/multiUpMomentsViewPermission.json")
    suspend fun updateMomentsViewPermission(
        @Field("field") type: String,
        @Field("delete") deleteIds: String,
        @Field("add") addIds: String
    ): BaseResponseEntity<Any>
}
