/*
 * Base for the red-packet input handlers: each subclass turns typed amounts into display values
 * and builds the form config, and all of them share the remark lookup kept here.
 */
package com.dorvolor.im.chat.packet.handler

import app.redpacket.input.InputFilterConfig
import com.blankj.utilcode.util.Utils
import com.dorvolor.api.repository.RedPacketRepository
import com.dorvolor.im.R
import com.dorvolor.im.chat.packet.SendTypeResultVo
import com.blankj.utilcode.util.SPStaticUtils

abstract class RedEnvelopeHandler<T : SendTypeResultVo>(
    open val redPacketRepository: RedPacketRepository,
    id: String
) {
    abstract fun updateDisplay(
        vo: T?,
        inputText: String,
        display: (
            centerText: String,
            editText: String,
            equivalent: String,
            clearEdit: Boolean
        ) -> Unit
    )
    /**
     * Defaults on an abstract member carry over to overrides, so callers get 5 decimals unless
     * they pass a count.
     */
    abstract suspend fun getPageStateData(decimals: Int = 5): InputFilterConfig

    // Cached remark first, then the server's default, then the built-in greeting.
    internal suspend fun getDefaultRemark(): String {
        val cachedRemark: String? = SPStaticUtils.getString("red_remark")
        cachedRemark
            ?.takeIf { it.isNotEmpty() }
            ?.let { return it }

        // On a failed response or an empty remark nothing is cached and the built-in greeting is
        // returned.
        val response = redPacketRepository.getRedPacketDefaultRemark()
        if (response.isSuccessful) {
            response.data?.re?.takeIf { it.isNotEmpty() }?.let {
                // Caching the server remark lets later calls skip the network.
                SPStaticUtils.put("red_remark", it)
                return it
            }
        }
        return Utils.getApp().resources.getString(R.string.string_best_wishes)
    }
}
