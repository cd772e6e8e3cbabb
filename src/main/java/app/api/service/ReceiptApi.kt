package app.api.service

import androidx.collection.ArrayMap
import com.dorvolor.api.entity.PayResultEntity
import com.dorvolor.api.entity.ReceiptDetailsEntity
import com.dorvolor.api.entity.ReceiptEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 收款接口
 */
interface ReceiptApi {

    /**
     * @param money         收款金额
     * @param uids          群ID
     * @param optionParams  可选参数
     * 群收款
     */
    @FormUrlEncoded
    @POST("recmoney.json")
    suspend fun requestMoney(
            @Field("money") money: String,
            @Field("obj_uid") uids: String,
            @FieldMap optionParams: Map<String, String>): BaseResponseEntity<ReceiptEntity>

    /**
     * @param reqId 收款id
     * 停止收钱
     */
    @FormUrlEncoded
    @POST("recmoney/stop.json")
    suspend fun stopRequestMoney(@Field("id") reqId: String): BaseResponseEntity<Any>

    /**
     * @param id 收钱ID
     * @return 收钱详情
     * 查询单条收钱记录
     */
    @GET("recmoney/info.json")
    suspend fun getReceipt(@Query("id") id: String): BaseResponseEntity<ReceiptEntity>

    /**
     * 查询已发放的收钱列表
     */
    @GET("recmoney/list.json")
    suspend fun listReceipts(@Query("page") page: Int, @Query("row") row: Int): BaseResponseEntity<PageResponse<ReceiptEntity>>

    /**
     * 查询所有收钱与支付记录列表
     */
    @GET("recmoney/payList.json")
    suspend fun listPaidReceipts(@Query("page") page: Int, @Query("row") row: Int): BaseResponseEntity<PageResponse<ReceiptEntity>>

    /**
     * @param reqId       收钱ID
     * @param payPassword 支付密码
     * @param payWay      支付方式
     * 支付收钱
     */
    @FormUrlEncoded
    @POST("recmoney/pay.json")
    suspend fun payReceipt(
            @Field("req_id") reqId: String,
            @Field("pay_password") payPassword: String,
            @Field("pay_way") payWay: String,
            @FieldMap params: Map<String, String>): BaseResponseEntity<PayResultEntity>

    /**
     * @param id 收钱ID
     * @return 收钱记录
     * 查看收款详情
     */
    @GET("recmoney.json")
    suspend fun getReceiptDetails(@Query("id") id: String): BaseResponseEntity<ReceiptDetailsEntity>
}
