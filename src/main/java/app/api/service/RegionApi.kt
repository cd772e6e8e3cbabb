/*
 * Loads region data: either the full list of areas, or the subregions of one country picked by its
 * id.
 */
package app.api.service

import com.dorvolor.api.entity.area.AreaEntity
import com.dorvolor.api.entity.area.AreaProvinceEntity
import com.dorvolor.api.service.response.BaseResponseEntity
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Both calls are GET requests, and only getCountrySubRegions sends a parameter: the country id as
 * the query value id.
 */
interface RegionApi {
    /**
     * 获取全世界所有地区信息
     * @return BaseResponseEntity<List<AreaEntity>>
     */
    @GET("region.json")
    suspend fun getRegions(): BaseResponseEntity<List<AreaEntity>>

    /**
     * 获取国家下级地区
     * @return BaseResponseEntity<List<AreaProvinceEntity>>
     */
    @GET("region/countrySubList.json")
    suspend fun getCountrySubRegions(@Query("id") id: String): BaseResponseEntity<List<AreaProvinceEntity>>
}
