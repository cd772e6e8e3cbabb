package app.api.service

import android.util.ArrayMap
import com.dorvolor.api.entity.me.CoinAddress
import com.dorvolor.api.entity.me.CoinEntity
import com.dorvolor.api.entity.me.CoinServiceFee
import com.dorvolor.api.entity.me.CoinTransactionEntity
import com.dorvolor.api.entity.me.CoinWithdrawEntity
import com.dorvolor.api.entity.me.MyCoinEntity
import com.dorvolor.api.entity.me.OrderEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * getCoinTransactions takes android.util.ArrayMap, not the androidx ArrayMap the other services
 * use. Each entry becomes a query parameter, and the result is a plain list rather than
 * PageResponse. pay/order.json serves both getOrder (GET, no password) and createOrder (POST with
 * pay_pwd). In both, act decides what no and idcr carry: an amount or id, and an address or order
 * number. getCoinAddressList is a form POST, and its path keeps the capitalised "AddressList".
 * verifyCoinAddress sends the address under the field name "string" and returns an Int. Withdraw
 * amounts travel as String, so no floating-point formatting happens on the client.
 */
interface CoinApi {

    /**
     * 获取币种
     * @param coinId 币种ID
     * @return BaseResponseEntity<MyCoinEntity>
     */
    @GET("coin/get.json")
    suspend fun getCoin(@Query("coin_id") coinId: String): BaseResponseEntity<MyCoinEntity>

    /**
     * 获取交易记录
     * @param params ArrayMap<String, String>
     * @return BaseResponseEntity<List<CoinTransactionEntity>>
     */
    @GET("coin/transactions.json")
    suspend fun getCoinTransactions(@QueryMap params: ArrayMap<String, String>): BaseResponseEntity<List<CoinTransactionEntity>>

    /**
     * 获取支持币种
     * @param keywords 关键词
     * @param page 页码
     * @param row 每页条数
     * @return BaseResponseEntity<PageResponse<CoinEntity>>
     */
    @GET("coin/cointype.json")
    suspend fun searchCoinTypes(
        @Query("keywords") keywords: String,
        @Query("page") page: Int,
        @Query("row") row: Int
    ): BaseResponseEntity<PageResponse<CoinEntity>>

    /**
     * 添加虚拟币
     * @param choiceCoin 币种ID
     * @return BaseResponseEntity<Boolean>
     */
    @FormUrlEncoded
    @POST("coin/addcointype.json")
    suspend fun addCoinType(@Field("coin_id") choiceCoin: String): BaseResponseEntity<Boolean>

    /**
     * 获取我的币种
     * @param page 页码
     * @param row 每页条数
     * @return BaseResponseEntity<PageResponse<MyCoinEntity>>
     */
    @GET("coin/mycointype.json")
    suspend fun getMyCoinTypes(
        @Query("page") page: Int,
        @Query("row") row: Int
    ): BaseResponseEntity<PageResponse<MyCoinEntity>>

    /**
     * 获取提币手续费
     * @param coinId
     * @param address 收款地址
     * @param type 提现类型
     * @return BaseResponseEntity<CoinServiceFee>
     */
    @GET("coin/serveramount.json")
    suspend fun getCoinServiceFee(
        @Query("coin_id") coinId: String,
        @Query("address") address: String,
        @Query("type") type: Int
    ): BaseResponseEntity<CoinServiceFee>

    /**
     * 创建订单
     * @param action 类型
     * @param number 金额/ID
     * @param address 收款地址/订单号
     * @param password 交易密码
     * @return BaseResponseEntity<OrderEntity>
     */
    @FormUrlEncoded
    @POST("pay/order.json")
    suspend fun createOrder(
        @Field("act") action: String,
        @Field("no") number: String,
        @Field("idcr") address: String,
        @Field("pay_pwd") password: String
    ): BaseResponseEntity<OrderEntity>

    /**
     * 获取订单
     * @param action 类型
     * @param number 金额/ID
     * @param address 收款地址/订单号
     * @return BaseResponseEntity<OrderEntity>
     */
    @GET("pay/order.json")
    suspend fun getOrder(
        @Query("act") action: String,
        @Query("no") number: String,
        @Query("idcr") address: String
    ): BaseResponseEntity<OrderEntity>

    /**
     * 获取交易记录详情
     * @param txId 交易记录ID
     * @return BaseResponseEntity<CoinTransactionEntity>
     */
    @GET("coin/transactionsinfo.json")
    suspend fun getCoinTransactionInfo(
        @Query("id") txId: String
    ): BaseResponseEntity<CoinTransactionEntity>

    /**
     * 虚拟币钱包列表
     * @param userId 用户ID
     * @param page 页码
     * @param row 每页条数
     * @return BaseResponseEntity<PageResponse<CoinEntity>>
     */
    @GET("coin/list.json")
    suspend fun getCoinList(
        @Query("uid") userId: String,
        @Query("page") page: Int,
        @Query("row") row: Int
    ): BaseResponseEntity<PageResponse<CoinEntity>>

    /**
     * 生成虚拟币地址
     * @param coinId 币种ID
     * @return BaseResponseEntity<CoinAddress>
     */
    @FormUrlEncoded
    @POST("coin/applyaddress.json")
    suspend fun applyCoinAddress(@Field("coin_id") coinId: String): BaseResponseEntity<CoinAddress>

    /**
     * 获取收款地址
     * @param coinId 币种ID
     * @return BaseResponseEntity<List<CoinAddress>>
     */
    @FormUrlEncoded
    @POST("coin/AddressList.json")
    suspend fun getCoinAddressList(@Field("id") coinId: String): BaseResponseEntity<List<CoinAddress>>

    /**
     * 验证虚拟币地址
     * @param address 收款地址
     * @return BaseResponseEntity<Int>
     */
    @FormUrlEncoded
    @POST("coin/verifyaddress.json")
    suspend fun verifyCoinAddress(@Field("string") address: String): BaseResponseEntity<Int>

    /**
     * 提现虚拟币
     * @param coinId 币种ID
     * @param address 收款地址
     * @param toUserId 收款用户ID
     * @param amount 提币数量
     * @param password 交易密码
     * @param chain 公链类型
     * @return BaseResponseEntity<CoinWithdrawEntity>
     */
    @FormUrlEncoded
    @POST("coin/withdraw.json")
    suspend fun withdrawCoin(
        @Field("coin_id") coinId: String,
        @Field("address") address: String,
        @Field("to_uid") toUserId: String,
        @Field("amount") amount: String,
        @Field("pay_pwd") password: String,
        @Field("chain") chain: String
    ): BaseResponseEntity<CoinWithdrawEntity>

}
