/*
 * Orders countries by the upper-cased first letter of their names after PinyinUtils.ccs2Pinyin
 * conversion; names sharing that letter compare as equal, so later characters never break ties.
 */
package com.dorvolor.im.login

import com.dorvolor.api.entity.login.CountryEntity
import app.utils.PinyinUtils

class PinyinComparator : Comparator<CountryEntity> {

    override fun compare(lhs: CountryEntity, rhs: CountryEntity): Int {
        val leftFirstLetter = PinyinUtils.ccs2Pinyin(lhs.name).first().uppercaseChar().toString()
        val rightFirstLetter = PinyinUtils.ccs2Pinyin(rhs.name).first().uppercaseChar().toString()
        return leftFirstLetter compareTo rightFirstLetter
    }

}
