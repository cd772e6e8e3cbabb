/*
 * Holds the app-wide configuration sent by the server. Gson maps it from JSON using the
 * SerializedName keys, and it can travel between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor form a pair: the constructor reads the fourteen values in exactly the
 * order they are written, so both must change together. The nested PhonePrefix is written as its
 * own Parcelable and restored with its class loader.
 */
package com.dorvolor.api.entity.login

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * APP配置实体
 */
@Keep
class AppConfigEntity(
    @SerializedName(value = "general_ver")
    val generalVersion: Int,
    @SerializedName(value = "s_host")
    val sHost: String?,
    @SerializedName(value = "crop_host")
    val cropHost: String?,
    @SerializedName(value = "rec_money_max_amount")
    val recMoneyMaxAmount: Int,
    @SerializedName(value = "red_env_remark")
    val redEnvRemark: String?,
    @SerializedName(value = "red_env_timeout")
    val redEnvTimeout: Int,
    @SerializedName(value = "oto_red_env_max_sum")
    val otoRedEnvMaxSum: Int,
    @SerializedName(value = "rand_red_env_max_amount")
    val randRedEnvMaxAmount: Int,
    @SerializedName(value = "rand_red_env_max_sum")
    val randRedEnvMaxSum: Int,
    @SerializedName(value = "transfer_max_sum")
    val transferMaxSum: Int,
    @SerializedName(value = "phone_prefix")
    val phonePrefix: PhonePrefix?,
    @SerializedName(value = "phone_code")
    val phoneCode: String?,
    @SerializedName(value = "s3_region")
    val region: String?,
    @SerializedName(value = "s3_bucket")
    val bucket: String?
) : Parcelable {
    /**
     * Writes ints and nullable strings in declaration order. writeString accepts null and
     * readString returns it as null, so the nullable hosts, remark, phone code, region and bucket
     * survive the round trip unchanged.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(generalVersion)
        parcel.writeString(sHost)
        parcel.writeString(cropHost)
        parcel.writeInt(recMoneyMaxAmount)
        parcel.writeString(redEnvRemark)
        parcel.writeInt(redEnvTimeout)
        parcel.writeInt(otoRedEnvMaxSum)
        parcel.writeInt(randRedEnvMaxAmount)
        parcel.writeInt(randRedEnvMaxSum)
        parcel.writeInt(transferMaxSum)
        parcel.writeParcelable(phonePrefix, flags)
        parcel.writeString(phoneCode)
        parcel.writeString(region)
        parcel.writeString(bucket)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds it as the static creator when unparcelling; createFromParcel
     * just delegates to the Parcel constructor below.
     */
    companion object CREATOR : Parcelable.Creator<AppConfigEntity> {
        override fun createFromParcel(parcel: Parcel): AppConfigEntity {
            return AppConfigEntity(parcel)
        }

        override fun newArray(size: Int): Array<AppConfigEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Must read with the same types and in the same order as writeToParcel. Swapping two reads of
     * the same type would silently exchange values, and a type mismatch shifts every later read.
     * PhonePrefix's class loader is passed so its class can be resolved.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable(PhonePrefix::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )
}
