package app.api.service

import com.dorvolor.api.entity.CommandParamEntity
import com.dorvolor.api.entity.VerifyResultEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Validation sends only the code and act, not the phone or prefix used when sending. translateText
 * also lives here and returns the result as a String.
 */
interface CaptchaApi {
    /**
     * All requested keys go out in one query value.
     */
    @GET("upload.json")
    suspend fun getUploadToken(@Query("keys") keys: String): BaseResponseEntity<CommandParamEntity>

    /**
     * 发送验证码
     * @param phone 手机号
     * @param prefix 电话前缀
     * @param act 业务类型
     * @return BaseResponseEntity<Any>
     */
    @FormUrlEncoded
    @POST("captcha.json")
    suspend fun sendCaptcha(
        @Field("phone") phone: String?,
        @Field("prefix") prefix: String?,
        @Field("act") act: String
    ): BaseResponseEntity<Any>

    /**
     * 校验验证码
     * @param code 验证码
     * @param act 业务类型
     * @return BaseResponseEntity<VerifyResultEntity>
     */
    @FormUrlEncoded
    @POST("captcha/valid.json")
    suspend fun validateCaptcha(
        @Field("code") code: String,
        @Field("act") act: String
    ): BaseResponseEntity<VerifyResultEntity>

    /**
     * 翻译
     * @param text 待翻译文本
     * @param target 目标语言
     * @return BaseResponseEntity<String>
     */
    @FormUrlEncoded
    @POST("translate.json")
    suspend fun translateText(
        @Field("text") text: String?,
        @Field("target") target: String
    ):BaseResponseEntity<String>
}
