/*
 * Holds one nearby place that Gson parses from JSON and turns its counts and distance into display
 * text. Optional fields are nullable.
 */
package com.dorvolor.api.entity.discover

import com.google.gson.annotations.SerializedName

import java.util.Locale

class NearbyEntity(
    @SerializedName("_id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("cate_name") val cateName: String,
    @SerializedName("thumb") val cover: String?,
    @SerializedName("rank") val rank: Int,
    @SerializedName("city") val city: String?,
    @SerializedName("adr") val address: String?,
    @SerializedName("photos") val photos: List<String>?,
    @SerializedName("location") val location: List<Double>?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("intro") val intro: String?,
    @SerializedName("content") val content: String?,
    @SerializedName("pro_name") val proName: String?,
    @SerializedName("comment_num") val commentNum: Int,
    @SerializedName("view_num") val viewNum: Int,
    @SerializedName("distance") val distance: Int,
    @SerializedName("status") val status: Int = 0
) {
    fun getViewNumText() = viewNum.toString()
    fun getCommentNumText() = commentNum.toString()
    /**
     * Checks run in order on a metre value: 600000 gives >500km, 30 gives <50m, 1500 gives "1.50
     * km" and 200 gives "200 m".
     */
    fun getDistanceText(): String {
        return if (distance >= 500000) {
            ">500km"
        } else if (distance < 50) {
            "<50m"
        } else if (distance >= 1000) {
            // The decimal separator follows the device locale, so 1500 may show as "1,50 km".
            String.format(Locale.getDefault(), "%.2f km", distance.toFloat() / 1000)
        } else {
            "$distance m"
        }
    }
}
