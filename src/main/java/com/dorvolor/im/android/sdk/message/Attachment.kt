/*
 * Describes one media or file item and moves it through an Android Parcel. Nullable numbers are
 * written as a presence flag (1 or 0), followed by the value only when it is present. Strings go
 * straight through writeString. createFromParcel reads the fields in exactly the same order, so
 * adding or reordering a field means changing both methods together.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class Attachment(var type: Int?, var name: String?, var fileType: String?, var url: String? = "", var videoCover:String? = "", var width:Int? = 0, var height: Int? = 0, var size: Long? = 0, var filePath:String?, var localMessageId: Long? = 0): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example: type = 3 writes the ints 1 then 3; type = null writes only 0, and the reader
        // then skips the value read.
        if (type != null) {
            parcel.writeInt(1)
            parcel.writeInt(type!!)
        } else {
            parcel.writeInt(0)
        }
        // Strings need no flag because writeString and readString already carry null.
        parcel.writeString(name)
        parcel.writeString(fileType)
        parcel.writeString(url)
        parcel.writeString(videoCover)
        if (width != null) {
            parcel.writeInt(1)
            parcel.writeInt(width!!)
        } else {
            parcel.writeInt(0)
        }
        if (height != null) {
            parcel.writeInt(1)
            parcel.writeInt(height!!)
        } else {
            parcel.writeInt(0)
        }
        if (size != null) {
            parcel.writeInt(1)
            parcel.writeLong(size!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(filePath)
        if (localMessageId != null) {
            parcel.writeInt(1)
            parcel.writeLong(localMessageId!!)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<Attachment> {
        override fun createFromParcel(parcel: Parcel): Attachment {
            // Each flag must be read before its value; a field written as null consumes only the
            // flag int.
            val type = if (parcel.readInt() != 0) parcel.readInt() else null
            val name = parcel.readString()
            val fileType = parcel.readString()
            val url = parcel.readString()
            val videoCover = parcel.readString()
            val width = if (parcel.readInt() != 0) parcel.readInt() else null
            val height = if (parcel.readInt() != 0) parcel.readInt() else null
            val size = if (parcel.readInt() != 0) parcel.readLong() else null
            val filePath = parcel.readString()
            val localMessageId = if (parcel.readInt() != 0) parcel.readLong() else null
            // Arguments follow the constructor order, including filePath, which has no default and
            // must be passed explicitly.
            return Attachment(type, name, fileType, url, videoCover, width, height, size, filePath, localMessageId)
        }

        override fun newArray(size: Int): Array<Attachment?> {
            return arrayOfNulls(size)
        }
    }
}
