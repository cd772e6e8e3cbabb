package app.api.service

import com.dorvolor.api.entity.AccountInfoEntity
import com.dorvolor.api.entity.BillingDetailsEntity
import com.dorvolor.api.entity.CommandParamEntity
import com.dorvolor.api.entity.PaymentReceivedEntity
import com.dorvolor.api.entity.ReceiveMoneyHistoryEntity
import com.dorvolor.api.entity.TopUpAndWithdrawResultEntity
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 零钱相关接口
 */
interface WalletApi {


    /**
     * 查询钱包账单
     */
    @GET("bill/walletList.json")
    suspend fun listWalletBills(
            @Query("month") id: String,
            @Query("row") row: Int,
            @Query("page") page: Int): BaseResponseEntity<PageResponse<BillingDetailsEntity>>

    /**
     * 查询钱包账单统计记录
     */
    @GET("bill/walletStat.json")
    suspend fun getWalletStat(@Query("month") month: String): BaseResponseEntity<BillingDetailsEntity>

    /**
     * 账户统计
     */
    @GET("user/account.json")
    suspend fun getAccountInfo(): BaseResponseEntity<AccountInfoEntity>

    /**
     * @param id
     * 账单详情
     */
    @GET("bill.json")
    suspend fun getBillDetails(@Query("id") id: String): BaseResponseEntity<BillingDetailsEntity>

    /**
     * 查询余额账单
     */
    @GET("bill/balanceList.json")
    suspend fun listBalanceBills(
            @Query("row") row: Int,
            @Query("page") page: Int): BaseResponseEntity<PageResponse<BillingDetailsEntity>>

    /**
     * 用户资料,用户登录获取用户信息
     */
    @GET("user.json")
    suspend fun getCurrentUser(): BaseResponseEntity<UserEntity>

    /**
     * @param firstName   名
     * @param lastName    姓
     * 更新用户姓名
     */
    @FormUrlEncoded
    @POST("user.json")
    suspend fun updateUserProfile(@Field("f_name") firstName: String, @Field("l_name") lastName: String): BaseResponseEntity<UserEntity>

    /**
     * 我的钱包
     */
    @GET("user/moneyInfo.json")
    suspend fun getMoneyInfo(): BaseResponseEntity<PaymentReceivedEntity>

    /**
     * @param phone    手机号
     * @param prefix   号码前缀，例：中国(+86)
     * @param code     验证码
     * @param clientId 手机设备唯一ID
     * 登录（注册）
     */
    @FormUrlEncoded
    @POST("login.json")
    suspend fun loginByPhone(
            @Field("phone") phone: String,
            @Field("prefix") prefix: String,
            @Field("code") code: String,
            @Field("cid") clientId: String): BaseResponseEntity<UserEntity>

    /**
     * @param code 验证码类型
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("user/updatecode.json")
    suspend fun updateVerifyCode(@Field("status") status: Int, @Field("code") code: String): BaseResponseEntity<Any>

    /**
     * @param refreshToken 更新Token
     * @param clientId     手机设备唯一ID
     * 更新登录Token
     */
    @FormUrlEncoded
    @POST("login/token.json")
    fun loginWithToken(@Field("refresh_token") refreshToken: String, @Field("cid") clientId: String):
            Call<BaseResponseEntity<UserEntity>>

    /**
     * @return 用户设置参数
     * 查询用户设置参数
     */
    @GET("user/userconfig.json")
    suspend fun getUserConfig(@Query("uid") uid: String): BaseResponseEntity<CommandParamEntity>


    /**
     * @param params 更新的内容
     * 更新用户资料
     */
    @FormUrlEncoded
    @POST("user/update.json")
    suspend fun updateUser(@FieldMap params: Map<String, String>): BaseResponseEntity<UserEntity>

    /**
     * @param page 页码
     * @param row  行数
     * 查询扫码记录
     */
    @GET("transfer/scanList.json")
    suspend fun listScanTransfers(@Query("page") page: Int,
                                  @Query("row") row: Int): BaseResponseEntity<PageResponse<ReceiveMoneyHistoryEntity>>


    /**
     * 零钱转出查询状态
     */
    @GET("withdraw.json")
    suspend fun getWithdrawResult(@Query("id") id: String): BaseResponseEntity<TopUpAndWithdrawResultEntity>

    /**
     * 创建零钱充值订单
     */
    @FormUrlEncoded
    @POST("recharge.json")
    suspend fun recharge(
            @Field("money") money: String,
            @Field("bid") bid: String
    ): BaseResponseEntity<TopUpAndWithdrawResultEntity>

    /**
     * 零钱转出
     */
    @FormUrlEncoded
    @POST("withdraw.json")
    suspend fun withdraw(
            @Field("money") money: String,
            @Field("bid") bid: String
    ): BaseResponseEntity<TopUpAndWithdrawResultEntity>

}
