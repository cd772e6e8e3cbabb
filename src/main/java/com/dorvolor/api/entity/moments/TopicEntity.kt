/*
 * A moment topic that Gson maps and that can be passed through a Parcel, and it formats its counts
 * and name for display. The parcel is read and written in one fixed order: four strings, then the
 * isHot int.
 */
package com.dorvolor.api.entity.moments

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 帖子话题
 */
class TopicEntity(
    @SerializedName("_id") val id: String?,
    val name: String?,
    @SerializedName("comment_num") val commentNum: String?,
    @SerializedName("read_num") val readNum: String?,
    @SerializedName("is_hot") val isHot: Int
) : Parcelable {
    /**
     * Reads the fields in writeToParcel's order, and null strings stay null here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(commentNum)
        parcel.writeString(readNum)
        parcel.writeInt(isHot)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Missing counts show as "0", so readNum "12" with a null commentNum gives "12 Views        0
     * Comments".
     */
    fun getDisplay(): String {
        return StringBuilder().append(this.readNum ?: "0")
            .append(" Views        ")
            .append(this.commentNum ?: "0")
            .append(" Comments").toString()
    }

    /**
     * The name "#abc" becomes "# abc #", while a null name, "#" alone or a name without a leading
     * "#" all give "# Topic #".
     */
    val topicName: String
        get() = name?.let {
            if (it.length > 1 && it.startsWith("#")) {
                "# ${it.substring(1)} #"
            } else {
                "# Topic #"
            }
        } ?: run {
            "# Topic #"
        }

    companion object CREATOR : Parcelable.Creator<TopicEntity> {
        override fun createFromParcel(parcel: Parcel): TopicEntity {
            return TopicEntity(parcel)
        }

        override fun newArray(size: Int): Array<TopicEntity?> {
            return arrayOfNulls(size)
        }
    }
}
