package app.api.service

import com.dorvolor.api.entity.discover.PeopleEntity
import com.dorvolor.api.entity.discover.PeopleMomentInfoEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 发现页面附近的人相关接口
 */
interface PeopleDiscoverApi {

    /**
     * 获取数据
     */
    @GET("discover/user/list.json")
    suspend fun listNearbyPeople(
            @Query("page") page: Int,
            @Query("row") row: Int,
            @Query("lat") lat: Double,
            @Query("lon") lon: Double,
            @Query("gender") gender: Int,
            @Query("greet") greet: Int): BaseResponseEntity<PageResponse<PeopleEntity>>

    /**
     * 摇一摇
     */
    @GET("discover/shake.json")
    suspend fun shakeForPeople(
            @Query("lat") lat: Double,
            @Query("lon") lon: Double): BaseResponseEntity<PeopleEntity>

    /**
     * 获取分页数据
     */
    @GET("discover/shake/list.json")
    suspend fun listShakePeople(
            @Query("lat") lat: Double,
            @Query("lon") lon: Double,
            @Query("page") page: Int,
            @Query("row") row: Int): BaseResponseEntity<PageResponse<PeopleEntity>>

    /**
     * 清理摇一摇列表
     */
    @GET("discover/shake/clear.json")
    suspend fun clearShakeList(): BaseResponseEntity<Any>

    /**
     * 保存个人资料
     *
     * @param lat       纬度
     * @param lon       经度
     * @param regionId  地区ID
     * @param signature 个性签名
     * @param gender    性别
     */
    @FormUrlEncoded
    @POST("discover/user/save.json")
    suspend fun saveDiscoverProfile(
            @Field("lat") lat: Double,
            @Field("lon") lon: Double,
            @Field("region_id") regionId: String,
            @Field("signature") signature: String,
            @Field("gender") gender: Int): BaseResponseEntity<PeopleEntity>

    /**
     * @param lat 纬度
     * @param lon 经度
     * @param id  用户id
     * 获取用户资料
     */
    @GET("discover/user.json")
    suspend fun getDiscoverUser(
            @Query("lat") lat: Double,
            @Query("lon") lon: Double,
            @Query("id") id: String): BaseResponseEntity<PeopleEntity>

    /**
     * @return 动态列表信息
     * 动态列表查询
     */
    @GET("discover/user/fMList.json")
    suspend fun getFriendMoments(@Query("id") id: String): BaseResponseEntity<PeopleMomentInfoEntity>

    /**
     * 获取用户资料
     */
    @GET("user/info.json")
    suspend fun getUserInfo(
            @Query("id") id: String,
            @Query("from") from: String,
            @Query("lat") lat: Double,
            @Query("lon") lon: Double): BaseResponseEntity<PeopleEntity>

    /**
     * 获取自己的资料
     */
    @GET("discover/user/info.json")
    suspend fun getSelfDiscoverInfo(): BaseResponseEntity<PeopleEntity>

    /**
     * 删除附近的人
     */
    @GET("discover/user/clear.json")
    suspend fun clearDiscoverUsers(): BaseResponseEntity<Any>
}
