package app.api.service

import com.dorvolor.api.entity.applets.AppletsEntity
import com.dorvolor.api.entity.applets.AuthorizationCodeEntity
import com.dorvolor.api.entity.applets.AuthorizationInfoEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Collect and cancel post only the applet id as a form field. Both list calls page with page and
 * row; search also sends the keyword as kw. An authorization code is requested by id alone, while
 * authorization info also needs the scope.
 */
interface AppletApi {

    /**
     * 添加小程序
     * @param id 小程序id
     * @return BaseResponseEntity<Any>
     */
    @FormUrlEncoded
    @POST("applet/collection.json")
    suspend fun collectApplet(@Field("id") id: String): BaseResponseEntity<Any>

    /**
     * 取消小程序
     * @param id 小程序id
     * @return BaseResponseEntity<Any>
     */
    @FormUrlEncoded
    @POST("applet/cancel.json")
    suspend fun cancelApplet(@Field("id") id: String): BaseResponseEntity<Any>

    /**
     * 获取我的小程序
     * @param page
     * @param row
     * @return BaseResponseEntity<PageResponse<AppletsEntity>>
     */
    @GET("applet/mine.json")
    suspend fun getMyApplets(
        @Query("page") page: Int,
        @Query("row") row: Int
    ): BaseResponseEntity<PageResponse<AppletsEntity>>

    /**
     * 搜索小程序
     * @param page 页数
     * @param row 每页条数
     * @param keyword 搜索关键字
     * @return BaseResponseEntity<PageResponse<AppletsEntity>>
     */
    @GET("applet.json")
    suspend fun searchApplets(
        @Query("page") page: Int,
        @Query("row") row: Int,
        @Query("kw") keyword: String
    ): BaseResponseEntity<PageResponse<AppletsEntity>>

    /**
     * 获取授权信息
     * @param id 小程序id
     * @param scope 小程序scope
     * @return BaseResponseEntity<AuthorizationInfoEntity>
     */
    @GET("oauth/authorize.json")
    suspend fun getAuthorizationInfo(
        @Query("id") id: String,
        @Query("scope") scope: String
    ): BaseResponseEntity<AuthorizationInfoEntity>

    /**
     * 通过小程序id获取授权码
     * @param id 小程序id
     * @return BaseResponseEntity<AuthorizationCodeEntity>
     */
    @GET("oauth/authorize/code.json")
    suspend fun getAuthorizationCode(@Query("id") id: String): BaseResponseEntity<AuthorizationCodeEntity>

}
