/*
 * The screen for picking where to forward messages. The companion start packs the messages and a
 * toChat flag into the launch Intent, under the keys "message" and "toChat". onCreate inflates the
 * view binding, passes it to bindView and sets its root as the content.
 */
package com.dorvolor.im.chat.ui.forward

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.ui.binding.ActivityForwardMessageToSomeBodyBinding
import app.ui.ext.bindView
import cn.wildfirechat.message.Message
import com.dorvolor.im.base.component.BaseActivity

/**
 * 转发到指定会话/联系人
 */
class ForwardMessageToSomeBodyActivity: BaseActivity() {
    private lateinit var mBinding: ActivityForwardMessageToSomeBodyBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityForwardMessageToSomeBodyBinding.inflate(layoutInflater)
        mBinding.bindView(this)
        setContentView(mBinding.root)
    }

    companion object {
        fun start(context: Context, messages: List<Message>?, toChat: Boolean = false) {
            val intent = Intent(context, ForwardMessageToSomeBodyActivity::class.java)
            // The list becomes an array before it goes into the Intent. A null list stores a null
            // "message" extra.
            val msgs = messages?.toTypedArray()
            intent.putExtra("message", msgs)
            // toChat is false unless the caller asks otherwise.
            intent.putExtra("toChat", toChat)
            ContextCompat.startActivity(context, intent, null)
        }
    }
}
