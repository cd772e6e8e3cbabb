/*
 * A province with an optional city list, where null and empty both mean no children.
 */
package com.dorvolor.api.entity.area

import com.google.gson.annotations.SerializedName

class AreaProvinceEntity(@SerializedName("_id") val id: String, val name: String,val children: ArrayList<AreaCityEntity>?) {
    fun hasChildren() = children?.isNotEmpty()?:false
}
