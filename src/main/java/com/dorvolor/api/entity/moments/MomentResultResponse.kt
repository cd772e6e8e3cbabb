/*
 * Gson response holding a nullable moment list and the topic from "moments_topics".
 */
package com.dorvolor.api.entity.moments

import com.google.gson.annotations.SerializedName

class MomentResultResponse(
    val list: List<MomentEntity>?,
    @SerializedName("moments_topics") val momentTopic: TopicEntity?,
)
