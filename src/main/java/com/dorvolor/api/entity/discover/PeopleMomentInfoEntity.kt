/*
 * Says whether moments are viewable, which is true only when moments_view is 1, and holds an
 * optional list of moment strings.
 */
package com.dorvolor.api.entity.discover

import com.google.gson.annotations.SerializedName

class PeopleMomentInfoEntity(
    @SerializedName("moments_view") val allowView: Int,
    @SerializedName("moments") val moments: List<String>?
) {
    fun isAllowView() = allowView == 1
}
