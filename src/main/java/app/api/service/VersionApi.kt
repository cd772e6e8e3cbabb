/*
 * Asks the server for app version details and sends the platform type as an integer query
 * parameter.
 */
package app.api.service

import com.dorvolor.api.entity.login.AppUpdateEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import retrofit2.http.GET
import retrofit2.http.Query

interface VersionApi {

    /**
     * 获取app版本信息
     *
     * @param type 平台类型
     * @return BaseResponseEntity<AppUpdateEntity>
     */
    @GET("version.json")
    suspend fun getAppVersion(@Query("type") type: Int): BaseResponseEntity<AppUpdateEntity>

}
