/*
 * Reads the discover section's nearby data over GET: the partner record, the category and property
 * lists, a paged business search, and one business looked up with the caller's coordinates. No
 * call here posts data.
 */
package app.api.service

import com.dorvolor.api.entity.discover.FilterEntity
import com.dorvolor.api.entity.discover.NearbyEntity
import com.dorvolor.api.entity.discover.NearbyPartner
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface DiscoverApi {

    @GET("discover/partner.json")
    suspend fun getNearbyPartner(): BaseResponseEntity<NearbyPartner>

    @GET("discover/category.json")
    suspend fun getNearbyCategories(): BaseResponseEntity<List<NearbyEntity>>

    @GET("discover/property.json")
    suspend fun getNearbyProperties(): BaseResponseEntity<List<FilterEntity>>


    /**
     * All nine arguments are non-null, so every one is added to the query string. Page and row
     * pick the slice of results that PageResponse wraps.
     */
    @GET("discover/business/list.json")
    suspend fun getNearbyBusinessList(
        @Query("cate_id") id: String,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("page") page: Int,
        @Query("row") row: Int,
        @Query("keyword") keyword: String,
        @Query("rank") rank: String,
        @Query("pro_id") pro_id: String,
        @Query("distance") distance: Int
    ): BaseResponseEntity<PageResponse<NearbyEntity>>

    /**
     * Sends the caller's latitude and longitude along with the business id.
     */
    @GET("discover/business.json")
    suspend fun getNearbyBusiness(
        @Query("id") nearbyId: String,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double
    ): BaseResponseEntity<NearbyEntity>
}
