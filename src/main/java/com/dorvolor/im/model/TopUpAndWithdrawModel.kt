/*
 * Describes one top-up or withdraw option with its texts and option type, and parcels it as four
 * strings followed by an Int.
 */
package com.dorvolor.im.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TopUpAndWithdrawModel(
  val barTitle: String? = null,
  val title: String? = null,
  val subTitle: String? = null,
  val subTitle2: String? = null,
  // 不同选项的类型
  val type: Int = 0,
): Parcelable {
  /**
   * Reads in the same order that writeToParcel writes, and changing one without the other shifts
   * every field.
   */
  constructor(source: Parcel) : this(
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString(),
    source.readInt()
  )

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeString(barTitle)
    writeString(title)
    writeString(subTitle)
    writeString(subTitle2)
    writeInt(type)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TopUpAndWithdrawModel> =
      object : Parcelable.Creator<TopUpAndWithdrawModel> {
        // Delegates to the Parcel constructor so the read order is kept in one place.
        override fun createFromParcel(source: Parcel): TopUpAndWithdrawModel =
          TopUpAndWithdrawModel(source)

        override fun newArray(size: Int): Array<TopUpAndWithdrawModel?> = arrayOfNulls(size)
      }
  }
}
