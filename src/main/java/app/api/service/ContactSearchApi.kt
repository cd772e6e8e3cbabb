package app.api.service

import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 通讯录搜索相关接口
 */
interface ContactSearchApi {

    /**
     * 根据uid或手机号搜索
     */
    @GET("contacts/user/search.json")
    suspend fun searchUsers(@Query("search") keyWord: String): BaseResponseEntity<UserEntity>

    /**
     * 根据手机号搜索
     */
    @GET("contacts/user/search.json")
    suspend fun searchUsersByPhone(
            @Query("phone_code") phoneCode: String,
            @Query("search") keyWord: String): BaseResponseEntity<UserEntity>
}
