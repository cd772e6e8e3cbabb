/*
 * Describes one image to upload; it is Serializable so lists of it can pass as bytes through work
 * Data.
 */
package com.dorvolor.im.base.component

import java.io.Serializable

data class UploadImage(
    var path: String?, var url: String? = null,
    val w: Int? = 0,
    val h: Int? = 0,
    val skip: Boolean? = false,
    val index: Int=0
): Serializable
