/*
 * Fetches app-wide values from the server: the start-up configuration and the fee for a withdrawal
 * amount. Both are GET requests whose answers come in BaseResponseEntity.
 */
package app.api.service

import com.dorvolor.api.entity.BankCommonParamsEntity
import com.dorvolor.api.entity.login.AppConfigEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * getStartConfig sends two integer version numbers as query parameters, while getWithdrawFee
 * passes the amount as a string.
 */
interface ConfigApi {
    /**
     * 启动项检测
     * @return BaseResponseEntity<AppConfigEntity>
     */
    @GET("start.json")
    suspend fun getStartConfig(
        @Query("phone_prefix_ver") phonePrefixVersion: Int,
        @Query("general_ver") generalVersion: Int
    ): BaseResponseEntity<AppConfigEntity>

    /**
     * 取款费用
     *
     * @param money money
     * @return BaseResponseEntity<BankCommonParamsEntity>
     */
    @GET("withdraw/fee.json")
    suspend fun getWithdrawFee(@Query("money") money: String): BaseResponseEntity<BankCommonParamsEntity>
}
