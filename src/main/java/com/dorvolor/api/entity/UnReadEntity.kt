/*
 * Gson-mapped count kept under @Keep; amount is null when the field is missing.
 */
package com.dorvolor.api.entity

import androidx.annotation.Keep

@Keep
data class UnReadEntity(
    /**
     * 未读的收款数
     */
    val amount: Int?
)
