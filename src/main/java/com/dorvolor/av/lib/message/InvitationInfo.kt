/*
 * Describes an invitation to a call as a Parcelable: its type, the member list and version
 * numbers. Each nullable field is written with a leading 1 or 0 presence flag, so null survives
 * the round trip. createFromParcel must read the fields in exactly the order writeToParcel writes
 * them.
 */
package com.dorvolor.av.lib.message

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.dorvolor.av.lib.CommunicateMember

@Keep
data class InvitationInfo(
        // 通话类型
        val callType: Int,
        // 参与通话成员列表
        val members: List<CommunicateMember>? = null,
        val groupVer: Int? = 0,
        val singleVer: Int? = 0,
        val forceVer: Int = -1,
): Parcelable {

    companion object CREATOR : Parcelable.Creator<InvitationInfo> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): InvitationInfo {
            val callType = parcel.readInt()
            // A flag of 1 is followed by the count and then each member as a parcelable. For
            // example, two members write 1, 2, member, member.
            val members = if (0 != parcel.readInt()) {
                val lenMembers = parcel.readInt()
                ArrayList<CommunicateMember?>(lenMembers).apply {
                    // The range 1..lenMembers is empty for a count of 0, so an empty list comes
                    // back as an empty list, not null.
                    for (idx in 1..lenMembers) {
                        add(
                                parcel.readParcelable(InvitationInfo::class.java.classLoader)
                        )
                    }
                }
            } else { null }
            val groupVer = if (0 != parcel.readInt()) {
                parcel.readInt()
            } else { null }
            val singleVer = if (0 != parcel.readInt()) {
                parcel.readInt()
            } else { null }
            // forceVer has no presence flag because it is non-null, with -1 as its default.
            val forceVer = parcel.readInt()

            return InvitationInfo(callType, members as List<CommunicateMember>?, groupVer, singleVer, forceVer)
        }
        override fun newArray(size: Int): Array<InvitationInfo?> = arrayOfNulls(size)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(callType)
        if (null != members) {
            parcel.writeInt(1)
            parcel.writeInt(members.size)
            members.forEach {
                parcel.writeParcelable(it, flags)
            }
        } else { parcel.writeInt(0) }
        if (null != groupVer) {
            parcel.writeInt(1)
            parcel.writeInt(groupVer)
        } else { parcel.writeInt(0) }
        if (null != singleVer) {
            parcel.writeInt(1)
            parcel.writeInt(singleVer)
        } else { parcel.writeInt(0) }
        parcel.writeInt(forceVer)
    }

    override fun describeContents(): Int {
        return 0
    }
}
