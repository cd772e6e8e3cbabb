/*
 * Holds one page of list results from a JSON reply: total count, page number, the items under
 * "data" and an optional "moments_topics" topic.
 */
package com.dorvolor.api.service.response

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.dorvolor.api.entity.moments.TopicEntity

import java.util.ArrayList

@Keep
data class PageResponse<T>(
    val count: Int = 0,
    val page: Int = 0,
    @SerializedName("data")
    val pageData: List<T> = ArrayList(),
    @SerializedName("moments_topics")
    val momentTopic: TopicEntity? = null
)
