/*
 * Shows short toasts through ToastUtils, from a string resource id or from text.
 */
package app.utils

import com.blankj.utilcode.util.ToastUtils

object ToastHelper {
    @JvmField
    val instance: ToastHelper = this

    fun showToast(stringId: Int) {

        ToastUtils.showShort(stringId)
    }

    fun showToastText(text: String?) {
        val isEmpty: Boolean = text == null || text.length == 0
        // Null or empty text skips ToastUtils.showShort entirely.
        if (!isEmpty) {
            ToastUtils.showShort(text!!)
        }
    }
}
