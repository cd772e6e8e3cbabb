package app.api.service

import com.dorvolor.api.entity.TagEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 通讯录标签相关接口
 */
interface ContactTagApi {

    /**
     * 获取用户标签
     */
    @GET("contacts/user/getTag.json")
    suspend fun getTags(): BaseResponseEntity<List<TagEntity>>

    /**
     * @param tagName 标签名
     * 添加好友标签
     */
    @FormUrlEncoded
    @POST("contacts/user/addTag.json")
    suspend fun addTag(@Field("tag_name") tagName: String): BaseResponseEntity<TagEntity>
}
