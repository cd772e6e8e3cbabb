/*
 * Turns a batch of moment entities into timeline rows: an optional today header, year headers,
 * date headers and MomentItems. It returns null when the response has no data. Each kept moment is
 * compared by calendar day with the one before it, or for the first with firstItem or the current
 * date, to decide which headers precede it. It is compared with the one after it to decide whether
 * setEnabled(false) is called. Menu 4 limits the batch to isKindOneOrTwo moments first.
 */
package com.dorvolor.im.moments.detail

import app.ApiResponse
import app.moments.ui.base.DateItem
import app.moments.ui.base.TodayItem
import app.moments.ui.base.YearItem
import app.moments.ui.holder.MomentItem
import app.utils.TimeUtils
import com.blankj.utilcode.util.Utils
import com.dorvolor.api.entity.moments.MomentEntity
import com.dorvolor.im.R

import java.util.ArrayList
import java.util.Calendar

internal fun specifyMomentItems(
    resultSet: ApiResponse<List<MomentEntity>>,
    isAddToday: Boolean,
    pageNumber: Int,
    menu: Int,
    firstItem: MomentItem?
): ArrayList<in Any>? {
    // Null data returns null; data that filters down to nothing returns only the today header when
    // it applies, otherwise an empty list.
    return when {
        resultSet.data != null -> {
            val items = arrayListOf<Any>()
            // Each entity is filled into a throwaway MomentItem just to read isKindOneOrTwo; other
            // menus keep every entity.
            val data = resultSet.data.filter {
                menu != 4 || MomentItem().apply { fillFromEntity(it, false) }.isKindOneOrTwo
            }
            // Added only on page 1, ahead of every moment, so later pages never repeat it.
            if (isAddToday && pageNumber == 1) {
                items.add(TodayItem(Utils.getApp().getString(R.string.DateUtils_today)))
            }
            for (i in data.indices) {
                val item = MomentItem().apply {
                    val alibabaMomentEntity = data[i]
                    fillFromEntity(alibabaMomentEntity, false)
                }
                // With menu 4, entries that fail isKindOneOrTwo are dropped. The neighbour checks
                // below compare only with kept entities.
                if (menu == 4 && !item.isKindOneOrTwo) {
                    continue
                }
                val time = TimeUtils.instance.getCalendar(item.timestamp)
                val year = time[Calendar.YEAR]
                val month = time[Calendar.MONTH]
                val day = time[Calendar.DAY_OF_MONTH]
                when {
                    // The first moment has no earlier neighbour in this batch, so it is compared
                    // with firstItem when given, else with today's date.
                    i == 0 -> when (firstItem) {
                        null -> {
                            with(Calendar.getInstance()) {
                                val nowYear = get(Calendar.YEAR)
                                val nowMonth = get(Calendar.MONTH)
                                val nowDay = get(Calendar.DAY_OF_MONTH)
                                when {
                                    // A moment from today gets a DateItem with the today label and
                                    // no year header.
                                    year == nowYear && month == nowMonth && day == nowDay -> {
                                        items.add(
                                            DateItem(Utils.getApp().getString(R.string.DateUtils_today))
                                        )
                                    }
                                    else -> {
                                        // Example: a moment from an earlier year gets a YearItem
                                        // and then a month-day DateItem; one from earlier this
                                        // year gets only the DateItem.
                                        if (year != nowYear) {
                                            items.add(YearItem("$year"))
                                        }
                                        items.add(DateItem(TimeUtils.instance.formatMonthDay(item.timestamp)))
                                    }
                                }
                            }
                        }
                        else -> {
                            with(TimeUtils.instance.getCalendar(firstItem.timestamp)) {
                                val momentYear = get(Calendar.YEAR)
                                val momentMonth = get(Calendar.MONTH)
                                val momentDay = get(Calendar.DAY_OF_MONTH)
                                if (momentYear != year) {
                                    items.add(YearItem("$year"))
                                }
                                // If firstItem falls on the same year, month and day, no header is
                                // added and the moment continues that day's group.
                                if (momentMonth != month || momentDay != day) {
                                    items.add(DateItem(TimeUtils.instance.formatMonthDay(item.timestamp)))
                                }
                            }
                        }
                    }
                    i < data.size -> {
                        // Later moments take their headers from the previous kept entity's iTime,
                        // by the same year and month-day rules.
                        with(
                            TimeUtils.instance.getCalendar(data[i - 1].iTime)
                        ) {
                            val momentYear = get(Calendar.YEAR)
                            val momentMonth = get(Calendar.MONTH)
                            val momentDay = get(Calendar.DAY_OF_MONTH)
                            if (momentYear != year) {
                                items.add(YearItem("$year"))
                            }
                            if (momentMonth != month || momentDay != day) {
                                items.add(DateItem(TimeUtils.instance.formatMonthDay(item.timestamp)))
                            }
                        }
                    }
                }
                // Example: moments on 3 May, 3 May and 2 May leave the first untouched and call
                // setEnabled(false) on the second. The last moment in the batch is never changed
                // here because its next neighbour is not in this batch.
                if (i < data.size - 1) {
                    with(TimeUtils.instance.getCalendar(data[i + 1].iTime)) {
                        val momentYear = get(Calendar.YEAR)
                        val momentMonth = get(Calendar.MONTH)
                        val momentDay = get(Calendar.DAY_OF_MONTH)
                        if (momentDay != day || momentMonth != month || momentYear != year) {
                            item.setEnabled(false)
                        }
                    }
                }
                items.add(item)
            }
            items
        }
        else -> null
    }
}
