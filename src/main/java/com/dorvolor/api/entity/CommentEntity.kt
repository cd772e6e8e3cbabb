package com.dorvolor.api.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.dorvolor.api.entity.moments.MediaEntity
import com.dorvolor.api.entity.moments.MomentMentionEntity

// 用于映射接口返回的评论数据
@Keep
class CommentEntity(
    /**
     * 评论 id
     */
    @SerializedName("_id") val id: String,

    /**
     * 动态 id
     */
    @SerializedName("moments_id") val momentId: String?,

    @SerializedName("tmm_id") val tmmId: String?,

    /**
     * 评论内容
     */
    @SerializedName("body") val body: String,

    /**
     * 图片、视频列表
     */
    @SerializedName("resource") val resource: List<MediaEntity>?,

    /**
     * 发表人用户 id
     */
    @SerializedName("uid") val uid: String?,

    /**
     * 点赞数目
     */
    @SerializedName("agree_num") val agreeNum: Int,

    /**
     * 发表人头像
     */
    @SerializedName("u_avatar") val userAvatar: String?,

    /**
     * 发表人昵称
     */
    @SerializedName("u_name") val userName: String?,

    /**
     * 评论时间
     */
    @SerializedName("time") val time: String,

    /**
     * 是否已点赞
     */
    @SerializedName("is_agree") val isAgree: Int,

    /**
     * 回复数
     */
    @SerializedName("reply_num") val replyNum: Int,

    /**
     * 评论中提及到的用户
     */
    @SerializedName("remind_friends") val mentionList: List<MomentMentionEntity>?,

    /**
     * 父级用户 id
     */
    @SerializedName("parent_uid") val parentUserId: String,

    /**
     * 父级用户昵称
     */
    @SerializedName("parent_u_name") val parentUserName: String,

    /**
     * 父级评论 id
     */
    @SerializedName("top_comment_id") val parentId: String,

    /**
     * 楼中楼列表
     */
    @SerializedName("son") var children: List<CommentEntity>?
)
