/*
 * Carries what a personal or group QR code screen shows and parcels it field by field, and
 * QrCodeCreator reads the fields back in the same order.
 */
package com.dorvolor.im.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 二维码数据类
 */
class QrCodeModel(
  var avatarUrl: String?,
  var qrCodeContent: String? = "",
  var name: String?,
  var address: String? = "",
  var sex: Int? = -1,
  var remark: String? = "",
  var type: Int = Type.PERSONS.ordinal,
  var title: String = ""
) :Parcelable {
  /**
   * type holds the ordinal, so GROUP is 0 and PERSONS is 1, and reordering these constants changes
   * what stored values mean.
   */
  enum class Type {
    GROUP,
    PERSONS,
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int)  = with(dest) {
    writeString(avatarUrl)
    writeString(qrCodeContent)
    writeString(name)
    writeString(address)
    if (sex != null) {
      dest.writeInt(1)
      // sex is a var property, so Kotlin cannot smart-cast it after the null check.
      writeInt(sex!!)
    } else {
      dest.writeInt(0)
    }
    writeString(remark)
    writeInt(type)
    writeString(title)
    Unit
  }

  class QrCodeCreator : Parcelable.Creator<QrCodeModel> {
    /**
     * sex comes as a 1/0 flag before its value, and the !! on title relies on title being non-null
     * when written.
     */
    override fun createFromParcel(source: Parcel): QrCodeModel {
      return source.run {
        QrCodeModel(
          avatarUrl = readString(),
          qrCodeContent = readString(),
          name = readString(),
          address = readString(),
          sex = if (readInt() == 0) null else readInt(),
          remark = readString(),
          type = readInt(),
          title = readString()!!
        )
      }
    }

    override fun newArray(size: Int): Array<QrCodeModel?> {
      return arrayOfNulls(size)
    }

  }

  companion object {
    @JvmField
    val CREATOR = QrCodeCreator()
  }

}
