package app.api.service

import com.dorvolor.api.entity.ContactsApplyEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 通讯录/朋友申请相关接口
 */
interface ContactsApplyApi {

    /**
     * @param objUid  对方的userid
     * @param source  方式
     *                发起申请
     */
    @FormUrlEncoded
    @POST("contacts/apply.json")
    suspend fun sendContactApply(
            @Field("obj_uid") objUid: String,
            @Field("from_way") source: String): BaseResponseEntity<ContactsApplyEntity>

    /**
     * @param page 页码
     * @param row  行
     * 查询申请
     */
    @GET("contacts/apply.json")
    suspend fun listContactApplies(
            @Query("page") page: Int,
            @Query("row") row: Int): BaseResponseEntity<PageResponse<ContactsApplyEntity>>

    /**
     * 同意好友申请
     */
    @FormUrlEncoded
    @POST("contacts/apply/agree.json")
    suspend fun agreeContactApply(@Field("_id") id: String): BaseResponseEntity<ContactsApplyEntity>
}
