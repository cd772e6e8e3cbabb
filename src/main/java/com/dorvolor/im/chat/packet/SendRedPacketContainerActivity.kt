/*
 * Hosts the send-red-packet screen: start launches it for a result with the target uid and a red
 * packet type, and onCreate sets the layout and a toolbar whose navigation icon acts as the back
 * button.
 */
package com.dorvolor.im.chat.packet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import app.ui.ext.initToolbar

class SendRedPacketContainerActivity : BaseActivity() {

    companion object {

        /**
         * Types 1 and 2 are plain red packets and 3 and 4 are their coin variants; the two checks
         * below split them, e.g. isCoinRedPacketType(4) is true and isNormalRedPacketType(3) is
         * false.
         */
        const val P2P_RED_PACKET = 1

        const val GROUP_RED_PACKET = 2

        const val P2P_COIN_RED_PACKET = 3

        const val GROUP_COIN_RED_PACKET = 4

        fun isNormalRedPacketType(
            redPacketType: Int
        ) = redPacketType == P2P_RED_PACKET || redPacketType == GROUP_RED_PACKET

        fun isCoinRedPacketType(
            redPacketType: Int
        ) = redPacketType == P2P_COIN_RED_PACKET || redPacketType == GROUP_COIN_RED_PACKET

        /**
         * The result comes back to the calling activity's onActivityResult under requestCode; uid
         * may be null and is stored as given.
         */
        fun start(
            context: Activity,
            uid: String?,
            requestCode: Int,
            redPacketType: Int
        ) {
            val intent = Intent(
                context, SendRedPacketContainerActivity::class.java
            )
            intent.putExtra(
                "uid", uid
            )
            intent.putExtra(
                "redPacketType", redPacketType
            )
            ActivityCompat.startActivityForResult(
                context,
                intent,
                requestCode,
                null
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_packet_container_layout)
        val toolbar = findViewById<MaterialToolbar>(
            R.id.toolbar
        )
        val toolbarTitle = getString(
            R.string.string_send_red_packet_title
        )
        toolbar.initToolbar(
            toolbarTitle
        )
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }
}
