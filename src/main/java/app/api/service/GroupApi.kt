package app.api.service

import androidx.collection.ArrayMap
import com.dorvolor.api.entity.GroupInfoEntity
import com.dorvolor.api.entity.GroupResultEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * saveGroup (POST) and getGroups (GET) share contacts/group.json. Leaving and dissolving a group
 * both go through abortGroup, and only the params map tells them apart. abortGroup and
 * updateGroupSettings send gid as a fixed field, then add every map entry as a further form field.
 * enterGroup passes all member ids in the one obj_uids field.
 */
interface GroupApi {
    /**
     * 保存群
     * @param groupId 群ID
     * @param avatar 群头像
     * @param name 群名称
     * @param uid 群主ID
     * @param groupMemberIds 群成员的uid集合
     * @return BaseResponseEntity<GroupInfoEntity>
     */
    @FormUrlEncoded
    @POST("contacts/group.json")
    suspend fun saveGroup(
        @Field("gid") groupId: String,
        @Field("avatar") avatar: String,
        @Field("name") name: String,
        @Field("uid") uid: String,
        @Field("obj_uids") groupMemberIds: String,
    ): BaseResponseEntity<GroupInfoEntity>

    /**
     * 获取群信息
     * @param gid 群ID
     * @return BaseResponseEntity<GroupInfoEntity>
     */
    @GET("contacts/group/getInfo.json")
    suspend fun getGroupInfo(
        @Query("gid") gid: String
    ): BaseResponseEntity<GroupInfoEntity>

    /**
     * 获取群列表
     * @param params 查询参数
     * @return BaseResponseEntity<PageResponse<GroupInfoEntity>>
     */
    @GET("contacts/group.json")
    suspend fun getGroups(@QueryMap params: ArrayMap<String, String>): BaseResponseEntity<PageResponse<GroupInfoEntity>>

    /**
     * 进入群聊
     * @param groupId 群ID
     * @param memberIds 用户ID
     * @return BaseResponseEntity<GroupResultEntity>
     */
    @FormUrlEncoded
    @POST("contacts/group/enter.json")
    suspend fun enterGroup(
        @Field("gid") groupId: String,
        @Field("obj_uids") memberIds: String
    ): BaseResponseEntity<GroupResultEntity>

    /**
     * 退出/解散群聊
     * @param groupId 群ID
     * @param params 参数
     * @return BaseResponseEntity<GroupResultEntity>
     */
    @FormUrlEncoded
    @POST("contacts/group/abort.json")
    suspend fun abortGroup(
        @Field("gid") groupId: String,
        @FieldMap params: ArrayMap<String, String>
    ): BaseResponseEntity<GroupResultEntity>

    /**
     * 设置群
     * @param groupId 群ID
     * @param params 参数
     * @return BaseResponseEntity<Any>
     */
    @FormUrlEncoded
    @POST("contacts/group/set.json")
    suspend fun updateGroupSettings(
        @Field("gid") groupId: String,
        @FieldMap params: ArrayMap<String, String>
    ): BaseResponseEntity<Any>

}
