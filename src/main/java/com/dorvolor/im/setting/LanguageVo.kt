/*
 * Holds a selectable language entry as a Serializable value with a fixed serialVersionUID.
 */
package com.dorvolor.im.setting

import java.io.Serializable

class LanguageVo(
        val id: String,
        val name: String,
        val country: String,
        var isSelected: Boolean = false) : Serializable {

    companion object {
        private const val serialVersionUID = -1L
    }

}
