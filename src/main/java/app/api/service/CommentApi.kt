package app.api.service

import com.dorvolor.api.entity.CommentEntity
import com.dorvolor.api.entity.discover.NearbyCommentEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Nearby comments are keyed by bid, and moment comments by moments_id. comment_id identifies a
 * single comment, and in postMomentComment it names the parent of a reply. logMomentAction posts
 * to the same path as MomentsApi.logMomentAction, but its parameters come in the opposite order
 * (id, type against type, id). Positional calls that swap between the two services will not
 * compile, because id and type have different types.
 */
interface CommentApi {

    /**
     * 获取邻趣评论
     *
     * @param id
     * @param page
     * @param row
     * @return BaseResponseEntity<PageResponse<NearbyCommentEntity>>
     */
    @GET("discover/comment/list.json")
    suspend fun getNearbyComments(
        @Query("bid") id: String,
        @Query("page") page: Int,
        @Query("row") row: Int
    ): BaseResponseEntity<PageResponse<NearbyCommentEntity>>

    /**
     * 获取评论内容
     *
     * @param id
     * @return BaseResponseEntity<CommentEntity>
     */
    @GET("moments/comment/getinfo.json")
    suspend fun getComment(@Query("comment_id") id: String): BaseResponseEntity<CommentEntity>

    /**
     * 获取回复评论列
     *
     * @param id 评论id
     * @return BaseResponseEntity<PageResponse<CommentEntity>>
     */
    @GET("moments/comment/reply.json")
    suspend fun getCommentReplies(
        @Query("comment_id") id: String,
        @Query("page") page: Int,
        @Query("row") row: Int
    ): BaseResponseEntity<PageResponse<CommentEntity>>

    /**
     * 发表邻趣评论
     *
     * @param momentsId 邻趣id
     * @param content   评论内容
     * @param resource  图片资源
     * @return BaseResponseEntity<NearbyCommentEntity>
     */
    @FormUrlEncoded
    @POST("discover/comment.json")
    suspend fun postNearbyComment(
        @Field("bid") momentsId: String,
        @Field("content") content: String,
        @Field("img") resource: String
    ): BaseResponseEntity<NearbyCommentEntity>

    /**
     * 发布动态评论
     *
     * @param momentsId   动态 ID
     * @param body        消息内容
     * @param parentId    二级评论ID
     * @param mentionList @ 提醒朋友
     * @param resource    资源数据
     * @return BaseResponseEntity<CommentEntity>
     */
    @FormUrlEncoded
    @POST("moments/comment/post.json")
    suspend fun postMomentComment(
        @Field("moments_id") momentsId: String,
        @Field("body") body: String,
        @Field("comment_id") parentId: String,
        @Field("remind_friends") mentionList: String,
        @Field("resource") resource: String
    ): BaseResponseEntity<CommentEntity>

    /**
     * 日志收集
     * @param id 动态id
     * @param type 日志类型
     * @return BaseResponseEntity<Any>
     */
    @FormUrlEncoded
    @POST("moments/log/post.json")
    suspend fun logMomentAction(
        @Field("id") id: String,
        @Field("type") type: Int
    ): BaseResponseEntity<Any>

    /**
     * 获取朋友圈评论
     * @param id 动态id
     * @param page 页码
     * @return BaseResponseEntity<PageResponse<CommentEntity>>
     */
    @GET("moments/comment/get.json")
    suspend fun getMomentComments(
        @Query("moments_id") id: String,
        @Query("page") page: Int,
        @Query("row") row: Int
    ): BaseResponseEntity<PageResponse<CommentEntity>>
}
