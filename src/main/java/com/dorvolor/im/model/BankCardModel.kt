/*
 * Holds a bank or balance card and passes it between Android components as a Parcelable.
 * Background, logo and color default to companion map lookups by type, so a type missing from a
 * map leaves that field null. writeToParcel and BankCardCreator must keep the same field order,
 * and each nullable Int is sent as a 1/0 flag with the value following only when present.
 */
package com.dorvolor.im.model

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import com.dorvolor.im.R

/**
 * 银行卡数据类
 */
class BankCardModel(
  val expireMonth: String?,
  val expireYear: String?,
  val id: String?,
  val name: String?,
  val number: String?,
  val securityCode: String?,
  val type: Int?,
  val uid: String?,
  val cardBackground: Int? = cardBackgroundMap[type],
  val cardLogo: Int? = cardLogoMap[type],
  val cardBackgroundColor: Int? = cardBackgroundColorMap[type],
  val enable: Boolean = true,//默认启用
  ) : Parcelable {
  /**
   * Types 1, 2 and 3 are card brands; every other value, including null and -1, is a balance
   * account.
   */
  fun getAccountType(): String {
    return when (type) {
      1, 2, 3 -> "bank"
      else -> {
        "balance"
      }
    }
  }

  /**
   * Uses the same codes as getAccountType, e.g. type 2 gives "MASTER" and type -1 gives "Balance".
   */
  fun getCardBrand(): String {
    return when (type) {
      1 -> "VISA"
      2 -> "MASTER"
      3 -> "DISCOVER"
      else -> {
        "Balance"
      }
    }
  }

  companion object {
    private val cardBackgroundMap: ArrayMap<Int, Int> = arrayMapOf(
      2 to R.drawable.bg_card_bg_master,
      1 to R.drawable.bg_card_bg_visa,
      3 to R.drawable.bg_card_bg_discover
    )

    private val cardBackgroundColorMap: ArrayMap<Int, Int> = arrayMapOf(
      2 to Color.parseColor("#FFFA6C58"),
      1 to Color.parseColor("#FF6E7EF7"),
      3 to Color.parseColor("#FFF9BA36")
    )

    /**
     * Only the logo maps have -1, so a type of -1 gets a logo but a null background and color.
     */
    private val cardLogoMap: ArrayMap<Int, Int> = arrayMapOf(
      -1 to R.drawable.ic_gold,
      2 to R.drawable.ic_card_icon_master,
      1 to R.drawable.ic_card_icon_visa,
      3 to R.drawable.ic_card_icon_discover
    )

    /**
     * Same keys as cardLogoMap but a second icon set; the constructor never uses it by default.
     */
    val cardLogoMap2: ArrayMap<Int, Int> = arrayMapOf(
      -1 to R.drawable.ic_gold,
      2 to R.drawable.ic_card_icon_master2,
      1 to R.drawable.ic_card_icon_visa2,
      3 to R.drawable.ic_card_icon_discover2
    )


    @JvmField
    val CREATOR = BankCardCreator()

  }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeString(expireMonth)
    writeString(expireYear)
    writeString(id)
    writeString(name)
    writeString(number)
    writeString(securityCode)
    // Type 2 writes 1 then 2, while a null type writes only 0; the reader checks the flag to know
    // whether another Int follows.
    if (type != null) {
      writeInt(1)
      writeInt(type)
    } else {
      writeInt(0)
    }
    writeString(uid)
    if (cardBackground != null) {
      writeInt(1)
      writeInt(cardBackground)
    } else {
      writeInt(0)
    }

    if (cardLogo != null) {
      writeInt(1)
      writeInt(cardLogo)
    } else {
      writeInt(0)
    }

    if (cardBackgroundColor != null) {
      writeInt(1)
      writeInt(cardBackgroundColor)
    } else {
      writeInt(0)
    }
    // Written as an Int, and read back as true for any nonzero value.
    writeInt(if (enable) 1 else 0)
    Unit
  }

  class BankCardCreator : Parcelable.Creator<BankCardModel> {
    /**
     * Every field is passed explicitly, so a restored card keeps the parceled drawables and color,
     * not new map lookups, and a null stays null.
     */
    override fun createFromParcel(source: Parcel): BankCardModel {
      return source.run {
        BankCardModel(
          expireMonth = readString(),
          expireYear = readString(),
          id = readString(),
          name = readString(),
          number = readString(),
          securityCode = readString(),
          type = if (readInt() != 0) readInt() else null,
          uid = readString(),
          cardBackground = if (readInt() != 0) readInt() else null,
          cardLogo = if (readInt() != 0) readInt() else null,
          cardBackgroundColor = if (readInt() != 0) readInt() else null,
          enable = readInt() != 0
        )
      }
    }

    override fun newArray(size: Int): Array<BankCardModel?> {
      return arrayOfNulls(size)
    }
  }

}
