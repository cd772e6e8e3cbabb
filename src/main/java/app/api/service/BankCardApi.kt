/*
 * Declares Retrofit calls for the user's bank cards: listing all cards, fetching one by id, adding
 * one and deleting one. Each is a suspend function whose payload arrives wrapped in
 * BaseResponseEntity.
 */
package app.api.service

import androidx.collection.ArrayMap
import com.dorvolor.api.entity.BankCardEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BankCardApi {
    @GET("bank/list.json")
    suspend fun getBankCards(): BaseResponseEntity<List<BankCardEntity>>

    @GET("bank.json")
    suspend fun getBankCard(@Query("id") id: String): BaseResponseEntity<BankCardEntity>

    /**
     * Shares the bank.json path with getBankCard, and the POST verb tells them apart. Each
     * optionalMap entry becomes an extra form field next to the four fixed ones.
     */
    @FormUrlEncoded
    @POST("bank.json")
    suspend fun addBankCard(
        @Field("type") type: Int,
        @Field("name") name: String,
        @Field("number") number: String,
        @Field("pay_pwd") payPwd: String,
        @FieldMap optionalMap: ArrayMap<String, String>
    ): BaseResponseEntity<BankCardEntity>

    /**
     * Deletion needs the payment password as well as the card id.
     */
    @FormUrlEncoded
    @POST("bank/delete.json")
    suspend fun deleteBankCard(
        @Field("id") id: String,
        @Field("pay_pwd") payPwd: String
    ): BaseResponseEntity<Any>
}
