package app.api.service

import android.util.ArrayMap
import com.dorvolor.api.entity.BankResultEntity
import com.dorvolor.api.entity.PaymentReceivedEntity
import com.dorvolor.api.entity.TopUpAndWithdrawResultEntity
import com.dorvolor.api.entity.TransferResultEntity
import com.dorvolor.api.entity.UnReadEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 转账接口，转账至钱包/银行卡
 */
interface TransferApi {

    /**
     * @param money    金额
     * @param toId     对方的ID
     * @param remark   备注
     * @param password 支付密码
     * @param payWay   支付方式
     * @param type     类型
     * @param params   可选参数
     * 支付转账--　转账至好友钱包
     */
    @FormUrlEncoded
    @POST("transfer.json")
    suspend fun transferMoney(
            @Field("money") money: String,
            @Field("obj_uid") toId: String,
            @Field("remark") remark: String,
            @Field("pay_pwd") password: String,
            @Field("pay_way") payWay: String,
            @Field("type") type: String,
            @FieldMap params: ArrayMap<String, String>): BaseResponseEntity<TransferResultEntity>

    /**
     * @param cardName   开户名
     * @param cardNumber 卡号
     * @param bankName   银行名称
     * @param money      转账金额
     * @param password   支付密码
     * @param payWay     支付方式
     * 转账至银行卡
     */
    @FormUrlEncoded
    @POST("transtobank.json")
    suspend fun transferToBank(
            @Field("card_name") cardName: String,
            @Field("card_no") cardNumber: String,
            @Field("card_bank") bankName: String?,
            @Field("money") money: String,
            @Field("pay_pwd") password: String,
            @Field("pay_way") payWay: String): BaseResponseEntity<TransferResultEntity>

    /**
     * 查询转账到银行卡的结果
     *
     * @param id 转账ID
     */
    @GET("transtobank.json")
    suspend fun getTransferToBankResult(@Query("id") id: String):
            BaseResponseEntity<TopUpAndWithdrawResultEntity>

    /**
     * @param name       开户名
     * @param cardNumber 卡号
     * @param bankName   银行名称
     * 验证银行卡
     */
    @GET("transtobank/validBank.json")
    suspend fun validateBankCard(
            @Query("card_name") name: String,
            @Query("card_no") cardNumber: String,
            @Query("card_bank") bankName: String?): BaseResponseEntity<BankResultEntity>

    /**
     * @param money    收款金额
     *                 生成用户个人收款二维码
     */
    @GET("recmoney/getRecMoneyQrCode.json")
    suspend fun getReceiveMoneyQrCode(@Query("money") money: String): BaseResponseEntity<PaymentReceivedEntity>

    /**
     * @param money    转账金额
     * @param toId     对方ID
     * @param remark   备注
     *
     *                 输入转账金额，生产转账ID
     */
    @FormUrlEncoded
    @POST("trans.json")
    suspend fun createTransfer(
            @Field("money") money: String,
            @Field("obj_uid") toId: String,
            @Field("remark") remark: String): BaseResponseEntity<TransferResultEntity>

    /**
     * @param id
     * 接收转账
     */
    @FormUrlEncoded
    @POST("transfer/receive.json")
    suspend fun receiveTransfer(@Field("id") id: String): BaseResponseEntity<TransferResultEntity>


    /**
     * @param id
     * 查询聊天中的转账
     */
    @GET("transfer/chat.json")
    suspend fun getTransferChat(@Query("id") id: String): BaseResponseEntity<TransferResultEntity>

    /**
     * @param id       转账ID
     * @param password 支付密码
     * 支付转账
     */
    @FormUrlEncoded
    @POST("trans/pay.json")
    suspend fun payTransfer(
            @Field("id") id: String,
            @Field("pay_password") password: String,
            @Field("pay_way") payWay: String): BaseResponseEntity<TransferResultEntity>

    /**
     * 获取当前用户已收款总金额
     */
    @GET("transfer/unReadAmount.json")
    suspend fun getUnreadTransferAmount(): BaseResponseEntity<UnReadEntity>

}
