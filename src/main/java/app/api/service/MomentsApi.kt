package app.api.service

import com.dorvolor.api.entity.moments.MomentEntity
import com.dorvolor.api.entity.moments.MomentsLikeEntity
import com.dorvolor.api.entity.moments.MomentsNotificationEntity
import com.dorvolor.api.entity.moments.NotificationEntity
import com.dorvolor.api.entity.moments.TopicEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * markNotInterested's path starts with "/", so Retrofit resolves it against the host root and
 * drops any path in the base URL. Every other path here is relative to the base URL. listMoments
 * is a form POST even though it only reads, and deleteNotifications is a GET with no parameters.
 * logMomentAction posts to the same path as CommentApi.logMomentAction, with its parameters in the
 * order type, id. updateMomentsViewPermission duplicates UserApi's method of that name, path and
 * fields included. postMoment takes a plain Map, and each entry becomes a form field. reportMoment
 * posts to report.json and sends the moment id as ass_id. Most lists page with page and row.
 */
interface MomentsApi {

    /**
     * 获取动态点赞
     *
     * @param id      动态id
     * @param page    页码
     * @param row     每页大小
     * @return BaseResponseEntity<PageResponse<MomentsLikeEntity>>
     */
    @GET("moments/log/agreelist.json")
    suspend fun getMomentLikes(
        @Query("moments_id") id: String,
        @Query("page") page: Int,
        @Query("row") row: Int
    ): BaseResponseEntity<PageResponse<MomentsLikeEntity>>

    /**
     * 获取动态信息
     * @param id 动态id
     * @return BaseResponseEntity<MomentEntity>
     */
    @GET("moments/body/get.json")
    suspend fun getMoment(@Query("moments_id") id: String): BaseResponseEntity<MomentEntity>

    /**
     * 获取我的动态
     *
     * @param page 当前页页
     * @param row  每页数量
     * @param uid  用户 UID
     * @param type 类型
     * @return BaseResponseEntity<PageResponse<MomentEntity>>
     */
    @GET("moments/body/mylist.json")
    suspend fun getMyMoments(
        @Query("page") page: Int,
        @Query("row") row: Int,
        @Query("uid") uid: String,
        @Query("type") type: Int
    ): BaseResponseEntity<PageResponse<MomentEntity>>

    /**
     * 发布动态
     * @param params 参数
     * @return BaseResponseEntity<MomentEntity>
     */
    @FormUrlEncoded
    @POST("moments/body/post.json")
    suspend fun postMoment(@FieldMap params: Map<String, String>): BaseResponseEntity<MomentEntity>

    /**
     * 删除动态
     * @param id 动态id
     * @return BaseResponseEntity<Boolean>
     */
    @FormUrlEncoded
    @POST("moments/body/delete.json")
    suspend fun deleteMoment(@Field("id") id: String): BaseResponseEntity<Boolean>

    /**
     * 日志收集
     * @param id 动态id
     * @param type 日志类型
     * @return BaseResponseEntity<Any>
     */
    @FormUrlEncoded
    @POST("moments/log/post.json")
    suspend fun logMomentAction(
        @Field("type") type: Int,
        @Field("id") id: String
    ): BaseResponseEntity<Any>

    /**
     * 获取消息通知数
     * @return BaseResponseEntity<MomentsNotificationEntity>
     */
    @GET("moments/notifications/get.json")
    suspend fun getMomentNotifications(): BaseResponseEntity<MomentsNotificationEntity>

    /**
     * 获取消息通知列表
     * @param page 当前页页
     * @param row 每页数量
     * @return BaseResponseEntity<PageResponse<NotificationEntity>>
     */
    @GET("moments/notifications/list.json")
    suspend fun getNotifications(
        @Query("page") page: Int,
        @Query("row") row: Int
    ): BaseResponseEntity<PageResponse<NotificationEntity>>

    /**
     * 清空消息通知
     * @return BaseResponseEntity<Boolean>
     */
    @GET("moments/notifications/delete.json")
    suspend fun deleteNotifications(): BaseResponseEntity<Boolean>

    /**
     * 查询内容列表
     * @param type
     * @param sort
     * @param page
     * @param row
     * @param keyword
     * @return BaseResponseEntity<PageResponse<MomentEntity>>
     */
    @FormUrlEncoded
    @POST("moments/body/list.json")
    suspend fun listMoments(
        @Field("type") type: Int,
        @Field("sort") sort: Int,
        @Field("page") page: Int,
        @Field("row") row: Int,
        @Field("keywords") keyword: String
    ): BaseResponseEntity<PageResponse<MomentEntity>>

    /**
     * 获取话题列表
     * @param page 当前页页
     * @param row 每页数量
     * @return BaseResponseEntity<PageResponse<TopicEntity>>
     */
    @GET("moments/body/topics.json")
    suspend fun getTopics(
        @Query("page") page: Int,
        @Query("row") row: Int
    ): BaseResponseEntity<PageResponse<TopicEntity>>

    /**
     * 获取内容的转发列表
     * @param id 动态id
     * @param page 页码
     * @param row 每页大小
     * @return BaseResponseEntity<PageResponse<MomentEntity>>
     */
    @GET("moments/body/reposts.json")
    suspend fun getMomentReposts(
        @Query("moments_id") id: String,
        @Query("page") page: Int,
        @Query("row") row: Int
    ): BaseResponseEntity<PageResponse<MomentEntity>>

    /**
     * 内容举报
     * @param type 举报类型
     * @param momentId 动态id
     * @return BaseResponseEntity<Any>
     */
    @FormUrlEncoded
    @POST("report.json")
    suspend fun reportMoment(
        @Field("type") type: Int,
        @Field("ass_id") momentId: String,
    ): BaseResponseEntity<Any>

    /**
     * 标记不感兴趣
     * @param momentId 动态id
     * @return BaseResponseEntity<Any>
     */
    @FormUrlEncoded
    @POST("/moments/body/notinterested.json")
    suspend fun markNotInterested(@Field("moments_id") momentId: String): BaseResponseEntity<Any>

    /**
     * 更新动态查看权限
     *
     * @param field      访问权限类型
     * @param delete     删除的用户ID集合
     * @param add        添加的用户ID集合
     * @return BaseResponseEntity<Any>
     */
    @FormUrlEncoded
    @POST("user/multiUpMomentsViewPermission.json")
    suspend fun updateMomentsViewPermission(
        @Field("field") field: String,
        @Field("delete") delete: String,
        @Field("add") add: String
    ): BaseResponseEntity<Any>
}
