package app.api.service

import com.dorvolor.api.entity.VerifyResultEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 支付密码相关接口
 */
interface PayPasswordApi {

    /**
     * 验证支付密码
     */
    @FormUrlEncoded
    @POST("user/validPayPwd.json")
    suspend fun validatePayPassword(@Field("pwd") pwd: String): BaseResponseEntity<VerifyResultEntity>

    /**
     * @param oldPwd 原支付密码
     * @param pwd 新支付密码
     * @param againPwd 重复支付密码
     * 修改支付密码
     */
    @FormUrlEncoded
    @POST("user/changePayPwd.json")
    suspend fun changePayPassword(
            @Field("old_pwd") oldPwd: String,
            @Field("pwd") pwd: String,
            @Field("re_pwd") againPwd: String): BaseResponseEntity<Any>

    /**
     * @param pwd 支付密码
     * @param againPwd 重复支付密码
     * 设置支付密码
     */
    @FormUrlEncoded
    @POST("user/setPayPwd.json")
    suspend fun setPayPassword(
            @Field("pwd") pwd: String,
            @Field("re_pwd") againPwd: String): BaseResponseEntity<Any>

    /**
     * @param captcha 验证码
     * @param pwd 支付密码
     * @param againPwd 重复支付密码
     * 重置支付密码
     */
    @FormUrlEncoded
    @POST("user/resetPayPwd.json")
    suspend fun resetPayPassword(
            @Field("captcha") captcha: String,
            @Field("pwd") pwd: String,
            @Field("re_pwd") againPwd: String): BaseResponseEntity<Any>
}
