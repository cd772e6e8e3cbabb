/*
 * Sends the invite text by SMS to the phone numbers of the contacts selected in the activity's
 * view model. Numbers are deduplicated and joined with ";" into one recipient string. Nothing is
 * sent when the selection is null or empty. A non-zero delay throttles taps by elapsed realtime.
 */
package com.dorvolor.im.contacts.invite

import android.os.SystemClock
import android.view.View
import com.dorvolor.im.R
import com.blankj.utilcode.util.PhoneUtils

class ShareContactsClickListener(private val delay: Long, private val activity: ContactsInviteActivity) : View.OnClickListener {

    /**
     * Zero means nothing has been shared yet, so the first tap passes the throttle.
     */
    private var lastShareTime: Long = 0

    override fun onClick(v: View) {
        if (delay == 0L) {
            //分享到联系人
            val phoneList = activity.viewModel.selectedContacts.value?.map { item -> item.phoneNumber }?.let{item -> if (item.isNotEmpty()) item else null}
            phoneList?.let { PhoneUtils.sendSms(it.distinct().joinToString(";"), activity.getString(R.string.string_share_with_contacts)) }
        } else {
            // 两次分享点击间隔延时间隔
            if (SystemClock.elapsedRealtime() - lastShareTime < delay) {
                return
            }

            //分享到联系人
            val phoneList = activity.viewModel.selectedContacts.value?.map { item -> item.phoneNumber }?.let{item -> if (item.isNotEmpty()) item else null}
            phoneList?.let { PhoneUtils.sendSms(it.distinct().joinToString(";"), activity.getString(R.string.string_share_with_contacts)) }

            // Set only after a tap passes the check, so ignored taps don't extend the wait. For
            // example, with a delay of 500, taps at 1000 and 1300 ms leave the second ignored,
            // since 300 < 500.
            lastShareTime = SystemClock.elapsedRealtime()
        }
    }
}
