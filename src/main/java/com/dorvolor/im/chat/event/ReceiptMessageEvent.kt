/*
 * Carries a receipt message across a Parcel, holding an id, remark, money, unitPrice and an array
 * of uids. writeToParcel writes four strings and then a string array. The Parcel constructor reads
 * them back in that same order, and CREATOR uses that constructor to rebuild the event.
 */
package com.dorvolor.im.chat.event

import android.os.Parcel
import android.os.Parcelable

class ReceiptMessageEvent constructor(
    val id: String?,
    val remark: String?,
    val money: String?,
    val unitPrice: String?,
    val uids: Array<String?>?
) : Parcelable {
    /**
     * The read order must match writeToParcel exactly, or the values land in the wrong fields.
     * Null strings and a null array come back as null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.createStringArray()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(remark)
        writeString(money)
        writeString(unitPrice)
        writeStringArray(uids)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceiptMessageEvent> =
            object : Parcelable.Creator<ReceiptMessageEvent> {
                override fun createFromParcel(source: Parcel): ReceiptMessageEvent =
                    ReceiptMessageEvent(source)

                override fun newArray(size: Int): Array<ReceiptMessageEvent?> =
                    arrayOfNulls(size)
            }
    }
}
