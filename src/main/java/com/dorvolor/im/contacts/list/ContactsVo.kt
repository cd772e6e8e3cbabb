/*
 * Holds one contacts-list entry and sends part of it through an Android Parcel. writeToParcel
 * writes nine fields in a fixed order, and the Parcel constructor reads them back in the same
 * order. newAdd, aliasName, searchKeyWord and action are not written, so a rebuilt copy has their
 * defaults. Equality and hashing use only uid. toJson builds a small JSON object by hand and
 * escapes each value through escapeJson.
 */
package com.dorvolor.im.contacts.list

import android.os.Parcel
import android.os.Parcelable

/**
 * 通讯录信息对象
 * @param uid
 * @param userName
 * @param avatar
 * @param avatarRes : 应对于没有头像图片时, 显示的默认图片
 * @param type : 条目类型
 * @param phoneNumber : 电话号码
 * @param quickChar
 * @param newAdd : 是否是最新添加的好友
 * @param action : 点击事件处理
 */
class ContactsVo(val uid: String? = null, var userName: String?, val avatar: String? = "", val avatarRes: Int = 0, val type: Int = 0, val phoneNumber: String? = null,
                 var isEnable: Boolean = false, val tmmId: String? = "", val quickChar: String? = null, var newAdd: Boolean = false, var aliasName: String? = null,
                 /*搜索关键字(属性)*/
                 val searchKeyWord: String? = null, val action: (() -> Unit)? = null) : Parcelable {

    /**
     * Android uses this creator to rebuild entries from a Parcel through the Parcel constructor
     * below.
     */
    companion object CREATOR : Parcelable.Creator<ContactsVo> {
        override fun createFromParcel(source: Parcel): ContactsVo {
            return ContactsVo(source)
        }

        override fun newArray(size: Int): Array<ContactsVo?> {
            return arrayOfNulls(size)
        }
    }

    val isTypeZero: Boolean
        get() = type == 0x0

    fun isTypeOne():Boolean {
        return type  == 0x1
    }

    /**
     * The uid is not escaped here, and a null uid gives the text null inside quotes.
     */
    fun toQuotedUid():String {
        return "\"$uid\""
    }
    /**
     * 只指定条目类型的对象
     * @param type : 条目类型
     */
    constructor(type: Int) : this(null, null, null, 0, type, null, false, "", null, false, null, null, null)

    /**
     * 从序列化[Parcel]中读取值
     */
    constructor(source: Parcel) : this(
            source.readString(),//uid
            source.readString(),//userName
            source.readString(),//avatar
            source.readInt(),   //avatarRes
            source.readInt(),   //type
            source.readString(),//phoneNumber
            1 == source.readInt(), //isEnable
            source.readString(),//tmmId
            source.readString()  //quickChar
    )

    /**
     * 对ContactsVo临时打json格式
     */
    fun toJson():String {
        // Null fields become the text null inside quotes, because escapeJson calls toString on a
        // nullable receiver; a null tmmId yields "tmm_id":"null".
        return """{"name":"${userName.escapeJson()}","tmm_id":"${tmmId.escapeJson()}","avatar":"${avatar.escapeJson()}","uid":"${uid.escapeJson()}"}"""
    }

    /**
     * 转义JSON字符串值中的反斜杠和双引号
     */
    private fun String?.escapeJson(): String = toString().replace("\\", "\\\\").replace("\"", "\\\"")

    /**
     * 注意点 : [uid]作为唯一标准的数据
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as ContactsVo
        // Two entries with the same uid but different names are equal, and two entries with null
        // uids are also equal.
        if (uid != other.uid)
            return false
        return true
    }

    /**
     * 是否可以显示默认的显示头像
     */
    fun hasAvatarRes() : Boolean = avatarRes != 0x0

    override fun hashCode(): Int {
        // This agrees with equals by hashing only uid, and a null uid hashes to 0.
        return uid?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ContactsVo(uid=$uid, userName=$userName, avatar=$avatar, avatarRes=$avatarRes," +
                " type=$type, phoneNumber=$phoneNumber, isEnable=$isEnable, tmmId=$tmmId, quickChar=$quickChar, newAdd=$newAdd, aliasName=$aliasName, searchKeyWord=$searchKeyWord, action=$action)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // The write order must match the read order in the Parcel constructor exactly;
            // swapping any two writes would hand values to the wrong fields.
            writeString(uid)
            writeString(userName)
            writeString(avatar)
            writeInt(avatarRes)
            writeInt(type)
            writeString(phoneNumber)
            // The boolean is stored as 1 or 0, and the constructor reads it back with 1 ==
            // readInt().
            writeInt(if(this@ContactsVo.isEnable) 1 else 0)
            writeString(tmmId)
            writeString(quickChar)
        }
    }
}
