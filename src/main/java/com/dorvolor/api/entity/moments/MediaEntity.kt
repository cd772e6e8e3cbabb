/*
 * Describes one media item by its URL, pixel size, duration and thumbnail, and works out the size
 * a view should show it at. getDisplayHeight and getDisplayWidth share one branch structure, so
 * passing both the same maxWidth, minWidth and maxHeight gives a matching box. getImageOutSize
 * sizes an output at two thirds of a chosen width.
 */
package com.dorvolor.api.entity.moments

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class MediaEntity(
    val url: String?,
    val width: Int = 0,
    val height: Int = 0,
    val duration: Long = 0,
    var thumbnailUrl: String? = ""
) : Parcelable, Serializable {

    private fun isSquare(): Boolean {
        return width > 0 && width == height
    }

    private fun isVertical(): Boolean {
        return width < height
    }

    /**
     * Portrait media is shrunk to fit maxHeight and then widened to at least minWidth; for
     * example, 600x1200 with maxHeight 800 gives width 400 and height 800. Landscape media scales
     * to maxWidth, so 1200x600 at maxWidth 900 gives 450. Squares and non-positive sizes yield
     * minWidth, and any result above maxHeight falls back to maxHeight.
     */
    fun getDisplayHeight(maxWidth: Int, minWidth: Int, maxHeight: Int): Int {
        if (width > 0 && height > 0) {
            if (isVertical()) {
                var va1 = width
                if (height > maxHeight) {
                    va1 = width * maxHeight / height
                }
                if (va1 < minWidth) {
                    va1 = minWidth
                }
                val displayHeight = va1 * height / width
                if (displayHeight <= maxHeight) {
                    return displayHeight
                }
            } else {
                if (isSquare()) {
                    return minWidth
                }
                val displayHeight = maxWidth * height / width
                if (displayHeight <= maxHeight) {
                    return displayHeight
                }
            }
            return maxHeight
        }
        return minWidth
    }

    /**
     * Follows the same branches as getDisplayHeight. When the scaled height would pass maxHeight,
     * the width is cut back to keep the aspect ratio; otherwise landscape media takes the full
     * maxWidth, so 1200x600 gives 900.
     */
    fun getDisplayWidth(maxWidth: Int, minWidth: Int, maxHeight: Int): Int {
        if (width > 0 && height > 0) {
            if (isVertical()) {
                var va1 = width
                if (height > maxHeight) {
                    va1 = width * maxHeight / height
                }
                if (va1 < minWidth) {
                    va1 = minWidth
                }
                val displayHeight = va1 * height / width
                if (displayHeight > maxHeight) {
                    return maxHeight * width / height
                }
                return va1
            } else {
                if (isSquare()) {
                    return minWidth
                }
                // Holds the height the media would have at maxWidth, which is then checked against
                // maxHeight.
                val displayWidth = maxWidth * height / width
                if (displayWidth > maxHeight) {
                    return maxHeight * width / height
                }
            }
            return maxWidth
        }
        return minWidth
    }

    /**
     * The base width is imageWidth when the media is wider than minImageWidth, else minImageWidth.
     * For example, a 1000x500 item with imageWidth 900 gives 600x300, and an item with a zero
     * dimension gives a square.
     */
    fun getImageOutSize(imageWidth: Int, imageHeight: Int, minImageWidth: Int): Pair<Int, Int> {
        val maxWidth = if (width > minImageWidth) {
            imageWidth
        } else {
            minImageWidth
        }
        val outWidth = maxWidth * 2 / 3
        val outHeight = if (height == 0 || width == 0) {
            outWidth
        } else {
            height * outWidth / width
        }
        return Pair(outWidth, outHeight)
    }

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeLong(duration)
        parcel.writeString(thumbnailUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MediaEntity> {
        override fun createFromParcel(parcel: Parcel): MediaEntity {
            return MediaEntity(parcel)
        }
        private const val serialVersionUID: Long = 4125096758372084369L

        override fun newArray(size: Int): Array<MediaEntity?> {
            return arrayOfNulls(size)
        }
    }

}
