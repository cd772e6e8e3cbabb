package app.api.service

import com.dorvolor.api.entity.BlockInfoEntity
import com.dorvolor.api.entity.ContactsInfoEntity
import com.dorvolor.api.entity.discover.PeopleMomentInfoEntity
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * getContacts and searchContacts share contacts/user.json; only the keyword query parameter sets
 * them apart. The from source is a String in getUserInfo but an Int in getFriendInfo. getUserInfo
 * always sends lat and lon, because Double here cannot be null. updateFriendSettings takes a plain
 * Map, and every entry becomes a form field. inviteContacts sends all phones in one query value.
 */
interface ContactsApi {

    /**
     * 获取用户信息
     * @param id 查询的目标用户的UID
     * @param from 来源
     * @return BaseResponseEntity<ContactsInfoEntity>
     */
    @GET("user/info.json")
    suspend fun getUserInfo(
        @Query("id") id: String,
        @Query("from") from: String,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double
    ): BaseResponseEntity<ContactsInfoEntity>

    /**
     * 获取好友动态信息
     * @param id 好友的UID
     * @return BaseResponseEntity<PeopleMomentInfoEntity>
     */
    @GET("discover/user/fMList.json")
    suspend fun getPeopleMoments(@Query("id") id: String): BaseResponseEntity<PeopleMomentInfoEntity>

    /**
     * 获取好友信息
     * @param uid 好友的UID
     * @param from 来源
     * @return BaseResponseEntity<ContactsInfoEntity>
     */
    @GET("contacts/friend/getInfo.json")
    suspend fun getFriendInfo(
        @Query("obj_uid") uid: String,
        @Query("from") from: Int
    ): BaseResponseEntity<ContactsInfoEntity>

    /**
     * 删除好友
     * @param uid 好友的UID
     * @return BaseResponseEntity<Any>
     */
    @FormUrlEncoded
    @POST("contacts/friend/delete.json")
    suspend fun deleteFriend(@Field("obj_uid") uid: String): BaseResponseEntity<Any>

    /**
     * 更新好友设置
     * @param params 参数
     * @return BaseResponseEntity<Any>
     */
    @FormUrlEncoded
    @POST("contacts/friend/set.json")
    suspend fun updateFriendSettings(@FieldMap params: Map<String, String>): BaseResponseEntity<Any>

    /**
     * 检测被屏蔽
     * @param uid 好友的UID
     * @return BaseResponseEntity<BlockInfoEntity>
     */
    @GET("contacts/friend/isBeBlock.json")
    suspend fun checkBeBlocked(
        @Query("obj_uid") uid: String,
    ): BaseResponseEntity<BlockInfoEntity>

    /**
     * 获取联系人列表
     *
     * @return BaseResponseEntity<List<UserEntity>>
     */
    @GET("contacts/user.json")
    suspend fun getContacts(): BaseResponseEntity<List<UserEntity>>

    /**
     * 检索联系人列表
     *
     * @param keyword 关键词
     * @return BaseResponseEntity<List<UserEntity>>
     */
    @GET("contacts/user.json")
    suspend fun searchContacts(@Query("keyword") keyword: String): BaseResponseEntity<List<UserEntity>>

    /**
     * 邀请联系人
     * @param phones 手机号
     * @return BaseResponseEntity<List<UserEntity>>
     */
    @GET("contacts/invite.json")
    suspend fun inviteContacts(@Query("phones") phones: String): BaseResponseEntity<List<UserEntity>>
}
