/*
 * Carries one call signalling event between components as a Parcelable: the user, the channel, the
 * call type and the action. Members are kept as a JSON string rather than as objects. Derived
 * properties decode that JSON and fold group call types into their one-to-one counterparts, so
 * callers can ask about voice or group calls without comparing raw codes. Equality and hashing
 * cover all seven constructor fields.
 */
package com.dorvolor.av.lib.message

import android.os.Parcel
import android.os.Parcelable

import com.blankj.utilcode.util.GsonUtils
import com.dorvolor.av.lib.CallEventMessage
import com.dorvolor.av.lib.CommunicateMember

class CallMessage(
        val userId: String?,
        val channelId: String?,
        val callType: Int,
        val callAction: Int,
        val isRemote: Boolean = false,
        val msg: String? = null,
        val membersJson: String? = null,
): Parcelable {

    companion object CREATOR : Parcelable.Creator<CallMessage> {
        override fun createFromParcel(parcel: Parcel) = CallMessage(parcel)
        override fun newArray(size: Int): Array<CallMessage?> = arrayOfNulls(size)
    }

    /**
     * Read order must match writeToParcel. isRemote travels as a full Int here, not a byte as in
     * CommunicateMember.
     */
    private constructor(parcel: Parcel): this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(channelId)
        parcel.writeInt(callType)
        parcel.writeInt(callAction)
        parcel.writeInt(if (isRemote) 1 else 0)
        parcel.writeString(msg)
        parcel.writeString(membersJson)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Maps GROUP_VIDEO to VIDEO and GROUP_VOICE to VOICE and passes any other code through
     * unchanged, so a group voice call reports the same value as a one-to-one voice call.
     */
    val normalizedCallType: Int
        get() =
            when (callType) {
                CallEventMessage.CallType.GROUP_VIDEO.value -> CallEventMessage.CallType.VIDEO.value
                CallEventMessage.CallType.GROUP_VOICE.value -> CallEventMessage.CallType.VOICE.value
                else -> callType
            }

    /**
     * Parses membersJson with Gson on every read and builds a new list each time, so changes made
     * to the returned list are not kept. A null string or a null parse result both give an empty
     * list.
     */
    val members: MutableList<CommunicateMember>
        get() {
            val membersJson = membersJson
            if (null != membersJson) {
                val listMembers: MutableList<CommunicateMember>? =
                    GsonUtils.fromJson(membersJson, GsonUtils.getListType(CommunicateMember::class.java))
                if (null != listMembers) {
                    return listMembers
                }
            }
            return mutableListOf()
        }

    /**
     * Checks the raw callType rather than normalizedCallType, because normalizing would erase the
     * group codes.
     */
    val isGroupCall: Boolean
        get() =
            this.callType == CallEventMessage.CallType.GROUP_VIDEO.value ||
                    this.callType == CallEventMessage.CallType.GROUP_VOICE.value

    /**
     * True for both VOICE and GROUP_VOICE, because the comparison uses the normalized type.
     */
    val isVoiceCall: Boolean
        get() = this.normalizedCallType == CallEventMessage.CallType.VOICE.value

    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            other is CallMessage &&
                    this.userId == other.userId &&
                    this.channelId == other.channelId &&
                    this.callType == other.callType &&
                    this.callAction == other.callAction &&
                    this.isRemote == other.isRemote &&
                    this.msg == other.msg &&
                    this.membersJson == other.membersJson
        }
    }

    /**
     * Combines the fields in the same order as equals, with the usual multiply-by-31 step, so
     * equal messages get equal hashes.
     */
    override fun hashCode(): Int {
        var result = userId?.hashCode() ?: 0
        result = result * 31 + (channelId?.hashCode() ?: 0)
        result = result * 31 + callType
        result = result * 31 + callAction
        result = result * 31 + (if (isRemote) 1 else 0)
        result = result * 31 + (msg?.hashCode() ?: 0)
        result = result * 31 + (membersJson?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CallMessage(userId=$userId, channelId=$channelId, callType=$callType, callAction=$callAction, isRemote=$isRemote, msg=$msg, membersJson=$membersJson)"
    }
}
