/*
 * Carries an image's path, width, height and size between components as a Parcelable.
 * writeToParcel and Creator must keep the same field order, path then width, height and size, or
 * the fields read back shifted.
 */
package com.dorvolor.im

import android.os.Parcel
import android.os.Parcelable

class ImageResult(val path: String, val width: Int, val height: Int, val size: Int) :
  Parcelable {

  class Creator : Parcelable.Creator<ImageResult> {
    override fun createFromParcel(parcel: Parcel): ImageResult {
      // The !! relies on writeToParcel always writing a non-null path, which holds because path is
      // a non-null String.
      return ImageResult(
        path = parcel.readString()!!,
        width = parcel.readInt(),
        height = parcel.readInt(),
        size = parcel.readInt()
      )
    }

    override fun newArray(size: Int): Array<ImageResult?> {
      return arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(path)
    parcel.writeInt(width)
    parcel.writeInt(height)
    parcel.writeInt(size)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<ImageResult> = Creator()
  }
}
