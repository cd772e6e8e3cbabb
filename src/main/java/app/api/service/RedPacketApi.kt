package app.api.service

import android.util.ArrayMap
import com.dorvolor.api.entity.CommandParamEntity
import com.dorvolor.api.entity.RedPacketEntity
import com.dorvolor.api.entity.RedPacketHistoryEntity
import com.dorvolor.api.entity.RedPacketStatInfoEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 红包接口
 */
interface RedPacketApi {

    /* ================================ envelope ================================ */

    /**
     * @param id 红包ID
     * @return 红包记录
     * 查看红包
     */
    @GET("envelope.json")
    suspend fun getEnvelope(@Query("id") id: String): BaseResponseEntity<RedPacketEntity>

    /**
     * @param id 红包ID
     * @return 红包记录
     * 领取红包
     */
    @FormUrlEncoded
    @POST("envelope/open.json")
    suspend fun openEnvelope(@Field("id") id: String): BaseResponseEntity<RedPacketEntity>

    /**
     * @param id 红包ID
     * @return 分页抢红包记录
     * 查询抢红包记录列表
     */
    @GET("envelope/list.json")
    suspend fun listEnvelopeRecords(
            @Query("rid") id: String,
            @Query("page") page: Int,
            @Query("row") row: Int): BaseResponseEntity<PageResponse<RedPacketEntity>>

    /**
     * @param year 年份
     * @param page 页码
     * @param row  每页数量
     * @return 分页收到的红包列表
     * 查询收到的红包列表
     */
    @GET("envelope/inList.json")
    suspend fun listReceivedEnvelopes(
            @Query("year") year: Int,
            @Query("page") page: Int,
            @Query("row") row: Int): BaseResponseEntity<PageResponse<RedPacketHistoryEntity>>

    /**
     * @param year 年份
     * @param page 页码
     * @param row  每页数量
     * @return 分页发出的红包列表
     * 查询发出红包列表
     */
    @GET("envelope/outList.json")
    suspend fun listSentEnvelopes(
            @Query("year") year: Int,
            @Query("page") page: Int,
            @Query("row") row: Int): BaseResponseEntity<PageResponse<RedPacketHistoryEntity>>

    /**
     * @param year 年份
     * @return 红包统计记录
     * 查询红包统计
     */
    @GET("envelope/statInfo.json")
    suspend fun getEnvelopeStatInfo(@Query("year") year: Int): BaseResponseEntity<RedPacketStatInfoEntity>

    /**
     * 群红包
     *
     * @param money    金额
     * @param amount   个数
     * @param toId     群ID
     * @param remark   备注
     * @param password 支付密码
     * @param payWay   支付方式
     * @param params   可选参数
     * @return 红包实体
     */
    @FormUrlEncoded
    @POST("envelope/sendGroup.json")
    suspend fun sendGroupEnvelope(
            @Field("money") money: String,
            @Field("amount") amount: Int,
            @Field("obj_id") toId: String,
            @Field("remark") remark: String,
            @Field("pay_pwd") password: String,
            @Field("pay_way") payWay: String,
            @FieldMap params: ArrayMap<String, String>): BaseResponseEntity<RedPacketEntity>

    /**
     * 单聊红包
     */
    @FormUrlEncoded
    @POST("envelope/sendOneToOne.json")
    suspend fun sendOneToOneEnvelope(
            @Field("money") money: String,
            @Field("obj_id") toId: String,
            @Field("remark") remark: String,
            @Field("pay_pwd") password: String,
            @Field("pay_way") payWay: String,
            @FieldMap params: ArrayMap<String, String>): BaseResponseEntity<RedPacketEntity>

    /* ================================ coin/envelope ================================ */

    /**
     * 领取红包
     */
    @FormUrlEncoded
    @POST("coin/envelope/open.json")
    suspend fun openCoinEnvelope(@Field("id") id: String): BaseResponseEntity<RedPacketEntity>

    /**
     *
     * @param id  红包
     * @param page 页面
     * @param row 行
     * 查询抢红包格式列表
     */
    @GET("coin/envelope/list.json")
    suspend fun listCoinEnvelopeRecords(
            @Query("rid") id: String,
            @Query("page") page: Int,
            @Query("row") row: Int): BaseResponseEntity<PageResponse<RedPacketEntity>>

    /**
     * @param id 红包id
     * @return 红包记录
     * 查看红包
     */
    @GET("coin/envelope.json")
    suspend fun getCoinEnvelope(@Query("id") id: String): BaseResponseEntity<RedPacketEntity>

    /**
     * 群红包
     *
     * @param coinId   币种id
     * @param money    金额
     * @param amount   个数
     * @param toId     群ID
     * @param remark   备注
     * @param password 支付密码
     * @return 红包实体
     */
    @FormUrlEncoded
    @POST("coin/envelope/sendGroup.json")
    suspend fun sendCoinGroupEnvelope(
            @Field("coin_id") coinId: String,
            @Field("money") money: String,
            @Field("amount") amount: Int,
            @Field("obj_id") toId: String,
            @Field("remark") remark: String,
            @Field("pay_pwd") password: String): BaseResponseEntity<RedPacketEntity>

    /**
     * 单聊红包
     *
     * @param coinId   币种id
     * @param money    金额
     * @param toId     对方ID
     * @param remark   备注
     * @param password 支付密码
     * @return 红包实体
     */
    @FormUrlEncoded
    @POST("coin/envelope/sendOneToOne.json")
    suspend fun sendCoinOneToOneEnvelope(
            @Field("coin_id") coinId: String,
            @Field("money") money: String,
            @Field("obj_id") toId: String,
            @Field("remark") remark: String,
            @Field("pay_pwd") password: String): BaseResponseEntity<RedPacketEntity>

    /**
     *
     * @param year 年份
     * 查询发出红包列表
     */
    @GET("coin/envelope/outList.json")
    suspend fun listCoinSentEnvelopes(
            @Query("year") year: Int,
            @Query("page") page: Int,
            @Query("row") row: Int): BaseResponseEntity<PageResponse<RedPacketHistoryEntity>>

    /**
     *
     * @param year 年
     * 查询收到的红包列表
     */
    @GET("coin/envelope/inList.json")
    suspend fun listCoinReceivedEnvelopes(
            @Query("year") year: Int,
            @Query("page") page: Int,
            @Query("row") row: Int): BaseResponseEntity<PageResponse<RedPacketHistoryEntity>>

    /**
     *
     * @param year 年
     * 查询红包统计
     */
    @GET("coin/envelope/statInfo.json")
    suspend fun getCoinEnvelopeStatInfo(@Query("year") year: Int):
            BaseResponseEntity<RedPacketStatInfoEntity>

    /**
     * Fetches the shared copy text. It is a plain GET with no parameters, so every caller gets the
     * same request and the server alone decides the content. Its path sits at the root, not under
     * envelope or coin/envelope, even though it follows the coin section. The wrapper is non-null
     * but its data is nullable, so callers must handle a missing body. It parses into
     * CommandParamEntity, the same model WalletApi.getUserConfig uses, so a change to that entity
     * affects both calls.
     */
    @GET("copywriting.json")
    suspend fun getCommandParams(): BaseResponseEntity<CommandParamEntity>
}
