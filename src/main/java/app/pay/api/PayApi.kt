/*
 * Declares Retrofit suspend calls for payment. pay/order.json is read with a GET taking biz and
 * pay_info as query parameters, and posted as a form that adds pay_idt. verifyPwd.json takes
 * pay_pwd as a form field.
 */
package app.pay.api

import com.dorvolor.api.service.response.BaseResponseEntity
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PayApi {

    @FormUrlEncoded
    @POST("pay/order.json")
    suspend fun submitPayment(@Field("pay_idt") idt: String, @Field("biz") biz: String, @Field("pay_info") payInfo: String): BaseResponseEntity<WithdrawInfo>


    @GET("pay/order.json")
    suspend fun createOrder(@Query("biz") biz: String, @Query("pay_info") payInfo: String): BaseResponseEntity<WithdrawInfo>

    @FormUrlEncoded
    @POST("pay/order/verifyPwd.json")
    suspend fun verifyPayPassword(@Field("pay_pwd") pwd: String):BaseResponseEntity<TransactionIdResult>

}
