/*
 * Gson-mapped check result; the JSON key is_correct fills isCorrect.
 */
package com.dorvolor.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VerifyResultEntity(
    /**
     * 验证码或密码是否正确
     */
    @SerializedName("is_correct")
    val isCorrect: Boolean
)
