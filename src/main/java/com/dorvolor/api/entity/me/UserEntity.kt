/*
 * Holds one user's profile and session data, filled by Gson from JSON, where some fields accept an
 * alternate key name. The same record can move between Android components as a Parcel or through
 * Java serialization. Several server fields hold 0/1 integer flags, and boolean getters read them.
 * Parcel reading and writing work by position, so the secondary constructor and writeToParcel must
 * keep the same field order and types.
 */
package com.dorvolor.api.entity.me

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class UserEntity(
    @SerializedName(value = "_id", alternate = ["obj_uid"])
    val id: String?,
    @SerializedName("token")
    val token: String?,
    @SerializedName("im_token")
    val imToken: String?,
    @SerializedName(value = "name", alternate = ["u_name"])
    val name: String?,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("balance")
    val balance: String?,
    @SerializedName(value = "avatar", alternate = ["u_avatar"])
    val avatar: String?,
    @SerializedName("gender")
    val gender: Int = 0,
    @SerializedName("signature")
    val signature: String?,
    @SerializedName("background")
    val background: String?,
    @SerializedName("qr_code")
    val qrCode: String?,
    @SerializedName("charge_code")
    val chargeCode: String?,
    @SerializedName("region")
    val region: String?,
    @SerializedName("region_id")
    val regionId: String?,
    @SerializedName("birthday")
    val birthday: String?,
    @SerializedName(value = "tmm_id", alternate = ["u_tmm_id"])
    val tmmId: String?,
    @SerializedName("isset_tmm_id")
    val isSetTmmId: Int = 0,
    @SerializedName("itime")
    val iTime: Long = 0L,
    @SerializedName("utime")
    val uTime: Long = 0L,
    @SerializedName("is_star")
    val isStar: Int = 0,
    @SerializedName("alias")
    val alias: String? = null,
    @SerializedName("is_friend")
    val isFriend: Int = 0,
    @SerializedName("is_blocked")
    val isBlocked: Int = 0,
    @SerializedName("hide_it")
    val hideHe: Int = 0,
    @SerializedName("hide_me")
    val hideMe: Int = 0,
    @SerializedName("search_way")
    val searchWay: Int = 2,
    @SerializedName("phone_prefix")
    val phonePrefix: String?,
    @SerializedName("language")
    val language: String?,
    val type: Int = 0,
    @SerializedName("expires_in")
    val expiresIn: Long = 0L,
    @SerializedName("refresh_token")
    val refreshToken: String = "",
) : Parcelable, Serializable {

    // hideHe comes from the "hide_it" key. Only the value 1 counts as true, so 0, 2 or any other
    // value is false.
    val isHideHe: Boolean get() = hideHe == 1
    val isHideMe: Boolean get() = hideMe == 1
    // searchWay defaults to 2, so a record built without that value reports phone search. Any
    // other value reports false.
    val isSearchByPhone: Boolean get() = searchWay == 2
    // Traced: gender 1 gives "Male" and 2 gives "Female". The default 0, or any other value, gives
    // an empty string.
    val genderName: String get() = when (gender) {
        1 -> "Male"
        2 -> "Female"
        else -> ""
    }
    // The Int field is boxed and compared with a boxed 1 through equals. So isBlocked = 1 gives
    // true, and 0 or 2 gives false. The three getters below work the same way.
    val isBlockedFlag: Boolean get() = isBlocked.equals(Integer.valueOf(1))
    val isFriendFlag: Boolean get() = isFriend.equals(Integer.valueOf(1))
    val isSetTmmIdFlag: Boolean get() = isSetTmmId.equals(Integer.valueOf(1))
    val isStarFlag: Boolean get() = isStar.equals(Integer.valueOf(1))

    // Reads the 31 values in exactly the order writeToParcel writes them. A field added in one
    // place must be added at the same position in the other, or later values shift into the wrong
    // slots. refreshToken is non-null, so a null read becomes "".
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString() ?: ""
    ) {
    }

    // Returns phone unchanged, which may be null.
    fun phoneString(): String? {
        return phone
    }

    // Writes every constructor field, including type, which has no JSON key. The ints and longs
    // are written as primitives, which matches the readInt and readLong calls on the reading side.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(token)
        parcel.writeString(imToken)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(balance)
        parcel.writeString(avatar)
        parcel.writeInt(gender)
        parcel.writeString(signature)
        parcel.writeString(background)
        parcel.writeString(qrCode)
        parcel.writeString(chargeCode)
        parcel.writeString(region)
        parcel.writeString(regionId)
        parcel.writeString(birthday)
        parcel.writeString(tmmId)
        parcel.writeInt(isSetTmmId)
        parcel.writeLong(iTime)
        parcel.writeLong(uTime)
        parcel.writeInt(isStar)
        parcel.writeString(alias)
        parcel.writeInt(isFriend)
        parcel.writeInt(isBlocked)
        parcel.writeInt(hideHe)
        parcel.writeInt(hideMe)
        parcel.writeInt(searchWay)
        parcel.writeString(phonePrefix)
        parcel.writeString(language)
        parcel.writeInt(type)
        parcel.writeLong(expiresIn)
        parcel.writeString(refreshToken)
    }

    // All fields are strings and numbers, so no special contents such as file descriptors are
    // reported.
    override fun describeContents(): Int {
        return 0
    }

    // Android looks up the CREATOR object to rebuild instances from a Parcel. Naming the companion
    // CREATOR satisfies that lookup.
    companion object CREATOR : Parcelable.Creator<UserEntity> {
        /**
         * Java serialization compares this number between the writer and the reader. Changing it
         * makes copies serialized earlier unreadable.
         */
        private const val serialVersionUID: Long = 4125096758372084309L
        override fun createFromParcel(parcel: Parcel): UserEntity {
            return UserEntity(parcel)
        }

        /**
         * The framework fills this null-initialised array after creating it at the requested size.
         */
        override fun newArray(size: Int): Array<UserEntity?> {
            return arrayOfNulls(size)
        }
    }
}
