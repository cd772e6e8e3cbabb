/*
 * Shows a forwarded message's full text on its own screen. start puts the text under the "text"
 * extra and launches the screen. onCreate reads that extra into the content view, and the
 * toolbar's navigation button finishes the activity.
 */
package com.dorvolor.im.chat.ui.forward

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.ui.ext.initToolbar
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import kotlinx.android.synthetic.main.activity_look_forward_message_content_layout.*

class ForwardMessageSeeSeeActivity: BaseActivity() {

    companion object {
        fun start(context: Context, text: String) {
            val intent = Intent(context, ForwardMessageSeeSeeActivity::class.java)
            intent.putExtra("text", text)
            ContextCompat.startActivity(context, intent, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_forward_message_content_layout)
        toolbar.initToolbar("")
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // If the extra is missing, this is null and the content view shows nothing.
        val text = intent.getStringExtra("text")
        tvContent.text = text
    }
}
