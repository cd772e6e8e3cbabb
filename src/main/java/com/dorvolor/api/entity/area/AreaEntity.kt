/*
 * Describes one area whose children count also serves as a kind marker.
 */
package com.dorvolor.api.entity.area

import com.google.gson.annotations.SerializedName

class AreaEntity(@SerializedName("_id") val id: String, val name: String, val children: Int) {
    fun hasChildren() = children > 0
    /**
     * Any negative count, including the -100 location marker, is not normal.
     */
    fun isNormalArea()= children >= 0
    // -100 marks the current-location entry
    fun isLocationArea()= children == -100
}
