/*
 * Gives StickyHeaderDecoration a group name for each adapter position, computed the same way as
 * the sort key in CountryCodeActivity, so each letter's block gets one header. headPadding and
 * tailPadding become the base class's left and right offsets.
 */
package com.dorvolor.im.login

import app.widget.decoration.StickyHeaderDecoration
import app.utils.PinyinUtils
import com.dorvolor.api.entity.login.CountryEntity

class CountryIndexDecoration(
    private val activity: CountryCodeActivity,
    headerHeight: Int,
    headerPadding: Int,
    headerTextSize: Int,
    headerTextColor: Int,
    headerBgColor: Int,
    dividerColor: Int,
    dividerHeight: Int,
    headPadding: Int,
    tailPadding: Int
) : StickyHeaderDecoration(
    headerHeight,
    headerPadding,
    headerTextSize,
    headerTextColor,
    headerBgColor,
    dividerColor,
    dividerHeight,
    leftOffset = headPadding,
    rightOffset = tailPadding
) {

    // Group name is the upper-case first pinyin letter of the country name
    override fun getGroupName(position: Int): String? {
        // Out-of-range positions, such as -1 or any position before the list is submitted, return
        // null instead of throwing.
        if (activity.adapter.items.isEmpty() || position < 0 || position >= activity.adapter.itemCount) return null
        // The cast holds because the picker only submits CountryEntity items.
        val countryEntity = activity.adapter.getItem(position) as CountryEntity
        return PinyinUtils.ccs2Pinyin(countryEntity.name).first().uppercaseChar().toString()
    }
}
