/*
 * Models one feed post as Gson maps it from the server's snake_case keys, including its media,
 * mentioned friends, location, counters and flags, plus an optional nested post under "reposts".
 * Parcelable is implemented by hand, so the parcel constructor and writeToParcel must list every
 * field in the same order with matching read and write calls. Adding a field means adding it to
 * both at the same position.
 */
package com.dorvolor.api.entity.moments

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * As a data class, equality and hashCode compare every constructor field, including the media list
 * and the nested post.
 */
data class MomentEntity(
    @SerializedName("_id")
    val id: String,
    val type: Int,
    @SerializedName("body")
    val body: String,
    val resource: List<MediaEntity>?,
    @SerializedName("remind_friends")
    val mentionList: List<MomentMentionEntity>?,
    @SerializedName("location")
    val location: LocationEntity?,
    @SerializedName("moments_id")
    val parentId: String?,
    @SerializedName("uid")
    val userId: String?,
    @SerializedName("u_name")
    val userName: String?,
    @SerializedName("u_avatar")
    val userAvatar: String?,
    @SerializedName("tmm_id")
    val tmmId: String?,
    @SerializedName("itime")
    val iTime: Long,
    @SerializedName("time")
    val time: String?,
    @SerializedName("collect_num")
    val collectNum: Int,
    @SerializedName("agree_num")
    val agreeNum: Int,
    @SerializedName("trans_num")
    val transNum: Int,
    @SerializedName("comment_num")
    val commentNum: Int,
    @SerializedName("is_agree")
    val isAgree: Int,
    @SerializedName("is_collect")
    val isCollect: Int,
    @SerializedName("is_overdue")
    val isOverDue: Int,
    @SerializedName("dtime")
    val deleteTime: Int,
    @SerializedName("reposts")
    val reports: MomentEntity?,
    @SerializedName("is_ad")
    val isAd: Int = 0,
    val adType: Int = 0,
    val adLink: String?
) : Parcelable, Serializable {

    /**
     * A null id or body becomes an empty string. Null lists come back as null, because
     * createTypedArrayList returns null for what writeTypedList writes for a null list. The nested
     * post is rebuilt through this same constructor via CREATOR.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.createTypedArrayList(MediaEntity.CREATOR),
        parcel.createTypedArrayList(MomentMentionEntity.CREATOR),
        parcel.readParcelable(LocationEntity::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable(MomentEntity::class.java.classLoader),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()
    )

    /**
     * False when location is null or when its address is null or empty.
     */
    fun containsLocation(): Boolean {
        return !TextUtils.isEmpty(location?.address)
    }

    /**
     * True only when type is 2 and the resource list is neither null nor empty.
     */
    fun containsVideo(): Boolean {
        return type == 2 && resource?.isNotEmpty() == true
    }

    /**
     * Returns tmmId, or an empty string when it is null.
     */
    fun getDorvoLorId(): String {
        return tmmId ?: ""
    }

    /**
     * This order fixes the parcel layout that the parcel constructor reads back. isAd and adType
     * are written even when they hold their default of 0, and null location or nested post values
     * are written as null markers.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(type)
        parcel.writeString(body)
        parcel.writeTypedList(resource)
        parcel.writeTypedList(mentionList)
        parcel.writeParcelable(location, flags)
        parcel.writeString(parentId)
        parcel.writeString(userId)
        parcel.writeString(userName)
        parcel.writeString(userAvatar)
        parcel.writeString(tmmId)
        parcel.writeLong(iTime)
        parcel.writeString(time)
        parcel.writeInt(collectNum)
        parcel.writeInt(agreeNum)
        parcel.writeInt(transNum)
        parcel.writeInt(commentNum)
        parcel.writeInt(isAgree)
        parcel.writeInt(isCollect)
        parcel.writeInt(isOverDue)
        parcel.writeInt(deleteTime)
        parcel.writeParcelable(reports, flags)
        parcel.writeInt(isAd)
        parcel.writeInt(adType)
        parcel.writeString(adLink)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MomentEntity> {
        override fun createFromParcel(parcel: Parcel): MomentEntity {
            return MomentEntity(parcel)
        }
        private const val serialVersionUID: Long = 4125096758372084339L

        override fun newArray(size: Int): Array<MomentEntity?> {
            return arrayOfNulls(size)
        }
    }

}
